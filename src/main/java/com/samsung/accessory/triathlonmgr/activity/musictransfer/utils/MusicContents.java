package com.samsung.accessory.triathlonmgr.activity.musictransfer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.DeviceStorageUtil;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.BaseListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.ListType;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.AlbumTrackQueryArgs;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.AllTrackQueryArgs;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.ArtistTrackQueryArgs;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.FolderTrackQueryArgs;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.PlaylistTrackQueryArgs;

/**
 * The phone's music library as the picker reads it: MediaStore's audio tables, the queries of
 * each track list type, and which files the earbuds can play.
 */
public class MusicContents {
    /** Storage volume numbers of getContentUri: 0 is the external volume. */
    private static final String[] VOLUMES = {MediaStore.VOLUME_EXTERNAL, MediaStore.VOLUME_INTERNAL};

    public static class Audio {
        public static class Tracks {
            public static final Uri CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        public static class Albums {
            public static Uri getContentUri(int storageVolume) {
                return MediaStore.Audio.Albums.getContentUri(VOLUMES[storageVolume]);
            }
        }

        public static class Artists {
            public static Uri getContentUri(int storageVolume) {
                return MediaStore.Audio.Artists.getContentUri(VOLUMES[storageVolume]);
            }
        }

        /** One row a folder that holds audio, keyed by bucket_id. */
        public static class Folders {
            /** A folder without a name (the storage's root) is named by the one argument. */
            public static final String CONVERTED_BUCKET_DISPLAY_NAME =
                    "(CASE WHEN bucket_display_name IS NULL OR bucket_display_name = '' THEN ?"
                            + " ELSE bucket_display_name END) AS bucket_display_name";

            public static Uri getContentUri(int storageVolume) {
                return Uri.parse("content://media/" + VOLUMES[storageVolume] + "/audio/folders");
            }
        }

        public static class Playlists {
            public static final Uri CONTENT_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

            public static class Members {
                public static Uri getContentUri(long playlistId) {
                    return MediaStore.Audio.Playlists.Members.getContentUri(MediaStore.VOLUME_EXTERNAL, playlistId);
                }
            }
        }
    }

    public static class Query {
        /** The default selections take no arguments. */
        public static final String[] DEFAULT_SELECTION_ARGS = null;
    }

    public static class FileFormat {
        public static final String[] SUPPORT_SELECTION_ARGS = DeviceStorageUtil.SUPPORTED_MUSIC_EXTENSIONS;

        /** Whether the row's file (its _data) has an extension the earbuds play. */
        public static boolean isSupportFormat(Cursor c) {
            int index = c.getColumnIndex(MediaStore.Audio.Media.DATA);
            if (index < 0) {
                return true;
            }
            String path = c.getString(index);
            if (path == null || path.lastIndexOf('.') < 0) {
                return false;
            }
            String ext = path.substring(path.lastIndexOf('.') + 1);
            for (String supported : SUPPORT_SELECTION_ARGS) {
                if (supported.equalsIgnoreCase(ext)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The query of a track list type, or null for a type that lists no tracks. */
    public static BaseListFragment.QueryArgs getQueryArgs(Context context, int listType, String keyWord) {
        switch (listType) {
            case ListType.ALL_TRACK:
                return new AllTrackQueryArgs();
            case ListType.ALBUM_TRACK:
                return new AlbumTrackQueryArgs(keyWord);
            case ListType.ARTIST_TRACK:
                return new ArtistTrackQueryArgs(keyWord);
            case ListType.PLAYLIST_TRACK:
                return keyWord == null ? null : new PlaylistTrackQueryArgs(context, Long.valueOf(keyWord));
            case ListType.FOLDER_TRACK:
                return new FolderTrackQueryArgs(keyWord);
            default:
                return null;
        }
    }

    public static int getMediaUriVersion(Context context) {
        return 0;
    }

    public static String getFavoriteListName(Context context) {
        return context.getString(R.string.favourite_tracks);
    }

    /** The favourites playlist's id, or -1 while there is none. */
    public static long getFavoriteListId(Context context) {
        Cursor c = context.getContentResolver().query(Audio.Playlists.CONTENT_URI,
                new String[] {MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + " = ?",
                new String[] {getFavoriteListName(context)}, null);
        long id = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
            c.close();
        }
        return id;
    }

    /** A playlist's members name their track "audio_id"; other lists "_id". */
    public static String getMatchedAudioCol(String keyWord) {
        long id = keyWord == null ? 0 : Long.valueOf(keyWord);
        return (id > 0 || id == AppConstants.ListItemId.FAVORITE_TRACKS) ? "audio_id" : "_id";
    }

    /** How many tracks of the list the earbuds can play, or -1 for a type that lists none. */
    public static int getSupportFormatFileCount(Context context, int listType, String keyWord) {
        BaseListFragment.QueryArgs args = getQueryArgs(context, listType, keyWord);
        if (args == null) {
            return -1;
        }
        Cursor c = context.getContentResolver().query(args.uri, args.projection, args.selection,
                args.selectionArgs, args.orderBy);
        if (c == null) {
            return -1;
        }
        int count = 0;
        while (c.moveToNext()) {
            if (FileFormat.isSupportFormat(c)) {
                count++;
            }
        }
        c.close();
        return count;
    }
}
