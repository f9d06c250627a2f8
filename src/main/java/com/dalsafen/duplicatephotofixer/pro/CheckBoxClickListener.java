/*
 * Handles a tap on a grid photo's check box by storing the new state on the item and reporting it
 * to the menu. It then finds the photo's duplicate group by matching paths against each list in
 * the menu's duplicateGroups. If every photo in that group would be marked, the mark is undone and
 * a toast is shown; otherwise the marked-count label is rebuilt.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class CheckBoxClickListener
    implements android.view.View.OnClickListener
{

    final PhotoGridAdapter adapter;
	final CheckBox checkBox;
    /**
     * Index into adapter.items of the photo this box belongs to.
     */
    final int position;
    CheckBoxClickListener(PhotoGridAdapter adapter, CheckBox checkBox, int position)
    {
        super();
        this.adapter = adapter;
        this.checkBox = checkBox;
		this.position = position;
    }

    public void onClick(View view)
    {
	    	// The menu hears the new state before the group check below, which may still undo the
	    	// mark.
	    	adapter.menu.onItemMarkChanged(checkBox.isChecked(), position);
			adapter.items[position].marked = checkBox.isChecked();
			checkBox.setChecked(checkBox.isChecked());

			int markedInGroup = 0;
			int groupSize = 0;
			int groupNumber = 0;
			ArrayList arrayList;
			// Finds the clicked path: groupSize becomes its group's size, and markedInGroup counts
			// marked items whose group number equals groupNumber. Groups scanned before the match
			// add nothing, because group numbers start at 1.
			for (Iterator iterator = adapter.menu.duplicateGroups.keySet().iterator(); iterator
					.hasNext();) {					
					Integer key = (Integer) iterator.next();
					// Works on a copy, so clearing it below leaves the map's list intact.
					arrayList = new ArrayList(
							(Collection) adapter.menu.duplicateGroups.get(key));
					
					int m = 0;
					do {
						if (m >= arrayList.size())
							break;
						if (((ImageItem) arrayList.get(m)).path
								.equals(adapter.items[position].path)) {
							groupNumber = ((ImageItem) arrayList.get(m)).groupNumber;
							groupSize = arrayList.size();
							break;
						}
						m++;
					} while (true);
					
					for (int n = 0; n < arrayList.size(); n++) {
						if (((ImageItem) arrayList.get(n)).groupNumber == groupNumber
								&& ((ImageItem) arrayList.get(n)).marked) {
							markedInGroup++;
						}
					}
					arrayList.clear();
			}
			

			// A group may not have all of its photos marked
			if (groupSize == markedInGroup) {
				// Example: in a group of 3 with 2 already marked, ticking the third makes
				// markedInGroup 3, equal to groupSize, so the mark reverts.
				adapter.items[position].marked = false;
				checkBox.setChecked(false);
				Toast.makeText(adapter.menu,
						adapter.menu.getString(R.string.all_photos_mark), Toast.LENGTH_LONG).show();
			} else {
				adapter.menu.markedCount = adapter.menu.getTotalSizeOfMarkImages(adapter.items);
				// The resource's placeholder token is swapped for %d before formatting with the
				// new count.
				String markImgSizeStr = String.format(adapter.menu.getResources().getString(R.string.marked_count).replace("MARKED_COUNT_OF_PICTURE_DO_NOT_TRANSLATE", "%d"),
								new Object[] {
										Integer.valueOf(adapter.menu.markedCount) })
						+ " (" +  FormatUtils.formatSize(adapter.menu.markedSize) + ")";
				// Every comma in the label, including any in the formatted size, becomes a dot.
				if (markImgSizeStr.contains(",")) {
					markImgSizeStr = markImgSizeStr.replace(",", ".");
				}
				adapter.menu.markedCountText.setText(markImgSizeStr);
			}
    	
    }
    
}
