/*
 * Deletes the images marked in the static DetailGallery.images list on a background thread and
 * reports the outcome in a dialog. onPreExecute shows a progress dialog, doInBackground runs
 * deleteDuplicates, and onPostExecute runs showResult on the UI thread. showResult reads
 * deletedCount and savedBytes, which the background pass fills in.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsafen.duplicatephotofixer.util.StorageHelper;

import java.io.File;

class DeleteDuplicatesTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog;
    final DetailGallery gallery;
    final int requestCode;
    final int resultCode;
    final Intent data;
    /**
     * Counts only files whose delete returned true; savedBytes sums the listed sizes of those same
     * files.
     */
    int deletedCount = 0;
    long savedBytes = 0;

    DeleteDuplicatesTask(DetailGallery gallery, int requestCode, int resultCode, Intent data) {
        this.gallery = gallery;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    protected Void deleteDuplicates(Void... params) {
        // Called before the loop, so the picked-folder result is handed over before the first
        // deleteFileCompat call.
        StorageHelper.handleFolderPickResult(requestCode, resultCode, data, gallery);

        for (int i = 0; i < DetailGallery.images.size(); i++) {
            if (DetailGallery.images.get(i).marked) {
                final File file = new File(DetailGallery.images.get(i).path);
                // A failed delete leaves the file uncounted and its entry in imageInfos.
                if (StorageHelper.deleteFileCompat(file, gallery)) {
                    // The scan request and the broadcast both let the system media index notice
                    // the removed path.
                    MediaScannerConnection.scanFile(gallery, new String[]{DetailGallery.images.get(i).path}, SliderMenu.mimeTypes, null);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    final Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    gallery.sendBroadcast(mediaScanIntent);

                    deletedCount++;
                    savedBytes += DetailGallery.images.get(i).size;
                    // Integer.valueOf passes an object, so a List would remove the element equal
                    // to the index, not the one at that position.
                    DetailGallery.sliderMenu.duplicateScanner.imageInfos.remove(Integer.valueOf(DetailGallery.images.get(i).index));
                }
            }
        }
        return null;
    }

    protected void showResult(Void aVoid) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Existence is rechecked on disk instead of trusting the counter.
        if (deletedCount > 0) {
            for (int i = 0; i < DetailGallery.images.size(); i++) {
                // A marked file whose delete failed is still on disk and stays in the list.
                if (DetailGallery.images.get(i).marked && !new File(DetailGallery.images.get(i).path).exists()) {
                    DetailGallery.images.remove(i);
                    gallery.pagerAdapter.notifyDataSetChanged();
                    // Removal shifts later items down. With marked items at 0 and 1, removing 0
                    // moves the other item to 0, and i returns to 0 after the increment.
                    i--;
                }
            }
        }
        // Both adapters refresh even when nothing was deleted.
        gallery.pagerAdapter.notifyDataSetChanged();
        gallery.galleryAdapter.notifyDataSetChanged();
        View customAlertView = gallery.getLayoutInflater().inflate(R.layout.delete_image_alert, null);
        AlertDialog alertDialog = new AlertDialog.Builder(gallery).create();
        alertDialog.setView(customAlertView);
        alertDialog.setCancelable(false);
        alertDialog.show();

        ((TextView) customAlertView.findViewById(R.id.txt)).setVisibility(View.GONE);
        TextView sizetxt = (TextView) customAlertView.findViewById(R.id.size_txt);
        TextView percent = (TextView) customAlertView.findViewById(R.id.percent_saved_space);
        TextView fileCount = (TextView) customAlertView.findViewById(R.id.filecount);
        TextView fileh = (TextView) customAlertView.findViewById(R.id.filessize);
        ((Button) customAlertView.findViewById(R.id.details)).setVisibility(View.GONE);
        Button ok = (Button) customAlertView.findViewById(R.id.rescan);

        // Example: a value of 512 from getSavedSpace shows as 50%.
        percent.setText((int) Math.round(FormatUtils.getSavedSpace(gallery, 0L) * 100.0 / 1024.0) + "%");
        sizetxt.setText(FormatUtils.formatSize(savedBytes) + " ");
        // A placeholder token in the resource becomes a format specifier, String.format inserts
        // deletedCount, and Html.fromHtml renders the markup.
        fileCount.setText(Html.fromHtml(String.format(gallery.getResources().getString(R.string.duplicate_filecount).replace("NUMBER_OF_FILE_DO_NOT_TRANSLATE", "%d"), Integer.valueOf(deletedCount))));
        // Same pattern for the saved size, which is wrapped in a font color tag.
        fileh.setText(Html.fromHtml(String.format(gallery.getResources().getString(R.string.duplicate_filesize).replace("SELECTED_FILESIZE_DO_NOT_TRANSLATE", "%s"), "<font color='#4DAA0F'>" + FormatUtils.formatSize(savedBytes) + "</font>")));

        ok.setText(gallery.getString(R.string.ok_alert));
        // Closes the dialog and calls the gallery's onBackPressed through DismissDialogListener.
        ok.setOnClickListener(new DismissDialogListener(this, alertDialog));
    }

    @Override
    protected Void doInBackground(Void... params) {
        return deleteDuplicates(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Not cancelable, so only showResult dismisses it.
        this.progressDialog = ProgressDialog.show(gallery, gallery.getString(R.string.loading), gallery.getString(R.string.pleasewait), false, false);
    }
}
