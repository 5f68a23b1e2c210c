/*
 * Runnable that calls dismiss on the AlertDialog passed in, so closing the dialog can be scheduled
 * as a task.
 */
package com.yc.framework.plugin.dialog;

import android.app.AlertDialog;

final class DismissDialogTask implements Runnable {

    final MidpDevice host;
    private final AlertDialog dialog;

    DismissDialogTask(MidpDevice host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.dismiss();
    }
}
