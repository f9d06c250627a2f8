/*
 * Dialog button listener that dismisses the dialog it belongs to, whichever button was pressed.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DialogDismissListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
