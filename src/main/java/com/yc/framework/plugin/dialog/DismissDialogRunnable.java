/*
 * Runnable that dismisses the AlertDialog given at construction when it runs, so the close can be
 * queued as a task.
 */
package com.yc.framework.plugin.dialog;

import android.app.AlertDialog;

final class DismissDialogRunnable implements Runnable {

    final MidpDevice host;
    private final AlertDialog dialog;

    DismissDialogRunnable(MidpDevice host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.dismiss();
    }
}
