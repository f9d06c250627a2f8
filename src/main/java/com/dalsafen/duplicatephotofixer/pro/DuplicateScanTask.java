package com.dalsafen.duplicatephotofixer.pro;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.android.systemoptimizer.astickyheader.GridSection;
import com.android.systemoptimizer.astickyheader.SectionedGridAdapter;
import com.dalsafen.duplicatephotofixer.util.DuplicateFileFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Background scan that finds image files, hashes them, groups duplicates and fills the grid.
 * Results are written onto the menu's fields rather than kept in the task.
 */
class DuplicateScanTask extends AsyncTask {

	final SliderMenu menu;
	public boolean cancelled;
	private boolean resumeScan;
	private boolean reuseHashes;
	private boolean clearMarks;
	private boolean dropEmpty;
	private boolean keepMarks;

	/**
	 * Creates a duplicate scan task with the given options.
	 * Any option set skips the file scan and regroups the last scan's results.
	 *
	 * @param menu The slider menu activity.
	 * @param reuseHashes Skips the file scan when set.
	 * @param clearMarks Whether to clear all marks.
	 * @param dropEmpty Whether to drop empty entries from the results.
	 * @param resumeScan Skips the file scan when set.
	 * @param keepMarks Whether to keep the existing marks.
	 */
	public DuplicateScanTask(SliderMenu menu, boolean reuseHashes, boolean clearMarks, boolean dropEmpty, boolean resumeScan, boolean keepMarks)
	{
		super();
		this.menu = menu;
		this.reuseHashes = reuseHashes;
		this.clearMarks = clearMarks;
		this.dropEmpty = dropEmpty;
		this.resumeScan = resumeScan;
		this.keepMarks = keepMarks;
	}

