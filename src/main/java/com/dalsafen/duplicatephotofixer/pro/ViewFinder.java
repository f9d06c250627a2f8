package com.dalsafen.duplicatephotofixer.pro;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
	// Caches looked-up child views in the view's tag
	public static View findCachedView(View view, int i) {
		// The view's tag holds a SparseArray from id to child view, so these views' tags must not
		// be used for anything else.
		SparseArray sparsearray = (SparseArray) view.getTag();
		if (sparsearray == null) {
			sparsearray = new SparseArray();
			view.setTag(sparsearray);
		}
		View view1 = (View) sparsearray.get(i);
		if (view1 == null) {
			view1 = view.findViewById(i);
			sparsearray.put(i, view1);
		}
		return view1;
	}

}
