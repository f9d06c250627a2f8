/*
 * Image loader preprocessing step that scales each decoded bitmap to the adapter's thumbWidth by
 * thumbHeight.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

class ThumbnailScaler
    implements BitmapProcessor
{

    final PhotoGridAdapter adapter;
    final SliderMenu menu;

    ThumbnailScaler(PhotoGridAdapter adapter, SliderMenu menu)
    {
        super();
        this.adapter = adapter;
        this.menu = menu;
    }

    public Bitmap process(Bitmap bitmap)
    {
        // Filtering is on, and both sides are read from the adapter each time a bitmap is
        // processed.
        return Bitmap.createScaledBitmap(bitmap, adapter.thumbWidth, adapter.thumbHeight, true);
    }
}
