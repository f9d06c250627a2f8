/*
 * Rescan button of the deletion summary: closes the summary and starts a new scan with every
 * startScan flag false.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;

class RescanClickListener2 implements View.OnClickListener {
	final DeleteFilesTask owner;
	final AlertDialog dialog;
	
	RescanClickListener2( DeleteFilesTask deleteTask, AlertDialog dlg )
	{
		owner = deleteTask;
		dialog = dlg;
	}
	@Override
	public void onClick(View v) {
		 dialog.dismiss();
		 owner.owner.menu.startScan(false, false, false, false, false) ;
	}
}
