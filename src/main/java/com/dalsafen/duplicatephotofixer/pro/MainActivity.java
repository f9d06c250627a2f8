/*
 * Home screen. The scan button goes through PermissionClickListener, and a granted request 104
 * opens the scan screen. The drawer buttons close the drawer first, then show the language list,
 * open scan settings or show the rate dialog. An OK from scan settings clicks the scan button, so
 * the permission step runs again before any scan. DrawerToggle gets the lifecycle and menu calls
 * it needs to keep the home icon in step with the drawer.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dalsafen.duplicatephotofixer.util.ScanSettingsActivity;

import java.util.Locale;

/**
 * Home screen: the scan button, and a drawer with language, scan settings and rate.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    static final int REQUEST_SCAN_SETTINGS = 1;

    String[] languages;
    Locale locale;
    PreferenceStore preferences;
    int permissionRequest;
    DrawerLayout drawerLayout;
    DrawerToggle drawerToggle;
    Button scanButton, languageButton, settingsButton, rateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = new PreferenceStore(this);
        languages = getResources().getStringArray(R.array.multilanguagecode_array);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new DrawerToggle(this, this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home icon that drawerToggle turns into the drawer button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        scanButton = (Button) findViewById(R.id.scan_button);
        languageButton = (Button) findViewById(R.id.language);
        settingsButton = (Button) findViewById(R.id.scan_settings);
        rateButton = (Button) findViewById(R.id.rate);
        scanButton.setOnClickListener(new PermissionClickListener(this));
        languageButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after onPostCreate so the toggle matches a drawer state restored with the
        // activity.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle answers the home icon first, and every other item goes to the base class.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    void requestPermission(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied result, or an empty one from an interrupted request, does nothing, so the user
        // has to tap scan again.
        if (requestCode == 104 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startFileAccess();
        }
    }

    void startFileAccess() {
        startActivity(new Intent(this, SliderMenu.class));
    }

    @Override
    public void onClick(View v) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (v == languageButton) {
            new AlertDialog.Builder(this).setTitle(R.string.language)
                    .setItems(R.array.multilanguage_array, new LanguageDialogListener(this))
                    .setNegativeButton(R.string.cancel, new DialogDismissListener(this)).show();
        } else if (v == settingsButton) {
            Intent intent = new Intent(this, ScanSettingsActivity.class);
            // The scan screen opens the same settings with index 1 and no from_main.
            intent.putExtra("index", 0);
            intent.putExtra("from_main", true);
            startActivityForResult(intent, REQUEST_SCAN_SETTINGS);
        } else if (v == rateButton) {
            AlertDialog dialog = showRateDialog();
            dialog.findViewById(R.id.rate_button).setOnClickListener(new DismissAfterFolderClickListener(this, dialog));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's Scan button starts the scan, through the permission step.
        if (requestCode == REQUEST_SCAN_SETTINGS && resultCode == Activity.RESULT_OK) {
            // performClick runs the same listener a tap would, including the permission request.
            scanButton.performClick();
        }
    }
}
