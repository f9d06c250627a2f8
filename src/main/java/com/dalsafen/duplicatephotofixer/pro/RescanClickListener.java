/*
 * Closes the deletion summary and starts a new scan on the menu with every startScan flag false.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;

class RescanClickListener implements View.OnClickListener {
    final DeleteTask task;
    final AlertDialog dialog;

    RescanClickListener(DeleteTask deleteTask, AlertDialog alertDialog) {
        task = deleteTask;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        task.menu.startScan(false, false, false, false, false);
    }
}
