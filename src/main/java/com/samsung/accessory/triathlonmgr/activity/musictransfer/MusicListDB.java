/*
 * Wraps an SQLite helper around a single MusicList table holding an _id and a filename per track.
 * The database handle is opened lazily on first use, read-only unless the writable flag was
 * chosen, and reopened only when that mode changes. Inserts replace any row with the same key,
 * queries return raw cursors that the caller must close, and disconnect drops the handle and
 * closes the helper.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

public class MusicListDB extends SQLiteOpenHelper {
    private static final String TAG = "Triathlon_MusicListDB";
    private SQLiteDatabase mSQLiteDatabase;
    /**
     * Desired open mode; getSQLiteDatabase uses it the first time a handle is needed.
     */
    private boolean mWritable = false;

    public static final String TABLE_NAME = "MusicList";
    private static final String DB_FILENAME = "MusicList.db";
    private static final int DB_VERSION = 1;

    private MusicListDB(Context context) {
        super(context, DB_FILENAME, null, DB_VERSION);
        Log.d(TAG, "MusicListDB("+context+")");
    }

    private MusicListDB(Context context, boolean writable) {
        super(context, DB_FILENAME, null, DB_VERSION);
        Log.d(TAG, "MusicListDB("+context+", "+writable+")");
        mWritable = writable;
    }

    /**
     * The default connection is read-only, as the list adapter uses.
     */
    public static MusicListDB newConnect(Context context) {
        return new MusicListDB(context, false);
    }

    public static MusicListDB newConnect(Context context, boolean writable) {
        return new MusicListDB(context, writable);
    }

    /**
     * Any open handle is closed before the new one is taken, so only one handle is held at a time.
     */
    private void createSQLiteDatabase(boolean writable) {
        if (mSQLiteDatabase != null) {
            Log.d(TAG, "mSQLiteDatabase.close()");
            mSQLiteDatabase.close();
        }
        if (writable)
            mSQLiteDatabase = getWritableDatabase();
        else
            mSQLiteDatabase = getReadableDatabase();
    }

    /**
     * Reopens only if a handle exists in a different mode, or opens one if none exists yet; the
     * flag is stored either way.
     */
    public void setWritable(boolean writable) {
        if (mSQLiteDatabase != null) {
            if (mWritable != writable) {
                createSQLiteDatabase(writable);
            }
        } else {
            createSQLiteDatabase(writable);
        }
        mWritable = writable;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        if (mSQLiteDatabase == null) {
            createSQLiteDatabase(mWritable);
        }
        return mSQLiteDatabase;
    }

    public long insert(String tableName, String nullColumnHack, ContentValues values) {
        Log.d(TAG, "INSERT INTO " + tableName + " VALUES (" + values.toString() + ")");
        // CONFLICT_REPLACE means an insert with an existing _id overwrites that row instead of
        // failing.
        return getSQLiteDatabase().insertWithOnConflict(tableName, nullColumnHack, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor rawQuery(String query, String[] args) {
        Log.d(TAG, query);
        return getSQLiteDatabase().rawQuery(query, args);
    }

    public void execSQL(String sql) {
        Log.d(TAG, sql);
        getSQLiteDatabase().execSQL(sql);
    }
    public Cursor getListCursor() {
        // SELECT * yields _id then filename, and CursorAdapter relies on the _id column.
        return getSQLiteDatabase().rawQuery("SELECT * from " + TABLE_NAME, null);
    }


    public void disconnect() {
        Log.d(TAG, "disconnect()");
        // The field is cleared first so a later call opens a fresh handle instead of using the
        // closed one.
        mSQLiteDatabase = null;
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");
        db.execSQL(String.format(Locale.US,
                "CREATE TABLE %s (_id INTEGER PRIMARY KEY ASC, filename TEXT);",
                TABLE_NAME));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade()");
        // Any version change drops the table and recreates it empty, so stored tracks are lost
        // until the next sync.
        db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s", TABLE_NAME));
        onCreate(db);
    }

}
