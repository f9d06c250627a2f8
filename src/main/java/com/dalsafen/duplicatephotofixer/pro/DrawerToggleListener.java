/*
 * Drawer toggle that copies the open or closed state into menu.drawerOpened and asks the activity
 * to rebuild its options menu on each change, so menu items can depend on that flag.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggleListener extends ActionBarDrawerToggle {
	final SliderMenu menu;
	
	DrawerToggleListener( SliderMenu menu, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, 
		int openDrawerContentDescRes, int closeDrawerContentDescRes )
    {
    	super( activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes );
    	
        this.menu = menu;
     }
    @Override
    public void onDrawerClosed(View view) {
        // The flag is set before invalidation, so the rebuilt menu reads the new state.
        menu.drawerOpened = false;
        menu.invalidateOptionsMenu(); // starts onCreateOptionsMenu()
    }
    @Override
    public void onDrawerOpened(View view) {
        menu.drawerOpened = true;
        menu.invalidateOptionsMenu(); // starts onCreateOptionsMenu()
    } 
}
