/*
 * Shows the splash layout, then the main looper runs SplashNavigator, given this screen, 1500 ms
 * later.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.os.Bundle;
import android.os.Handler;

/**
 * Launcher screen: shows the app's name, then hands over to MainActivity.
 */
public class Splash extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        new Handler().postDelayed(new SplashNavigator(this), 1500);
    }
}
