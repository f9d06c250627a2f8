/*
 * On click, accepts the picker's current directory by passing its absolute path to
 * AcceptDirectory.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.view.View;

class PickerPathClickListener implements View.OnClickListener {
    final DirectoryPicker picker;

    PickerPathClickListener(DirectoryPicker directoryPicker) {
        picker = directoryPicker;
    }

    @Override
    public void onClick(View view) {
        picker.AcceptDirectory(picker.currentDir.getAbsolutePath());
    }
}
