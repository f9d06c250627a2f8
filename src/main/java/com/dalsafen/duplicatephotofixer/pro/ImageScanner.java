/*
 * Gathers image files and folder paths from storage for a scan run by a SliderMenu; the
 * constructor casts the context, so it must be one. scanDirectory walks a tree depth first,
 * filling images keyed by absolute path and counting excluded and too-small entries.
 * collectFolders fills folders either with fixed DCIM paths or with every non-hidden subfolder of
 * a root. Both return early once menu.scanTask is cancelled, so results can be partial.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Context;

import com.dalsafen.duplicatephotofixer.util.DuplicateFileFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ImageScanner {
    private ImageFileMatcher imageMatcher = null;
    /**
     * 25 * 1024 = 25600 bytes; a file of exactly that length is still ignored because the test is
     * <=.
     */
    private int minSize = 25 * 1024;
    private Context context;
    public HashMap images = null;
    public ArrayList folders = null;
    public int excludedCount = 0;
    public int ignoredCount = 0;
    public SliderMenu menu = null;

    public ImageScanner(Context context) {
        this.context = context;
        images = new HashMap();
        folders = new ArrayList();
        imageMatcher = new ImageFileMatcher();
        menu = (SliderMenu) context;
    }
    public void scanDirectory(File folder) {
        try {
            File[] listFile = folder.listFiles();
            if (listFile == null) {
                return;
            }
            for (int i = 0; i < listFile.length; i++) {
                if (menu.scanTask.isCancelled()) {
                    return;
                }
                File file = listFile[i];
                // Tested before isDirectory, so a folder named Android or starting with a dot is
                // skipped whole, not descended into.
                if (file.getName().startsWith("Android") || file.getName().startsWith(".")) {
                    FormatUtils.logMessage(String.format("\tExclude folder/file name:\t%s", new Object[]{file}));
                    excludedCount++;
                } else if (file.isDirectory()) {
                    scanDirectory(file);
                } else if (!(file.getName().startsWith("Folder") || file.getName().startsWith("folder") || !imageMatcher.isImageFile(file.getAbsolutePath()))) {
                    if (file.length() <= ((long) minSize)) {
                        ignoredCount++;
                        FormatUtils.logMessage(String.format("\tImage ignore length:\t%s", new Object[]{file}));
                    } else {
                        // Keyed by absolute path, so a file reached twice is stored once.
                        images.put(file.getAbsolutePath(), file);
                    }
                }
            }
        } catch (Throwable th) {
            throw th;
        }
    }

    public void collectFolders(String folderPath, boolean isMediaFolder) {
        File[] listFile;
        if (isMediaFolder) {
            ArrayList mediaFolders = null;
            try {
                mediaFolders = new ArrayList(6);
                ArrayList paths = new DuplicateFileFinder(context).getStorageLocations();
                // Only indexes 0 to 3 have cases, so one storage location gives two paths, and two
                // or more give four, because higher indexes fall to default.
                for (int i = 0; i < paths.size() * 2; i++) {
                    switch (i) {
                        case 0:
                            mediaFolders.add(((File) paths.get(0)).getAbsolutePath() + "/DCIM/100MEDIA");
                            break;
                        case 1:
                            mediaFolders.add(((File) paths.get(0)).getAbsolutePath() + "/DCIM/Camera");
                            break;
                        case 2:
                            mediaFolders.add(((File) paths.get(1)).getAbsolutePath() + "/DCIM/100MEDIA");
                            break;
                        case 3:
                            mediaFolders.add(((File) paths.get(1)).getAbsolutePath() + "/DCIM/Camera");
                            break;
                        default:
                            break;
                    }
                }
                Iterator it = mediaFolders.iterator();
                while (it.hasNext()) {
                    folders.add((String) it.next());
                }
            } finally {
                // The paths were already copied into folders, so clearing the local list loses
                // nothing.
                mediaFolders.clear();
            }
        } else {
            // Only the first call of a walk adds the root, while folders is still empty.
            if (folders.size() == 0) {
                folders.add(folderPath);
            }
            try {
                listFile = new File(folderPath).listFiles();
                if (listFile == null) {
                    return;
                }
                for (File file : listFile) {
                    if (menu.scanTask.isCancelled()) {
                        return;
                    } else if (file.isDirectory()) {
                        if (file.getName().startsWith(".")) {
                            FormatUtils.logMessage(String.format("\tFolder is hidden:\t%s", new Object[]{file.getAbsolutePath()}));
                        } else {
                            // Added before recursing, so each parent precedes its subfolders in
                            // depth-first order.
                            folders.add(file.getAbsolutePath());
                            collectFolders(file.getAbsolutePath(), isMediaFolder);
                        }
                    }
                }
            } catch (Throwable th) {
                throw th;
            }
        }
    }
}
