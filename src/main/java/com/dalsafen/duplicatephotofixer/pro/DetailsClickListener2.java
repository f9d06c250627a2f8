/*
 * Details button of the deletion summary: closes the summary, then leaves through onBackPressed
 * when no results are shown, or otherwise rescans with the third startScan flag set.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;

class DetailsClickListener2 implements View.OnClickListener {
	final DeleteFilesTask owner;
	final AlertDialog dialog;
	
	DetailsClickListener2( DeleteFilesTask deleteTask, AlertDialog dlg )
	{
		dialog = dlg;
		owner = deleteTask;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (owner.owner.menu.resultLayout.getVisibility() == View.GONE) 
		{
			owner.owner.menu.onBackPressed();
		} else {
			owner.owner.menu.startScan(false, false, true, false, false);
		}
	}
}
