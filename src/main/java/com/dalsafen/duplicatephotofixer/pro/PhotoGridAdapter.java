package com.dalsafen.duplicatephotofixer.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Grid adapter over the flat duplicate array, stored in group order. A grid position indexes items
 * directly.
 */
class PhotoGridAdapter extends BaseAdapter {

	final SliderMenu menu;
	public ImageItem items[];
	private LayoutInflater inflater;
	DisplayImageOptions imageLoader;
	int thumbWidth;
	int thumbHeight;

	public PhotoGridAdapter(SliderMenu menu, Context context,
			ImageItem items[]) {
		thumbWidth = 0;
		thumbHeight = 0;

		this.menu = menu;

		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics displaymetrics = menu.getResources().getDisplayMetrics();
		Point point = new Point();
		menu.getWindowManager().getDefaultDisplay().getSize(point);

		// Only medium density (160 dpi) sets both thumbnail sides. At high density (240 dpi) only
		// the width is set, so the unscaled loader is used there as well.
		if (displaymetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			thumbWidth = 96;
			thumbHeight = 96;
		} else if (displaymetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			thumbWidth = 64;
		}
		// Thumbnails are scaled only when both dimensions are known
		if (thumbWidth != 0 && thumbHeight != 0) {
			imageLoader = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.preProcessor(new ThumbnailScaler(this, menu))
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
		} else {
			imageLoader = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
		}
	}

	public int getCount() {
		return items.length;
	}

	/**
	 * Always returns null. Callers read items[position] directly.
	 */
	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.grid_item, viewgroup, false);
		}
		ImageView imageview = (ImageView) ViewFinder
				.findCachedView(view, R.id.image);
		CheckBox checkbox = (CheckBox) ViewFinder
				.findCachedView(view, R.id.img_chk);
		TextView textview = (TextView) ViewFinder.findCachedView(view,
				R.id.size_txt);
		// Views are recycled, so the label, check state and both listeners are set again for every
		// position.
		textview.setText(FormatUtils.formatSize(items[position].size));
		imageview.setOnClickListener(new GalleryItemClickListener(this,
				position));
		if (items[position].marked) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
		checkbox.setOnClickListener(new CheckBoxClickListener(this, checkbox,
				position));

		// The load listener resizes and shows the size label once the image has been drawn. It
		// measures the view's drawable, which a photo found in Glide's memory cache reaches
		// before Glide's placeholder, so the placeholder goes in first.
		imageview.setImageResource(R.drawable.empty_photo);
		Glide.with(menu).load(items[position].path).fitCenter().listener(new ImageLoadListener(this, imageview, textview))
			.placeholder(R.drawable.empty_photo).into(imageview);

		return view;
	}

}
