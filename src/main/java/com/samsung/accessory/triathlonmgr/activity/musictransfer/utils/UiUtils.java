/*
 * Static helpers for the music transfer screens. They turn numeric list types, error codes, send
 * statuses and list item ids into string resource ids, count music rows in the external audio
 * store, open one track in a player, and format a duration. Most methods keep no state;
 * makeTimeString alone reuses a builder, a formatter and an argument array held in static fields.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.SAMusicTransferPickerActivity;

import java.util.Formatter;
import java.util.Locale;

public class UiUtils {
    private static final String TAG = UiUtils.class.getSimpleName();
    /**
     * Backing buffer for sFormatter; makeTimeString empties it first so text from earlier calls
     * does not stay in front of the new result.
     */
    private static final StringBuilder sFormatBuilder = new StringBuilder();
    private static final Formatter sFormatter = new Formatter(sFormatBuilder);
    private static final Object[] sTimeArgs = new Object[5];
    /**
     * Returns rawName unchanged unless it is null or the literal "<unknown>", in which case the
     * localized unknown label wrapped in angle brackets is returned.
     */
    public static String transUnknownString(Context context, String rawName) {
        if (rawName == null || "<unknown>".equals(rawName)) {
	    rawName = "<"+context.getResources().getString(R.string.notification_call_unknown)+">";
        }
        return rawName;
    }
    public static void playSoundPlayer(Context com, long id) {
        // The id is appended to the external audio URI, so id 42 gives that URI ending in /42.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        Log.d(TAG,"openFiles - URI:"+uri+", id:"+id);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(uri, "audio/*");
        // Required because the context passed in need not be an Activity, and starting an activity
        // from a non-Activity context needs a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        com.startActivity(i);
    }
    public static void finishActivity(SAMusicTransferPickerActivity pickerActivity) {
        if (pickerActivity != null) {
            pickerActivity.finish();
        }
    }
    public static boolean hasSendFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        // A missing fragment manager counts as no send fragment.
        return fm != null
                && fm.findFragmentByTag("Triathlon_SAMusicTransferSendFragment") != null;
    }
    public static int getMusicCount(Context context) {
        int count = 0;
        Cursor cursor = null;
        // Only rows with a non-empty title that are flagged as music are counted; the count(*)
        // projection returns the total as a single row.
        String selection = MediaStore.Audio.AudioColumns.TITLE + " != '' AND "
                + MediaStore.Audio.Media.IS_MUSIC + "=1";
        String[] columns = new String[] {
            "count(*)"
        };
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if reading it throws; a null cursor
            // or empty result leaves count at 0.
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "getMusicCount() count : " + count);
        return count;
    }
    /**
     * Unmatched values, including 1114113 from the library spinner, fall to the tracks label.
     */
    public static int getListTypeTextResId(int listType) {
        int resId;
        switch (listType) {
            case 65538:
                resId = R.string.albums;
                break;
            case 65539:
                resId = R.string.artists;
                break;
            case 65543:
                resId = R.string.folders;
                break;
            case 65540:
                resId = R.string.playlists;
                break;
            default:
                resId = R.string.tracks;
                break;
        }
        Log.d(TAG, "getListTypeTextResId() - listType: " + listType
                + " listType text resId: " + resId);
        return resId;
    }

    public static String makeTimeString(Context context, long duration) {
        // Below 3600 the short format is used. For 3725 the arguments become 1, 62, 2, 3725 and 5:
        // whole 3600s, whole 60s, 60s within the hour, the raw value, and the remainder under 60.
        String durationformat = context.getString(duration < 3600 ? R.string.duration_format_short
                : R.string.duration_format_long);
        sFormatBuilder.setLength(0);
        final Object[] timeArgs = sTimeArgs;
        timeArgs[0] = duration / 3600;
        timeArgs[1] = duration / 60;
        timeArgs[2] = duration / 60 % 60;
        timeArgs[3] = duration;
        timeArgs[4] = duration % 60;
        // The formatter appends into sFormatBuilder, so toString returns just the text written
        // since the reset.
        return sFormatter.format(Locale.getDefault(), durationformat, timeArgs).toString();
    }
    /**
     * Code 2 and any unlisted code both give the sending-failed text.
     */
    public static int getErrorTextResId(int errorType) {
        int resId;
        switch (errorType) {
            case 1:
                resId = R.string.unable_to_send;
                break;
            case 2:
                resId = R.string.sending_failed;
                break;
            case 3:
                resId = R.string.adding_cancelled;
                break;
            case 4:
                resId = R.string.file_name_in_use;
                break;
            default:
                resId = R.string.sending_failed;
                break;
        }
        Log.d(TAG, "getErrorTextResId() - errorType: " + errorType
                + " errorType text resId: " + resId);
        return resId;
    }
    /**
     * Status 7 and any unlisted status share the wait-to-send text.
     */
    public static int getTransferStatusResId(int sendStatus) {
        int resId;
        switch (sendStatus) {
            case 7:
                resId = R.string.music_transfer_wait_to_send;
                break;
            case 2:
                resId = R.string.music_transfer_adding;
                break;
            case 3:
                resId = R.string.music_transfer_added;
                break;
            default:
                resId = R.string.music_transfer_wait_to_send;
                break;
        }
        Log.d(TAG, "getTransferStatusResId() - sendStatus: " + sendStatus
                + " sendStatus text resId: " + resId);
        return resId;
    }
    public static int getListItemTextResId(long listItemId) {
        int resId;
        // Cast because a switch cannot take a long; ids -11 to -16 have fixed labels and others
        // get the unknown label.
        switch ((int) listItemId) {
            case -11:
                resId = R.string.favourite_tracks;
                break;
            case -12:
                resId = R.string.most_played;
                break;
            case -13:
                resId = R.string.recently_played;
                break;
            case -14:
                resId = R.string.recently_added;
                break;
            case -15:
                resId = R.string.playlist_default;
                break;
            case -16:
                resId = R.string.my_playlist;
                break;
            default:
                resId = R.string.notification_call_unknown;
                break;
        }
        Log.d(TAG, "getListItemTextResId() - listItemId: " + listItemId
                + " listItem text resId: " + resId);
        return resId;
    }

}
