// Stand-in for the phone's media library (MediaStore, authority "media"), which Robolectric does
// not have: SQLite tables of audio files and playlists, with the albums, artists, folders and
// playlist members views the app queries. Each track is a real file; the test adds its tracks.
package com.samsung.accessory.triathlonmgr;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

/**
 * Serves queries from an in-memory SQLite database, adding the id from the URI for single tracks
 * and playlist members; rows enter only through addTrack and addPlaylist.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String[] VIEWS = {"audio", "audio", "albums", "artists", "folders", "playlists", "members"};

    static {
        MATCHER.addURI(AUTHORITY, "*/audio/media", 0);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", 1);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", 2);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", 3);
        MATCHER.addURI(AUTHORITY, "*/audio/folders", 4);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists", 5);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members", 6);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                        + " album TEXT, album_id INTEGER, artist TEXT, artist_id INTEGER, track INTEGER, _size INTEGER,"
                        + " duration INTEGER, is_music INTEGER DEFAULT 1, bucket_id INTEGER, bucket_display_name TEXT,"
                        + " date_added INTEGER, most_played INTEGER DEFAULT 0, recently_played INTEGER DEFAULT 0,"
                        + " recently_added_remove_flag INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art,"
                        + " COUNT(*) AS numsongs FROM audio WHERE is_music = 1 GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks,"
                        + " MIN(album_id) AS album_id FROM audio WHERE is_music = 1 GROUP BY artist_id");
                db.execSQL("CREATE VIEW folders AS SELECT * FROM audio WHERE is_music = 1 GROUP BY bucket_id");
                db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order,"
                        + " a._data, a._display_name, a.title, a.album, a.album_id, a.artist, a.artist_id, a._size,"
                        + " a.duration, a.is_music FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            return null;
        }
        String where = selection;
        if (match == 1 || match == 6) {
            String key = match == 1 ? "_id = " + uri.getLastPathSegment() : "playlist_id = " + uri.getPathSegments().get(3);
            where = selection == null ? key : "(" + selection + ") AND " + key;
        }
        Cursor c = mDb.query(VIEWS[match], projection, where, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** Adds a track of the library: its file, tags and folder; returns its id. */
    public long addTrack(File file, String title, String album, String artist, long duration) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("title", title);
        row.put("album", album);
        // Album, artist and folder ids are the low 16 bits of a string hash, so two names can
        // share an id and merge in the views, unlike MediaStore, which numbers albums itself.
        row.put("album_id", album.hashCode() & 0xFFFF);
        row.put("artist", artist);
        row.put("artist_id", artist.hashCode() & 0xFFFF);
        row.put("_size", file.length());
        row.put("duration", duration);
        row.put("bucket_id", file.getParent().hashCode() & 0xFFFF);
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("date_added", file.lastModified() / 1000);
        long id = mDb.insert("audio", null, row);
        getContext().getContentResolver().notifyChange(Uri.parse("content://media/external/audio/media"), null);
        return id;
    }

    /** Adds a playlist of these tracks, in order; returns its id. */
    public long addPlaylist(String name, long... trackIds) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        long id = mDb.insert("playlists", null, row);
        for (int i = 0; i < trackIds.length; i++) {
            ContentValues member = new ContentValues();
            member.put("playlist_id", id);
            member.put("audio_id", trackIds[i]);
            member.put("play_order", i);
            mDb.insert("playlist_members", null, member);
        }
        return id;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI here, where MediaStore gives vnd.android.cursor.dir/audio for audio
        // media.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every write throws in this stub, while MediaStore accepts writes from permitted apps.
        throw new UnsupportedOperationException("the library is read-only to the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the library is read-only to the app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the library is read-only to the app");
    }
}
