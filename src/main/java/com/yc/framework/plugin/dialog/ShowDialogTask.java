/*
 * Runnable that gives an AlertDialog a title and content view and then shows it, so showing can be
 * queued as a task.
 */
package com.yc.framework.plugin.dialog;

import android.app.AlertDialog;
import android.view.View;

final class ShowDialogTask implements Runnable {

    final MidpDevice host;
    private final String title;
    private final AlertDialog dialog;
    private final View view;

    ShowDialogTask(MidpDevice host, String title, AlertDialog dialog, View view) {
        this.host = host;
        this.title = title;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public final void run() {
        // With a null title, the view is not set either and the dialog stays hidden.
        if (title != null) {
            dialog.setTitle(title);
            dialog.setView(view);
            dialog.show();
        }
    }
}
