/*
 * Drawer toggle that makes MainActivity rebuild its options menu each time the drawer finishes
 * opening or closing, so menu items can follow the drawer state.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
    final MainActivity activity;

    /**
     * mainActivity receives the callbacks; activity is what the superclass is built with.
     */
    DrawerToggle(MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = mainActivity;
    }

    @Override
    public void onDrawerClosed(View view) {
        // invalidateOptionsMenu makes the system run the options menu preparation callbacks again.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View view) {
        activity.invalidateOptionsMenu();
    }
}
