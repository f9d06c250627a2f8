/*
 * Opens a directory when its list entry is tapped by starting another DirectoryPicker activity for
 * it, so each level of the tree gets its own activity.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class DirectoryItemClickListener implements AdapterView.OnItemClickListener {
    final DirectoryPicker picker;

    DirectoryItemClickListener(DirectoryPicker directoryPicker) {
        picker = directoryPicker;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Taps on entries that are not directories do nothing.
        if (((File) picker.files.get(pos)).isDirectory()) {
            String dir = ((File) picker.files.get(pos)).getAbsolutePath();
            Intent target = new Intent(picker, DirectoryPicker.class);
            target.putExtra("startDir", dir);
            // The hidden-file and directories-only flags carry over to the nested picker, and
            // first is false for every nested picker.
            target.putExtra("showHidden", picker.showHidden);
            target.putExtra("onlyDirs", picker.onlyDirs);
            target.putExtra("first", false);
            picker.startActivityForResult(target, 47521);
        }
    }
}
