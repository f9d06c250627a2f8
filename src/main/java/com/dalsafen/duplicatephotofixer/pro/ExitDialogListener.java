/*
 * Dialog button that dismisses the dialog and then finishes the SliderMenu activity.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final SliderMenu menu;

    ExitDialogListener(SliderMenu sliderMenu) {
        menu = sliderMenu;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        menu.finish();
    }
}
