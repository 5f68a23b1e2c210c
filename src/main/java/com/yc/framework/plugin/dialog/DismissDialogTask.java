package com.yc.framework.plugin.dialog;

import android.app.AlertDialog;

final class DismissDialogTask implements Runnable {

    final DialogHost host;
    private final AlertDialog dialog;

    DismissDialogTask(DialogHost host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.dismiss();
    }
}
