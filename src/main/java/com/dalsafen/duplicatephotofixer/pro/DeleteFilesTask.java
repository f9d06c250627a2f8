/*
 * Deletes the checked grid images in the background, picking a delete method by Android version
 * and storage layout, then reports the outcome. onPreExecute shows a progress bar, doInBackground
 * walks gridAdapter.items to delete files, drop their ids from duplicateScanner.imageInfos and
 * request media rescans, and onPostExecute hands the result to showResult. On Lollipop and later,
 * when the second listable storage root is not writable, it posts a permission steps dialog and
 * ends with false, so showResult only closes dialogs. The counters are written on the worker
 * thread and read in showResult after the task finishes.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsafen.duplicatephotofixer.util.DuplicateFileFinder;
import com.dalsafen.duplicatephotofixer.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the marked images of menu.gridAdapter off the UI thread, then reports. The counters
 * below feed the summary in showResult.
 */
class DeleteFilesTask extends AsyncTask<Void,Integer,Boolean>{
	 ProgressDialog progressDialog=null;
	 /**
	  * Sum of the grid item sizes of files that were removed; the summary shows it formatted
	  * twice.
	  */
	 long bytesFreed = 0;
	 /**
	  * The pre-Lollipop path counts every existing checked file before trying to delete it, so
	  * failures are included there; deleteFiles counts only successful deletions.
	  */
	 int deletedCount = 0;	
	 /**
	  * Only the pre-Lollipop path increments this, once for each checked file that no longer
	  * exists.
	  */
	 int missingCount = 0;
	 int selectedCount = 0;	
	 int failedCount = 0;
	 /**
	  * Absolute storage root paths filled at the start of doInBackground; their count picks the
	  * Lollipop-and-later route.
	  */
	 private ArrayList paths = new ArrayList();
	 final ConfirmTaskListener owner;
	 /**
	  * The confirming dialog, dismissed in showResult together with the progress dialog.
	  */
	 final DialogInterface dialog;
	 
	 DeleteFilesTask( ConfirmTaskListener confirmListener, DialogInterface dialogInterface )
	 {
		 owner = confirmListener;
		 dialog = dialogInterface;
	 }
	/**
	 * doInBackground runs off the UI thread, so the dialog is posted through runOnUiThread; the
	 * false return becomes the task result, which makes showResult skip every report dialog.
	 */
	private boolean showPermissionSteps() {
	    owner.menu.runOnUiThread( new StepsDialogRunnable( this ) );
	    return false;
	}
	
