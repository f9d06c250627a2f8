/*
 * Builds the full-size pages of the detail view pager, one page for each entry of the shared
 * DetailGallery.images list. Each page shows the image through Glide, its formatted file size, its
 * resolution from EXIF or decoded bounds, and its path in a marquee. It also holds a checkbox
 * bound to the image's marked flag through PhotoCheckListener. countChecked lets that listener and
 * ScanTask count the marked images.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;

class PhotoPagerAdapter extends PagerAdapter {
    final DetailGallery gallery;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;


    PhotoPagerAdapter(final DetailGallery gallery, Context context) {
        this.gallery = gallery;
        inflater = LayoutInflater.from(context);

        // Options for exact scaling, RGB_565 and a 300 ms fade-in.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo) // resource or drawable
                .showImageOnFail(R.drawable.empty_photo) // resource or drawable
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return DetailGallery.images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
        assert imageLayout != null;
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

        final CheckBox checkBox = (CheckBox) imageLayout.findViewById(R.id.duplicate_chk);

        final TextView size = (TextView) imageLayout.findViewById(R.id.file_size);
        final TextView resolution = (TextView) imageLayout.findViewById(R.id.resolution);
        final TextView path = (TextView) imageLayout.findViewById(R.id.path);
        path.setText(gallery.getString(R.string.path) + "  ");
        // The resource's placeholder token is replaced with %s before formatting. For example,
        // "Size: SELECTED_FILE_SIZE_DO_NOT_TRANSLATE" becomes "Size: %s" and is then filled with
        // the formatted byte size.
        size.setText(String.format(gallery.getResources().getString(R.string.file_size).replace("SELECTED_FILE_SIZE_DO_NOT_TRANSLATE", "%s")
                , FormatUtils.formatSize(DetailGallery.images.get(position).size)));
        // Uses the same token scheme. getResolution gives a value such as "4000 X 3000", shown as
        // "4000 X 3000 px", or an empty value when reading EXIF throws.
        resolution.setText(String.format(gallery.getResources().getString(R.string.img_resolution).replace("SELECTED_RESOLUTION_DO_NOT_TRANSLATE", "%s")
                , getResolution(DetailGallery.images.get(position).path)) + " px");

        // The checkbox starts from the stored marked flag, so a page rebuilt after paging away
        // shows the current choice.
        if (DetailGallery.images.get(position).marked) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // The listener captures this position and indexes DetailGallery.images with it, so it
        // depends on the list keeping its order.
        checkBox.setOnClickListener(new PhotoCheckListener(this, checkBox, position));

        Glide.with(gallery).load(DetailGallery.images.get(position).path).fitCenter().placeholder(R.drawable.empty_photo).into(imageView);

        TextView img_path = (TextView) imageLayout.findViewById(R.id.img_path);

        img_path.setText(DetailGallery.images.get(position).path);
        // The path is shown on one line with an endless marquee. A marquee scrolls only while its
        // view is selected, hence setSelected(true).
        img_path.setSingleLine(true);
        img_path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        img_path.setFocusableInTouchMode(true);
        img_path.setFreezesText(true);
        img_path.setMarqueeRepeatLimit(-1);
        img_path.setFocusable(true);
        img_path.setSelected(true);

        // The layout is added to the container and returned as the page key that isViewFromObject
        // compares and destroyItem removes.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    /**
     * Counts marked images across the whole shared list, not just the pages built so far, walking
     * the full list on each call.
     */
    int countChecked() {
        int c = 0;

        for (ImageItem m : DetailGallery.images) {
            if (m.marked) {
                c++;
            }
        }
        return c;
    }

    /**
     * Returns "width X length" from the EXIF tags. When the width tag is missing or 0, it decodes
     * only the bounds (inJustDecodeBounds), so no pixels are allocated, and uses outWidth and
     * outHeight instead. An IOException is printed and yields an empty string.
     */
    private String getResolution(String path1) {
        String resolution = "";
        try {
            ExifInterface exif = new ExifInterface(path1);
            String imageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String imageLength = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);

            if (imageWidth == null || Integer.valueOf(imageWidth) == 0) {
                Bitmap x = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path1, options);
                    imageWidth = String.valueOf(options.outWidth);
                    imageLength = String.valueOf(options.outHeight);
                } finally {
                    if (x != null)
                        x.recycle();
                }


            }
            resolution = imageWidth + " X " + imageLength;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return resolution;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the page view itself, so the match reduces to equals.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across configuration changes.
        return null;
    }
}
