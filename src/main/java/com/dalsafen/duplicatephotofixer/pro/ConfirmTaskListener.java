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
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is not dismissed here; it is passed to BulkDeleteTask together with this
        // listener.
        new BulkDeleteTask(this, dialogInterface).execute(new Void[0]);
    }
}