	/**
	 * Path for Lollipop and later. Each checked image counts as selected. An existing file that is
	 * deleted counts as deleted, and its size and id leave the results; one that stays counts as
	 * failed.
	 */
	private boolean deleteFiles( boolean useHelper ) {
		for (int i = 0; i < owner.menu.gridAdapter.items.length; i++) {
			if (owner.menu.gridAdapter.items[i].marked) {
				selectedCount++;
				File file = null;
				try {
					file = new File(owner.menu.gridAdapter.items[i].path);
					if (file.exists()){
						boolean deleted;
						if ( !useHelper ){
							deleted = file.delete();
						} else {
								// Used only when the second listable storage root is writable;
								// other Lollipop cases pass false and call File.delete.
								deleted = StorageHelper.deleteFileCompat( file, owner.menu );
						}
						if (!deleted) {
							failedCount++;
						} else {
							deletedCount++;
							bytesFreed += owner.menu.gridAdapter.items[i].size;
						    owner.menu.duplicateScanner.imageInfos.remove( Integer.valueOf( owner.menu.gridAdapter.items[i].index ) );
						}
					}
				}
				finally {	
						// Runs for every checked image, existing or not, so a scan broadcast goes
						// out for each path. Progress is the count of checked images so far.
						publishProgress(selectedCount);
						updateProgress((Integer) selectedCount);	
					  Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
								intent.setData(Uri.fromFile(file));  
								owner.menu.sendBroadcast(intent); 
					}	
				}
			}
		return true;
	}
		@Override
		protected Boolean doInBackground(Void... params) {
				// Storage locations are turned into absolute path strings so they can be listed
				// and checked below.
				ArrayList oldpaths = new DuplicateFileFinder(owner.menu).getStorageLocations();
				for(int j=0;j<oldpaths.size();j++)
					paths.add(((File)oldpaths.get(j)).getAbsolutePath());
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					for (int i = 0; i < owner.menu.gridAdapter.items.length; i++) {
						if (owner.menu.gridAdapter.items[i].marked) {
							selectedCount++;
								File file = new File(owner.menu.gridAdapter.items[i].path);
								if (file.exists()) {
										deletedCount++;
									// KitKat deletes with File.delete, while earlier versions go
									// through menu.deleteFile with the content resolver.
									if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) { 
										boolean isDeleted = false;
										if(file.exists())
										isDeleted = file.delete();
										else
										isDeleted=false;
										if (!isDeleted){
											failedCount++;
										} else {
											bytesFreed += owner.menu.gridAdapter.items[i].size;
										    owner.menu.duplicateScanner.imageInfos.remove( Integer.valueOf( owner.menu.gridAdapter.items[i].index ) );
										}
									} else if (!owner.menu.deleteFile(owner.menu, owner.menu.getContentResolver(), file)){
										failedCount++;
									} else {
										bytesFreed += owner.menu.gridAdapter.items[i].size;
									    owner.menu.duplicateScanner.imageInfos.remove( Integer.valueOf( owner.menu.gridAdapter.items[i].index ) );
									}
									// Below KitKat the path is rescanned through
									// MediaScannerConnection with SliderMenu.mimeTypes; KitKat
									// sends a scan broadcast instead.
									if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ){
										publishProgress( (Integer) selectedCount );
										updateProgress((Integer)selectedCount);
										MediaScannerConnection.scanFile( owner.menu, new String[] { owner.menu.gridAdapter.items[i].path },
												SliderMenu.mimeTypes, null );
									} else {		
										publishProgress( (Integer) selectedCount );
										updateProgress((Integer)selectedCount);	
										  Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
													intent.setData(Uri.fromFile(file));  
													owner.menu.sendBroadcast(intent); 
									}
								} else{
									// A missing file publishes no progress and triggers no rescan.
									missingCount++;									
								}
						}
					}
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// With a single storage location, every checked image goes through
							// plain File.delete.
							if(paths.size()==1)
							{
								return deleteFiles(false);
							}
							else
							{
								// keep only storage roots that can be listed
								ArrayList paths2 = new ArrayList(2);
								for(int k=0;k<paths.size();k++)
								{
									File f = new File((String) paths.get(k));
									File[] files = f.listFiles();
									if(files!=null)
										paths2.add(paths.get(k));
								}
								// Index 1 is read next, so with fewer than two listable roots the
								// plain delete runs.
								if(paths2.size()<=1)
								{
									return deleteFiles(false);
								}
								// If the second listable root is not writable, the steps dialog is
								// shown and nothing is deleted; otherwise deletion goes through
								// StorageHelper.
								File f = new File((String) paths2.get(1));
								if( !StorageHelper.isDirectoryWritable(f, owner.menu) )
								{
									return showPermissionSteps();
			}
			return deleteFiles( true );
						}
					}
				}
			// The pre-Lollipop route always ends with true.
			return true;
		}

		/**
		 * A true result picks one of three dialogs, tested in order; false only dismisses the
		 * progress and confirm dialogs. With 3 selected, 3 missing and 0 failed, the not-exist
		 * alert shows; with 3 selected, 1 missing and 0 failed, the summary shows. With 0
		 * selected, 0 equals 0, so the not-exist alert also shows.
		 */
		protected void showResult( Boolean failure ) {
			// Called here because onPostExecute delegates its whole job to this method.
			super.onPostExecute(failure);
			if(progressDialog!=null || progressDialog.isShowing() ) 
				progressDialog.dismiss();
		    this.dialog.dismiss();
			if ( failure ){
				// Failures are tested first, so a single failed file shows access denied even if
				// others were deleted.
				if (failedCount > 0) {
					new AlertDialog.Builder(owner.menu).setTitle(owner.menu.getString(R.string.access_denied))
							.setMessage ( owner.menu.getString( R.string.permission_denied ) )
							.setPositiveButton( owner.menu.getString( R.string.ok_alert ), null ).show();
				} else if (missingCount == selectedCount) {
					new AlertDialog.Builder(owner.menu).setTitle(owner.menu.getString(R.string.alert))
							.setMessage(owner.menu.getString( R.string.deleted_files_not_exist_alert_msg ))
							.setPositiveButton(owner.menu.getString(R.string.ok_alert), null)
							.show();
				} else {
					View dialogLayout = owner.menu.getLayoutInflater().inflate(R.layout.delete_image_alert, null);
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner.menu);
					final AlertDialog alertdialog = dialogBuilder.create();
					alertdialog.setView(dialogLayout);
					alertdialog.setCancelable(false);
					alertdialog.show();
					TextView size_txt = (TextView) dialogLayout.findViewById(R.id.size_txt);
					TextView percent_saved_space = (TextView) dialogLayout.findViewById(R.id.percent_saved_space);
					TextView filecount = (TextView) dialogLayout.findViewById(R.id.filecount);
					TextView filessize = (TextView) dialogLayout.findViewById(R.id.filessize);
					Button details = (Button) dialogLayout.findViewById(R.id.details);
					Button rescan = (Button) dialogLayout.findViewById(R.id.rescan);	
					// The value from getSavedSpace is multiplied by 100, divided by 1024 and
					// rounded, so 512 gives 50%.
					percent_saved_space.setText((int) Math.round(FormatUtils.getSavedSpace(owner.menu, 0L) * 100.0 / 1024.0) + "%");
					size_txt.setText(FormatUtils.formatSize(bytesFreed) +  " ");
					
					// The placeholder token is swapped for %d so String.format inserts
					// deletedCount, then Html.fromHtml renders any markup in the resource string.
					filecount.setText(Html.fromHtml(String.format(
							owner.menu.getResources().getString(R.string.duplicate_filecount).replace("NUMBER_OF_FILE_DO_NOT_TRANSLATE", "%d"),
							deletedCount)));

					// The formatted size is wrapped in a font tag so Html.fromHtml draws it in
					// that colour.
					filessize.setText(Html.fromHtml(String.format(
							owner.menu.getResources().getString(R.string.duplicate_filesize).replace("SELECTED_FILESIZE_DO_NOT_TRANSLATE", "%s"),
							"<font color='#4DAA0F'>" + FormatUtils.formatSize(bytesFreed) + "</font>")));

					// Both buttons get this task so they can reach the menu through
					// owner.owner.menu.
					rescan.setOnClickListener(new RescanClickListener2(this, alertdialog));

					details.setOnClickListener(new DetailsClickListener2(this, alertdialog));
				}
				}
				}
		/**
		 * The first value becomes the bar position; it is called from onProgressUpdate and also
		 * directly in the delete loops.
		 */
		public void updateProgress(Integer... progress) {
		     progressDialog.setProgress((int)progress[0]);
		}
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    // Created here, on the UI thread and before doInBackground runs, so progressDialog is
		    // set by the time progress arrives.
		    progressDialog = new ProgressDialog(owner.menu);
		    progressDialog.setMessage(owner.menu.getString( R.string.pleasewait ));
		    // The maximum is the menu's selected total, and progress counts the checked images.
		    progressDialog.setMax(owner.menu.markedCount);
		    progressDialog.setCancelable(false);
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    progressDialog.show();
		}
		@Override
		protected void onPostExecute(final Boolean result) {
			// Runs on the UI thread with the value returned by doInBackground.
			this.showResult( result );
		}
		@Override
		public void onProgressUpdate(Integer... progress) {
		     this.updateProgress(progress);
		}
}
