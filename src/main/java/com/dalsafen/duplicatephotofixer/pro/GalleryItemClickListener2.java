/*
 * Tapping a thumbnail moves the view pager to the same position. Both adapters index
 * DetailGallery.images the same way, so their positions match.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener2 implements AdapterView.OnItemClickListener {
    final DetailGallery gallery;

    GalleryItemClickListener2(DetailGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        gallery.viewPager.setCurrentItem(position);
    }
}
