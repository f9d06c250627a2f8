package com.dalsafen.duplicatephotofixer.pro;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.b.a.b.d_2;
import com.b.a.b.f_2;

/**
 * Grid adapter over the flat duplicate array, stored in group order. A grid position indexes items
 * directly.
 */
class PhotoGridAdapter extends BaseAdapter {

	final SliderMenu menu;
	public ImageItem items[];
	private LayoutInflater inflater;
	d_2 imageLoader;
	int thumbWidth;
	int thumbHeight;

	public PhotoGridAdapter(SliderMenu menu, Context context,
			ImageItem aimageitem[]) {
		thumbWidth = 0;
		thumbHeight = 0;

		this.menu = menu;

		items = aimageitem;
		inflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		DisplayMetrics displaymetrics = menu.getResources().getDisplayMetrics();
		android.graphics.Point point = new android.graphics.Point();
		menu.getWindowManager().getDefaultDisplay().getSize(point);

		// Only 160 dpi sets both thumbnail sides. At 240 dpi only the width is set, so the
		// unscaled loader is used there as well.
		if (displaymetrics.densityDpi == 160) {
			thumbWidth = 96;
			thumbHeight = 96;
		} else if (displaymetrics.densityDpi == 240) {
			thumbWidth = 64;
		}
		// Thumbnails are scaled only when both dimensions are known
		if (thumbWidth != 0 && thumbHeight != 0) {
			imageLoader = (new f_2())
					.a(R.drawable.empty_photo)
					.b(R.drawable.empty_photo)
					.c(R.drawable.empty_photo).b(true).c(true).d(true)
					.a(new ThumbnailScaler(this, menu))
					.a(android.graphics.Bitmap.Config.ARGB_8888)
					.a();
		} else {
			imageLoader = (new f_2())
					.a(R.drawable.empty_photo)
					.b(R.drawable.empty_photo)
					.c(R.drawable.empty_photo).b(true).c(true).d(true)
					.a(android.graphics.Bitmap.Config.ARGB_8888)
					.a();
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
		return (long) i;
	}

	public View getView(final int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.grid_item, viewgroup, false);
		}
		android.widget.ImageView imageview = (android.widget.ImageView) ViewFinder
				.findCachedView(view, R.id.image);
		android.widget.CheckBox checkbox = (android.widget.CheckBox) ViewFinder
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
		switch (FormatUtils.getImageLoaderType(menu)) {
		}

		// The load listener resizes and shows the size label once the image has been drawn.
		com.a.a.f_2.a(menu).a(items[position].path).c().a(new ImageLoadListener(this, imageview, textview))
			.a(R.drawable.empty_photo).a(imageview);

		return view;
	}

}
