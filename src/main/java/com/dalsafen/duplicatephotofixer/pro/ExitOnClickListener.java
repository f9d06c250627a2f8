/*
 * Dismisses the alert shown when every selected file was already missing, then finishes the
 * gallery activity.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    final ScanTask task;

    ExitOnClickListener(ScanTask scanTask) {
        task = scanTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.host.gallery.finish();
    }
}
