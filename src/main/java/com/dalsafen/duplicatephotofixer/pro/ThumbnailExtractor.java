/*
 * Turns an image file into a small grayscale square bitmap. extractThumbnail picks size limits
 * from the ThumbnailKind, reads the image bounds, and decodes a subsampled copy using
 * computeSampleSize. It then grays the copy in place and scales it to a targetSize square. The
 * scanTask of the SliderMenu given as context is polled between steps, and a cancelled scan makes
 * the method return null.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class ThumbnailExtractor {
    private static final float[] luminanceMatrix = new float[]{0.299f, 0.587f, 0.114f, 0.0f, 0.0f, 0.299f, 0.587f, 0.114f, 0.0f, 0.0f, 0.299f, 0.587f, 0.114f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * The three color rows are identical and the alpha row passes alpha through, so every pixel
     * gets equal red, green and blue.
     */
    private static final float[] grayscaleMatrix = new float[]{0.3f, 0.59f, 0.11f, 0.0f, 0.0f, 0.3f, 0.59f, 0.11f, 0.0f, 0.0f, 0.3f, 0.59f, 0.11f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private SliderMenu activity;

    public ThumbnailExtractor(Context context) {
        // The cast fails with ClassCastException unless the context is a SliderMenu.
        activity = (SliderMenu) context;
    }

    // Rounds up to a power of two up to 8, above that to a multiple of 8.
    private static int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
        // Example: a ratio of 5 doubles 1, 2, 4 to 8, and a ratio of 10 gives (17 / 8) * 8 = 16.
        int initialSize = computeSampleRatio(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = ((initialSize + 7) / 8) * 8;
        }
        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor keeping at most maxNumOfPixels pixels, and upperBound the
     * largest keeping both sides at least minSideLength; -1 disables a limit. When both limits are
     * set, the larger bound wins.
     */
    private static int computeSampleRatio(Options options, int minSideLength, int maxNumOfPixels) {
        int lowerBound;
        double w = (double) options.outWidth;
        double h = (double) options.outHeight;
        if (maxNumOfPixels == -1) {
            lowerBound = 1;
        } else {
            // Example: 4000 x 3000 under MINI gives ceil(sqrt(12000000 / 196608)) = 8 and an
            // upperBound of min(12, 9) = 9, so 9 is returned.
            lowerBound = (int) Math.ceil(Math.sqrt((w * h) / ((double) maxNumOfPixels)));
        }
        int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / ((double) minSideLength)), Math.floor(h / ((double) minSideLength)));
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        }
        return minSideLength == -1 ? lowerBound : upperBound;
    }

    public Bitmap extractThumbnail(String pathName, ThumbnailKind kind) {
        Bitmap bitmap;
        int minSideLength;
        int targetSize = 320;
        int maxNumOfPixels = 196608;
        // A null kind makes this switch throw NullPointerException, and no enum constant reaches
        // default.
        switch (kind) {
            case MINI_KIND:
                minSideLength = 320;
                targetSize = 320;
                maxNumOfPixels = 196608;
                break;
            case MICRO_KIND:
                minSideLength = 96;
                targetSize = 96;
                maxNumOfPixels = 19200;
                break;
            case NANO_KIND:
                minSideLength = 96;
                targetSize = 64;
                maxNumOfPixels = 19200;
                break;
            default:
                minSideLength = 320;
                break;
        }
        FileInputStream fd = null;
        if (activity.scanTask.isCancelled()) {
            bitmap = null;
        } else {
            bitmap = null;
            try {
                if (activity.scanTask.isCancelled()) {
                    return null;
                }
                fd = new FileInputStream(pathName);
                FileDescriptor fID = fd.getFD();
                Options options = new Options();
                options.inSampleSize = 1;
                // This bounds-only pass fills outWidth and outHeight without allocating pixels;
                // they stay -1 when the file cannot be decoded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fID, null, options);
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }
                options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                // Mutable so the Canvas below can draw the grayscale pass onto the same bitmap.
                options.inMutable = true;
                options.inPreferredConfig = Config.ARGB_8888;

                if (activity.scanTask.isCancelled()) {
                    return null;
                }
                bitmap = BitmapFactory.decodeFileDescriptor(fID, null, options);
                if (bitmap == null) {
                    // Fallback: decodes the whole file by path and center-crops it to a targetSize
                    // square.
                    bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(pathName), targetSize, targetSize);
                }
            } catch (IOException ex) {
                Log.e("ThumbnailExtractor", "", ex);
            } catch (OutOfMemoryError ex2) {
                Log.e("ThumbnailExtractor", "Unable to decode file " + pathName + ". OutOfMemoryError.", ex2);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException ex) {
                        Log.e("ThumbnailExtractor", "", ex);
                    }
                }
            }
        }
        // Reached with null after any caught error or when both decodes fail.
        if (bitmap == null) {
            return null;
        }
        // Draw the bitmap onto itself in grayscale, then scale it to a targetSize square.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Matrix m = new Matrix();
        if (activity.scanTask.isCancelled()) {
            return null;
        }
        paint.setColorFilter(new ColorMatrixColorFilter(grayscaleMatrix));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        try {
            // FILL scales each axis on its own, so the aspect ratio is not kept: 250 x 200 becomes
            // 320 x 320, with x scaled by 1.28 and y by 1.6.
            m.setRectToRect(new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight()), new RectF(0.0f, 0.0f, (float) targetSize, (float) targetSize), ScaleToFit.FILL);
            if (activity.scanTask.isCancelled()) {
                return null;
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (Exception ex3) {
            ex3.printStackTrace();
            // If scaling fails, the grayscale bitmap is returned at its decoded size.
            return bitmap;
        }
    }
}
