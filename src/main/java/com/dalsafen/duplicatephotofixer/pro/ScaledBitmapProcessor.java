/*
 * A Universal Image Loader pre-processor that GalleryAdapter attaches to its display options. It
 * resizes each decoded bitmap to the adapter's thumbWidth by thumbHeight with filtering, without
 * keeping the aspect ratio.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

class ScaledBitmapProcessor implements BitmapProcessor {
    final GalleryAdapter adapter;
    final DetailGallery gallery;

    ScaledBitmapProcessor(GalleryAdapter galleryAdapter, DetailGallery gallery) {
        adapter = galleryAdapter;
        this.gallery = gallery;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, adapter.thumbWidth, adapter.thumbHeight, true);
    }
}
