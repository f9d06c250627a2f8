/*
 * Starts the scan chosen in a dialog by reading menu.selectedOption, which SortOrderListener sets
 * each time an item is clicked.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;

class ChoiceDialogListener implements DialogInterface.OnClickListener {
	final SliderMenu menu;
	
	ChoiceDialogListener( final SliderMenu menu )
	{
		this.menu = menu;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {  
		dialog.dismiss();
        // Option 0 first resets scanPath to defaultPath, option 1 scans with whatever scanPath
        // already holds, and any other value opens DirectoryPicker, whose result comes back to the
        // menu under request code 140.
        if (menu.selectedOption == 0) 
        {
        	menu.scanPath = menu.defaultPath;
	        menu.useDefaultPath = true;
	        menu.startScan(false, false, false, false, false);
        } 
        else if (menu.selectedOption == 1) {
        	menu.startScan(false, false, false, false, false);
        } else {
        	menu.firstPick = true;
            Intent intent = new Intent(menu, com.dalsafen.duplicatephotofixer.pro.DirectoryPicker.class);
            intent.putExtra("first", menu.firstPick);
            menu.startActivityForResult(intent, 140);
        }
        // The drawer closes in all three cases, including the picker case, where the scan only
        // starts later.
        menu.drawerLayout.closeDrawer(Gravity.START);
    }  
	}
