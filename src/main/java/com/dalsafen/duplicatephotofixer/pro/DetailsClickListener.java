/*
 * Closes the deletion summary, then goes back via onBackPressed when the menu's empty view is
 * GONE, or otherwise calls startScan with only its third flag true.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;

class DetailsClickListener implements View.OnClickListener {
    final DeleteTask task;
    final AlertDialog dialog;

    DetailsClickListener(DeleteTask deleteTask, AlertDialog alertDialog) {
        task = deleteTask;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (task.menu.emptyView.getVisibility() == View.GONE) {
            task.menu.onBackPressed();
        } else {
            task.menu.startScan(false, false, true, false, false);
        }
    }
}
