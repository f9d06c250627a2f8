/*
 * Supplies the thumbnail strip of the detail gallery, one ImageView for each entry of the shared
 * static DetailGallery.images list. The constructor picks a thumbnail size from the screen
 * density. It also builds Universal Image Loader display options with ScaledBitmapProcessor and
 * reads the strip background from the MyGallery styled attributes. getView then loads each
 * thumbnail through Glide into a view sized to that thumbnail size.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GalleryAdapter extends BaseAdapter {

    private Context context;
    final DetailGallery gallery;
    private int backgroundResId;
    /**
     * Thumbnail size in pixels. It is chosen in the constructor and also read by
     * ScaledBitmapProcessor.
     */
    int thumbWidth = 0, thumbHeight = 0;
    private DisplayImageOptions displayOptions;

    public GalleryAdapter(final DetailGallery gallery, Context context) {
        super();
        this.gallery = gallery;
        this.context = context;
        DisplayMetrics metrics = gallery.getResources().getDisplayMetrics();

        Display display = gallery.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // Density is matched exactly. For example, DENSITY_XHIGH gives 160 by 180, while a density
        // not listed, such as 420 dpi, falls through to the final 64 by 64.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            thumbWidth = 96;
            thumbHeight = 96;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            thumbWidth = 130;
            thumbHeight = 130;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            thumbWidth = 160;
            thumbHeight = 180;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            thumbWidth = 140;
            thumbHeight = 140;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
            thumbWidth = 315;
            thumbHeight = 315;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_560) {
            thumbWidth = 200;
            thumbHeight = 200;
        } else {
            thumbWidth = 64;
            thumbHeight = 64;
        }

        // Both branches share the placeholder, caching and EXIF settings; the first also resizes
        // decoded bitmaps through ScaledBitmapProcessor.
        if (thumbWidth != 0 && thumbHeight != 0) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.empty_photo)
                    .showImageForEmptyUri(R.drawable.empty_photo) // resource or drawable
                    .showImageOnFail(R.drawable.empty_photo) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .preProcessor(new ScaledBitmapProcessor(this, gallery))
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        } else {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.empty_photo)
                    .showImageForEmptyUri(R.drawable.empty_photo) // resource or drawable
                    .showImageOnFail(R.drawable.empty_photo) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        }
        TypedArray attr = gallery.obtainStyledAttributes(R.styleable.MyGallery);
        // Reads index 0 of the MyGallery styleable, or 0 when it is unset; the array is recycled
        // right after, as TypedArray requires.
        backgroundResId = attr.getResourceId(0, 0);
        attr.recycle();
    }

    public int getCount() {
        // The count and positions come straight from DetailGallery.images, so any change to that
        // list must be followed by notifyDataSetChanged.
        return DetailGallery.images.size();
    }

    public Object getItem(int position) {
        // Items are identified by position only; getItem and getItemId both return it.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new ImageView is built on every call; convertView is not reused.
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(backgroundResId);

        // Glide decodes at 80 by 80 with the empty photo placeholder, and FIT_XY then stretches
        // the result to fill the thumbWidth by thumbHeight layout.
        Glide.with(gallery).load(DetailGallery.images.get(position).path).override(80, 80).placeholder(R.drawable.empty_photo).into(imageView);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));

        return imageView;
    }

}
