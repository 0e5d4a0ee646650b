/*
 * Holds one list row's checked state, display name and two file references. sComparator orders
 * items by name, with null items first.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

import java.io.File;
import java.util.Comparator;

public class FileListItem {
    boolean mChecked = false;
    String mFilename = null;
    File mFileReferenceA = null;
    File mFileReferenceB = null;

    public static Comparator<FileListItem> sComparator = new Comparator<FileListItem>() {

        @Override
        public int compare(FileListItem lhs, FileListItem rhs) {
            return (lhs == rhs) ? 0 : (lhs == null) ? -1 : (rhs == null) ? 1 : lhs.mFilename.compareTo(rhs.mFilename);
        }
    };
}
