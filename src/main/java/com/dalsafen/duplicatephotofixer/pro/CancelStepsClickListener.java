/*
 * Cancel button of the storage-access steps dialog: it only dismisses that dialog, so no folder
 * picker is opened and nothing is deleted.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;

class CancelStepsClickListener implements View.OnClickListener {
    final PermissionStepsRunnable parent;
    final AlertDialog dialog;

    CancelStepsClickListener(PermissionStepsRunnable permissionStepsRunnable, AlertDialog dialog) {
        parent = permissionStepsRunnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
