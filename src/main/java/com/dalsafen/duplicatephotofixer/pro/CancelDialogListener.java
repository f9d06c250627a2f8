/*
 * Cancel handler for a dialog that drops the pending scan, closes the dialog, and finishes the
 * activity when no results are on screen.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.DialogInterface;
import android.view.View;

class CancelDialogListener implements DialogInterface.OnClickListener
{
	final SliderMenu menu;
	
	CancelDialogListener( final SliderMenu menu )
	{
		this.menu = menu;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int whichButton ) {
		menu.pendingScan = false;
		dialog.dismiss();
		if (menu.resultLayout.getVisibility() == View.GONE) 
		{
			menu.finish();
		}
	}
}
