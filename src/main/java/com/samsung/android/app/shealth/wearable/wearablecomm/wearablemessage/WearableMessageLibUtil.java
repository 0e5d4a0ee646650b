/*
 * Static helpers for the message payloads: Base64 without line wrapping, gzip compression to and
 * from strings using the platform default charset, and a lookup of another installed package's
 * version code. The gzip helpers are symmetric, so decompressByteToString reverses
 * compressStringToByte when both run with the same default charset.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class WearableMessageLibUtil {
    public static final String TAG = "WMLibUtil";

    private WearableMessageLibUtil() {
    }

    public static byte[] Base64Decode(String str) throws IllegalArgumentException {
        // NO_WRAP gives a single line with no line breaks, matching Base64Encode.
        return Base64.decode(str, Base64.NO_WRAP);
    }

    public static String Base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] compressStringToByte(String string) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(string.getBytes());
        // Closing the gzip stream writes the trailer, so toByteArray must come after it or the
        // output is incomplete.
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    public static String decompressByteToString(byte[] compressed) throws IOException,
            IllegalArgumentException {

        if (compressed == null) {
            throw new IllegalArgumentException("compressed is null");
        }

        ByteArrayInputStream is = new ByteArrayInputStream(compressed);
        // Both the inflater buffer and the copy buffer are 1024 × 100 = 102400 bytes; the loop
        // copies chunks until read returns -1.
        GZIPInputStream gis = new GZIPInputStream(is, 1024 * 100);
        ByteArrayOutputStream string = new ByteArrayOutputStream();
        byte[] data = new byte[1024 * 100];
        int bytesRead;

        while ((bytesRead = gis.read(data)) != -1) {
            string.write(data, 0, bytesRead);
        }

        gis.close();
        is.close();

        // The output is decoded with the platform default charset.
        return string.toString();
    }

    /**
     * Returns -1 when no app context has been stored or the package is not installed; otherwise
     * returns that package's versionCode.
     */
    protected static int getAppVersionCode() {
        int versionCode = -1;

        PackageInfo packageInfo;
        Context appContext = WearableMessageLibVariables.getAppContext();
        if (appContext != null) {
            PackageManager packageManager = appContext.getPackageManager();

            try {
                packageInfo = packageManager.getPackageInfo("com.sec.android.app.shealth", 0);
                Log.i(TAG, "SHealth application versionCode : " + String.valueOf(packageInfo.versionCode)
                        + " versionName : " + packageInfo.versionName);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = -1;
                Log.i(TAG, "SHealth package NameNotFoundException!");
                return versionCode;
            }
        }

        return versionCode;
    }

}
