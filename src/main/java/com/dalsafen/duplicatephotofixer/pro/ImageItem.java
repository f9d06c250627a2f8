/*
 * Plain data with public fields and no logic. The scan screen uses groupNumber - 1 to index its
 * per-group mark counts and reads marked and size to total the marked photos.
 */
package com.dalsafen.duplicatephotofixer.pro;

/**
 * One scanned photo: its file, its hash, the group it joined and whether it is marked for
 * deletion. index is its key in DuplicateScanner.imageInfos.
 */
public class ImageItem {
    public String path;
    public long size;
    public int index;
    public byte[] hashBytes;
    public long[] hashWords;
    public float similarity;
    public int matchIndex;
    public DuplicateGroup group;
    public int groupNumber;
    public boolean marked;
}
