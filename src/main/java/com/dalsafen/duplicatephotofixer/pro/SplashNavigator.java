/*
 * Runnable that starts MainActivity from the splash screen, then finishes the splash so Back skips
 * it.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Intent;

class SplashNavigator
    implements Runnable
{

    final Splash splash;

    SplashNavigator(Splash splash)
    {
        super();
        this.splash = splash;
    }

    public void run()
    {
    	Intent intent = new Intent(splash, MainActivity.class);
    	splash.startActivity(intent);
    	
    	splash.finish();
    }
}
