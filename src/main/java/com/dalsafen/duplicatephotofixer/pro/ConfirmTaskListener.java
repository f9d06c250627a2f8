package com.dalsafen.duplicatephotofixer.pro;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

class ConfirmTaskListener implements DialogInterface.OnClickListener {
    final SliderMenu menu;

    ConfirmTaskListener(SliderMenu sliderMenu) {
        menu = sliderMenu;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The dialog is not dismissed here; it is passed to DeleteFilesTask together with this
        // listener.
        new DeleteFilesTask(this, dialogInterface).execute(new Void[0]);
    }
}
