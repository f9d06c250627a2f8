/*
 * Maps java.io.File paths on removable storage to Storage Access Framework documents so files can
 * be probed, created and deleted where plain File calls fail. Tree URIs granted through the folder
 * picker are saved by handleFolderPickResult and read back by getExtSdCardUris from default shared
 * preferences. getOrCreateDocumentFile turns each tree's document id into a file system path
 * through a reflective StorageVolume lookup, picks the tree containing the file, and walks the
 * remaining path segments as DocumentFiles. isDirectoryWritable and deleteFileCompat try plain
 * File I/O first and use that walk only as a fallback. The two static synchronized methods share
 * the class lock.
 */
package com.dalsafen.duplicatephotofixer.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;

import com.dalsafen.duplicatephotofixer.pro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class StorageHelper
{
	/**
	 * Name of the current log file, set by LogcatThread.
	 */
	public static String logFileName;


	/**
	 * paramInt is a string resource id whose text is the preference key; null when nothing is
	 * stored.
	 */
	public static Uri getStoredUri(int paramInt, Context paramContext)
	{
		String uriString = getPrefs(paramContext).getString(paramContext.getString(paramInt), null);
		if (uriString != null)
		{
			return Uri.parse(uriString);
		}
		return null;
	}


	/**
	 * Walks from a granted tree down to the file's document. isDirectory makes the last segment
	 * a directory instead of a file; createParents allows creating missing parent folders. Returns
	 * null when no tree is granted, the canonical path fails, no root matches, or a parent is
	 * missing and may not be created.
	 */
	private static synchronized DocumentFile getOrCreateDocumentFile(@NonNull File paramFile, boolean isDirectory, boolean createParents, Context paramContext)
	{
		// Trees come in a fixed order, photos key before input key, so the photos tree wins when
		// both contain the file.
		Uri[] arrayOfUri = getExtSdCardUris(paramContext);
		if (arrayOfUri.length == 0)
		{
			return null;
		}
		String canonicalPath;
		try
		{
			canonicalPath = paramFile.getCanonicalPath();
		}
		catch (IOException localIOException)
		{
			return null;
		}
		// find the granted tree that contains the file
		String baseFolder = null;
		Uri treeUri = null;
		// Stops at the first tree whose path is a string prefix of the canonical path.
		for (int i = 0; (baseFolder == null) && (i < arrayOfUri.length); i++)
		{
			String path = getPathFromUri(arrayOfUri[i], paramContext);
			if ((path != null) && (canonicalPath.startsWith(path)))
			{
				baseFolder = path;
				treeUri = arrayOfUri[i];
			}
		}
		if (baseFolder == null)
		{
			// Fallback: the first granted tree, with its base taken from the volume root that
			// getExternalFilesDirs reports.
			treeUri = arrayOfUri[0];
			baseFolder = getStorageRootForFile(paramFile, paramContext);
		}
		if (baseFolder == null)
		{
			return null;
		}
		// The + 1 skips the separator: base "/storage/ABCD-1234" and file
		// "/storage/ABCD-1234/DCIM/a.jpg" give "DCIM/a.jpg", so the parts are "DCIM" and "a.jpg".
		// The file must lie below the base folder.
		String relativePath = canonicalPath.substring(baseFolder.length() + 1);
		DocumentFile localDocumentFile = DocumentFile.fromTreeUri(paramContext, treeUri);
		String[] parts = relativePath.split("\\/");
		for (int i = 0; i < parts.length; i++)
		{
			DocumentFile nextDocument = localDocumentFile.findFile(parts[i]);
			if (nextDocument == null)
			{
				if (i < parts.length - 1)
				{
					if (createParents) {
						nextDocument = localDocumentFile.createDirectory(parts[i]);
					}
					else
					{
						return null;
					}
				}
				else
				{
					if (isDirectory) {
						nextDocument = localDocumentFile.createDirectory(parts[i]);
					} else {
						// Missing last segments become a directory or a file with MIME type
						// "image" named after the segment.
						nextDocument = localDocumentFile.createFile("image", parts[i]);
					}
				}
			}
			localDocumentFile = nextDocument;
		}
		return localDocumentFile;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String getVolumeIdFromUri(Uri uri)
	{
		// A tree id such as "ABCD-1234:DCIM" yields the volume id "ABCD-1234".
		String docId = DocumentsContract.getTreeDocumentId(uri);
		String[] split = docId.split(":");
		int len = split.length;
		if (len > 0)
		{
			return split[0];
		}
		return null;
	}

	/**
	 * Rebuilds a file system path from a tree URI: id "ABCD-1234:DCIM" on volume path
	 * "/storage/ABCD-1234" gives "/storage/ABCD-1234/DCIM". An unknown volume yields null.
	 */
	@Nullable
	private static String getPathFromUri(@Nullable Uri uri, Context context)
	{
		if (uri == null)
		{
			return null;
		}
		String volume = getVolumeIdFromUri(uri);
		String volumePath = getVolumePathByUuid(volume, context);
		if (volumePath == null)
		{
			return null;
		}
		// Trailing separators are trimmed on both parts so the join inserts exactly one.
		if (volumePath.endsWith(File.separator))
		{
			volumePath = volumePath.substring(0, volumePath.length() - 1);
		}

		String relativePath = getRelativePathFromUri(uri);

		String fullPath = volumePath;

		// The "/" that getRelativePathFromUri returns for a bare volume becomes empty here,
		// leaving the volume path alone.
		if (relativePath.endsWith(File.separator))
		{
			relativePath = relativePath.substring(0, relativePath.length() - 1);
		}
		// combine base folder and relative path
		if (relativePath.length() > 0)
		{
			if (relativePath.startsWith(File.separator))
			{
				fullPath = volumePath + relativePath;
			}
			else
			{
				fullPath = volumePath + File.separator + relativePath;
			}
		}
		return fullPath;
	}

	static private String getVolumePathByUuid(String uuid, Context context)
	{
		// Before Lollipop this is always null, so getOrCreateDocumentFile then relies only on the
		// fallback root.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return null;
		}
		try
		{
			// Any reflection or invocation failure lands in the catch and yields null.
			StorageManager mStorageManager = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
			Method getUuid = storageVolumeClass.getMethod("getUuid");
			Method getPath = storageVolumeClass.getMethod("getPath");
			Method isPrimary = storageVolumeClass.getMethod("isPrimary");
			Object result = getVolumeList.invoke(mStorageManager);

			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++)
			{
				Object storageVolumeElement = Array.get(result, i);
				String uuid2 = (String) getUuid.invoke(storageVolumeElement);
				Boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement);

				// primary volume?
				if (primary && PRIMARY_VOLUME_NAME.equals(uuid))
				{
					return (String) getPath.invoke(storageVolumeElement);
				}

				// other volumes?
				if (uuid != null)
				{
					if (uuid.equals(uuid2))
					{
						return (String) getPath.invoke(storageVolumeElement);
					}
				}
			}
			// not found.
			return null;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	static private final String PRIMARY_VOLUME_NAME = "primary";

	/**
	 * Request code 4 stores the tree under the input key and 3 under the photos key; other codes
	 * are ignored.
	 */
	public static void handleFolderPickResult(int requestCode, int resultCode, @NonNull Intent data, Context context)
	{
		int key = 0;
		switch (requestCode)
		{
			case 4:
				key = R.string.key_internal_uri_extsdcard_input;
				break;
			case 3:
				key = R.string.key_internal_uri_extsdcard_photos;
				break;
			default:
				return;
		}

		Uri treeUri = null;
		// Only a RESULT_OK pick saves the tree and keeps its permission.
		if (resultCode == Activity.RESULT_OK)
		{
			treeUri = data.getData();

			PreferenceUtil.saveUri(key, treeUri, context);
		}
		if (resultCode != Activity.RESULT_OK)
		{
			System.out.println("File is not writable");
		}
		else
		{
			// Keep the granted access to the picked tree across restarts.
			final int takeFlags = (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			context.getContentResolver().takePersistableUriPermission(
					treeUri, takeFlags);
		}
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String getRelativePathFromUri(Uri uri)
	{
		String docId = DocumentsContract.getTreeDocumentId(uri);
		String[] split = docId.split(":");
		// "ABCD-1234:DCIM" gives "DCIM"; "ABCD-1234:" splits to one part and gives the separator.
		if ((split.length >= 2) && (split[1] != null))
		{
			return split[1];
		}
		else
		{
			return File.separator;
		}
	}
	public static boolean isKitKat()
	{
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
	}
	public static boolean isLollipop()
	{
		return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
	}

	public static boolean isSdkAtLeast(int requiredSdk)
	{
		return Build.VERSION.SDK_INT >= requiredSdk;
	}

	public static boolean isDirectoryWritable(@Nullable File paramFile, Context paramContext)
	{
		boolean bool = false;
		if ((paramFile != null) && (paramFile.exists()) && (paramFile.isDirectory()))
		{
			// Picks the first unused numbered name, e.g. 3 when 1 and 2 exist, so the probe never
			// touches an existing file.
			int i = 0;
			File localFile;
			do
			{
				i++;
				localFile = new File(paramFile, "AugendiagnoseDummyFile" + i);
			} while (localFile.exists());
			// canWriteFile creates the probe and deletes it again because it did not exist
			// beforehand.
			if (canWriteFile(localFile))
			{
				bool = true;
			}
			else
			{
				DocumentFile document;
				try
				{
					// createParents is false because the directory already exists; only the probe
					// file itself is created through the tree, then checked and deleted.
					document = getOrCreateDocumentFile(localFile, false, false, paramContext);
					if (document == null)
					{
						return bool;
					}
				}
				catch (Exception ex)
				{
					return bool;
				}
				if ((document.canWrite()) && (localFile.exists())) {
					bool = true;
				}
				document.delete();
			}
		}
		return bool;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String[] getExternalSdCardRoots(Context context)
	{
		ArrayList localArrayList = new ArrayList(2);
		File[] files = context.getExternalFilesDirs("external");
		for (int i = 0; i < files.length; i++)
		{
			File localFile = files[i];
			// Skips the primary app directory; null entries stand for volumes that are not
			// available.
			if ((localFile != null) && (!localFile.equals(context.getExternalFilesDir("external"))))
			{
				int index = localFile.getAbsolutePath().lastIndexOf("/Android/data");
				if (index < 0)
				{
					System.out.println("Unexpected external file dir: " + localFile.getAbsolutePath());
				}
				else
				{
					// "/storage/ABCD-1234/Android/data/..." is cut back to the volume root
					// "/storage/ABCD-1234".
					String path = localFile.getAbsolutePath().substring(0, index);
					try
					{
						path = new File(path).getCanonicalPath();
					}
					catch (IOException localIOException)
					{
						// keep the non-canonical path
					}
					localArrayList.add(path);
				}
			}
		}
		return (String[]) localArrayList.toArray(new String[localArrayList.size()]);
	}


	private static SharedPreferences getPrefs(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getStorageRootForFile(@NonNull File paramFile, Context paramContext)
	{
		String[] roots = getExternalSdCardRoots(paramContext);
		try
		{
			int i = roots.length;
			int j = 0;
			while (j < i)
			{
				String str = roots[j];
				if (paramFile.getCanonicalPath().startsWith(str)) {
					return str;
				}
				j++;
			}
			return null;
		}
		catch (IOException localIOException) {}
		return null;
	}

	public static boolean canWriteFile(@NonNull File paramFile)
	{
		boolean exists= paramFile.exists();
		boolean bool=false;
		try
		{
			// Append mode creates a missing file without truncating an existing one; failure to
			// open means not writable.
			FileOutputStream localFOS = new FileOutputStream(paramFile, true);
			try
			{
				localFOS.close();
			}
			catch (IOException localIOException) {}
		}
		catch (FileNotFoundException ex)
		{
			return bool;
		}
		bool =  paramFile.canWrite();
		// The probe is removed only when this call created it.
		if (!exists)
		{
			paramFile.delete();
		}
		return bool;
	}

	public static synchronized boolean deleteFileCompat(@NonNull File localFile, Context paramContext)
	{
		boolean bool = true;
		// Deletion counts only when delete returns true and the file is gone afterwards.
		if ((!localFile.delete()) || (localFile.exists()))
		{
			// fall back to the Storage Access Framework
			if (isLollipop())
			{
				DocumentFile document = getOrCreateDocumentFile(localFile, false, true, paramContext);
				if ((document == null) || (!document.delete()))
				{
					bool = false;
				}
			}
			else
			{
				if (isKitKat())
				{
					// no extra handling on KitKat
				}
				// Before Lollipop the result depends only on whether the file still exists.
				if (localFile.exists())
				{
					bool = false;
				}
			}
		}

		return bool;
	}

	public static Uri[] getExtSdCardUris(Context paramContext)
	{
		ArrayList localArrayList = new ArrayList();
		Uri localUri = StorageHelper.getStoredUri(R.string.key_internal_uri_extsdcard_photos, paramContext);
		if (localUri != null)
		{
			localArrayList.add(localUri);
		}
		localUri = StorageHelper.getStoredUri(R.string.key_internal_uri_extsdcard_input, paramContext);
		if (localUri != null)
		{
			localArrayList.add(localUri);
		}
		return (Uri[])localArrayList.toArray(new Uri[localArrayList.size()]);
	}
}
