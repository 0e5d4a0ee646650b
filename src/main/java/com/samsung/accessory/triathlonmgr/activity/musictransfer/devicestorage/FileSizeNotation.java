/*
 * Turns a byte count into a number string and a unit, stepping by 1024. GB gets two decimals, MB
 * one and smaller sizes whole KB. For example, 1572864 becomes "1.5 MB", 1610612736 becomes "1.50
 * GB" and 500 becomes "0 KB". Locale.US keeps the decimal point a dot, setSize recomputes both
 * strings, and each getter logs its value.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

import android.util.Log;

import java.util.Locale;

public class FileSizeNotation {

    public static final String TAG = "Triathlon_FileSizeNotation";

    private static final long GB = 1024 * 1024 * 1024;
    private static final long MB = 1024 * 1024;
    private static final long KB = 1024;
    
    private long mFileSize;
    private String mNumber = "";
    private String mUnit = "";

    public FileSizeNotation(long size) {
        setSize(size);
    }
    
    public void setSize(long size) {

        this.mFileSize = size;
        if (mFileSize >= GB) {
            mNumber = String.format(Locale.US, "%.2f", mFileSize / (1024.0 * 1024.0 * 1024.0));
            mUnit = "GB";
            
        } else if (mFileSize >= MB) {
            mNumber = String.format(Locale.US, "%.1f", mFileSize / (1024.0 * 1024.0));
            mUnit = "MB";
            
        } else {
            mNumber = String.format(Locale.US, "%.0f", mFileSize / 1024.0);
            mUnit = "KB";
        }
    }

    public long getSize() {
        Log.d(TAG, "getSize(): " +mFileSize);
        return mFileSize;
    }

    public String getNumberString() {
        Log.d(TAG, "getNumberString(): " +mNumber);
        return mNumber;
    }

    public String getUnitString() {
        Log.d(TAG, "getUnitString(): " +mUnit);
        return mUnit;
    }

    @Override
    public String toString() {
        String rv = mNumber + " " + mUnit;
        Log.d(TAG, "toString(): " +rv);
        return rv;
    }
}
