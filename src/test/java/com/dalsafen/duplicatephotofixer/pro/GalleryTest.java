/*
 * Drives the detail gallery that opens when a grid photo is tapped. It uses one group of three
 * photos, in which the scan keeps the first and marks both copies. The gallery reads its photo
 * list and its scan screen from static fields of DetailGallery, so marks and deletions made there
 * show up in the scan screen's data. Results are delivered by hand: each test feeds the gallery's
 * result code and intent to the scan screen under the request code it used, then waits for the
 * regroup.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Set by openGroupAt on each run and read by the tests and by page(); each test instance
     * writes its own files.
     */
    private File kept, copy95, copy90;

    /** Scans a group of three (the largest kept, both copies marked) and taps the grid photo at a cell. */
    private DetailGallery openGroupAt(SliderMenu[] menuOut, int gridPosition) throws Exception {
        File root = AppDriver.storageRoot();
        kept = AppDriver.photo(new File(root, "a.jpg"), 1, 0, 100);
        copy95 = AppDriver.photo(new File(root, "a95.jpg"), 1, 0, 95);
        copy90 = AppDriver.photo(new File(root, "a90.jpg"), 1, 0, 90);
        SliderMenu menu = AppDriver.scanAllStorage();
        menuOut[0] = menu;
        AppDriver.gridCell(menu, gridPosition).findViewById(R.id.image).performClick();
        // The tap must start the gallery for a result with request code 47152, the code later used
        // to feed its result back.
        ShadowActivity.IntentForResult open = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(47152, open.requestCode);
        // The gallery is built from the captured intent, since the host does not start activities
        // itself. The idle second lets the pager lay out its pages.
        DetailGallery gallery = Robolectric.buildActivity(DetailGallery.class, open.intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return gallery;
    }

    /** The pager's page that shows this photo. */
    private static View page(DetailGallery gallery, File photo) {
        // Only pages the pager has created are its children, so the photo's page is found by the
        // path text on it, and the method fails when that page is not laid out.
        for (int i = 0; i < gallery.viewPager.getChildCount(); i++) {
            View page = gallery.viewPager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.img_path)).getText().toString().equals(photo.getAbsolutePath())) {
                return page;
            }
        }
        throw new AssertionError("no page for " + photo);
    }

    @Test
    public void tappingAGridPhotoOpensItsGroupWithSizeAndResolution() throws Exception {
        SliderMenu[] menu = new SliderMenu[1];
        // cell 4: the group's second photo
        DetailGallery gallery = openGroupAt(menu, 4);

        // Three photos are in the shared list, the gallery is tied to the same scan screen, and
        // the pager opens at index 1 because cell 4 is the second photo.
        assertEquals(3, DetailGallery.images.size());
        assertTrue(DetailGallery.sliderMenu == menu[0]);
        assertEquals(1, gallery.viewPager.getCurrentItem());
        View page = page(gallery, copy95);
        assertEquals("Size: " + FormatUtils.formatSize(copy95.length()), ((TextView) page.findViewById(R.id.file_size)).getText().toString());
        // The page shows the file's formatted size and the image's pixel size, and its box carries
        // the copy's mark from the scan.
        assertEquals("Resolution: 512 X 512 px", ((TextView) page.findViewById(R.id.resolution)).getText().toString());
        assertTrue(((CheckBox) page.findViewById(R.id.duplicate_chk)).isChecked());

        assertEquals(3, gallery.galleryAdapter.getCount());
        // Tapping thumbnail 0 moves the pager to the first photo.
        gallery.thumbnailGallery.performItemClick(null, 0, 0);
        assertEquals(0, gallery.viewPager.getCurrentItem());

        // Back regroups keeping the marks, and the group's marked count follows them
        gallery.onBackPressed();
        // The gallery's result is fed back under 47152. After the regroup both copies are still
        // marked, and group 0's marked count is 2.
        shadowOf(menu[0]).callOnActivityResult(47152, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        AppDriver.waitForScan(menu[0]);
        assertEquals(3, menu[0].gridAdapter.items.length);
        assertTrue(menu[0].gridAdapter.items[1].marked && menu[0].gridAdapter.items[2].marked);
        assertEquals(2, menu[0].groupMarkedCounts[0]);
    }

    @Test
    public void markingEveryPhotoOfTheGroupIsRefused() throws Exception {
        DetailGallery gallery = openGroupAt(new SliderMenu[1], 3);
        // Cell 3 opens on the kept photo. With both copies marked, checking it would mark all
        // three, so the tap is undone, the shared list keeps it unmarked and a toast explains why.
        CheckBox keptBox = (CheckBox) page(gallery, kept).findViewById(R.id.duplicate_chk);
        assertFalse(keptBox.isChecked());
        keptBox.performClick();
        assertFalse(keptBox.isChecked());
        assertFalse(DetailGallery.images.get(0).marked);
        assertEquals(gallery.getString(R.string.all_photos_mark), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAMarkedPhotoRemovesItsFileAndBackLeavesItOutOfTheGrid() throws Exception {
        SliderMenu[] menu = new SliderMenu[1];
        DetailGallery gallery = openGroupAt(menu, 3);
        // keep the 95 % copy: unmark it, so only the 90 % copy is deleted
        gallery.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page(gallery, copy95).findViewById(R.id.duplicate_chk).performClick();

        // Only the 90 % copy is still marked, so exactly one file goes and the other two photos
        // stay.
        AppDriver.deleteAndConfirm(gallery.deleteButton);
        AlertDialog summary = AppDriver.waitForDialogWith(R.id.filecount);
        assertEquals("Files deleted: 1", ((TextView) summary.findViewById(R.id.filecount)).getText().toString());
        assertFalse(copy90.exists());
        assertTrue(kept.exists() && copy95.exists());

        // the summary's OK goes back, with a result the scan screen regroups on
        summary.findViewById(R.id.rescan).performClick();
        // The summary's button finishes the gallery. Its result makes the scan screen regroup to
        // the two survivors, with the kept 95 % copy unmarked.
        assertTrue(gallery.isFinishing());
        shadowOf(menu[0]).callOnActivityResult(47152, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        AppDriver.waitForScan(menu[0]);
        assertEquals(2, menu[0].gridAdapter.items.length);
        assertEquals(kept.getAbsolutePath(), menu[0].gridAdapter.items[0].path);
        assertEquals(copy95.getAbsolutePath(), menu[0].gridAdapter.items[1].path);
        assertFalse(menu[0].gridAdapter.items[1].marked);
    }

    @Test
    public void deletingAfterTheStorageVolumeIsGoneStillDeletesTheMarkedPhotos() throws Exception {
        DetailGallery gallery = openGroupAt(new SliderMenu[1], 3);
        // the volume goes away: no storage root is found any more
        ShadowEnvironment.reset();

        // Both marked copies are deleted even though the reset environment reports no storage
        // root.
        AppDriver.deleteAndConfirm(gallery.deleteButton);
        AlertDialog summary = AppDriver.waitForDialogWith(R.id.filecount);

        assertEquals("Files deleted: 2", ((TextView) summary.findViewById(R.id.filecount)).getText().toString());
        assertFalse(copy95.exists() || copy90.exists());
    }

    @Test
    public void deleteAfterATreeIsGrantedDeletesTheMarkedPhotos() throws Exception {
        SliderMenu[] menu = new SliderMenu[1];
        DetailGallery gallery = openGroupAt(menu, 3);
        // The granted tree deletes both copies. The deletion shrinks both the gallery's shared
        // list and the scanner's map to the one kept photo, so the two screens stay in step.
        AppDriver.grantTree(gallery);
        AlertDialog summary = AppDriver.waitForDialogWith(R.id.filecount);

        assertEquals("Files deleted: 2", ((TextView) summary.findViewById(R.id.filecount)).getText().toString());
        assertFalse(copy95.exists() || copy90.exists());
        assertEquals(1, DetailGallery.images.size());
        assertEquals(1, menu[0].duplicateScanner.imageInfos.size());
        // The summary's button closes the gallery.
        summary.findViewById(R.id.rescan).performClick();
        assertTrue(gallery.isFinishing());
    }
}
