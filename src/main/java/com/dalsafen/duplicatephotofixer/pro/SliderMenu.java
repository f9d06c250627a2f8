/*
 * Drives the scan screen. onCreate builds the views, marks a scan as pending and asks for the
 * location. startScan resets the results and starts a DuplicateScanTask, and its five flags choose
 * between a fresh scan of storage and a regroup of data already held. onItemMarkChanged keeps
 * marks per group in groupMarkedCounts, and getTotalSizeOfMarkImages keeps their count and total
 * size. Results from the folder picker, a group screen, the delete permission and scan settings
 * each start a scan or a follow-up. Leaving or destroying the screen deals with a running task.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsafen.duplicatephotofixer.util.ScanSettingsActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The scan screen: asks where to scan, runs DuplicateScanTask and shows the groups it found in a
 * sectioned grid, with the marked count and the delete button. Its drawer holds the scan location,
 * the match level, the scan settings, the language and the rate dialog.
 */
public class SliderMenu extends BaseActivity implements View.OnClickListener {
    static final String[] mimeTypes = {"image/*"};
    /**
     * Same value as MainActivity's constant, but each activity receives only its own results, so
     * the two don't clash.
     */
    static final int REQUEST_SCAN_SETTINGS = 1;

    // scan state
    DuplicateScanTask scanTask;
    ImageScanner imageScanner;
    DuplicateScanner duplicateScanner;
    HashDatabase database;
    String defaultPath = "";
    String scanPath = defaultPath;
    boolean useDefaultPath = true;
    boolean customFolderScan;
    boolean firstPick;
    /**
     * True from onCreate until the first startScan, so settings confirmed before then start a
     * fresh scan instead of a regroup.
     */
    boolean pendingScan;
    boolean scanFinished;
    boolean scanInProgress;
    boolean drawerOpened;
    int selectedOption;
    /** The similarity an image needs to stay in a group, 0.86 to 0.99. */
    float matchLevel;

    // results, filled by DuplicateScanTask
    LinkedHashMap duplicateGroups;
    int duplicateImageCount;
    ImageItem[] duplicateImages;
    String[] groupTitles;
    Integer[] groupStartPositions;
    int[] groupNumbers;
    int[] groupSizes;
    /**
     * The per-group arrays are indexed by groupNumber - 1, so groupMarkedCounts[0] counts the
     * marks in group 1.
     */
    int[] groupMarkedCounts;
    ArrayList sections = new ArrayList();
    PhotoGridAdapter gridAdapter;
    int markedCount;
    /**
     * Written by getTotalSizeOfMarkImages as it counts, so it is only current after that call.
     */
    long markedSize;

    String[] languages;
    Locale locale;
    PreferenceStore preferences;

