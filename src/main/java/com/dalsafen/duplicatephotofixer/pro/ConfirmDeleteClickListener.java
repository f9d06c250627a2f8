/*
 * On click, passes the menu to FormatUtils.rateApp and then dismisses the dialog given at
 * construction.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;

class ConfirmDeleteClickListener implements View.OnClickListener {
    final SliderMenu menu;
    final AlertDialog dialog;

    ConfirmDeleteClickListener(SliderMenu sliderMenu, AlertDialog alertDialog) {
        menu = sliderMenu;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        FormatUtils.rateApp(menu);
        dialog.dismiss();
    }
}