	/**
	 * Scans the storage for images in a background thread, hashes them
	 * and builds the duplicate groups.
	 */
	protected ImageItem[] scanInBackground(Void avoid[])
	{
		ImageItem imageItem[] = null;
		ArrayList files = null;
		ArrayList duplicateList = null;
		int duplicateCount = 0;
		int groupIndex = 0;
		
		// The storage is rescanned only when every option is false. Otherwise groups are rebuilt
		// from menu.duplicateScanner, so a previous full scan must have set it.
		if (!keepMarks && !reuseHashes && !clearMarks && !dropEmpty && !resumeScan) {
			// No special options selected, do a full scan
			
			menu.imageScanner = new ImageScanner(menu);
			if (menu.imageScanner.images != null) {
				menu.imageScanner.images.clear();
			} else {
				menu.imageScanner.images = new HashMap();
			}
			
			// Start timing the directory scan
			long startTime = System.nanoTime();
			System.nanoTime();
			if (menu.customFolderScan)
			{
	        	// Custom folder mode: scan the chosen folder
	            if (android.os.Build.VERSION.SDK_INT == 19)
	            {
	                menu.imageScanner.scanDirectory(new File(menu.scanPath));
	            } else
	            {
	                // On API 19 the chosen folder is scanned as a single directory. On other
	                // levels its folders are collected first and each one is scanned.
	                menu.imageScanner.collectFolders(menu.scanPath, false);
	                for (String dir : (ArrayList<String>) menu.imageScanner.folders)
	                {
	                    menu.imageScanner.scanDirectory(new File(dir));
	            	}
	            }
			} else
			if (TextUtils.isEmpty(menu.scanPath) && android.os.Build.VERSION.SDK_INT != 19)
			{
				// No folder chosen: scan every storage root
		        files = (new DuplicateFileFinder(menu)).getStorageLocations();
		        
		        // The finally block empties the root list even if a directory scan throws.
		        try{
		        	Iterator iterator = files.iterator();
		        	do
		        	{
		        		if (!iterator.hasNext())
		        			break;
		        		File spareFile = (File)iterator.next();
		        		menu.imageScanner.scanDirectory(spareFile);
		        	} while (true);
		        }
		        finally {
		        	if (files != null)
		        		files.clear();
		        }
			} else
			{
				// Default scan mode: scan the chosen path or the whole external storage
	        	if (TextUtils.isEmpty(menu.scanPath))
	            {
	            	// This branch runs on API 19 or when a path is set. An empty path becomes the
	            	// external storage root and is saved back to menu.scanPath.
	            	menu.scanPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	            }
				File file1 = new File(menu.scanPath);
				menu.imageScanner.scanDirectory(file1);
			}
			
			// Record scan results and timing
			long endTime = System.nanoTime();
			FormatUtils.logElapsed(endTime, startTime);
			FormatUtils.logMessage(String.format("\tExclude folder/file count:\t%s", new Object[] {
				Integer.valueOf(menu.imageScanner.excludedCount)
			}));
			FormatUtils.logMessage(String.format("\tignore file length count:\t%s", new Object[] {
				Integer.valueOf(menu.imageScanner.ignoredCount)
			}));
			
			// The task stored on the menu is checked, and null is returned before any database or
			// hashing work.
			if(menu.scanTask.isCancelled()){
				return imageItem;
			}
			
			// Paths go into the temp table while the database is open. The count query must run
			// before close, and its cursor is closed first.
			menu.database.open();
			startTime = System.nanoTime();
			FormatUtils.logMessage(String.format("\tInsert in temp path:\t%s", new Object[] {
				""
			}));
			menu.database.insertTempPaths(menu.imageScanner.images);
			endTime = System.nanoTime();
			FormatUtils.logElapsed(endTime, startTime);
			Cursor tempPaths = menu.database.queryTempTable();
			System.out.println(String.format("\tCount of temp path:\t%s", new Object[] {
				Integer.valueOf(tempPaths.getCount())
			}));
			tempPaths.close();
			menu.database.close();
			menu.duplicateScanner = new DuplicateScanner(menu);
			
			// Compute hashes for all discovered images
			FormatUtils.logMessage(String.format("\tGet hashes from array:\t%s", new Object[] {
					""
				}));
			startTime = System.nanoTime();
			menu.duplicateScanner.scanFiles(menu.imageScanner.images.size(), menu.imageScanner.images);
			endTime = System.nanoTime();
			FormatUtils.logElapsed(endTime, startTime);
			
			// Update the scan completion UI
			menu.runOnUiThread(new ScanDoneRunnable(this));
			FormatUtils.logMessage(String.format("\tCompare hashes from array:\t%s", new Object[] {
					""
				}));
			startTime = System.nanoTime();
			
			// Compare the hashes and group the images
			menu.duplicateScanner.groupImages();
			endTime = System.nanoTime();
			FormatUtils.logElapsed(endTime, startTime);
			// The scanner's image map is released once hashes and groups exist. Later regroup runs
			// rely only on duplicateScanner.
			menu.imageScanner = null;
		}
		
		if (menu.duplicateGroups != null)
		{
			// Previous groups are dropped, so every run rebuilds the map from empty.
			menu.duplicateGroups.clear();
			menu.duplicateGroups = null;
		}
		
		// Build final duplicate file groups from the comparison results
		menu.duplicateGroups = new LinkedHashMap();
		menu.duplicateImageCount = 0;
		// Groups with at most one key are not duplicates and are skipped.
		for (int idx = 0; idx < menu.duplicateScanner.groups.size(); idx++)
		if (((DuplicateGroup)menu.duplicateScanner.groups.get(idx)).members.size() <= 1)
		{
			duplicateCount++;
		} else
		{
			if (files != null)
				files.clear();
			duplicateList = new ArrayList();
			for (int j = 0; j < ((DuplicateGroup)menu.duplicateScanner.groups.get(idx)).members.size(); j++)
			{
				ImageItem imageItem1 = (ImageItem)menu.duplicateScanner.imageInfos.get(((DuplicateGroup)menu.duplicateScanner.groups.get(idx)).members.get(j));
				// Missing items and items whose similarity is below menu.matchLevel are left
				// out, so a group can shrink below two members.
				if (imageItem1 == null || imageItem1.similarity < menu.matchLevel)
					continue;
				duplicateList.add(imageItem1);
			}

			// A group left with fewer than two images is dropped and takes no group number.
			if (duplicateList.size() <= 1)
			{
				files = duplicateList;
			} else
			{
				// Only kept groups add to the total and take the next key, so keys run 1, 2, 3
				// without gaps. For example, filtered sizes 3, 1 and 2 give keys 1 and 2 and a
				// total of 5.
				menu.duplicateImageCount += duplicateList.size();
				groupIndex++;
				if (duplicateList != null)
				{
					menu.duplicateGroups.put(Integer.valueOf(groupIndex), new ArrayList(duplicateList));
				}
				files = duplicateList;
			}
		}
		
		// The total sets the length of duplicateImages, which groupDuplicates fills in group
		// order.
		groupDuplicates(menu.duplicateImageCount);
		imageItem = menu.duplicateImages;
		
		return imageItem;
	}

