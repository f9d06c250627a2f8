/*
 * Dialog button listener that only dismisses its dialog, for any button pressed.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.DialogInterface;

class SliderDismissListener implements DialogInterface.OnClickListener {
    final SliderMenu menu;

    SliderDismissListener(SliderMenu sliderMenu) {
        menu = sliderMenu;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
