/*
 * Grant button of the storage-access steps dialog. It opens the system folder picker
 * (ACTION_OPEN_DOCUMENT_TREE) from the gallery activity with request code 4, then closes the
 * dialog.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

class GrantAccessClickListener implements View.OnClickListener {
    final PermissionStepsRunnable parent;
    final AlertDialog dialog;

    GrantAccessClickListener(PermissionStepsRunnable permissionStepsRunnable, AlertDialog dialog) {
        parent = permissionStepsRunnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        parent.task.host.gallery.startActivityForResult(intent, 4);
        dialog.dismiss();
    }
}
