/*
 * Click listener that closes the alert dialog it was given when its view is clicked.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;

class CloseDialogClickListener implements View.OnClickListener {
	final SliderMenu menu;
	final AlertDialog dialog;
	
	CloseDialogClickListener( SliderMenu menu, AlertDialog dialog )
	{
		this.menu = menu;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
