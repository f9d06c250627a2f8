/*
 * Gives adapters a per-row cache, so findViewById runs once per id per row view.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
	// Caches looked-up child views in the view's tag
	public static View findCachedView(View view, int id) {
		// The row view's tag must be unused or already this SparseArray.
		SparseArray views = (SparseArray) view.getTag();
		if (views == null) {
			views = new SparseArray();
			view.setTag(views);
		}
		View child = (View) views.get(id);
		if (child == null) {
			child = view.findViewById(id);
			views.put(id, child);
		}
		return child;
	}

}
