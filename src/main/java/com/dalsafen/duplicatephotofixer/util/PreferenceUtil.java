/*
 * One static write: the URI's string form goes into the default shared preferences, under the key
 * text from a string resource.
 */
package com.dalsafen.duplicatephotofixer.util;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Writes the tree URIs that StorageHelper.getStoredUri reads back.
 */
public final class PreferenceUtil {

	private PreferenceUtil() {
	}

	/**
	 * Stores the URI under the preference key named by the string resource.
	 */
	public static void saveUri(int key, Uri uri, Context context) {
		// commit writes to storage before it returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(key), uri.toString()).commit();
	}
}
