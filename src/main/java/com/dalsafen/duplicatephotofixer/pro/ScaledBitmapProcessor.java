package com.dalsafen.duplicatephotofixer.pro;

import android.graphics.Bitmap;

import com.b.a.b.g.a;

class ScaledBitmapProcessor implements a {
    final GalleryAdapter adapter;
    final DetailGallery gallery;

    ScaledBitmapProcessor(GalleryAdapter galleryAdapter, DetailGallery gallery) {
        adapter = galleryAdapter;
        this.gallery = gallery;
    }

    @Override
    public Bitmap a(Bitmap bitmap) {
        // Scales to the adapter's thumbnail size as read at call time, ignoring aspect ratio, with
        // filtering on.
        return Bitmap.createScaledBitmap(bitmap, adapter.thumbWidth, adapter.thumbHeight, true);
    }
}
