package com.dalsafen.duplicatephotofixer.pro;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable part of the like-page text. A tap starts the intent from
 * FormatUtils.getLikePageIntent.
 */
class SettingsLinkSpan extends ClickableSpan
{

    final DuplicateScanTask owner;

    SettingsLinkSpan(DuplicateScanTask duplicatescantask)
    {
        super();
        owner = duplicatescantask;
    }

    public void onClick(View view)
    {
        owner.menu.startActivity(FormatUtils.getLikePageIntent(owner.menu));
    }
}
