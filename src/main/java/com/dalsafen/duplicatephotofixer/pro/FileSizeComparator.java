package com.dalsafen.duplicatephotofixer.pro;

import java.util.Comparator;

class FileSizeComparator
    implements Comparator
{

    final DuplicateScanTask owner;

    FileSizeComparator(DuplicateScanTask duplicatescantask)
    {
        super();
        owner = duplicatescantask;
    }

    // Orders by size, largest first
    public int compareBySize(ImageItem imageitem, ImageItem imageitem1)
    {
        // The long difference is narrowed to int. The order is kept only while sizes differ by
        // less than 2^31.
        return (int)(imageitem1.size - imageitem.size);
    }

    public int compare(Object obj, Object obj1)
    {
        return compareBySize((ImageItem)obj, (ImageItem)obj1);
    }
}
