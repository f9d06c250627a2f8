/*
 * Records the clicked item index in menu.selectedOption; ChoiceDialogListener acts on it when the
 * choice is confirmed.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.DialogInterface;

class SortOrderListener implements DialogInterface.OnClickListener {
	final SliderMenu menu;
	
	SortOrderListener( final SliderMenu menu )
	{
		this.menu = menu;
	}
	@Override
    public void onClick(DialogInterface dialog, int id) {
        menu.selectedOption = id;
    }
}
