/*
 * Starts the splash screen, lets two seconds of main-looper time pass, then checks that the splash
 * started the home screen and is finishing. The intent it started is then used to build that home
 * screen, whose scan button must be on screen and carry the scan label.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashHandsOverToMainActivityWithItsScanButton() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advances the main looper's clock, so any task the splash posted with a delay of up to
        // two seconds runs before the started intent is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Button scan = (Button) main.findViewById(R.id.scan_button);
        assertTrue(scan.isShown());
        assertEquals(main.getString(R.string.scan), scan.getText().toString());
    }
}
