/*
 * Shows the storage-access steps dialog, which ScanTask posts with runOnUiThread when the second
 * storage volume is not writable. It inflates the steps layout into a dialog, then wires the grant
 * and cancel buttons to listeners that both hold this dialog.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class PermissionStepsRunnable implements Runnable {
    final ScanTask task;

    PermissionStepsRunnable(ScanTask scanTask) {
        task = scanTask;
    }

    @Override
    public void run() {
        LayoutInflater inflater = task.host.gallery.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.steps_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(task.host.gallery).create();

        dialog.setView(dialogView);
        // The dialog is not cancelable, so only its two buttons close it.
        dialog.setCancelable(false);
        dialog.show();

        TextView grantAccess = (TextView) dialogView.findViewById(R.id.give_permission);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);

        grantAccess.setOnClickListener(new GrantAccessClickListener(this, dialog));
        cancel.setOnClickListener(new CancelStepsClickListener(this, dialog));
    }
}
