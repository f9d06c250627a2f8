/*
 * On click, calls FormatUtils.rateApp with the activity, then dismisses the dialog it was built
 * with.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;

class DismissAfterFolderClickListener implements View.OnClickListener {
    final MainActivity activity;
    final AlertDialog dialog;

    DismissAfterFolderClickListener(MainActivity mainActivity, AlertDialog alertDialog) {
        activity = mainActivity;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        FormatUtils.rateApp(activity);
        dialog.dismiss();
    }
}
