/*
 * Test helper with only static methods. It builds temporary storage and synthetic grey photos,
 * drives MainActivity and SliderMenu through Robolectric, and waits for dialogs and scans. Each
 * wait calls idle in a loop against a wall-clock deadline, so AsyncTask worker threads get time
 * between main-looper passes. Asserts inside the helpers fail the calling test as soon as a screen
 * does not behave as a person would see it.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Makes test photos and walks the app's own screens the way a person would.
 */
final class AppDriver {
    private AppDriver() {
    }

    /**
     * The storage root util.DuplicateFileFinder finds (the root of the one OBB volume), emptied
     * but for its Android folder: the host keeps that folder from one test to the next.
     */
    static File storageRoot() {
        // Registers an external dir before the OBB dirs are asked for, so there is a volume to
        // return.
        ShadowEnvironment.addExternalDir("sdcard0");
        File obb = RuntimeEnvironment.getApplication().getObbDirs()[0];
        obb.mkdirs();
        // Takes everything before the first "Android" in the path, so
        // ".../sdcard0/Android/obb/<pkg>" gives ".../sdcard0/".
        File root = new File(obb.getAbsolutePath().split("Android")[0]);
        // Emptied on every call so photos from an earlier test don't show up in a scan.
        for (File child : root.listFiles()) {
            if (!child.getName().equals("Android")) {
                delete(child);
            }
        }
        return root;
    }

    /**
     * Children go first, because File.delete fails on a folder that is not empty.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Writes a 512 x 512 JPEG of 16 x 16 grey blocks drawn from seed, with fine noise so the
     * file passes 25 KB. changedBlocks blocks are drawn inverted, which makes a photo alike but
     * not equal to the one with none changed.
     */
    static File photo(File file, long seed, int changedBlocks, int quality) throws IOException {
        Random random = new Random(seed);
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // 256 blocks of 32 pixels a side. Block 17 sits at column 1, row 1, and covers x and y
        // from 32 to 64.
        for (int block = 0; block < 256; block++) {
            int grey = random.nextInt(256);
            // The first changedBlocks blocks are inverted, so grey 40 becomes 215. 0 leaves the
            // base photo, and larger counts move the photo further from it.
            if (block < changedBlocks) {
                grey = 255 - grey;
            }
            paint.setColor(Color.rgb(grey, grey, grey));
            canvas.drawRect(block % 16 * 32, block / 16 * 32, block % 16 * 32 + 32, block / 16 * 32 + 32, paint);
        }
        // The seed is fixed at 42, so every photo gets the same noise, and only seed and
        // changedBlocks tell photos apart.
        Random noise = new Random(42);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                // The picture is grey, so red equals the grey level. Noise spans -8 to +8 and is
                // clamped to 0..255.
                int c = Color.red(bitmap.getPixel(x, y)) + noise.nextInt(17) - 8;
                c = Math.max(0, Math.min(255, c));
                bitmap.setPixel(x, y, Color.rgb(c, c, c));
            }
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** Home screen, scan button, storage permission granted: the scan screen it opens. */
    static SliderMenu openScanScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scan_button).performClick();
        // The scan button must have asked for permission under request code 104 before the grant
        // is fed back.
        assertEquals(104, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(104, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant starts the scan screen, and that intent builds the returned SliderMenu, whose
        // onCreate shows the location dialog.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SliderMenu.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SliderMenu.class, next).setup().get();
    }

    /** Picks an option of the scan-location dialog (0 all storage, 1 current, 2 choose folder) and OK. */
    static void chooseLocation(int option) {
        // Takes the latest dialog to be the location dialog, from onCreate or the location button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        shadowOf(dialog).clickOnItem(option);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Full scan of every storage root from the app's start; returns the scan screen with its results. */
    static SliderMenu scanAllStorage() {
        SliderMenu menu = openScanScreen();
        chooseLocation(0);
        waitForScan(menu);
        return menu;
    }

    /** Delivers what was posted (a dialog click or an activity result may start a scan), then waits for the scan. */
    static void waitForScan(SliderMenu menu) {
        idle();
        // Waits up to 60 seconds of real time, and the assert after the loop fails the test if the
        // task never finished.
        long end = System.currentTimeMillis() + 60000;
        while (menu.scanTask.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, menu.scanTask.getStatus());
        // a second of the host's time: the grid is laid out and its thumbnails start loading
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Runs what the main looper has, and gives background work a moment. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The pause lets the AsyncTask's worker thread run between looper passes.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The grid's cell at a position of the sectioned grid (headers and empty cells count). */
    static View gridCell(SliderMenu menu, int position) {
        // Only visible positions have child views. Position 10 with first visible 4 is child 6,
        // and a position off screen gives null.
        return menu.gridView.getChildAt(position - menu.gridView.getFirstVisiblePosition());
    }

    /** Idles until the latest dialog holds a view with this id, and returns that dialog. */
    static AlertDialog waitForDialogWith(int viewId) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // isShowing is tested first, so an older dialog that was dismissed is passed over.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog with view " + viewId);
    }

    /** Idles until the latest dialog is showing with this title, and returns that dialog. */
    static AlertDialog waitForAlertTitled(String title) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null title into "null" instead of failing.
            if (dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog titled " + title);
    }

    /**
     * Puts a folder with a file in it where the photo was. The host runs as root, which deletes
     * any file, but File.delete cannot remove a folder that is not empty.
     */
    static void makeUndeletable(File photo) throws IOException {
        // Both asserts fail the test if the photo could not be replaced by a folder.
        assertTrue(photo.delete());
        assertTrue(photo.mkdir());
        new FileOutputStream(new File(photo, "inside")).close();
    }

    /** Taps a screen's delete button and the OK of the confirmation it opens. */
    static void deleteAndConfirm(View deleteButton) {
        deleteButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The tree a document-tree picker hands back, answered to the screen under request code 4. */
    static final Uri GRANTED_TREE = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");

    /**
     * callOnActivityResult delivers the result straight to the screen, with read and write grants,
     * without any real picker.
     */
    static void grantTree(Activity screen) {
        Intent granted = new Intent().setData(GRANTED_TREE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(screen).callOnActivityResult(4, Activity.RESULT_OK, granted);
    }

    static File externalStorage() {
        return Environment.getExternalStorageDirectory();
    }
}