    DrawerLayout drawerLayout;
    DrawerToggleListener drawerToggle;
    View resultLayout, emptyView, scanProgressLayout, compareProgressLayout;
    GridView gridView;
    TextView likePageText, markedCountText, duplicateCountText, progressText, scannedCountText;
    Button deleteButton, locationButton, levelButton, settingsButton, languageButton, rateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slider_menu);
        preferences = new PreferenceStore(this);
        languages = getResources().getStringArray(R.array.multilanguagecode_array);
        // The level is stored as a whole percent, so 90 becomes 0.9.
        matchLevel = preferences.getMatchLevel() / 100f;
        // startScan opens and closes it around its one call, and does not hold it open.
        database = new HashDatabase(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        resultLayout = findViewById(R.id.result_layout);
        emptyView = findViewById(R.id.empty_view);
        scanProgressLayout = findViewById(R.id.scan_progress_layout);
        compareProgressLayout = findViewById(R.id.compare_progress_layout);
        gridView = (GridView) findViewById(R.id.grid_view);
        likePageText = (TextView) findViewById(R.id.like_page_text);
        markedCountText = (TextView) findViewById(R.id.marked_count);
        duplicateCountText = (TextView) findViewById(R.id.duplicate_count);
        progressText = (TextView) findViewById(R.id.progress_text);
        scannedCountText = (TextView) findViewById(R.id.scanned_count);
        deleteButton = (Button) findViewById(R.id.delete);
        locationButton = (Button) findViewById(R.id.scan_location);
        levelButton = (Button) findViewById(R.id.match_level);
        settingsButton = (Button) findViewById(R.id.scan_settings);
        languageButton = (Button) findViewById(R.id.language);
        rateButton = (Button) findViewById(R.id.rate);

        drawerToggle = new DrawerToggleListener(this, this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home icon that drawerToggle turns into the drawer button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The progress overlays take the taps meant for the grid below them.
        scanProgressLayout.setOnClickListener(new PlaceholderClickListener(this));
        compareProgressLayout.setOnClickListener(new SecondPlaceholderClickListener(this));
        // One onClick serves all six buttons and tells them apart by identity.
        for (Button button : new Button[]{deleteButton, locationButton, levelButton, settingsButton, languageButton, rateButton}) {
            button.setOnClickListener(this);
        }
        // Set before the dialog opens, so scan settings confirmed before any scan start a fresh
        // scan.
        pendingScan = true;
        showScanLocationDialog();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void showScanLocationDialog() {
        // Reset each time, so the dialog opens with its first entry checked whatever was chosen
        // before.
        selectedOption = 0;
        // Not cancelable, so back or an outside tap cannot close it, and only OK or Cancel leave
        // it.
        new AlertDialog.Builder(this).setTitle(R.string.scan_location)
                .setSingleChoiceItems(R.array.scan_location_array, selectedOption, new SortOrderListener(this))
                .setPositiveButton(R.string.ok_alert, new ChoiceDialogListener(this))
                .setNegativeButton(R.string.cancel, new CancelDialogListener(this))
                .setCancelable(false).show();
    }

    /**
     * With every flag false the storage is scanned again; any flag set regroups the last scan's
     * results (see DuplicateScanTask).
     */
    void startScan(boolean reuseHashes, boolean clearMarks, boolean dropEmpty, boolean resumeScan, boolean keepMarks) {
        // The old sections and images are dropped first, so they are never mixed into the new
        // results.
        sections.clear();
        duplicateImages = null;
        pendingScan = false;
        scanFinished = false;
        scanInProgress = true;
        // Example: startScan(false, false, false, false, true) from a group screen skips this
        // block and keeps tempTable. All five false, as after choosing a folder, clears it.
        if (!(reuseHashes || clearMarks || dropEmpty || resumeScan || keepMarks)) {
            // Records whether this fresh scan covers a chosen folder and not the default path.
            customFolderScan = !useDefaultPath;
            // tempTable's paths are unique, so the last scan's paths go before this one's are added.
            database.open();
            database.clearTempTable();
            database.close();
        }
        scanTask = new DuplicateScanTask(this, reuseHashes, clearMarks, dropEmpty, resumeScan, keepMarks);
        // The flags go to the task, which decides how to rebuild the results, and execute runs its
        // background step off the main thread.
        scanTask.execute(new Void[0]);
    }

    void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    void updateHeader(String title, boolean showHome) {
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHome);
    }

    /**
     * Returns how many images are marked and sets markedSize to their total size.
     */
    int getTotalSizeOfMarkImages(ImageItem[] items) {
        // Example: marked items of 1000 and 2500 bytes plus one unmarked item give 2, with
        // markedSize 3500. Null cells are skipped.
        int count = 0;
        markedSize = 0;
        for (ImageItem item : items) {
            if (item != null && item.marked) {
                count++;
                markedSize += item.size;
            }
        }
        return count;
    }

    void onItemMarkChanged(boolean marked, int position) {
        // groupNumber starts at 1, so an item in group 3 changes groupMarkedCounts[2]. Marking
        // adds 1 and unmarking takes 1 away, and position indexes gridAdapter.items.
        groupMarkedCounts[gridAdapter.items[position].groupNumber - 1] += marked ? 1 : -1;
    }

    @Override
    public void onClick(View v) {
        // Delete only asks for confirmation and leaves the drawer as it is. ConfirmTaskListener
        // does the work.
        if (v == deleteButton) {
            new AlertDialog.Builder(this).setTitle(R.string.delete).setMessage(R.string.delete_confirm)
                    .setPositiveButton(R.string.ok_alert, new ConfirmTaskListener(this))
                    .setNegativeButton(R.string.cancel, null).show();
            return;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        if (v == locationButton) {
            showScanLocationDialog();
        } else if (v == levelButton) {
            View view = getLayoutInflater().inflate(R.layout.match_level_dialog, null);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.default_chk);
            SeekBar seekBar = (SeekBar) view.findViewById(R.id.level_seek);
            // Progress 0 to 12 maps to levels 86 to 98 percent, so level 0.90 gives round(90) - 86
            // = 4. Math.round absorbs float error, since 0.9f * 100 may not be exactly 90.
            seekBar.setMax(12);
            seekBar.setProgress(Math.round(matchLevel * 100) - 86);
            checkBox.setChecked(preferences.isCheckEnabled());
            seekBar.setEnabled(!checkBox.isChecked());
            AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
            // The buttons are wired after show, but the views come from this screen's own inflated
            // layout, so they exist either way.
            dialog.show();
            checkBox.setOnClickListener(new CheckBoxSeekListener(this, checkBox, seekBar));
            view.findViewById(R.id.ok).setOnClickListener(new SaveSettingsClickListener(this, checkBox, seekBar, dialog));
            view.findViewById(R.id.cancel).setOnClickListener(new CloseDialogClickListener(this, dialog));
        } else if (v == settingsButton) {
            Intent intent = new Intent(this, ScanSettingsActivity.class);
            // Index 1 with no from_main, unlike the home screen's index 0.
            intent.putExtra("index", 1);
            startActivityForResult(intent, REQUEST_SCAN_SETTINGS);
        } else if (v == languageButton) {
            new AlertDialog.Builder(this).setTitle(R.string.language)
                    .setItems(R.array.multilanguage_array, new SliderLanguageListener(this))
                    .setNegativeButton(R.string.cancel, null).show();
        } else if (v == rateButton) {
            AlertDialog dialog = showRateDialog();
            dialog.findViewById(R.id.rate_button).setOnClickListener(new ConfirmDeleteClickListener(this, dialog));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 140 && resultCode == Activity.RESULT_OK) {
            scanPath = data.getStringExtra(DirectoryPicker.CHOSEN_DIRECTORY);
            useDefaultPath = false;
            startScan(false, false, false, false, false);
        } else if (requestCode == 47152) {
            // Back from a group: regroup, keeping the marks set there; deleted photos have left
            // duplicateScanner.imageInfos.
            startScan(false, false, false, false, true);
        } else if (requestCode == 4) {
            // The answer under code 4 goes to DeleteTask with its code, result and data whatever
            // the result code is.
            new DeleteTask(this, requestCode, resultCode, data).execute(new Void[0]);
        } else if (requestCode == REQUEST_SCAN_SETTINGS && resultCode == Activity.RESULT_OK) {
            // Read again here because the settings screen may have changed the stored level.
            matchLevel = preferences.getMatchLevel() / 100f;
            // With no scan yet, a fresh scan starts. A finished scan is regrouped with the resume
            // flag. A scan still running is not restarted.
            if (pendingScan) {
                startScan(false, false, false, false, false);
            } else if (scanFinished) {
                startScan(false, false, false, true, false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a running task asks for confirmation, and a pending or finished one goes straight
        // back.
        if (scanTask != null && scanTask.getStatus() == AsyncTask.Status.RUNNING) {
            new AlertDialog.Builder(this).setMessage(R.string.exit_scan)
                    .setPositiveButton(R.string.ok_alert, new ExitDialogListener(this))
                    .setNegativeButton(R.string.cancel, new SliderDismissListener(this)).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (scanTask != null) {
            // cancel(true) may interrupt the background thread, and a task that has already
            // finished is not affected.
            scanTask.cancel(true);
        }
        super.onDestroy();
    }
}
