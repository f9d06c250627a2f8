/*
 * Static helpers with no state. They log at info level under one tag, format byte sizes in binary
 * units, build the store and like-page intents, and work out the free-space share the dialogs
 * show.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.util.Locale;

/**
 * Logging, size formatting and the links the dialogs open.
 */
public final class FormatUtils {
    private static final String TAG = "DuplicatePhotoFixer";

    private FormatUtils() {
    }

    public static void logMessage(String message) {
        Log.i(TAG, message);
    }

    /**
     * Logs the time between two System.nanoTime() readings in milliseconds.
     */
    public static void logElapsed(long end, long start) {
        // Dividing nanoseconds by 1,000,000 truncates, so 2,999,999 ns logs as 2 ms.
        logMessage(String.format(Locale.US, "\tElapsed time:\t%d ms", (end - start) / 1000000L));
    }

    /**
     * 500 gives "500 B", 1536 gives "1.50 KB", 3 * 1024 * 1024 gives "3.00 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Each pass divides by 1024, and the cap stops at TB, so 2^52 bytes gives "4096.00 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // No Locale is passed, so the default locale decides the decimal mark. UILApplication sets
        // that default from the chosen language.
        return String.format("%.2f %s", value, units[unit]);
    }

    /**
     * Opens this package's page in the app store.
     */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a context that is not an activity start the store page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Intent getLikePageIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.like_page_url)));
    }

    /**
     * (free bytes of external storage + bytes) * 1024 / its total bytes: the free share in
     * 1/1024ths, so * 100 / 1024 gives the percent the dialogs show.
     */
    public static double getSavedSpace(Context context, long bytes) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Example: 2 GB free, 1 GB about to be freed and 8 GB total give 384.0, and 384 * 100 /
        // 1024 shows as 37.5 percent.
        return (stat.getAvailableBytes() + bytes) * 1024.0 / stat.getTotalBytes();
    }
}
