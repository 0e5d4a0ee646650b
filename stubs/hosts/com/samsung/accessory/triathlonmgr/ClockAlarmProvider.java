// Stand-in for the clock app's alarm provider (content://com.samsung.sec.android.clockpackage/alarm):
// an SQLite table whose rows keep the alarm time (HHMM), type and name at the column positions
// AlarmReceiver reads, queried with the caller's own selection and order.
package com.samsung.accessory.triathlonmgr;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ClockAlarmProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.sec.android.clockpackage";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY");
        for (int i = 1; i <= 20; i++) {
            columns.append(i == 4 ? ", alerttime INTEGER" : i == 15 ? ", alarmtype INTEGER" : i == 20 ? ", name TEXT" : ", c" + i);
        }
        mDb.execSQL("CREATE TABLE alarm (" + columns + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query("alarm", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(mDb.insert("alarm", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete("alarm", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update("alarm", values, selection, selectionArgs);
    }
}
