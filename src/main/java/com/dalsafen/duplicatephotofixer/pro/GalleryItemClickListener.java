/*
 * Opens the detail gallery for a tapped grid photo. It finds the duplicate group whose list holds
 * the photo's path, hands that list and the menu to DetailGallery through static fields, and
 * starts the activity for a result, passing the photo's index and group key as extras.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class GalleryItemClickListener
    implements android.view.View.OnClickListener
{

    final PhotoGridAdapter adapter;
    final int position;

    GalleryItemClickListener(PhotoGridAdapter adapter, int position)
    {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view)
    {
		int indexInGroup = 0;
		int groupKey = 0;
		boolean found = false;
		
		// Find the group and the index of the first image with this path
		Iterator iterator = adapter.menu.duplicateGroups.keySet().iterator();
    	// The search stops at the first match; if no path matches, key 0 and index 0 are passed
    	// on.
    	while (!found && iterator.hasNext()) {
				Integer key = (Integer) iterator.next();
				ArrayList arrayList = new ArrayList(
						(Collection) adapter.menu.duplicateGroups.get(key));
				for (int m = 0; m < arrayList.size(); m++) {
					if (((ImageItem) arrayList.get(m)).path
							.equals(adapter.items[position].path)) {
						groupKey = key;
						indexInGroup = m;
						found = true;
						break;
					}
				}
			}
    	
			// This is the map's own list object, set before the activity starts, not a copy.
			DetailGallery.images = ((ArrayList) adapter.menu.duplicateGroups.get(groupKey));
			Intent intent = new Intent(adapter.menu, DetailGallery.class);
			DetailGallery.sliderMenu = adapter.menu;
			intent.putExtra("img_position", indexInGroup);
			intent.putExtra("grp_postion", groupKey);
			adapter.menu.startActivityForResult(intent, 47152);
    }
}
