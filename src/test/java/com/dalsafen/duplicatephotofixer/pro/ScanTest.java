/*
 * Robolectric tests that drive the duplicate-photo scan from start to finish through AppDriver.
 * Each test writes photos under a storage root, starts a scan, and then checks SliderMenu's grid
 * adapter items, count texts and layout visibilities. The tests cover a whole-storage scan, a
 * result with no duplicates, a scan of one picked folder reached through nested DirectoryPicker
 * screens, regrouping after the match level changes, and a rescan that reuses stored hashes. Every
 * check reads the activity's fields once AppDriver has waited for the scan to finish.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.systemoptimizer.astickyheader.SectionedGridAdapter;
import com.dalsafen.duplicatephotofixer.util.ScanSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void wholeStorageScanGroupsTheNearIdenticalPairAndMarksTheSmallerCopy() throws Exception {
        File root = AppDriver.storageRoot();
        // The last argument of AppDriver.photo differs between a.jpg (100) and its copy (90) while
        // the first two match, and the test expects the copy to come out as the smaller file.
        File big = AppDriver.photo(new File(root, "DCIM/a.jpg"), 1, 0, 100);
        File copy = AppDriver.photo(new File(root, "Pictures/a-copy.jpg"), 1, 0, 90);
        AppDriver.photo(new File(root, "DCIM/other.jpg"), 2, 0, 100);
        // This has the same arguments as a.jpg but sits in a dot-folder; only two items are
        // expected later, so the scan must leave out hidden folders.
        AppDriver.photo(new File(root, "DCIM/.thumbs/a.jpg"), 1, 0, 100);
        File tiny = AppDriver.photo(new File(root, "DCIM/a-small.jpg"), 1, 0, 5);
        // This guards that tiny really is at most 25 KiB, so its absence from the two-item result
        // checks a size cutoff rather than a difference in content.
        assertTrue(tiny.length() <= 25 * 1024);

        SliderMenu menu = AppDriver.scanAllStorage();

        assertEquals(2, menu.gridAdapter.items.length);
        // The larger file is expected to come first and stay unmarked, with the smaller copy after
        // it and marked.
        assertEquals(big.getAbsolutePath(), menu.gridAdapter.items[0].path);
        assertFalse(menu.gridAdapter.items[0].marked);
        assertEquals(copy.getAbsolutePath(), menu.gridAdapter.items[1].path);
        assertTrue(menu.gridAdapter.items[1].marked);
        assertEquals("Duplicates found: 2", menu.duplicateCountText.getText().toString());
        // Only the marked copy's length is expected in the marked total, formatted by
        // FormatUtils.formatSize.
        assertEquals("Marked: 1 (" + FormatUtils.formatSize(copy.length()) + ")", menu.markedCountText.getText().toString());
        // three files hashed, then three compared
        assertEquals("3", menu.scannedCountText.getText().toString());
        assertEquals("3/3", menu.progressText.getText().toString());
        // Once the scan is done, only the result layout shows and both progress layouts are gone.
        assertEquals(View.VISIBLE, menu.resultLayout.getVisibility());
        assertEquals(View.GONE, menu.scanProgressLayout.getVisibility());
        assertEquals(View.GONE, menu.compareProgressLayout.getVisibility());

        // a header row (header + two empty cells in three columns), then the two photos
        SectionedGridAdapter grid = (SectionedGridAdapter) menu.gridView.getAdapter();
        // With three columns, cell 0 is the title, cells 1–2 are the header row's empty cells,
        // cells 3–4 are the photos and cell 5 is padding, which gives 6 cells.
        assertEquals(6, grid.getCount());
        View header = grid.getView(0, null, menu.gridView);
        assertEquals("Group 1", ((TextView) header.findViewById(R.id.header)).getText().toString());
        // The empty header cell is disabled, while position 3, the first photo, can be clicked.
        assertFalse(grid.isEnabled(1));
        assertTrue(grid.isEnabled(3));
    }

    @Test
    public void scanWithoutDuplicatesShowsTheEmptyViewAndTheLikePageLink() throws Exception {
        File root = AppDriver.storageRoot();
        AppDriver.photo(new File(root, "a.jpg"), 1, 0, 100);
        AppDriver.photo(new File(root, "b.jpg"), 2, 0, 100);

        SliderMenu menu = AppDriver.scanAllStorage();

        // Two distinct photos form no group, so no grid adapter is ever set.
        assertNull(menu.gridAdapter);
        assertEquals(View.VISIBLE, menu.emptyView.getVisibility());
        assertEquals(View.VISIBLE, menu.likePageText.getVisibility());
        Spanned text = (Spanned) menu.likePageText.getText();
        // Exactly one clickable span is expected, running from its start to the end of the text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Like our page for news and tips.", text.subSequence(text.getSpanStart(links[0]), text.length()).toString());
        // Clicking the span should start an ACTION_VIEW intent whose data is the like_page_url
        // string.
        links[0].onClick(menu.likePageText);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(menu.getString(R.string.like_page_url), opened.getDataString());
    }

    @Test
    public void folderScanSeesOnlyTheChosenFolderAndItsSubfolders() throws Exception {
        // This uses externalStorage rather than storageRoot; the pair under Other must stay out of
        // a scan limited to Trip.
        File storage = AppDriver.externalStorage();
        File inTrip = AppDriver.photo(new File(storage, "Trip/a.jpg"), 1, 0, 100);
        File inTripSub = AppDriver.photo(new File(storage, "Trip/day2/a.jpg"), 1, 0, 90);
        AppDriver.photo(new File(storage, "Other/c.jpg"), 3, 0, 100);
        AppDriver.photo(new File(storage, "Other/c-copy.jpg"), 3, 0, 90);

        SliderMenu menu = AppDriver.openScanScreen();
        // Location choice 2 should open the folder picker for a result; the request code is kept
        // so it can be passed back to onActivityResult.
        AppDriver.chooseLocation(2);
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(140, pick.requestCode);
        Intent pickIntent = pick.intent;
        DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, pickIntent).setup().get();
        ListView folders = (ListView) picker.findViewById(R.id.folder_list);
        int trip = picker.files.indexOf(new File(storage, "Trip"));
        // Clicking the Trip row should start a second picker for that folder instead of returning
        // at once.
        shadowOf(folders).performItemClick(trip);

        Intent nestedIntent = shadowOf(picker).getNextStartedActivity();
        DirectoryPicker nested = Robolectric.buildActivity(DirectoryPicker.class, nestedIntent).setup().get();
        // Choose finishes the nested picker, and feeding its result to the first picker must
        // finish that one too, so the choice is passed up one level.
        nested.findViewById(R.id.choose).performClick();
        assertTrue(nested.isFinishing());
        shadowOf(picker).receiveResult(nestedIntent, Activity.RESULT_OK, shadowOf(nested).getResultIntent());
        assertTrue(picker.isFinishing());
        // both pickers' intents look alike to the host, so the result goes back by request code
        shadowOf(menu).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppDriver.waitForScan(menu);

        // The picked folder becomes scanPath, and the expected items are Trip/a.jpg and
        // Trip/day2/a.jpg in that order, which shows subfolders are included.
        assertEquals(new File(storage, "Trip").getAbsolutePath(), menu.scanPath);
        assertEquals(2, menu.gridAdapter.items.length);
        assertEquals(inTrip.getAbsolutePath(), menu.gridAdapter.items[0].path);
        assertEquals(inTripSub.getAbsolutePath(), menu.gridAdapter.items[1].path);
    }

    @Test
    public void aRaisedMatchLevelDropsAPairThatALowerLevelKeeps() throws Exception {
        File root = AppDriver.storageRoot();
        AppDriver.photo(new File(root, "a.jpg"), 1, 0, 100);
        // ten of 256 blocks differ: about 95 % alike
        AppDriver.photo(new File(root, "a-edited.jpg"), 1, 10, 100);
        SliderMenu menu = AppDriver.scanAllStorage();
        assertEquals(2, menu.gridAdapter.items.length);

        // the drawer's match level dialog, raised to 98 %: regrouped without a rescan
        DuplicateScanner scanner = menu.duplicateScanner;
        menu.levelButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CheckBox useDefault = (CheckBox) dialog.findViewById(R.id.default_chk);
        SeekBar level = (SeekBar) dialog.findViewById(R.id.level_seek);
        // The default box starts checked; unchecking it enables the seek bar.
        assertTrue(useDefault.isChecked());
        useDefault.performClick();
        assertTrue(level.isEnabled());
        // Progress 12 is expected to give 0.98, and progress 0 in the settings screen gives 0.86.
        level.setProgress(12);
        dialog.findViewById(R.id.ok).performClick();
        AppDriver.waitForScan(menu);
        // The level is held as a fraction on the menu but stored as a percentage in preferences.
        assertEquals(0.98f, menu.matchLevel, 0.0001f);
        assertEquals(98f, menu.preferences.getMatchLevel(), 0.01f);
        assertTrue(scanner == menu.duplicateScanner);
        // At 98 % the roughly 95 % pair no longer groups, so the empty view shows and neither the
        // progress layout nor the result layout does.
        assertNull(menu.gridAdapter);
        assertEquals(View.VISIBLE, menu.emptyView.getVisibility());
        assertEquals(View.GONE, menu.scanProgressLayout.getVisibility());
        assertEquals(View.GONE, menu.resultLayout.getVisibility());

        // scan settings (index 1), similar mode at the lowest level, 86 %: the pair is back
        menu.settingsButton.performClick();
        Intent settingsIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
        // The settings screen is opened with index 1.
        assertEquals(1, settingsIntent.getIntExtra("index", -1));
        ScanSettingsActivity settings = Robolectric.buildActivity(ScanSettingsActivity.class, settingsIntent).setup().get();
        // Similar mode at seek progress 0 is the lowest level, 86 %.
        settings.findViewById(R.id.similar_radio).performClick();
        ((SeekBar) settings.findViewById(R.id.level_seek)).setProgress(0);
        settings.findViewById(R.id.scan).performClick();
        // The settings screen's result code and intent go back to the menu under the intent that
        // started it.
        shadowOf(menu).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppDriver.waitForScan(menu);
        assertEquals(0.86f, menu.matchLevel, 0.0001f);
        assertEquals(2, menu.gridAdapter.items.length);
        assertEquals(View.GONE, menu.emptyView.getVisibility());
    }

    @Test
    public void aSecondScanReusesTheStoredHashes() throws Exception {
        File root = AppDriver.storageRoot();
        AppDriver.photo(new File(root, "a.jpg"), 1, 0, 100);
        AppDriver.photo(new File(root, "a-copy.jpg"), 1, 0, 90);
        AppDriver.photo(new File(root, "b.jpg"), 2, 0, 100);
        SliderMenu menu = AppDriver.scanAllStorage();
        // The first scan decodes all three photos.
        assertEquals(3, menu.duplicateScanner.decodedCount);

        // the drawer's scan location, "current location": a full scan again
        menu.locationButton.performClick();
        AppDriver.chooseLocation(1);
        AppDriver.waitForScan(menu);

        // The rescan decodes nothing, yet it still holds three image infos and finds the same two
        // duplicates, so the hashes from the first scan were reused.
        assertEquals(0, menu.duplicateScanner.decodedCount);
        assertEquals(3, menu.duplicateScanner.imageInfos.size());
        assertEquals("Duplicates found: 2", menu.duplicateCountText.getText().toString());
    }
}
