/*
 * Keeps two SQLite tables, one for apps and one for devices, behind a content provider. Each call
 * turns its URI into a table name through the matcher and then runs the matching SQLiteDatabase
 * call on the helper's database. Every call needs onCreate to have run first, because the helper
 * is only made there. Inserts, and updates or deletes that touch rows, notify observers of the
 * same URI, and query registers its cursor for that URI, so open cursors hear of those writes. Any
 * URI other than the two registered paths throws IllegalArgumentException.
 */
package com.samsung.android.uhm.framework.appregistry;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app and device registry that RegistryDbManagerWithProvider reads and writes, kept in
 * SQLite. Selections are passed to the database with their arguments as given.
 */
public class BaseContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.accessory.triathlonmgr.appregistry";
    public static final Uri APP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/app");
    public static final Uri DEVICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/device");

    private static final String TABLE_APP = "app_registry";
    private static final String TABLE_DEVICE = "device_registry";
    /**
     * NO_MATCH is the code for URIs that were never added, and table() turns it into the
     * exception.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The codes 1 and 2 must match the cases in table(). Paths match only exactly: with no "#"
        // pattern, a URI such as ".../app/5" is unknown.
        sMatcher.addURI(AUTHORITY, "app", 1);
        sMatcher.addURI(AUTHORITY, "device", 2);
    }

    private SQLiteOpenHelper mHelper;

    private static class RegistryDbHelper extends SQLiteOpenHelper {
        RegistryDbHelper(Context context) {
            // The tables are made by onCreate only when "registry.db" does not exist yet at
            // version 1.
            super(context, "registry.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_APP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " package_name TEXT, app_name TEXT, version TEXT, bt_id TEXT, image BLOB)");
            // When an insert leaves out last_launch or connected, they become 0. AUTOINCREMENT
            // keeps _id values from ever being reused, even after deletes.
            db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " device_name TEXT, device_fixed_name TEXT, bt_id TEXT, package_name TEXT,"
                    + " last_launch INTEGER DEFAULT 0, connected INTEGER DEFAULT 0,"
                    + " necklet_auto_connection TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Making the helper opens no file; the database is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mHelper = new RegistryDbHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        switch (sMatcher.match(uri)) {
            case 1:
                return TABLE_APP;
            case 2:
                return TABLE_DEVICE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // There is no grouping or having. A null projection returns every column, and a null
        // selection returns every row.
        Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Because the cursor is tied to the request URI, the notifyChange calls in insert, update
        // and delete reach it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, so the caller gets null and observers are
        // not told. Given id 5, the result is ".../app/5".
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // An update that matches no rows wakes no observers.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table, and the count covers all of them.
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // For the app URI this gives "vnd.android.cursor.dir/app_registry".
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
