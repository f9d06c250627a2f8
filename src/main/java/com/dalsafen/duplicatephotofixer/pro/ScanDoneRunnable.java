package com.dalsafen.duplicatephotofixer.pro;

import android.view.View;

/**
 * Hides the scan progress layout and shows the compare progress layout.
 */
class ScanDoneRunnable
    implements Runnable
{

    final DuplicateScanTask owner;

    ScanDoneRunnable(DuplicateScanTask task)
    {
        super();
        owner = task;
    }

    public void run()
    {
        owner.menu.scanProgressLayout.setVisibility(View.GONE);
        owner.menu.compareProgressLayout.setVisibility(View.VISIBLE);
    }
}
