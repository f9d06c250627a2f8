package com.dalsafen.duplicatephotofixer.pro;

import android.view.View;

/**
 * Hides the scan progress layout (8 is View.GONE) and shows the compare progress layout.
 */
class ScanDoneRunnable
    implements Runnable
{

    final DuplicateScanTask owner;

    ScanDoneRunnable(DuplicateScanTask duplicatescantask)
    {
        super();
        owner = duplicatescantask;
    }

    public void run()
    {
        owner.menu.scanProgressLayout.setVisibility(8);
        owner.menu.compareProgressLayout.setVisibility(View.VISIBLE);
    }
}
