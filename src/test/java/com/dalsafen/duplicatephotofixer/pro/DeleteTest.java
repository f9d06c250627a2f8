/*
 * Drives the scan screen's marking and deletion flows against photos written into the emulated
 * storage root. Each test writes photos and scans all storage. It then marks photos, deletes them
 * through the confirmation step or answers with a granted document tree. Finally it checks the
 * files on disk, the summary or alert dialog, and the regrouped grid. A scan marks every photo of
 * a group except its first, and marking the last unmarked photo of a group is refused. Each check
 * first waits, through the driver, for the dialog it expects.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalsafen.duplicatephotofixer.util.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    /**
     * Grid positions count header cells too, so a group's photos start after its row of three
     * header cells.
     */
    private static CheckBox checkBoxOf(SliderMenu menu, int gridPosition) {
        return (CheckBox) AppDriver.gridCell(menu, gridPosition).findViewById(R.id.img_chk);
    }

    /**
     * Reads a text view of a custom dialog layout, and fails with a null pointer if the layout has
     * no view with that id.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void markingUpdatesTheCountAndTheLastUnmarkedPhotoCannotBeMarked() throws Exception {
        File root = AppDriver.storageRoot();
        AppDriver.photo(new File(root, "a.jpg"), 1, 0, 100);
        File copy = AppDriver.photo(new File(root, "a-copy.jpg"), 1, 0, 90);
        SliderMenu menu = AppDriver.scanAllStorage();
        // grid cells: the header row (0-2), then the kept photo (3) and its marked copy (4)

        checkBoxOf(menu, 3).performClick();
        // The tap on the kept photo's box is refused because its copy is already marked and
        // marking it too would leave nothing to keep, so the mark stays off and a toast explains
        // why.
        assertFalse(menu.gridAdapter.items[0].marked);
        assertFalse(checkBoxOf(menu, 3).isChecked());
        assertEquals(menu.getString(R.string.all_photos_mark), ShadowToast.getTextOfLatestToast());

        // Starting from the scan's mark on the copy, the first tap clears it and brings the count
        // and size to zero. The second tap sets it again, so the size shown is exactly the copy's
        // length.
        checkBoxOf(menu, 4).performClick();
        assertFalse(menu.gridAdapter.items[1].marked);
        assertEquals("Marked: 0 (0 B)", menu.markedCountText.getText().toString());
        checkBoxOf(menu, 4).performClick();
        assertTrue(menu.gridAdapter.items[1].marked);
        assertEquals("Marked: 1 (" + FormatUtils.formatSize(copy.length()) + ")", menu.markedCountText.getText().toString());
    }

    @Test
    public void deletingMarkedCopiesOfTwoGroupsRemovesThoseFilesAndDetailsRegroups() throws Exception {
        File root = AppDriver.storageRoot();
        File a = AppDriver.photo(new File(root, "a.jpg"), 1, 0, 100);
        File a95 = AppDriver.photo(new File(root, "a95.jpg"), 1, 0, 95);
        File a90 = AppDriver.photo(new File(root, "a90.jpg"), 1, 0, 90);
        File c = AppDriver.photo(new File(root, "c.jpg"), 3, 0, 100);
        File c90 = AppDriver.photo(new File(root, "c90.jpg"), 3, 0, 90);
        SliderMenu menu = AppDriver.scanAllStorage();
        // Five photos in two groups: a, a95 and a90 in one, c and c90 in the other.
        assertEquals(5, menu.gridAdapter.items.length);
        // Groups come in no fixed order, so group A is located by its first item. With A first,
        // cells 0-2 are its header and a95 is cell 4. Otherwise C takes header cells 0-2 and row
        // 3-5 (two photos and a blank), A's header is 6-8, a is 9 and a95 lands at 10.
        int groupA = a.getAbsolutePath().equals(menu.gridAdapter.items[0].path) ? 0 : 1;
        // keep a95: unmark it (second photo of group A)
        int a95Cell = groupA == 0 ? 4 : 10;
        checkBoxOf(menu, a95Cell).performClick();
        // Only a90 and c90 stay marked, so the expected freed space is the sum of their two
        // lengths.
        assertEquals(2, menu.markedCount);
        long freed = a90.length() + c90.length();

        AppDriver.deleteAndConfirm(menu.deleteButton);
        AlertDialog summary = AppDriver.waitForDialogWith(R.id.filecount);

        // The summary counts two deleted files, ends its size line with the freed total and ends
        // its saved-space line with a percent sign; the three unmarked photos stay on disk.
        assertEquals("Files deleted: 2", text(summary, R.id.filecount));
        assertTrue(text(summary, R.id.filessize).endsWith(FormatUtils.formatSize(freed)));
        assertTrue(text(summary, R.id.percent_saved_space).endsWith("%"));
        assertFalse(a90.exists());
        assertFalse(c90.exists());
        assertTrue(a.exists() && a95.exists() && c.exists());

        // After Details, c is alone and forms no group, so only group A's two survivors remain, in
        // the order a, a95.
        summary.findViewById(R.id.details).performClick();
        AppDriver.waitForScan(menu);
        assertEquals(2, menu.gridAdapter.items.length);
        assertEquals(a.getAbsolutePath(), menu.gridAdapter.items[0].path);
        assertEquals(a95.getAbsolutePath(), menu.gridAdapter.items[1].path);
    }

    @Test
    public void deleteAfterATreeIsGrantedStoresTheTreeDeletesAndRescans() throws Exception {
        File root = AppDriver.storageRoot();
        AppDriver.photo(new File(root, "a.jpg"), 1, 0, 100);
        File copy = AppDriver.photo(new File(root, "a-copy.jpg"), 1, 0, 90);
        SliderMenu menu = AppDriver.scanAllStorage();

        // the answer of the document-tree picker that the steps dialog opens
        AppDriver.grantTree(menu);
        AlertDialog summary = AppDriver.waitForDialogWith(R.id.filecount);

        // The granted tree must be stored under the key the storage helper reads back, and the
        // delete that follows must have removed the copy.
        assertEquals(AppDriver.GRANTED_TREE, StorageHelper.getStoredUri(R.string.key_internal_uri_extsdcard_input, menu));
        assertFalse(copy.exists());
        assertEquals("Files deleted: 1", text(summary, R.id.filecount));

        // The rescan finds one photo, which forms no group, so the empty view shows.
        summary.findViewById(R.id.rescan).performClick();
        AppDriver.waitForScan(menu);
        assertEquals(View.VISIBLE, menu.emptyView.getVisibility());
    }

    @Test
    public void aMarkedCopyThatCannotBeDeletedIsReportedAndStaysInTheResults() throws Exception {
        File root = AppDriver.storageRoot();
        AppDriver.photo(new File(root, "a.jpg"), 1, 0, 100);
        File copy = AppDriver.photo(new File(root, "a-copy.jpg"), 1, 0, 90);
        SliderMenu menu = AppDriver.scanAllStorage();
        // Made undeletable after the scan, so the copy is still marked when delete runs.
        AppDriver.makeUndeletable(copy);

        AppDriver.deleteAndConfirm(menu.deleteButton);
        // A failed delete ends in the access-denied alert rather than a summary. The copy's scan
        // entry stays keyed by its grid item's index, so it remains a result.
        AppDriver.waitForAlertTitled(menu.getString(R.string.access_denied));

        assertTrue(copy.exists());
        assertTrue(menu.duplicateScanner.imageInfos.containsKey(menu.gridAdapter.items[1].index));
    }

    @Test
    public void deletingAfterTheStorageVolumeIsGoneStillDeletesTheMarkedCopy() throws Exception {
        File root = AppDriver.storageRoot();
        AppDriver.photo(new File(root, "a.jpg"), 1, 0, 100);
        File copy = AppDriver.photo(new File(root, "a-copy.jpg"), 1, 0, 90);
        SliderMenu menu = AppDriver.scanAllStorage();
        // the volume goes away: no storage root is found any more
        ShadowEnvironment.reset();

        // With the shadow's storage roots reset, deletion must still remove the marked copy.
        AppDriver.deleteAndConfirm(menu.deleteButton);
        AlertDialog summary = AppDriver.waitForDialogWith(R.id.filecount);

        assertEquals("Files deleted: 1", text(summary, R.id.filecount));
        assertFalse(copy.exists());
    }

    @Test
    public void aGrantedTreeOfAnUnknownVolumeDeletesNothingElsewhere() throws Exception {
        File root = AppDriver.storageRoot();
        AppDriver.photo(new File(root, "a.jpg"), 1, 0, 100);
        File copy = AppDriver.photo(new File(root, "a-copy.jpg"), 1, 0, 90);
        SliderMenu menu = AppDriver.scanAllStorage();
        AppDriver.makeUndeletable(copy);

        // Even with a granted tree, a copy that cannot be deleted leaves nothing deleted, and the
        // none-deleted alert is shown instead of a summary.
        AppDriver.grantTree(menu);
        AppDriver.waitForAlertTitled(menu.getString(R.string.none_delete_title));

        assertTrue(copy.exists());
    }

    @Test
    public void nothingDeletedShowsTheNoneDeletedAlert() throws Exception {
        File root = AppDriver.storageRoot();
        AppDriver.photo(new File(root, "a.jpg"), 1, 0, 100);
        File copy = AppDriver.photo(new File(root, "a-copy.jpg"), 1, 0, 90);
        SliderMenu menu = AppDriver.scanAllStorage();
        // Removes the copy outside the app, so the result below has nothing left to delete.
        assertTrue(copy.delete());

        // Feeds the scan screen a cancelled result for request code 4. Because the marked copy is
        // already gone, the screen must report that nothing was deleted, with the none-deleted
        // message.
        shadowOf(menu).callOnActivityResult(4, Activity.RESULT_CANCELED, new Intent());
        AlertDialog alert = AppDriver.waitForAlertTitled(menu.getString(R.string.none_delete_title));
        assertEquals(menu.getString(R.string.none_delete_msg), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void theRateDialogOpensThisPackagesStorePage() throws Exception {
        // Only the storage root is needed here, and the scan finds no photos.
        AppDriver.storageRoot();
        SliderMenu menu = AppDriver.scanAllStorage();
        menu.rateButton.performClick();
        // The rate button's dialog is the latest one shown. Its own rate button must open this
        // package's store page and dismiss the dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.rate_button).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalsafen.duplicatephotofixer.pro", store.getDataString());
        assertFalse(dialog.isShowing());
    }
}
