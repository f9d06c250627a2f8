/*
 * Ties a CheckBox to a SeekBar: on click, a checked box locks the bar at progress 5, while an
 * unchecked box enables the bar again and keeps its current progress.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

class CheckBoxSeekListener implements View.OnClickListener {
    final SliderMenu menu;
    final CheckBox checkBox;
    final SeekBar seekBar;

    CheckBoxSeekListener(SliderMenu sliderMenu, CheckBox checkBox, SeekBar seekBar) {
        menu = sliderMenu;
        this.checkBox = checkBox;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View view) {
        if (checkBox.isChecked()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(5);
            return;
        }
        seekBar.setEnabled(true);
    }
}
