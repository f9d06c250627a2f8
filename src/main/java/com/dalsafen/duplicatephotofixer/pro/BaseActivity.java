/*
 * Shared base for the screens. It builds a rate dialog that each caller wires up itself, and a
 * back action that only finishes the screen. It also has a delete that drops the photo's
 * MediaStore row before it removes the file.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the rate dialog; the caller puts its listener on R.id.rate_button.
     */
    AlertDialog showRateDialog() {
        // The dialog is shown before it is returned, so when the caller runs findViewById on it,
        // rate_button is found in the inflated layout.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(getLayoutInflater().inflate(R.layout.rate_dialog, null))
                .setNegativeButton(R.string.later, null).create();
        dialog.show();
        return dialog;
    }

    public void goBack() {
        finish();
    }

    /**
     * Removes the photo's MediaStore row and the file itself. True when the file is gone.
     */
    public boolean deleteFile(Context context, ContentResolver resolver, File file) {
        // The row is removed whatever then happens to the file, and a path with no row deletes
        // nothing.
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        if (file.exists()) {
            file.delete();
        }
        // A file that was already missing also counts as gone and gives true.
        return !file.exists();
    }
}
