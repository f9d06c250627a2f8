/*
 * Runnable for the UI thread that shows a scanned-image count in the menu's scannedCountText.
 */
package com.dalsafen.duplicatephotofixer.pro;

class CountUpdater
    implements Runnable
{

    final DuplicateScanTask owner;
    final int count;

    CountUpdater(DuplicateScanTask task, int count)
    {
        super();
        owner = task;
        this.count = count;
    }

    public void run()
    {
        // Counts with remainder 1 by 9, such as 1, 10 and 19, are skipped.
        if(count % 9 != 1)
            owner.menu.scannedCountText.setText(String.valueOf(count));
    }
}
