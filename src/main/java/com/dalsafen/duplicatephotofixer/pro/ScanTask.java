/*
 * Deletes the images marked in DetailGallery.images as an AsyncTask, then reports the outcome.
 * onPreExecute shows a horizontal progress dialog sized to the marked count. doInBackground
 * delegates to deleteFiles, which picks a delete route by API level and by how many readable
 * storage roots exist, and onPostExecute hands off to showResult. The counters and needsPermission
 * are written during the background work and read by showResult. It shows an access-denied alert,
 * an alert that finishes the gallery, or a summary of the space freed.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsafen.duplicatephotofixer.util.DuplicateFileFinder;
import com.dalsafen.duplicatephotofixer.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;

class ScanTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Holds the gallery activity used for every dialog, broadcast and adapter refresh.
     */
    final DeleteConfirmListener host;
    /**
     * The dialog that started this task; showResult dismisses it.
     */
    final DialogInterface dialog;
    /**
     * Set when access to the second volume must be granted first; showResult then shows no result
     * dialog.
     */
    boolean needsPermission = false;
    ProgressDialog progressDialog = null;
    /**
     * Sum of ImageItem.size over the images whose deletion succeeded, shown formatted in the
     * summary.
     */
    long freedBytes = 0;
    /**
     * Raised for each image counted as deleted; which images qualify depends on the route taken in
     * deleteFiles.
     */
    int deletedCount = 0;
    /**
     * Only deleteSelectedFiles raises missingCount, so on LOLLIPOP and later it stays 0.
     */
    int missingCount = 0;
    int selectedCount = 0;
    int failedCount = 0;
    /**
     * Absolute paths of the storage roots reported by DuplicateFileFinder, filled at the start of
     * deleteFiles.
     */
    private ArrayList<String> paths = new ArrayList<String>();

    ScanTask(DeleteConfirmListener host, DialogInterface dialog) {
        super();
        this.host = host;
        this.dialog = dialog;
    }

    /**
     * Route for API levels below LOLLIPOP. Each marked image raises selectedCount. An image that
     * exists raises deletedCount before the delete is tried, so here deletedCount counts files
     * found and failedCount the ones that stayed. An image that does not exist raises
     * missingCount.
     */
    private void deleteSelectedFiles() {
        for (int i = 0; i < DetailGallery.images.size(); i++) {
            if (DetailGallery.images.get(i).marked) {
                selectedCount++;
                File file = new File(DetailGallery.images.get(i).path);
                if (file.exists()) {
                    deletedCount++;
                    // On KITKAT a plain File.delete is used; other levels that reach this point
                    // use the gallery's deleteFile with the content resolver.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        if (!file.exists() || !file.delete()) {
                            failedCount++;
                        } else {
                            freedBytes += DetailGallery.images.get(i).size;
                            // The index is boxed, so remove works by value or key, never by list
                            // position.
                            DetailGallery.sliderMenu.duplicateScanner.imageInfos.remove(Integer.valueOf(DetailGallery.images.get(i).index));
                        }

                    } else {
                        if (!host.gallery.deleteFile(host.gallery, host.gallery.getContentResolver(), file)) {
                            failedCount++;
                        } else {
                            freedBytes += DetailGallery.images.get(i).size;
                            DetailGallery.sliderMenu.duplicateScanner.imageInfos.remove(Integer.valueOf(DetailGallery.images.get(i).index));
                        }
                    }
                    // The media store is told to recheck the path: below KITKAT through
                    // MediaScannerConnection with SliderMenu.mimeTypes, otherwise with a scan-file
                    // broadcast.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        MediaScannerConnection.scanFile(host.gallery, new String[]{DetailGallery.images.get(i).path},
                                SliderMenu.mimeTypes, null);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        intent.setData(contentUri);
                        host.gallery.sendBroadcast(intent);
                    }
                } else {
                    missingCount++;
                }
            }
        }
    }

    /**
     * Collects the storage roots, then deletes the marked images on one of three routes. It uses
     * deleteSelectedFiles below LOLLIPOP and plain File.delete when there is one root or at most
     * one readable root. When a second root is readable and writable, it uses
     * StorageHelper.deleteFileCompat.
     */
    protected Void deleteFiles(Void... arg0) {
        File file;
        DuplicateFileFinder finder = new DuplicateFileFinder(host.gallery);
        ArrayList storageLocations = finder.getStorageLocations();
        for (int i = 0; i < storageLocations.size(); i++) {
            paths.add(((File) storageLocations.get(i)).getAbsolutePath());
        }
        // Only this route removes items from DetailGallery.images, and only when no deletion
        // failed; the later routes remove only the imageInfos entries.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            deleteSelectedFiles();
            if (failedCount == 0) {
                // The index is not advanced after a removal, because the next item shifts into
                // slot i. For example, [A marked, B marked, C] removes A and then B at i = 0, then
                // keeps C at i = 1.
                for (int i = 0; i < DetailGallery.images.size(); ) {
                    if (DetailGallery.images.get(i).marked) {
                        DetailGallery.images.remove(i);
                        continue;
                    } else {
                        i++;
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With a single storage root, plain File.delete is used; a selected file that exists
            // counts as deleted when it goes, and as failed when it stays.
            if (paths.size() == 1) {
                for (int j = 0; j < DetailGallery.images.size(); j++) {
                    if (DetailGallery.images.get(j).marked) {
                        selectedCount++;
                        file = null;
                        try {
                            file = new File(DetailGallery.images.get(j).path);
                            // A marked image that does not exist raises no counter on this route.
                            if (file.exists()) {
                                if (!file.delete()) {
                                    failedCount++;
                                } else {
                                    deletedCount++;
                                    freedBytes += DetailGallery.images.get(j).size;
                                    DetailGallery.sliderMenu.duplicateScanner.imageInfos.remove(Integer.valueOf(DetailGallery.images.get(j).index));
                                }
                            }
                        } finally {
                            // Because it sits in finally, the scan broadcast is sent for every
                            // marked image, whether deleted, failed or missing.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            intent.setData(contentUri);
                            host.gallery.sendBroadcast(intent);
                        }
                    }
                }
            } else {
                // Only roots whose listing returns non-null are kept. If at most one remains, the
                // single-volume path below is used.
                ArrayList<String> sdpath = new ArrayList<String>(2);
                for (String path : paths) {
                    File storageDir = new File(path);
                    File[] files = storageDir.listFiles();
                    if (files != null) {
                        sdpath.add(path);
                    }
                }
                if (sdpath.size() <= 1) {
                    for (int j = 0; j < DetailGallery.images.size(); j++) {
                        if (DetailGallery.images.get(j).marked) {
                            selectedCount++;
                            file = null;
                            try {
                                file = new File(DetailGallery.images.get(j).path);
                                if (file.exists()) {
                                    if (!file.delete()) {
                                        failedCount++;
                                    } else {
                                        deletedCount++;
                                        freedBytes += DetailGallery.images.get(j).size;
                                        DetailGallery.sliderMenu.duplicateScanner.imageInfos.remove(Integer.valueOf(DetailGallery.images.get(j).index));
                                    }
                                }
                            } finally {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(file);
                                intent.setData(contentUri);
                                host.gallery.sendBroadcast(intent);
                            }
                        }
                    }
                } else {
                    // A second readable storage volume exists: deleting there needs write access to it
                    File file1 = new File(sdpath.get(1));
                    // Writability is tested only on the second readable root, in the order that
                    // getStorageLocations returned.
                    boolean canWriteToSDCard = StorageHelper.isDirectoryWritable(file1, host.gallery);
                    if (!canWriteToSDCard) {
                        // selectedCount is set to 1 while missingCount stays 0, and
                        // needsPermission makes showResult skip every result dialog; no file is
                        // touched on this branch.
                        selectedCount = 1;
                        needsPermission = true;
                        // Dialogs must be shown on the UI thread, so the steps dialog is posted
                        // from this background thread.
                        host.gallery.runOnUiThread(new PermissionStepsRunnable(this));
                    } else {
                        for (int j = 0; j < DetailGallery.images.size(); j++) {
                            if (DetailGallery.images.get(j).marked) {
                                selectedCount++;
                                file = null;
                                try {
                                    file = new File(DetailGallery.images.get(j).path);
                                    if (file.exists()) {
                                        // An image counts as deleted only when deleteFileCompat
                                        // reports success. A failure is added to failedCount.
                                        if (StorageHelper.deleteFileCompat(file, host.gallery)) {
                                            deletedCount++;
                                            freedBytes += DetailGallery.images.get(j).size;
                                            DetailGallery.sliderMenu.duplicateScanner.imageInfos.remove(Integer.valueOf(DetailGallery.images.get(j).index));
                                        } else {
                                            failedCount++;
                                        }
                                    }
                                } finally {
                                    // Progress is the count of checked items so far, against the
                                    // bar's maximum, the number of checked items.
                                    publishProgress(selectedCount);
                                    updateProgress(selectedCount);
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri contentUri = Uri.fromFile(file);
                                    intent.setData(contentUri);
                                    host.gallery.sendBroadcast(intent);
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread after deletion and first dismisses the progress and confirm dialogs.
     * Unless permission is still needed, it refreshes both adapters and shows one dialog. That is
     * access denied when any deletion failed, the exit alert when every selected image was
     * missing, or the summary otherwise.
     */
    protected void showResult(Void result) {
        super.onPostExecute(result);
        if (progressDialog != null || progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        dialog.dismiss();
        if (!needsPermission) {
            // Both adapters read DetailGallery.images, so both are refreshed after the list or its
            // marks may have changed.
            host.gallery.pagerAdapter.notifyDataSetChanged();
            host.gallery.galleryAdapter.notifyDataSetChanged();

            if (failedCount > 0) {
                new AlertDialog.Builder(host.gallery)
                        .setTitle(host.gallery.getString(R.string.access_denied))
                        .setMessage(host.gallery.getString(R.string.permission_denied))
                        .setPositiveButton(host.gallery.getString(R.string.ok_alert), null).show();
            } else {

                // This is also true when nothing was selected (0 == 0). On LOLLIPOP and later
                // missingCount stays 0, so only that case reaches this alert there.
                if (missingCount == selectedCount) {
                    // OK finishes the gallery through ExitOnClickListener, and the alert cannot be
                    // cancelled.
                    new AlertDialog.Builder(host.gallery)
                            .setTitle(host.gallery.getString(R.string.alert))
                            .setMessage(host.gallery.getString(R.string.deleted_files_not_exist_alert_msg))
                            .setPositiveButton(host.gallery.getString(R.string.ok_alert), new ExitOnClickListener(this))
                            .setCancelable(false).show();


                } else {
                    LayoutInflater inflater = host.gallery.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.delete_image_alert, null);
                    final AlertDialog mDialog = new AlertDialog.Builder(host.gallery).create();
                    mDialog.setView(dialogView);
                    mDialog.setCancelable(false);
                    mDialog.show();

                    TextView fcount = (TextView) dialogView.findViewById(R.id.txt);
                    // The summary hides its plain count text and its details button; the counts go
                    // into the formatted fields below.
                    fcount.setVisibility(View.GONE);

                    TextView recoverd_size_tv = (TextView) dialogView.findViewById(R.id.size_txt);
                    TextView recoverd_per_tv = (TextView) dialogView.findViewById(R.id.percent_saved_space);
                    TextView filecount_tv = (TextView) dialogView.findViewById(R.id.filecount);
                    TextView filesize_tv = (TextView) dialogView.findViewById(R.id.filessize);

                    Button details_btn = (Button) dialogView.findViewById(R.id.details);
                    details_btn.setVisibility(View.GONE);
                    Button ok_btn = (Button) dialogView.findViewById(R.id.rescan);
                    // The percentage is FormatUtils.getSavedSpace scaled by 100 / 1024 and
                    // rounded. For example, a return of 512 gives 512 * 100.0 / 1024 = 50, shown
                    // as "50%".
                    int Currentper = (int) Math.round(FormatUtils.getSavedSpace(host.gallery, 0L) * 100.0 / 1024L);

                    recoverd_per_tv.setText(Currentper + "%");
                    recoverd_size_tv.setText(FormatUtils.
                            formatSize(freedBytes) + " ");
                    // The token is swapped for %d and filled with deletedCount, and Html.fromHtml
                    // renders any markup in the string.
                    filecount_tv.setText(Html.fromHtml(String.format(host.gallery.getResources().
                            getString(R.string.duplicate_filecount).
                            replace("NUMBER_OF_FILE_DO_NOT_TRANSLATE", "%d"), deletedCount)));
                    // The freed size is wrapped in a font color tag before formatting, so fromHtml
                    // shows it coloured.
                    filesize_tv.setText(Html.fromHtml(String.format(host.gallery.getResources().
                            getString(R.string.duplicate_filesize).
                            replace("SELECTED_FILESIZE_DO_NOT_TRANSLATE", "%s")
                            , "<font color='#4DAA0F'>" + FormatUtils.formatSize(freedBytes) + "</font>")));

                    ok_btn.setText(host.gallery.getString(R.string.ok_alert));
                    // OK closes this summary and leaves the detail screen through back-press
                    // handling.
                    ok_btn.setOnClickListener(new BackPressOnClickListener(this, mDialog));

                }
            }
        }
    }


    /**
     * Sets the bar to the first argument. progressDialog is created in onPreExecute, so this must
     * not run before it.
     */
    public void updateProgress(Integer... args) {
        progressDialog.setProgress(args[0]);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return deleteFiles(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(host.gallery);
        progressDialog.setMessage(host.gallery.getString(R.string.pleasewait));
        // The maximum is measured when the task starts, so five marked images give a bar from 0 to
        // 5. Only the writable second-volume route publishes progress, so on the other routes the
        // bar stays at 0.
        progressDialog.setMax(host.gallery.pagerAdapter.countChecked());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

    }

    @Override
    public void onProgressUpdate(Integer... args) {
        // Called on the UI thread for each publishProgress from deleteFiles.
        updateProgress(args);
    }

}
