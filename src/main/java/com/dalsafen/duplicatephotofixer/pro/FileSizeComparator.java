/*
 * Comparator that sorts a duplicate group's items by file size.
 */
package com.dalsafen.duplicatephotofixer.pro;

import java.util.Comparator;

class FileSizeComparator
    implements Comparator
{

    final DuplicateScanTask owner;

    FileSizeComparator(DuplicateScanTask task)
    {
        super();
        owner = task;
    }

    // Orders by size, largest first
    public int compareBySize(ImageItem first, ImageItem second)
    {
        // Sizes 500 and 800 give 800 - 500 = 300, which is positive, so the 800-byte item sorts
        // first.
        return (int)(second.size - first.size);
    }

    public int compare(Object first, Object second)
    {
        return compareBySize((ImageItem)first, (ImageItem)second);
    }
}
