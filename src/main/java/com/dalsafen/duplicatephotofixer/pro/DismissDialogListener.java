/*
 * Closes the result dialog opened by DeleteDuplicatesTask, then runs the gallery's onBackPressed
 * as if the user had pressed back.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final AlertDialog dialog;
    final DeleteDuplicatesTask task;

    DismissDialogListener(DeleteDuplicatesTask task, AlertDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.task.gallery.onBackPressed();
    }
}
