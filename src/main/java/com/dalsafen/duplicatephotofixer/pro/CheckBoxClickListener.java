package com.dalsafen.duplicatephotofixer.pro;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Applies a mark change from a grid checkbox, and refuses a change that would leave every image in
 * a group marked.
 */
class CheckBoxClickListener
    implements android.view.View.OnClickListener
{

    final PhotoGridAdapter adapter;
	final CheckBox checkBox;
    final int position;
    CheckBoxClickListener(PhotoGridAdapter photogridadapter, CheckBox checkBox,  int i)
    {
        super();
        adapter = photogridadapter;
        this.checkBox = checkBox;
		position = i;
    }

    public void onClick(View view)
    {
    	try{
	    	// The menu is told of the new state first, then the item takes the checkbox state.
	    	adapter.menu.onItemMarkChanged(checkBox.isChecked(), position);
			adapter.items[position].marked = checkBox.isChecked();
			checkBox.setChecked(checkBox.isChecked());

			int j = 0;
			int k = 0;
			int l = 0;
			ArrayList arrayList;
			// Finds the clicked path: k becomes its group's size, and j counts marked items whose
			// group number equals l. Groups scanned before the match add nothing, because group
			// numbers start at 1.
			for (Iterator iterator = adapter.menu.duplicateGroups.keySet().iterator(); iterator
					.hasNext();) {					
					Integer i = (Integer) iterator.next();
					arrayList = new ArrayList(
							(Collection) adapter.menu.duplicateGroups.get(Integer
									.valueOf(i)));
					
					int m = 0;
					do {
						if (m >= arrayList.size())
							break;
						if (((ImageItem) arrayList.get(m)).path
								.equals(adapter.items[position].path)) {
							l = ((ImageItem) arrayList.get(m)).groupNumber;
							k = ((Collection) arrayList).size();
							break;
						}
						m++;
					} while (true);
					
					for (int n = 0; n < ((Collection) arrayList).size(); n++) {
						if (((ImageItem) arrayList.get(n)).groupNumber == l
								&& ((ImageItem) arrayList.get(n)).marked) {
							j++;
						}
					}
					arrayList.clear();
			}
			

			// A group may not have all of its photos marked
			if (k == j) {
				// The click is reverted, so the item and its checkbox go back to unmarked.
				adapter.items[position].marked = false;
				checkBox.setChecked(false);
				Toast.makeText(adapter.menu,
						adapter.menu.getString(R.string.all_photos_mark), 1).show();
			} else {
				adapter.menu.markedCount = adapter.menu.getTotalSizeOfMarkImages(adapter.items);
				String markImgSizeStr = String.format(adapter.menu.getResources().getString(R.string.marked_count).replace("MARKED_COUNT_OF_PICTURE_DO_NOT_TRANSLATE", "%d"),
								new Object[] {
										Integer.valueOf(adapter.menu.markedCount) })
						+ " (" +  FormatUtils.formatSize(adapter.menu.markedSize) + ")";
				// Commas become dots, so for example "1,5 MB" is shown as "1.5 MB".
				if (markImgSizeStr.contains(",")) {
					markImgSizeStr = markImgSizeStr.replace(",", ".");
				}
				adapter.menu.markedCountText.setText(markImgSizeStr);
			}
    	}catch(Throwable t){
    		throw t;
    	}
    	
    }
    
}
