/*
 * Wraps SQLiteOpenHelper around one table of file-transfer rows (no, filename, state, title,
 * album_id). Callers get instances from the newConnect factories. The database handle is opened
 * lazily by getSQLiteDatabase or eagerly by setWritable, read-only or writable according to
 * mWritable. insert, execSQL and rawQuery log their statement and then run it on that single
 * cached handle. disconnect drops the handle and closes the helper, and an upgrade drops and
 * recreates the table, discarding stored rows.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

public class FileTransferStateDB extends SQLiteOpenHelper {

    private static final String TAG = "Triathlon_FileTransferStateDB";
    /**
     * Named values for the writable flag passed to newConnect and setWritable.
     */
    public static final boolean READ = false;
    public static final boolean WRITE = true;
    private static final String DB_FILENAME = "FileTransferState.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "FileTransferState";

    /**
     * Defaults to false, so a helper from newConnect(context) opens the readable database on first
     * use.
     */
    private boolean mWritable = false;
    private SQLiteDatabase mSQLiteDatabase;

    private FileTransferStateDB(Context context) {
        super(context, DB_FILENAME, null, DB_VERSION);
        Log.d(TAG, "FileTransferStateDB(" + context + ")");
    }

    private FileTransferStateDB(Context context, boolean writable) {
        super(context, DB_FILENAME, null, DB_VERSION);
        Log.d(TAG, "FileTransferStateDB(" + context + ", "
                + writable + ")");
        mWritable = writable;
    }

    public static FileTransferStateDB newConnect(Context context) {
        return new FileTransferStateDB(context);
    }

    public static FileTransferStateDB newConnect(Context context, boolean writable) {
        return new FileTransferStateDB(context, writable);
    }

    /**
     * Closes any handle already held before asking the helper for the new one, so only one handle
     * is referenced at a time.
     */
    private void createSQLiteDatabase(boolean writable) {
        if (mSQLiteDatabase != null) {
            Log.d(TAG, "mSQLiteDatabase.close()");
            mSQLiteDatabase.close();
        }
        if (writable) {
            mSQLiteDatabase = getWritableDatabase();
        } else {
            mSQLiteDatabase = getReadableDatabase();
        }
    }

    /**
     * The database is reopened only when the mode changes or when no handle is open yet. For
     * example, with a read handle open, setWritable(true) reopens it writable, and a second
     * setWritable(true) only stores the flag.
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

    /**
     * Opens lazily in the current mode; later calls reuse the same handle until disconnect clears
     * it.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        if (mSQLiteDatabase == null) {
            createSQLiteDatabase(mWritable);
        }
        return mSQLiteDatabase;
    }

    /**
     * values.toString() is called for the log line, so a null values argument throws before the
     * insert is attempted.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        Log.d(TAG, "INSERT INTO " + table
                + " VALUES (" + values.toString()
                + ")");
        return getSQLiteDatabase().insert(table, nullColumnHack, values);
    }

    public void execSQL(String sql) {
        Log.d(TAG, sql);
        getSQLiteDatabase().execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        Log.d(TAG, sql);
        getSQLiteDatabase().execSQL(sql, bindArgs);
    }

    /**
     * The returned Cursor belongs to the caller, who must close it.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Log.d(TAG, sql);
        return getSQLiteDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * The field is cleared before close(), so the next getSQLiteDatabase call opens a fresh handle
     * instead of returning the closed one.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect()");
        mSQLiteDatabase = null;
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");
        // Locale.US keeps the formatted SQL independent of the device locale, and in SQLite an
        // INTEGER PRIMARY KEY column such as no aliases the rowid.
        db.execSQL(String.format(Locale.US,
                "CREATE TABLE %s (no INTEGER PRIMARY KEY, filename TEXT, state TEXT, title TEXT, album_id INTEGER);",
                TABLE_NAME
                ));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade()");
        // Any version change drops the existing table and rebuilds it through onCreate, so
        // existing rows are lost.
        db.execSQL(String.format(Locale.US,
                "DROP TABLE IF EXISTS %s",
                TABLE_NAME
                ));
        onCreate(db);
    }
}
