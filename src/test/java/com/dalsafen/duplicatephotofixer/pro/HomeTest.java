/*
 * Exercises the home screen: the storage permission step before a scan, the drawer's language
 * choice, the reaction to a system language change, the scan-settings screen and the rate dialog.
 * Each test gets a fresh home screen and a preference store over the application's preferences,
 * through which the tests read back what the screens saved. Permission answers and settings
 * results are delivered by calling the receiving methods directly, since the host passes no
 * results between activities.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.SeekBar;

import com.dalsafen.duplicatephotofixer.util.ScanSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own resumed home screen.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Uses the same application the screens save to, so values they store are read back here.
     */
    private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());

    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void scanAsksForStorageAndOpensTheScanScreenOnlyWhenGranted() {
        // A scan tap first requests write access to external storage under request code 104.
        main.findViewById(R.id.scan_button).performClick();
        assertEquals(104, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).clearNextStartedActivities(); // the host's permission screen
        String[] asked = {WRITE_EXTERNAL_STORAGE};

        // A denial starts nothing and leaves the home screen open; only a grant starts the scan
        // screen.
        main.onRequestPermissionsResult(104, asked, new int[]{PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        main.onRequestPermissionsResult(104, asked, new int[]{PERMISSION_GRANTED});
        assertEquals(SliderMenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingALanguageInTheDrawerStoresItAndRestartsTheHomeScreen() {
        // The home item must be handled, which opens the drawer.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // the host draws no frames, and the drawer slides only while it is drawn
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms, about one second, each drawn onto an off-screen canvas so the
        // drawer's slide can finish.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Index 2 is French, so choosing it stores index 2 and sets the default locale to French.
        // The home screen restarts by starting a new one and finishing itself, and the dialog is
        // dismissed.
        assertEquals("Français", dialog.getListView().getAdapter().getItem(2));
        shadowOf(dialog).clickOnItem(2);
        ShadowLooper.idleMainLooper();

        assertEquals(2, prefs.getLangIndex());
        assertEquals(Locale.FRENCH, Locale.getDefault());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSystemLanguageChangeStoresTheLanguageIndexAndAppliesTheLanguage() {
        // A switch to Austrian German, announced by the locale-changed broadcast, stores language
        // index 1. It also moves both the default locale and the application's resource
        // configuration to German.
        Locale.setDefault(new Locale("de", "AT"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs.getLangIndex());
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * The settings button starts the settings screen for a result with request code 1. The intent
     * is returned so the test can build that screen and send its result back.
     */
    private Intent openSettings() {
        main.findViewById(R.id.scan_settings).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        return started.intent;
    }

    @Test
    public void exactModeIsStoredAndItsScanButtonStartsTheScanThroughThePermissionStep() {
        Intent intent = openSettings();
        assertEquals(ScanSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // From home, the settings screen opens with index 0 and the from_main flag set.
        assertEquals(0, intent.getIntExtra("index", -1));
        assertTrue(intent.getBooleanExtra("from_main", false));
        ScanSettingsActivity settings = Robolectric.buildActivity(ScanSettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.exact_radio).performClick();
        settings.findViewById(R.id.scan).performClick();

        // Exact mode saves a match level of 98.96 and mode value 0, then finishes with RESULT_OK.
        assertEquals(98.96f, prefs.getMatchLevel(), 0.01f);
        assertEquals(0, prefs.getExactMode());
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Feeding that result back makes the home screen go on to the scan, which first asks for
        // the storage permission under 104.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(104, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void similarModeStoresTheChosenLevelAndResetBringsBack91() {
        Intent intent = openSettings();
        ScanSettingsActivity settings = Robolectric.buildActivity(ScanSettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.similar_radio).performClick();
        ((SeekBar) settings.findViewById(R.id.level_seek)).setProgress(3);
        settings.findViewById(R.id.scan).performClick();
        // Similar mode at seek step 3 saves 89 as both the match level and the similar level, with
        // mode value 1. Together with the other tests, step 5 gives 91 and step 7 gives 93, one
        // level per step.
        assertEquals(89f, prefs.getMatchLevel(), 0.01f);
        assertEquals(89f, prefs.getSimilarLevel(), 0.01f);
        assertEquals(1, prefs.getExactMode());

        // A new settings screen shows the saved step 3. The reset item brings the match level back
        // to 91 and the bar back to step 5.
        ScanSettingsActivity again = Robolectric.buildActivity(ScanSettingsActivity.class, intent).setup().get();
        SeekBar level = (SeekBar) again.findViewById(R.id.level_seek);
        assertEquals(3, level.getProgress());
        assertTrue(shadowOf(again).clickMenuItem(R.id.reset));
        assertEquals(91f, prefs.getMatchLevel(), 0.01f);
        assertEquals(5, level.getProgress());
    }

    @Test
    public void theModeTabsSwitchTheModeOkSavesAndCancelLeavesTheSettingsAsTheyWere() {
        Intent intent = openSettings();
        ScanSettingsActivity settings = Robolectric.buildActivity(ScanSettingsActivity.class, intent).setup().get();
        View levelPanel = settings.findViewById(R.id.lvl_linear);
        // The similar tab shows the level panel and the exact tab hides it.
        settings.findViewById(R.id.similar_match).performClick();
        assertEquals(View.VISIBLE, levelPanel.getVisibility());
        settings.findViewById(R.id.exact_match).performClick();
        assertEquals(View.GONE, levelPanel.getVisibility());
        settings.findViewById(R.id.similar_match).performClick();
        ((SeekBar) settings.findViewById(R.id.level_seek)).setProgress(7);
        // Cancel finishes with RESULT_CANCELED and saves nothing, so the match level is still 91
        // despite step 7.
        settings.findViewById(R.id.cancel).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertEquals(91f, prefs.getMatchLevel(), 0.01f);

        ScanSettingsActivity again = Robolectric.buildActivity(ScanSettingsActivity.class, intent).setup().get();
        again.findViewById(R.id.similar_match).performClick();
        ((SeekBar) again.findViewById(R.id.level_seek)).setProgress(7);
        // OK saves as the scan button does: step 7 in similar mode gives 93, and the screen
        // finishes with RESULT_OK.
        again.findViewById(R.id.ok).performClick();
        assertEquals(93f, prefs.getMatchLevel(), 0.01f);
        assertEquals(1, prefs.getExactMode());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageAndClosesItsDialog() {
        // The home screen's rate dialog opens this package's store page from its button and is
        // then dismissed.
        main.findViewById(R.id.rate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_button).performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalsafen.duplicatephotofixer.pro", store.getDataString());
        assertFalse(dialog.isShowing());
    }
}
