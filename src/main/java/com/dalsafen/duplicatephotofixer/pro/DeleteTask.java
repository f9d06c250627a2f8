/*
 * Deletes the grid's marked files as a raw AsyncTask whose Object callbacks forward to typed
 * methods. onPreExecute shows a horizontal, non-cancelable progress dialog sized to
 * menu.markedCount, doInBackground runs deleteFiles, and onPostExecute runs showResult.
 * deletedCount and savedSize are filled in the background and read afterwards for the summary. The
 * summary's rescan and details buttons get listeners that hold this task and that dialog, so they
 * can reach menu after the dialog closes.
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

/**
 * Deletes the marked items of menu.gridAdapter, counting files and bytes freed, then shows a
 * summary dialog.
 */
class DeleteTask extends AsyncTask {
    /**
     * Counts only files whose deletion succeeded; zero makes showResult show the nothing-deleted
     * alert instead of the summary.
     */
    int deletedCount = 0;
    final Intent intent;
    final SliderMenu menu;
    private ProgressDialog progressDialog;
    /**
     * Sum of the size field of every deleted item, shown formatted in two places of the summary.
     */
    long savedSize = 0;
    /**
     * requestCode, resultCode and intent go to StorageHelper.handleFolderPickResult before any
     * file is touched.
     */
    final int requestCode;
    final int resultCode;

    DeleteTask(SliderMenu sliderMenu, int requestCode, int resultCode, Intent intent) {
        menu = sliderMenu;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }

    /**
     * Runs on the background thread. Only successful deletions trigger a media rescan, update the
     * counters and clear the selection. Progress reports the number deleted so far.
     */
    protected Void deleteFiles(Void... voidArr) {
        // Runs first, on the background thread, with the stored request values and the menu.
        StorageHelper.handleFolderPickResult(this.requestCode, this.resultCode, this.intent,
                menu);
        for (int i = 0; i < menu.gridAdapter.items.length; i++) {
            try {
                boolean checked2 = menu.gridAdapter.items[i].marked;
                if (checked2) {
                    File file = new File(menu.gridAdapter.items[i].path);
                    if (StorageHelper.deleteFileCompat(file, menu)) {
                        // Progress is the count including this file, taken before deletedCount is
                        // incremented below; the third successful deletion reports 3, against the
                        // dialog maximum of menu.markedCount.
                        publishProgress(new Integer[]{Integer.valueOf(this.deletedCount + 1)});
                        updateProgress(new Integer[]{Integer.valueOf(this.deletedCount + 1)});
                        // The path goes both to MediaScannerConnection with SliderMenu.mimeTypes
                        // and, below, to a scan-file broadcast for the same Uri.
                        MediaScannerConnection.scanFile(menu,
                                new String[]{menu.gridAdapter.items[i].path}, SliderMenu.mimeTypes, null);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        menu.sendBroadcast(intent);
                        this.deletedCount++;
                        this.savedSize += menu.gridAdapter.items[i].size;
                        // imageInfos gets a boxed Integer, so this is remove(Object) by index, not
                        // remove(int) by position.
                        menu.duplicateScanner.imageInfos.remove(Integer.valueOf(menu.gridAdapter.items[i].index));
                    } else {
                        System.out.println("File is not able to delete");
                    }
                }
            } catch (Throwable th) {
                throw th;
            }
        }
        return null;
    }

    protected void showResult(Void voidR) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Covers both nothing marked and every marked deletion failing.
        if (this.deletedCount <= 0) {
            new AlertDialog.Builder(menu).setTitle(menu.getString(R.string.none_delete_title)).setMessage(menu.getString(R.string.none_delete_msg)).setPositiveButton(menu.getString(R.string.ok_alert), null).show();
            return;
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        View inflate = menu.getLayoutInflater().inflate(R.layout.delete_image_alert, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(menu);
        // Built with no buttons or title; the inflated view supplies them, and
        // setCancelable(false) keeps Back from closing it.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(inflate);
        alertDialog.setCancelable(false);
        alertDialog.show();
        TextView textView = (TextView) inflate.findViewById(R.id.size_txt);
        TextView textView2 = (TextView) inflate.findViewById(R.id.percent_saved_space);
        TextView textView3 = (TextView) inflate.findViewById(R.id.filecount);
        TextView textView4 = (TextView) inflate.findViewById(R.id.filessize);
        Button button = (Button) inflate.findViewById(R.id.details);
        ((Button) inflate.findViewById(R.id.rescan)).setOnClickListener(new RescanClickListener(this, alertDialog));
        button.setOnClickListener(new DetailsClickListener(this, alertDialog));
        double d = (double) FormatUtils.getSavedSpace(menu, 0L);
        // Worked example: a getSavedSpace result of 512 gives 512 * 100 / 1024 = 50, shown as
        // "50%"; the int cast applies to the value Math.round returns.
        textView2.setText(((int) Math.round((d * 100.0d) / 1024.0d)) + "%");
        textView.setText(FormatUtils.formatSize(this.savedSize) + " ");
        // The resource's placeholder token becomes %d before String.format inserts deletedCount,
        // and Html.fromHtml renders any markup in the result.
        textView3.setText(Html.fromHtml(String.format(menu.getResources().getString(R.string.duplicate_filecount).replace("NUMBER_OF_FILE_DO_NOT_TRANSLATE", "%d"), new Object[]{Integer.valueOf(this.deletedCount)})));
        // Same pattern with %s; the formatted size is wrapped in a font color tag that
        // Html.fromHtml turns into colored text.
        textView4.setText(Html.fromHtml(String.format(menu.getResources().getString(R.string.duplicate_filesize).replace("SELECTED_FILESIZE_DO_NOT_TRANSLATE", "%s"), new Object[]{"<font color='#4DAA0F'>" + FormatUtils.formatSize(this.savedSize) + "</font>"})));
    }

    /**
     * Dereferences progressDialog without a check, so it depends on onPreExecute having created it
     * first.
     */
    public void updateProgress(Integer... numArr) {
        progressDialog.setProgress(numArr[0]);
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return deleteFiles((Void[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        showResult((Void) obj);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(menu);
        progressDialog.setMessage(menu.getString(R.string.pleasewait));
        progressDialog.setMax(menu.markedCount);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    public void onProgressUpdate(Object[] objArr) {
        updateProgress((Integer[]) objArr);
    }
}
