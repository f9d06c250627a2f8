/*
 * Save button of the match settings dialog: derives menu.matchLevel, stores it and the checkbox
 * state in preferences, and reruns a scan if one is pending or finished.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

class SaveSettingsClickListener implements View.OnClickListener {
	final SliderMenu menu;
	final CheckBox checkBox;
	final SeekBar seekBar;
	final AlertDialog dialog;
	
	SaveSettingsClickListener( SliderMenu menu, CheckBox checkBox, SeekBar seekBar, AlertDialog dialog )
	{
		this.menu = menu;
		this.checkBox = checkBox;
		this.seekBar = seekBar;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (checkBox.isChecked()) {
			// A checked box fixes the level at 0.91; otherwise seek progress 0 gives 0.86 and
			// progress 5 gives 0.91.
			menu.matchLevel = 0.91f;
		} else {
			menu.matchLevel = ((seekBar.getProgress() + 86) / 100f);
		}
		// Stored scaled by 100, so 0.91 is saved as about 91.
		menu.preferences.setMatchLevel(menu.matchLevel * 100f);
		menu.preferences.setCheckEnabled(checkBox.isChecked());
		// A pending scan is tested first and takes precedence over a finished one, which rescans
		// with the fourth flag set.
		if (menu.pendingScan) {
			menu.startScan(false, false, false, false, false);
		} else if (menu.scanFinished) {
			menu.startScan(false, false, false, true, false);
		}
		dialog.dismiss();
	}
}
