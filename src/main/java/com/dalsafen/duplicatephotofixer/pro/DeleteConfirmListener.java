/*
 * Starts a ScanTask, given this listener and the clicked dialog, whenever any button of the dialog
 * it is attached to is pressed.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DetailGallery gallery;

    DeleteConfirmListener(DetailGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public void onClick(DialogInterface dialogInterface, int which) {
        new ScanTask(this, dialogInterface).execute(new Void[0]);
    }
}
