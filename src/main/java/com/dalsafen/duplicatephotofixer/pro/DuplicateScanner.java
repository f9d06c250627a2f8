/*
 * Finds near-duplicate images by comparing 4096-bit perceptual hashes by Hamming distance.
 * scanFiles loads cached hashes from the database and splits the files into chunks. For each file
 * it reuses a cached hash or hands the file to a HashTask on a fixed thread pool, which calls
 * hashImage. Each finished chunk is written back to the database, and at the end every hash is
 * unpacked into 64-bit words. groupImages must run afterwards: it walks imageInfos and puts each
 * image into the first group whose members all reach 0.86 similarity. Pool threads share
 * imageInfos, newEntries and the counters, so writes to them lock on this scanner.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@SuppressLint("UseSparseArrays")
public class DuplicateScanner {
    // ===== tuning constants =====
    public final boolean enabled = true;
    public final int hashWidth = 64;
    public final int hashHeight = 64;
    public final int minGroupSize = 1;
    public final int blockRows = 8;
    public final int blockCols = 8;
    public final int sampleSize = 4;
    public final float matchThreshold = 0.7f;     // similarity reported for pairs that cannot match
    public int totalBits = 4096;                  // bits per image hash
    /**
     * 573 differing bits give (4096 - 573) / 4096 = 0.8601, while 574 give 0.8599.
     */
    public long distanceLimit = 573;              // above this bit distance the similarity stays below 0.86

    // ===== runtime state =====
    public int unreadableCount = 0;
    public int decodedCount = 0;
    public int processedCount = 0;
    public int errorCount = 0;
    /**
     * Keyed by image index, the counter scanFiles assigns from 1; filled by scanFiles and
     * hashImage and read by similarity and assignGroup.
     */
    public HashMap imageInfos = null;   // of ImageItem
    public List groups = null;         // of DuplicateGroup
    SliderMenu activity = null;
    ThumbnailExtractor bitmapLoader = null;
    /**
     * Counts every finished hashImage call, success or not, and is passed to scanTask as progress.
     */
    private int progressCount = 0;
    /**
     * Path to hash blob, read from the database by loadCache; a hit here lets scanFiles skip
     * hashing that file.
     */
    HashMap hashBytes = null;
    /**
     * Every path found in the joined cache rows, with or without a hash; passed to insertExifInfo.
     */
    HashMap paths = null;
    HashMap pendingFiles = null;   // path -> File of the current chunk
    /**
     * Cleared after each chunk's insertHashes64, so each write only sees that chunk's items.
     */
    HashMap newEntries = null;   // index -> ImageItem of the current chunk

    public DuplicateScanner(Context ctx) {
        // Throws ClassCastException unless ctx is a SliderMenu, whose database and scanTask the
        // other methods use.
        this.activity = (SliderMenu) ctx;
        this.bitmapLoader = new ThumbnailExtractor(ctx);
        this.progressCount = 0;
        this.hashBytes = new HashMap();
        this.paths = new HashMap();
        this.pendingFiles = new HashMap();
        this.newEntries = new HashMap();
    }

    /**
     * Counts set bits by summing in parallel, first per bit pair, then per nibble, then per byte,
     * and the multiply adds all byte counts into the top byte. The masks clear the bits that >>
     * copies in from the sign, so negative inputs work too: 0xFF gives 8 and -1 gives 64.
     */
    public static long bitCount(long bits) {
        long count = bits;
        count -= (count >> 1) & 0x5555555555555555L;
        count = (count & 0x3333333333333333L) + ((count >> 2) & 0x3333333333333333L);
        count = (count + (count >> 4)) & 0x0F0F0F0F0F0F0F0FL;
        return (count * 0x0101010101010101L) >> 56;
    }

    /**
     * Fills hashBytes and paths from the database only when the hash table has at least one row;
     * the database is closed on both branches.
     */
    private void loadCache() {
        activity.database.open();
        Cursor hashRows = activity.database.queryHashes64();
        int hashCount = hashRows.getCount();
        hashRows.close();
        if (hashCount > 0) {
            Cursor cursor = null;
            try {
                cursor = activity.database.queryJoinedResults();
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        // Column 1 holds the path; the blob in column 14 wins over the one in
                        // column 16, and a row with neither is recorded in paths only.
                        String path = cursor.getString(1);
                        paths.put(path, path);
                        if (cursor.getBlob(14) != null) {
                            hashBytes.put(path, cursor.getBlob(14));
                        } else if (cursor.getBlob(16) != null) {
                            hashBytes.put(path, cursor.getBlob(16));
                        }
                    }
                }
            } finally {
                cursor.close();
                activity.database.close();
            }
        } else {
            activity.database.close();
        }
    }

    /**
     * Returns the share of equal bits between two images' hashWords, 1 - distance / 4096. 0.7
     * marks a pair that cannot match (no words, or distance past distanceLimit), and 0 a cancelled
     * scan or a failure such as an index missing from imageInfos; both stay under the 0.86 that
     * assignGroup needs.
     */
    float similarity(int leftIdx, int rightIdx) {
        int word = 0;
        ImageItem left = null;
        ImageItem right = null;
        try {
            left = (ImageItem) imageInfos.get(Integer.valueOf(leftIdx));
            right = (ImageItem) imageInfos.get(Integer.valueOf(rightIdx));
            if (left.hashWords == null || right.hashWords == null) {
                return matchThreshold;
            }
            long diff = 0;
            for (word = 0; word < left.hashWords.length; word++) {
                if (activity.scanTask.isCancelled()) {
                    return 0.0f;
                }
                // XOR leaves a 1 where the hashes differ, so the running sum is the Hamming
                // distance; stopping once it passes 573 skips the remaining words.
                diff += bitCount(left.hashWords[word] ^ right.hashWords[word]);
                if (diff > distanceLimit) {
                    return matchThreshold;
                }
            }
            // Example: 300 differing bits give (4096 - 300) / 4096 = 0.927.
            return ((float) (totalBits - diff)) / ((float) totalBits);
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * Leaves one core free: 8 processors give 7 threads, and 1 processor gives 1.
     */
    public int getThreadCount() {
        return Math.max(Runtime.getRuntime().availableProcessors() - 1, 1);
    }

    /**
     * Puts image index into the first group, in list order, whose every member is at least 0.86
     * similar, not into the best-fitting group; otherwise it starts a new group. matchIndex and
     * similarity then point each image at its closest known member. When the scan is cancelled,
     * nothing is changed for index.
     */
    void assignGroup(int index) {
        boolean hasCandidate = false;
        DuplicateGroup candidateGroup = null;
        int candidateMember = 0;
        float candidateScore = 0;
        Iterator it = groups.iterator();
        while (it.hasNext()) {
            candidateGroup = (DuplicateGroup) it.next();
            if (activity.scanTask.isCancelled()) {
                return;
            }
            candidateScore = 0;
            candidateMember = 0;
            try {
                if (activity.scanTask.isCancelled()) {
                    return;
                }
                Iterator memberIt = candidateGroup.members.iterator();
                // every member has to be similar enough; the closest one is remembered
                while (memberIt.hasNext()) {
                    int memberIdx = ((Integer) memberIt.next()).intValue();
                    float sim = similarity(index, memberIdx);
                    // One member below 0.86 rules the whole group out; hasCandidate is reset so
                    // matches with earlier members do not count.
                    if (sim < 0.86f) {
                        hasCandidate = false;
                        break;
                    }
                    if (sim > candidateScore) {
                        candidateScore = sim;
                        candidateMember = memberIdx;
                    }
                    hasCandidate = true;
                }
                if (hasCandidate) {
                    // A lone member still points at itself with 1.0, so it is re-pointed to the
                    // new image.
                    if (candidateGroup.members.size() == 1) {
                        ((ImageItem) imageInfos.get(Integer.valueOf(candidateMember))).similarity = candidateScore;
                        ((ImageItem) imageInfos.get(Integer.valueOf(candidateMember))).matchIndex = index;
                    }
                    ((ImageItem) imageInfos.get(Integer.valueOf(index))).similarity = candidateScore;
                    ((ImageItem) imageInfos.get(Integer.valueOf(index))).matchIndex = candidateMember;
                    // In a larger group the closest member keeps its own link unless the new image
                    // is closer: a member at 0.90 with a new score of 0.93 becomes 0.93 pointing
                    // to index.
                    if (((ImageItem) imageInfos.get(Integer.valueOf(candidateMember))).similarity < candidateScore) {
                        ((ImageItem) imageInfos.get(Integer.valueOf(candidateMember))).similarity = candidateScore;
                        ((ImageItem) imageInfos.get(Integer.valueOf(candidateMember))).matchIndex = index;
                    }
                    ((ImageItem) imageInfos.get(Integer.valueOf(index))).group = candidateGroup;
                    candidateGroup.members.add(Integer.valueOf(index));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when no group accepted the image or the list is empty; the image then starts its
        // own group, pointing to itself at 1.0.
        if (!(activity.scanTask.isCancelled() || hasCandidate)) {
            try {
                ((ImageItem) imageInfos.get(Integer.valueOf(index))).matchIndex = index;
                ((ImageItem) imageInfos.get(Integer.valueOf(index))).similarity = 1.0f;
                candidateGroup = new DuplicateGroup();
                candidateGroup.members.add(Integer.valueOf(index));
                ((ImageItem) imageInfos.get(Integer.valueOf(index))).group = candidateGroup;
                groups.add(candidateGroup);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Builds imageInfos for every entry of files, whose values must be File objects. Cached hashes
     * are reused and the others are hashed on a thread pool, and each chunk is written to the
     * database before the next one starts. chunkSize only decides whether the trailing chunk is
     * processed. Returns early on cancellation and logs any other exception.
     */
    public void scanFiles(int chunkSize, HashMap files) {
        HashMap chunkEntries = null;
        ArrayList fileList = null;
        ArrayList sets = null;

        try {
            loadCache();
            ExecutorService executor = null;
            sets = new ArrayList();
            fileList = new ArrayList();
            imageInfos = new HashMap();
            chunkEntries = new HashMap();
            Iterator it = files.keySet().iterator();
            int chunkCount = 0;
            int counter = 0;
            // split the files into chunks that are hashed and stored one after another
            while (it.hasNext()) {
                if (activity.scanTask.isCancelled()) {
                    return;
                }
                String cacheKey = (String) it.next();
                // counter gives each file its index; it starts at 1 and is never reset between
                // chunks, so indexes stay unique across the whole scan.
                counter++;
                chunkEntries.put(counter, files.get(cacheKey));
                pendingFiles.put(cacheKey, files.get(cacheKey));
                // A chunk is flushed when chunkCount is 1000 at this check, after the current file
                // was added, so full chunks hold 1001 files: 2500 files give chunks of 1001, 1001
                // and 498.
                if (chunkCount > 0 && chunkCount % 1000 == 0) {
                    fileList.add(new HashMap(pendingFiles));
                    sets.add(new HashMap(chunkEntries));
                    chunkEntries.clear();
                    pendingFiles.clear();
                    chunkCount = 0;
                } else {
                    chunkCount++;
                }
            }
            // The trailing chunk, possibly empty, is kept only when its size does not exceed
            // chunkSize; with chunkSize 500 the 498 files above are kept.
            if (chunkCount <= chunkSize) {
                fileList.add(new HashMap(pendingFiles));
                sets.add(new HashMap(chunkEntries));
            }
            pendingFiles.clear();
            pendingFiles = null;
            chunkEntries.clear();
            chunkEntries = null;
            for (int j = 0; j < sets.size(); j++) {
                // A new pool is made for each chunk, since a pool cannot be reused after shutdown.
                executor = Executors.newFixedThreadPool(Math.max(getThreadCount(), 1));
                if (chunkEntries != null) {
                    chunkEntries.clear();
                    chunkEntries = null;
                }
                chunkEntries = (HashMap) sets.get(j);
                Iterator keyIt = chunkEntries.keySet().iterator();
                while (keyIt.hasNext()) {
                    int key = ((Integer) keyIt.next()).intValue();
                    if (activity.scanTask.isCancelled()) {
                        executor.shutdown();
                        return;
                    }
                    // A file whose absolute path has a cached blob gets its ImageItem here without
                    // hashing; it still goes into newEntries, so insertHashes64 receives it too.
                    if (hashBytes.containsKey(((File) chunkEntries.get(Integer.valueOf(key))).getAbsolutePath())) {
                        ImageItem info = new ImageItem();
                        info.hashBytes = (byte[]) hashBytes.get(((File) chunkEntries.get(Integer.valueOf(key))).getAbsolutePath());
                        info.path = ((File) chunkEntries.get(Integer.valueOf(key))).getAbsolutePath();
                        info.size = ((File) chunkEntries.get(Integer.valueOf(key))).length();
                        info.index = key;
                        // The pool's threads put into the same maps and counters.
                        synchronized (this) {
                            imageInfos.put(Integer.valueOf(key), info);
                            newEntries.put(Integer.valueOf(key), info);
                            processedCount++;
                        }
                    } else {
                        executor.execute(new HashTask(this, key, ((File) chunkEntries.get(Integer.valueOf(key))).length(), ((File) chunkEntries.get(Integer.valueOf(key))).getAbsolutePath()));
                    }
                }
                // shutdown lets queued tasks finish, and the wait with no practical timeout blocks
                // until every HashTask of this chunk has run, so newEntries is complete before the
                // write below.
                executor.shutdown();
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An interrupted wait still goes on to write the chunk unless the scan was
                    // cancelled.
                    if (activity.scanTask.isCancelled()) {
                        return;
                    }
                }
                // The chunk's path-to-File map and the cached paths go to insertExifInfo; the
                // chunk's new items and the cached blobs go to insertHashes64.
                activity.database.open();
                activity.database.insertExifInfo((HashMap) fileList.get(j), paths);
                activity.database.insertHashes64(newEntries, hashBytes);
                activity.database.close();
                newEntries.clear();
            }
            // Unpacks each hash into longs for similarity, (length + 7) / 8 words, so a 512-byte
            // hash from hashImage gives 64. ByteBuffer reads big-endian, so the first pixel's bit
            // is the top bit of word 0.
            it = imageInfos.keySet().iterator();
            while (it.hasNext()) {
                int idx = ((Integer) it.next()).intValue();
                try {
                    int buf = (((ImageItem) imageInfos.get(Integer.valueOf(idx))).hashBytes.length + 7) / 8;
                    ((ImageItem) imageInfos.get(Integer.valueOf(idx))).hashWords = new long[buf];
                    ByteBuffer byteBuffer = null;
                    try {
                        byteBuffer = ByteBuffer.wrap(((ImageItem) imageInfos.get(Integer.valueOf(idx))).hashBytes);
                        for (int k = 0; k < buf; k++) {
                            ((ImageItem) imageInfos.get(Integer.valueOf(idx))).hashWords[k] = byteBuffer.getLong(k * 8);
                        }
                    } catch (Throwable th3) {
                        if (byteBuffer != null) byteBuffer.clear();
                        throw th3;
                    }
                    if (byteBuffer != null) byteBuffer.clear();
                } catch (Exception e) {
                    // A failure for one item is logged and the loop goes on with the next.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Null when loadCache threw before they were made, or when no chunk was built.
            if (chunkEntries != null) {
                chunkEntries.clear();
            }
            if (sets != null) {
                sets.clear();
                fileList.clear();
            }
        }
    }

    /**
     * Hashes the file's NANO_KIND thumbnail on a grid of cellSize rows and rawCellSize columns of
     * cells; each sampled pixel gives one bit, and the bits are packed eight to a byte into an
     * ImageItem stored under index. Returns the unpacked 4096-entry bit array. Returns null when
     * the thumbnail cannot be read, when the scan is cancelled, or when an error comes before that
     * array exists.
     */
    public byte[] hashImage(int index, String path, long fileSize, int cellSize, int rawCellSize) {
        byte[] result = null;
        Bitmap thumb = null;
        try {
            thumb = bitmapLoader.extractThumbnail(path, ThumbnailKind.NANO_KIND);
            // An unreadable thumbnail is counted here, and HashTask also counts it as an error
            // because null comes back.
            if (thumb == null) {
                synchronized (this) {
                    unreadableCount++;
                }
                return result;
            }
            synchronized (this) {
                decodedCount++;
            }
            if (activity.scanTask.isCancelled()) {
                return null;
            }
            int index3 = 0;
            int width = thumb.getWidth();
            int height = thumb.getHeight();
            // gray value of every sampled pixel and the average gray value of every grid cell
            int[] pixels = new int[4096];
            int[] pixels2 = new int[(cellSize * rawCellSize)];
            int index1 = 0;
            // Cell height and width in pixels; any remainder at the bottom and right edges is not
            // sampled. With fewer than cellSize rows, cellHeight is 0, a cell has no pixels and
            // sum / count1 throws.
            int cellHeight = height / cellSize;
            int cellWidth = width / rawCellSize;
            // Example: a 64x64 thumbnail on a 4x4 grid gives 16 cells of 16x16 pixels, exactly
            // filling the 4096 entries; cell y=1, x=2 covers rows 16 to 31 and columns 32 to 47.
            for (int y = 0; y < cellSize; y++) {
                for (int x = 0; x < rawCellSize; x++) {
                    // firstRow..lastRow bound the cell's rows and firstCol..lastCol its columns.
                    int firstRow = cellHeight * y;
                    int lastRow = ((y + 1) * cellHeight) - 1;
                    int firstCol = cellWidth * x;
                    int lastCol = ((x + 1) * cellWidth) - 1;
                    if (activity.scanTask.isCancelled()) {
                        return null;
                    }
                    int count1 = 0;
                    int sum = 0;
                    for (int yy = firstRow; yy <= lastRow; yy++) {
                        for (int xx = firstCol; xx <= lastCol; xx++) {
                            count1++;
                            int pixel = thumb.getPixel(xx, yy);
                            // Plain mean of the blue, red and green bytes of the ARGB pixel, with
                            // alpha ignored. Samples are stored cell by cell, and row by row
                            // within a cell, not in image row order.
                            int gray = (((pixel & 255) +
                                    (((pixel >> 16) & 255)
                                            +
                                            ((pixel >> 8)
                                                    & 255)))) / 3;
                            // More than 4096 samples overrun pixels; the exception is caught below
                            // and null comes back, since result does not exist yet.
                            pixels[index3] = gray;
                            sum += gray;
                            index3++;
                        }
                    }
                    if (activity.scanTask.isCancelled()) {
                        return null;
                    }
                    // Integer division truncates: a cell summing to 30000 over 256 samples has
                    // average 117.
                    pixels2[index1] = sum / count1;
                    index1++;
                }
            }
            // The second pass walks the same cells in the same order, so index3 meets each sample
            // where the first pass stored it.
            index3 = 0;

            result = new byte[4096];

            // one bit per pixel: brighter than its cell's average or not
            index1 = 0;
            for (int y = 0; y < cellSize; y++) {
                for (int x = 0; x < rawCellSize; x++) {
                    if (activity.scanTask.isCancelled()) {
                        return null;
                    }
                    int lastRow = ((y + 1) * cellHeight) - 1;
                    int firstCol = cellWidth * x;
                    int lastCol = ((x + 1) * cellWidth) - 1;
                    int average = pixels2[index1];
                    for (int yy = cellHeight * y; yy <= lastRow; yy++) {
                        for (int xx = firstCol; xx <= lastCol; xx++) {
                            if (activity.scanTask.isCancelled()) {
                                return null;
                            }
                            // A sample strictly brighter than the truncated cell average gives 1,
                            // and an equal one gives 0; entries past the last sample stay 0.
                            if (pixels[index3] > average) {
                                result[index3++] = (byte) 1;
                            } else {
                                result[index3++] = (byte) 0;
                            }
                        }
                    }
                    index1++;
                }
            }

            // 4096 entries pack into 512 bytes, most significant bit first: entries 0 to 7 fill
            // byte 0 from bit 7 down.
            int size = (result.length + 7) / 8;
            ImageItem info = new ImageItem();
            info.path = path;
            info.size = fileSize;
            info.index = index;
            info.hashBytes = new byte[size];
            int index4 = 0;
            int count3 = 0;
            for (int i8 = 0; i8 < result.length; i8++) {
                if (result[i8] == (byte) 1) {
                    info.hashBytes[count3] = (byte) (info.hashBytes[count3] | (1 << (7 - index4)));
                }
                index4++;
                if (index4 == 8) {
                    index4 = 0;
                    count3++;
                }
            }
            // Several pool threads put at once, and HashMap is not thread-safe.
            synchronized (this) {
                imageInfos.put(Integer.valueOf(index), info);
                newEntries.put(Integer.valueOf(index), info);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            // Runs after every call, including failures and cancellations, so progressCount counts
            // calls rather than successes; the thumbnail bitmap is also recycled here.
            synchronized (this) {
                progressCount++;
                activity.scanTask.updateCount(progressCount);
            }
            if (thumb != null) {
                thumb.recycle();
            }
        }
    }

    /**
     * Must follow scanFiles, since it needs imageInfos and their hashWords. Rebuilds groups from
     * scratch and visits images in HashMap key order, which decides which group an image meets
     * first. Reports found out of the total after each image.
     */
    public void groupImages() {
        progressCount = 0;
        int found = 0;
        groups = null;
        groups = new ArrayList();
        for (Integer intValue : (Set<Integer>) imageInfos.keySet()) {
            int id = intValue.intValue();
            found++;
            assignGroup(id);
            activity.scanTask.updateProgress(found, imageInfos.size());
        }
    }

}
