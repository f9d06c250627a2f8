package com.dalsafen.duplicatephotofixer.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Collects the storage roots to scan for duplicates.
 */
public class DuplicateFileFinder {
	Context context;

	/**
	 * Constructor
	 */
	public DuplicateFileFinder(Context c) {
		this.context = c;
	}

	/**
	 * Returns the list of external storage locations
	 * 
	 * @return ArrayList
	 */
	public ArrayList getStorageLocations() {
		ArrayList<File> searchLocations = new ArrayList<File>();

		// This model gets fixed mount points instead of any lookup.
		if (Build.MODEL.equals("Micromax Q340")) {
				searchLocations.add(new File("/mnt/sdcard"));
				searchLocations.add(new File("/mnt/sdcard2"));
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			searchLocations.add(Environment.getExternalStorageDirectory());
			}

		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From API 23, each OBB dir marks a volume and the text before "Android" is its root:
			// "/storage/emulated/0/Android/obb/pkg" gives "/storage/emulated/0/". Null or missing
			// entries are skipped.
			File[] list = context.getObbDirs();
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null && list[i].exists()) {
					searchLocations.add(new File(list[i].getAbsolutePath().split("Android")[0]));
				}
			}
		} else {

			// Other versions read mount points from environment variables. The secondary card is
			// preferred as mountPoint; getExternalStorageDirectory is used only when both lookups
			// are null. A variable may list several mount points separated by colons.
			String strSDCardPath = System.getenv("SECONDARY_STORAGE");
			if ((strSDCardPath == null) || (strSDCardPath.length() == 0)) {
			strSDCardPath = System.getenv("EXTERNAL_SDCARD_STORAGE");
			}
			String path = System.getenv("PRIMARY_STORAGE");
			if (path == null || path.length() == 0) {
			path = System.getenv("EXTERNAL_STORAGE");
			}
			String mountPoint;
			if (path == null && strSDCardPath == null) {
			mountPoint = Environment.getExternalStorageDirectory().toString();
			} else {
			mountPoint = strSDCardPath;
			}
			if (mountPoint == null) {
			mountPoint = System.getenv("PHONE_STORAGE");
			}
			if (mountPoint == null) {
			mountPoint = System.getenv("EXTERNAL_STORAGE2");
			}

			if (path != null) {
				searchLocations.add(new File(path));
			}
			if (mountPoint != null) {
				for (String mount : mountPoint.split(":")) {
					searchLocations.add(new File(mount));
				}
			}
		}
		return searchLocations;
	}
}
