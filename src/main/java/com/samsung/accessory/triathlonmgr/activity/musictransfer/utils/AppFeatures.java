/*
 * Answers device capability questions. One check is whether the platform is Lollipop or newer. The
 * other is whether the media provider serves a music_folders table, judged by probing it with a
 * count query that returns true unless the query throws IllegalStateException.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class AppFeatures {
    private static final String TAG = "Triathlon_AppFeatures";

    public static boolean isOverLollipopVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSamsungDevice(Context context) {
        // Only the Samsung media provider serves the music_folders table.
        Cursor cursor = null;
        boolean result = false;
        try {

            String volumesName = "external";
            Uri mediaFoldersUri = Uri.parse("content://media/" + volumesName
                + "/audio/media/music_folders");
            final String[] PROJECTION_MEDIA_PROJECTION = {"count(*)"};
            cursor =
                context.getContentResolver().query(
                    mediaFoldersUri,
                    PROJECTION_MEDIA_PROJECTION,
                    null,
                    null,
                    null
                );
            // A null cursor is only logged, and the result is still true.
            if (cursor == null) {
                Log.e(TAG, "isSamsungDevice cursor is null ");
            }
            result = true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "It is not Samsung Device's provider");
            result = false;
        } finally {
            // The cursor is closed on every path that opened one, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Unconditionally returns true.
     */
    public static final boolean isSupportPreparingDialog() {
        return true;
    }
}
