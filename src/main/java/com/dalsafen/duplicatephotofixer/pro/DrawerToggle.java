package com.dalsafen.duplicatephotofixer.pro;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Rebuilds the options menu whenever the drawer opens or closes, so the menu items can follow the
 * drawer state.
 */
class DrawerToggle extends ActionBarDrawerToggle {
    final MainActivity activity;

    /**
     * activityVar receives the callbacks; activity is what the superclass is built with.
     */
    DrawerToggle(MainActivity activityVar, Activity activity, DrawerLayout drawerLayout, int i, int i2, int i3) {
        super(activity, drawerLayout, i, i2, i3);
        this.activity = activityVar;
    }

    @Override
    public void onDrawerClosed(View view) {
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View view) {
        activity.invalidateOptionsMenu();
    }
}
