/*
 * Closes the deletion summary dialog from ScanTask, then runs the gallery activity's back-press
 * handling to leave the detail screen.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;

class BackPressOnClickListener implements View.OnClickListener {
    final ScanTask task;
    final AlertDialog dialog;

    BackPressOnClickListener(ScanTask scanTask, AlertDialog dialog) {
        task = scanTask;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        task.host.gallery.onBackPressed();
    }
}