	protected Object doInBackground(Object aobj[])
	{
		return scanInBackground((Void[])aobj);
	}

	protected void onCancelled()
	{
		super.onCancelled();
		// The flag is set on the UI thread. The background work checks isCancelled() rather than
		// this field.
		cancelled = true;
	}

	protected void onPostExecute(Object obj)
	{
		showResults((ImageItem[])obj);
	}

	/**
	 * Sets up the "like our page" link in the result text.
	 */
	private void applyLinkSpan()
	{
		SpannableString text = new SpannableString(menu.getResources().getString(R.string.duplicate_optimized_likepage));
		String likePageText = menu.getResources().getString(R.string.duplicate_optimized_likepage);
		SettingsLinkSpan settingsLinkSpan = new SettingsLinkSpan(this);
		try{
			int languageIndex = menu.preferences.getLangIndex();
			// Each language index has its own start offset into the translated string, and the
			// link runs from there to the end. An offset past the string's length makes setSpan
			// throw; the exception is caught and the text is shown without a link.
			switch (languageIndex) {
			case 5:
				text.setSpan(settingsLinkSpan, 93, likePageText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case 6:
				text.setSpan(settingsLinkSpan, 86, likePageText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 7:
				text.setSpan(settingsLinkSpan, 47, likePageText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case 8:
				text.setSpan(settingsLinkSpan, 71, likePageText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case 9:
				text.setSpan(settingsLinkSpan, 61, likePageText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case 10:
				text.setSpan(settingsLinkSpan, 77, likePageText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case 11:
				text.setSpan(settingsLinkSpan, 64, likePageText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case 13:
				text.setSpan(settingsLinkSpan, 22, likePageText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			default:
				text.setSpan(settingsLinkSpan, 52, likePageText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		menu.likePageText.setText(text);
		menu.likePageText.setMovementMethod(LinkMovementMethod
				.getInstance());
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
		menu.setViewsVisibility(View.VISIBLE, new View[] {
			menu.scanProgressLayout
		});
	}

	/**
	 * Groups duplicate images based on the duplicate file map.
	 * Handles marking and group segmentation.
	 * When clearing marks (clearMarks = true), leaves all items unmarked.
	 *
	 * @param totalImages Total number of images.
	 */
	private void groupDuplicates(int totalImages)
	{
		// The method returns before any allocation. The caller then returns menu.duplicateImages
		// as it already stands.
		if (menu.duplicateGroups.size() == 0)
		{
			return;
		}
		Iterator iterator;
		
		int groupSize = 0;
		int keyCount = 0;
		int cnt = 0;
		int groupNumber = 0;
		int nextStart = 0;
		int i1 = 0;
		int markedInGroup = 0;
		int position = 0;
		boolean clearMarks = this.clearMarks;
		
		iterator = menu.duplicateGroups.keySet().iterator();
		// Keys are copied into an array in map order, so each group can be looked up by position.
		int indexes[] = new int[menu.duplicateGroups.size()];
		do
		{
			if (!iterator.hasNext())
			{
				break;
			}
			Integer key = (Integer)iterator.next();
			indexes[keyCount] = key.intValue();
			keyCount++;
		} while (true);
		
		// duplicateImages gets one slot per kept image, and the first group starts at position 0.
		allocateGroupArrays(totalImages, 0);
		for (i1 = 0; i1 < keyCount; i1++)
		{
			// Group numbers and titles are 1-based: the first title is the R.string.group text
			// followed by " 1".
			groupNumber = i1 + 1;
			menu.groupNumbers[i1] = groupNumber;
			menu.groupTitles[i1] = (new StringBuilder()).append(menu.getString(R.string.group)).append(" ").append(groupNumber).toString();
			nextStart += ((ArrayList)menu.duplicateGroups.get(Integer.valueOf(indexes[i1]))).size();
			
			if(isCancelled()){
				return;
			}
			
			// The next group starts after all images counted so far
			if (groupNumber != menu.duplicateGroups.size())
			{
				// The running total nextStart is where the next group starts. For example, sizes 3
				// and 2 give starts 0 and 3. The last group has no following slot, so nothing is
				// written for it.
				menu.groupStartPositions[groupNumber] = Integer.valueOf(nextStart);
			}
			groupSize = ((ArrayList)menu.duplicateGroups.get(Integer.valueOf(indexes[i1]))).size();
			markedInGroup = 0;
			// Sorting largest first puts the image to keep at index 0 before marks are set.
			Collections.sort((List)menu.duplicateGroups.get(Integer.valueOf(indexes[i1])), new FileSizeComparator(this));
			cnt = 0;
			for (; cnt < ((ArrayList)menu.duplicateGroups.get(Integer.valueOf(indexes[i1]))).size(); cnt++)
			{
				if(isCancelled()){
					return;
				}
				((ImageItem)((ArrayList)menu.duplicateGroups.get(Integer.valueOf(indexes[i1]))).get(cnt)).groupNumber = groupNumber;
				ImageItem imageItem = ((ImageItem)((ArrayList)menu.duplicateGroups.get(Integer.valueOf(indexes[i1]))).get(cnt));
					// clearMarks unmarks every image. Otherwise, unless keepMarks is set, index 0 is
					// unmarked and the rest are marked. With keepMarks, existing marks stay as they
					// are and are counted in groupMarkedCounts.
					if (clearMarks)
					{
						imageItem.marked = false;
					} else if (!keepMarks)
					{
						// The largest image stays unmarked, the rest are marked
						if (cnt == 0)
						{
							imageItem.marked = false;
						} else
						{
							imageItem.marked = true;
							markedInGroup++;
						}
					} else if (imageItem.marked)
					{
						markedInGroup++;
					}
					// position runs across all groups, so images land in the same order that
					// groupStartPositions describes.
					menu.duplicateImages[position] = imageItem;
					position++;
			}

			menu.groupSizes[i1] = groupSize;
			menu.groupMarkedCounts[i1] = markedInGroup;
		}
	}

	/**
	 * Allocates arrays to store grouping metadata for the duplicate scan.
	 *
	 * @param totalImages Total number of images in the group.
	 * @param i Start position of the first group.
	 */
	private void allocateGroupArrays(int totalImages, int i)
	{
		try
		{
			menu.duplicateImages = new ImageItem[totalImages];
			menu.groupTitles = new String[menu.duplicateGroups.size()];
			menu.groupStartPositions = new Integer[menu.duplicateGroups.size()];
			menu.groupNumbers = new int[menu.duplicateGroups.size()];
			menu.groupSizes = new int[menu.duplicateGroups.size()];
			menu.groupMarkedCounts = new int[menu.duplicateGroups.size()];
			
			// Later start positions are written by groupDuplicates as each group's size is added.
			menu.groupStartPositions[0] = i;
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}
	/**
	 * Updates the progress UI with the current scan progress.
	 * The update is posted to the UI thread via runOnUiThread.
	 *
	 * @param i Number of images processed so far.
	 * @param j Total number of images to process.
	 */
	public void updateProgress(int i, int j)
	{
		menu.runOnUiThread(new ProgressUpdater(this, i, j));
	}
	/**
	 * Updates the count display with the current number of scanned images.
	 * Skips the update when the count modulo 9 is 1.
	 *
	 * @param i Number of images processed so far.
	 */
	public void updateCount(int i)
	{
		menu.runOnUiThread(new CountUpdater(this, i));
	}

	/**
	 * Displays the scan results in the UI.
	 * If no duplicates were found, shows an empty state message.
	 * Otherwise, populates the grid with duplicate image groups.
	 *
	 * @param aimageitem Array of duplicate images, ordered by group.
	 *                   When clearMarks is true, all items remain unmarked.
	 */
	protected void showResults(ImageItem aimageitem[])
	{
		super.onPostExecute(aimageitem);
		
		menu.updateHeader(menu.getString(R.string.home_header), true);
		applyLinkSpan();
		
		if (aimageitem == null)
		{
			menu.scanFinished = true;
			menu.setViewsVisibility(View.VISIBLE, menu.likePageText, menu.emptyView);
			menu.setViewsVisibility(View.GONE, new View[] {
				menu.compareProgressLayout, menu.scanProgressLayout, menu.resultLayout
			});
			menu.gridAdapter = null;
		} else
		{
			// The array is compacted so null slots never reach the adapter. The count shown below
			// is taken after compacting.
			if (dropEmpty)
			{
				ArrayList list = new ArrayList();
				for (int i = 0; i < aimageitem.length; i++)
					if (aimageitem[i] != null)
						list.add(aimageitem[i]);

				aimageitem = new ImageItem[list.size()];
				for (int j = 0; j < list.size(); j++)
					aimageitem[j] = (ImageItem)list.get(j);

			}
			
			menu.markedCount = menu.getTotalSizeOfMarkImages(aimageitem);
			// The placeholder in the translated string is swapped for %d before formatting.
			menu.markedCountText.setText((new StringBuilder())
					.append(String.format(menu.getResources().getString(R.string.marked_count).replace("MARKED_COUNT_OF_PICTURE_DO_NOT_TRANSLATE", "%d"),
									new Object[] {
										Integer.valueOf(menu.markedCount)
									})
							).
							append(" (").
							append(FormatUtils.formatSize(menu.markedSize)).
							append(")").
							toString());
			menu.duplicateCountText.setText(String.format(menu.getResources().getString(R.string.duplicate_found_count).replace("COUNT_OF_PICTURE_DO_NOT_TRANSLATE", "%d"), new Object[] {
					Integer.valueOf(aimageitem.length)
			}));
			menu.setViewsVisibility(View.VISIBLE, new View[] {
					menu.resultLayout, menu.gridView
			});
			menu.setViewsVisibility(View.GONE, new View[] {
					menu.scanProgressLayout, menu.compareProgressLayout, menu.likePageText, menu.emptyView
			});
			
			if (menu.gridAdapter != null)
				menu.gridAdapter = null;
			
			menu.gridAdapter = new PhotoGridAdapter(menu, menu, aimageitem);
			
			// One header section is added per group. All the group arrays share the group count as
			// their length.
			for(int i = 0; i < menu.groupStartPositions.length; i++){
				menu.sections.add(new GridSection(menu.groupStartPositions[i], menu.groupTitles[i],
						menu.groupSizes[i], menu.groupMarkedCounts[i], menu.groupNumbers[i]));
			}
			
			SectionedGridAdapter sectionedAdapter = new SectionedGridAdapter(menu,menu.gridAdapter,
					R.layout.grid_item_header, R.id.header_layout, R.id.header);
			sectionedAdapter.setGridView(menu.gridView);

			sectionedAdapter.setSections((GridSection[]) menu.sections.toArray(new GridSection[menu.sections.size()]));
			menu.gridView.setAdapter(sectionedAdapter);
			menu.scanFinished = true;
			menu.scanInProgress = false;
		}
	}

}
