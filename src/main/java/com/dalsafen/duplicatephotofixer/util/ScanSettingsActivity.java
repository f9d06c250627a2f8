/*
 * Lets the user pick exact or similar matching before a scan and saves the choice in
 * PreferenceStore. onCreate binds the views, makes this activity their click listener, then
 * loadSettings restores the mode, seek position and remember flag. The seek bar's enabled state
 * doubles as the mode flag: exact handlers disable it, similar handlers enable it, and confirming
 * saves mode 1 only when it is enabled. Confirming also turns the seek position into a threshold,
 * stores it as a percentage match level, and returns RESULT_OK with a "settings_applied" extra.
 */
package com.dalsafen.duplicatephotofixer.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsafen.duplicatephotofixer.pro.BaseActivity;
import com.dalsafen.duplicatephotofixer.pro.MainActivity;
import com.dalsafen.duplicatephotofixer.pro.PreferenceStore;
import com.dalsafen.duplicatephotofixer.pro.R;
import com.dalsafen.duplicatephotofixer.pro.SliderMenu;

public class ScanSettingsActivity extends BaseActivity implements
		View.OnClickListener {

	Button scanButton;
	SeekBar levelSeek;
	RadioButton exactRadio, similarRadio;
	LinearLayout levelPanel;
	CheckBox rememberCheck;
	TextView exactLine, similarLine;
	Button okButton, cancelButton, exactMatchButton, similarMatchButton;
	/**
	 * Match threshold as a fraction; the values written to prefs are this times 100.
	 */
	float threshold = 0.86f;
	PreferenceStore prefs = null;
	boolean fromMain = false;

	/**
	 * Changes only the radio, panel and tab colours; callers also disable levelSeek, because
	 * onClick reads the mode from its enabled state.
	 */
	private void selectExactMode() {
		exactRadio.setChecked(true);
		levelPanel.setVisibility(View.GONE);
		exactLine.setBackgroundColor(getResources()
				.getColor(R.color.tab_select));
		exactMatchButton.setTextColor(getResources()
				.getColor(R.color.tab_select));
		similarLine.setBackgroundColor(getResources().getColor(
				R.color.tab_not_select));
		similarMatchButton.setTextColor(Color.BLACK);
	}

	private void selectSimilarMode() {
		similarRadio.setChecked(true);
		levelPanel.setVisibility(View.VISIBLE);
		exactLine.setBackgroundColor(getResources().getColor(
				R.color.tab_not_select));
		exactMatchButton.setTextColor(Color.BLACK);
		similarLine.setBackgroundColor(getResources().getColor(
				R.color.tab_select));
		similarMatchButton.setTextColor(getResources().getColor(
				R.color.tab_select));

	}

	private void bindViews() {
		scanButton = (Button) findViewById(R.id.scan);
		levelPanel = (LinearLayout) findViewById(R.id.lvl_linear);
		exactRadio = (RadioButton) findViewById(R.id.exact_radio);
		similarRadio = (RadioButton) findViewById(R.id.similar_radio);
		rememberCheck = (CheckBox) findViewById(R.id.remember_chk);
		exactLine = (TextView) findViewById(R.id.exact_line);
		similarLine = (TextView) findViewById(R.id.similar_line);
		okButton = (Button) findViewById(R.id.ok);
		cancelButton = (Button) findViewById(R.id.cancel);
		exactMatchButton = (Button) findViewById(R.id.exact_match);
		similarMatchButton = (Button) findViewById(R.id.similar_match);
		levelSeek = (SeekBar) findViewById(R.id.level_seek);
	}

	private void setListeners() {
		scanButton.setOnClickListener(this);
		exactRadio.setOnClickListener(this);
		similarRadio.setOnClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		exactMatchButton.setOnClickListener(this);
		similarMatchButton.setOnClickListener(this);
	}

	/**
	 * Needs prefs, so it only works after loadSettings; it sets similar mode at threshold 0.91,
	 * which stores match level 91 and, read back, puts the seek bar at 91 - 86 = 5.
	 */
	private void resetSettings() {
		levelSeek.setEnabled(true);
		selectSimilarMode();
		threshold = 0.91f;
		prefs.setMatchLevel(threshold * 100);
		levelSeek.setMax(12);
		levelSeek.setProgress((int) (prefs.getMatchLevel() - 86));
	}

	private void loadSettings() {
		prefs = new PreferenceStore(this);
		fromMain = getIntent().getBooleanExtra("from_main", false);
		// Max 12 with an offset of 86 covers levels 86 to 98; a stored similar level of 93 gives
		// progress 7, and the int cast drops any fraction.
		levelSeek.setMax(12);
		levelSeek.setProgress((int) (prefs.getSimilarLevel() - 86));

		if (prefs.isCheckEnabled())
			rememberCheck.setChecked(true);

		else
			rememberCheck.setChecked(false);

		// Mode 0 means exact matching with the fixed threshold 0.9896; any other value means
		// similar matching at the stored level.
		if (prefs.getExactMode() == 0) {
			levelSeek.setEnabled(false);
			threshold = .9896f;
			selectExactMode();

		} else {
			selectSimilarMode();
			levelSeek.setEnabled(true);
			threshold = prefs.getSimilarLevel() / 100f;

		}

	}

	@Override
	public void onClick(View v) {

		if (v == scanButton || v == okButton) {
			// Enabled seek bar means similar mode (1), disabled means exact (0).
			prefs.setExactMode(levelSeek.isEnabled() ? 1 : 0);
			prefs.setCheckEnabled(rememberCheck.isChecked());

			System.out.println("Progress======="+levelSeek.getProgress());
			if (prefs.getExactMode() == 1) {
				// Progress 5 gives (5 + 86) / 100 = 0.91, saved as similar level 91; exact mode
				// leaves the saved similar level unchanged.
				threshold = (float) (levelSeek.getProgress() + 86) / 100f;
				prefs.setSimilarLevel(threshold * 100);
			} else
				threshold = .9896f;

			// In exact mode the match level written is 98.96.
			prefs.setMatchLevel(threshold * 100);

			Intent i = null;
			// An "index" extra of 0, or none, targets MainActivity; 1 targets SliderMenu.
			if (getIntent().getIntExtra("index", 0) == 0) {

				i = new Intent(this, MainActivity.class);

			} else if (getIntent().getIntExtra("index", 0) == 1) {
				i = new Intent(this, SliderMenu.class);

			}
			
			i.putExtra("settings_applied", true);
			setResult(Activity.RESULT_OK, i);
			finish();
		} else if (v == cancelButton) {
			finish();
		} else if (v == exactRadio || v == exactMatchButton) {
			selectExactMode();
			levelSeek.setEnabled(false);
			levelPanel.setVisibility(View.GONE);
		} else if (v == similarRadio || v == similarMatchButton) {
			selectSimilarMode();
			levelSeek.setEnabled(true);
			levelPanel.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lvl_settings);
		getSupportActionBar().setTitle(getString(R.string.scan_settings));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.action_bar_color)));
		// Views are bound first because setListeners and loadSettings both dereference the view
		// fields, and loadSettings creates prefs, which onClick and resetSettings use.
		bindViews();
		setListeners();
		loadSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.reset:
			resetSettings();
			break;

		case android.R.id.home:
			// goBack runs only when the running class name lacks "SliderMenu".
			if (!this.getClass().getName().contains("SliderMenu")) {
				goBack();
			}

			break;

		}
		return true;

	}

}
