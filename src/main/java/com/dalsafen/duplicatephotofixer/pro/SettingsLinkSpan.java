/*
 * Clickable span in the scan result text; a tap starts the intent that
 * FormatUtils.getLikePageIntent builds.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.text.style.ClickableSpan;
import android.view.View;

class SettingsLinkSpan extends ClickableSpan
{

    final DuplicateScanTask owner;

    SettingsLinkSpan(DuplicateScanTask task)
    {
        super();
        owner = task;
    }

    public void onClick(View view)
    {
        owner.menu.startActivity(FormatUtils.getLikePageIntent(owner.menu));
    }
}
