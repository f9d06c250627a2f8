/*
 * Grant button of the permission steps dialog: it launches the system folder-tree picker on the
 * menu activity under request code 4, then closes the dialog, reaching the menu through the steps
 * runnable and its delete task.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

class OpenTreeClickListener implements View.OnClickListener {
	final StepsDialogRunnable steps;
	final AlertDialog dialog;
	OpenTreeClickListener( StepsDialogRunnable runnableSteps, AlertDialog dlg )
	{
		steps = runnableSteps;
		dialog = dlg;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);				
		steps.owner.owner.menu.startActivityForResult(intent, 4);
		dialog.dismiss();	
	}
}
