/*
 * Builds and shows, on the UI thread, the dialog asking for storage folder access when deletion
 * stops because the second storage root is not writable. Because it is not cancelable, it only
 * closes through its grant text, which opens the folder picker, or its cancel text, which just
 * dismisses it.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

class StepsDialogRunnable implements Runnable {
	final DeleteFilesTask owner;
	
	StepsDialogRunnable( DeleteFilesTask deleteTask )
	{
		owner = deleteTask;
	}
	@Override
	public void run() {
	View dialogLayout = owner.owner.menu.getLayoutInflater().inflate(R.layout.steps_layout, null);
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner.owner.menu);
    
    final AlertDialog dialog = dialogBuilder.create();
    dialog.setView(dialogLayout);
    dialog.setCancelable(false);
    dialog.show();

	TextView grantAccess = (TextView) dialogLayout.findViewById(R.id.give_permission);
	TextView cancel = (TextView) dialogLayout.findViewById(R.id.cancel);
	
	grantAccess.setOnClickListener(new OpenTreeClickListener( this, dialog ));
	
		cancel.setOnClickListener( new DismissDialogClickListener( this, dialog ));
	}
}
