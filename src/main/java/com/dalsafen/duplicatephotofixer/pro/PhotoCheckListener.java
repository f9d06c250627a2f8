/*
 * PhotoPagerAdapter attaches one of these to each page's checkbox. It writes to the shared
 * DetailGallery.images list and uses the adapter's countChecked to check the total.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

/**
 * Copies a page's checkbox state into the marked flag of its image.
 */
class PhotoCheckListener implements View.OnClickListener {
    final PhotoPagerAdapter adapter;
    final CheckBox checkBox;
    final int position;

    PhotoCheckListener(PhotoPagerAdapter adapter, CheckBox checkBox, int position) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // By the time onClick runs, the CheckBox has already toggled itself, so its new state is
        // what gets copied into marked.
        if (checkBox.isChecked()) {
            checkBox.setChecked(true);
            DetailGallery.images.get(position).marked = true;
        } else {
            checkBox.setChecked(false);
            DetailGallery.images.get(position).marked = false;
        }

        // If this mark would make every image marked, it is undone and a toast is shown. For
        // example, with three images and two marked, checking the third gives 3 == 3, and the mark
        // is reverted.
        if (adapter.countChecked() == DetailGallery.images.size()) {
            checkBox.setChecked(false);
            DetailGallery.images.get(position).marked = false;
            Toast toast = Toast.makeText(adapter.gallery, adapter.gallery.getString(R.string.all_photos_mark), Toast.LENGTH_LONG);
            toast.show();
        }

    }
}
