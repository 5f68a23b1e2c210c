package com.yc.framework.plugin.dialog;

import android.app.AlertDialog;

final class DismissDialogRunnable implements Runnable {

    final DialogHost host;
    private final AlertDialog dialog;

    DismissDialogRunnable(DialogHost host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.dismiss();
    }
}
