package com.dalsafen.duplicatephotofixer.pro;

/**
 * Scales each loaded bitmap to the adapter's thumbnail size with filtering. Both sides must be
 * nonzero, which is why the adapter uses this only when both are set.
 */
class ThumbnailScaler
    implements com.nostra13.universalimageloader.core.process.BitmapProcessor
{

    final PhotoGridAdapter adapter;
    final SliderMenu menu;

    ThumbnailScaler(PhotoGridAdapter photogridadapter, SliderMenu slidermenu)
    {
        super();
        adapter = photogridadapter;
        menu = slidermenu;
    }

    public android.graphics.Bitmap process(android.graphics.Bitmap bitmap)
    {
        return android.graphics.Bitmap.createScaledBitmap(bitmap, adapter.thumbWidth, adapter.thumbHeight, true);
    }
}
