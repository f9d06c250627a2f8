/*
 * Runs one hashImage call with a 4 by 4 cell grid on a pool thread and counts the file as
 * processed or as an error.
 */
package com.dalsafen.duplicatephotofixer.pro;

public class HashTask implements Runnable {
    final DuplicateScanner owner;
    private int index = -1;
    private String path = null;
    private long size = 0;

    public HashTask(DuplicateScanner owner, int position, long imageSize, String filePath) {
        this.owner = owner;
        this.index = position;
        this.size = imageSize;
        this.path = filePath;
    }

    @Override
    public void run() {
        // A null result means no hash was stored for this file.
        boolean hashed = owner.hashImage(index, path, size, 4, 4) != null;
        // The pool's threads count into the same fields.
        synchronized (owner) {
            if (hashed)
                owner.processedCount++;
            else
                owner.errorCount++;
        }
    }
}
