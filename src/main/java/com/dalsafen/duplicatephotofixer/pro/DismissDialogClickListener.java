/*
 * Cancel action of the permission steps dialog; it closes the dialog without opening the folder
 * picker, and no deletion is retried here.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
	final StepsDialogRunnable steps;
	final AlertDialog dialog;
	DismissDialogClickListener( StepsDialogRunnable runnableSteps, AlertDialog dlg )
	{
		steps = runnableSteps;
		dialog = dlg;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();			
	}
}
