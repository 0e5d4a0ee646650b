/*
 * Stores key-value preferences as rows in a SQLite database file, giving each preference name its
 * own table with a text key and a text value, in the manner of Android SharedPreferences.
 * Instances come only from the getInstance factories, and the constructor opens the database and
 * creates the table. Each put method turns its value into text and writes it through one shared
 * path. Each get method looks up the key and parses the text back, or returns the caller's default
 * when no row exists. Writes need an instance opened in writable mode.
 */
package com.samsung.accessory.triathlon.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Every preference name shares the single database file, so several instances can be open on it at
 * once, each holding its own connection and table name.
 */
public class SQLiteSharedPreference extends SQLiteOpenHelper {

  private static final String TAG = "Triathlon_SQLiteSharedPreference";
  private static final String DB_FILENAME = "sqlite_shared_prefs.db";
  private static final int DB_VERSION = 1;
  private SQLiteDatabase mSQLiteDatabase;
  private String mTableName;
  private boolean mWritable;
  /**
   * Callers pass this constant to request writable mode; the one-argument getInstance passes its
   * negation to open read-only.
   */
  public static final boolean WRITABLE = true;

  private static final String FIELD_KEY = "_key";
  private static final String FIELD_VALUE = "_value";
  /**
   * The placeholder is bound to the key through selectionArgs in each getter.
   */
  private static final String SELECTION = FIELD_KEY+" = ?";
  /**
   * Only the value column is fetched, so in every getter column 0 of the cursor is the stored
   * value.
   */
  private static final String[] COLUMNS = {FIELD_VALUE};

  /**
   * Writable mode decides which database is opened and whether the put methods are allowed; the
   * table is created whenever a database was obtained.
   */
  private SQLiteSharedPreference(Context context, String tableName, boolean writable) {
    super(context, DB_FILENAME, null, DB_VERSION);
    mTableName = tableName;
    mWritable = writable;
    if (mWritable) {
      mSQLiteDatabase = getWritableDatabase();
    } else {
      mSQLiteDatabase = getReadableDatabase();
    }
    if (mSQLiteDatabase != null) {
      if (tableName != null && tableName.length() > 0) {
        // The key is the primary key, so a table holds at most one row per key, and every type is
        // kept as TEXT.
        String qeury = "CREATE TABLE IF NOT EXISTS " + mTableName + " (" + FIELD_KEY + " TEXT PRIMARY KEY NOT NULL, " + FIELD_VALUE +" TEXT)";
        mSQLiteDatabase.execSQL(qeury);
      }
    }
  }

  /**
   * This drops the whole table instead of deleting rows; it does nothing in read-only mode.
   */
  private void clearPreference() {
    if (mWritable && mSQLiteDatabase != null) {
      String qeury = "DROP TABLE IF EXISTS " + mTableName;
      mSQLiteDatabase.execSQL(qeury);
    }
  }

  @Override
  public void close() {
    if (mSQLiteDatabase != null) {
      mSQLiteDatabase.close();
      mSQLiteDatabase = null;
    }
  }

  /**
   * Returns null for a null context or a null or empty name; otherwise the instance is read-only.
   */
  public static SQLiteSharedPreference getInstance(Context context, String preferenceName) {
    if (context == null || preferenceName == null || preferenceName.length() == 0) {
      return null;
    }
    return new SQLiteSharedPreference(context, preferenceName, !WRITABLE); /** READABLE mode */
  }

  public static SQLiteSharedPreference getInstance(Context context, String preferenceName, boolean writable) {
    if (context == null || preferenceName == null || preferenceName.length() == 0) {
      return null;
    }
    return new SQLiteSharedPreference(context, preferenceName, writable);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.d(TAG, "onCreate()");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.d(TAG, "onUpgrade(): " + oldVersion + " to " + newVersion);
    // onCreate only logs, so an upgrade leaves existing tables and data untouched.
    onCreate(db);
  }

  /**
   * String.valueOf gives the stored text, for example true becomes "true" and Integer.MAX_VALUE
   * becomes "2147483647". CONFLICT_REPLACE overwrites any row with the same key.
   */
  private <T> void putValue(String key, T value) {
    if (!mWritable) {
      Log.e(TAG, "This API can't be used without WRITEABLE mode.");
      throw new RuntimeException("This API can't be used without WRITEABLE mode.");
    }
    ContentValues rowValues = new ContentValues();
    rowValues.put(FIELD_KEY, key);
    rowValues.put(FIELD_VALUE, String.valueOf(value));
    mSQLiteDatabase.insertWithOnConflict(mTableName, null, rowValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  public void putBoolean(String key, boolean value) { putValue(key, value); }
  public void putInt(String key, int value) { putValue(key, value); }
  public void putLong(String key, long value) { putValue(key, value); }
  public void putString(String key, String value) { putValue(key, value); }

  /**
   * parseBoolean returns true only for "true" in any letter case, so a stored row holding other
   * text yields false rather than defaultValue.
   */
  public boolean getBoolean(String key, boolean defaultValue) {
    boolean value = defaultValue;
    String[] selectionArgs = {key};
    Cursor cursor = mSQLiteDatabase.query(mTableName, COLUMNS, SELECTION, selectionArgs, null, null, null);
    if (cursor != null) {
      // Because the key is unique, the cursor holds zero rows or one, and zero leaves the default.
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        value = Boolean.parseBoolean(cursor.getString(0));
      }
      cursor.close();
    }
    return value;
  }

  /**
   * parseInt throws NumberFormatException when the stored text is not an int, for example
   * "9223372036854775807" written by putLong.
   */
  public int getInt(String key, int defaultValue) {
    int value = defaultValue;
    String[] selectionArgs = {key};
    Cursor cursor = mSQLiteDatabase.query(mTableName, COLUMNS, SELECTION, selectionArgs, null, null, null);
    if (cursor != null) {
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        value = Integer.parseInt(cursor.getString(0));
      }
      cursor.close();
    }
    return value;
  }

  /**
   * Text written by putInt always parses here, since every int fits in a long.
   */
  public long getLong(String key, long defaultValue) {
    long value = defaultValue;
    String[] selectionArgs = {key};
    Cursor cursor = mSQLiteDatabase.query(mTableName, COLUMNS, SELECTION, selectionArgs, null, null, null);
    if (cursor != null) {
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        value = Long.parseLong(cursor.getString(0));
      }
      cursor.close();
    }
    return value;
  }

  /**
   * Returns the raw text whatever put method wrote it, for example "true" after putBoolean.
   */
  public String getString(String key, String defaultValue) {
    String value = defaultValue;
    String[] selectionArgs = {key};
    Cursor cursor = mSQLiteDatabase.query(mTableName, COLUMNS, SELECTION, selectionArgs, null, null, null);
    if (cursor != null) {
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        value = cursor.getString(0);
      }
      cursor.close();
    }
    return value;
  }

  /**
   * Writes and reads back each type in a "test_case" table and logs each result beside its
   * expected value.
   */
  public static void runTestCase(Context context) {
    if (context == null) {
      Log.e(TAG, "context is null!");
    } else {
      SQLiteSharedPreference pref = SQLiteSharedPreference.getInstance(context, "test_case", SQLiteSharedPreference.WRITABLE);
      String KEY_STRING = "result_string";
      String AUTHOR = "test.user@mail.example";
      String result_string = null;
      {
        result_string = pref.getString(KEY_STRING, "default_string");
        Log.d(TAG, KEY_STRING + ": " + result_string + " == default_string");
      }
      {
        pref.putString(KEY_STRING, AUTHOR);
        result_string = pref.getString(KEY_STRING, AUTHOR);
        Log.d(TAG, KEY_STRING + ": " + result_string + " == " + AUTHOR);
      }
      String KEY_BOOLEAN = "result_boolaen";
      boolean result_boolean = false;
      {
        result_boolean = pref.getBoolean(KEY_BOOLEAN, false);
        Log.d(TAG, KEY_BOOLEAN + ": " + result_boolean + " == false");
      }
      {
        pref.putBoolean(KEY_BOOLEAN, true);
        result_boolean = pref.getBoolean(KEY_BOOLEAN, false);
        Log.d(TAG, KEY_BOOLEAN + ": " + result_boolean + " == true");
      }
      {
        pref.putBoolean(KEY_BOOLEAN, false);
        result_boolean = pref.getBoolean(KEY_BOOLEAN, false);
        Log.d(TAG, KEY_BOOLEAN + ": " + result_boolean + " == false");
      }
      String KEY_INT = "result_int";
      int result_int = 0;
      {
        result_int = pref.getInt(KEY_INT, 0);
        Log.d(TAG, KEY_INT + ": " + result_int + " == 0");
      }
      {
        // The extreme values check that the text round trip keeps every digit and the sign.
        pref.putInt(KEY_INT, Integer.MAX_VALUE);
        result_int = pref.getInt(KEY_INT, 0);
        Log.d(TAG, KEY_INT + ": " + result_int + " == " + Integer.MAX_VALUE);
      }
      {
        pref.putInt(KEY_INT, Integer.MIN_VALUE);
        result_int = pref.getInt(KEY_INT, 0);
        Log.d(TAG, KEY_INT + ": " + result_int + " == " + Integer.MIN_VALUE);
      }
      String KEY_LONG = "result_long";
      long result_long = 0l;
      {
        result_long = pref.getLong(KEY_LONG, 0l);
        Log.d(TAG, KEY_LONG + ": " + result_long + " == 0");
      }
      {
        pref.putLong(KEY_LONG, Long.MAX_VALUE);
        result_long = pref.getLong(KEY_LONG, 0l);
        Log.d(TAG, KEY_LONG + ": " + result_long + " == " + Long.MAX_VALUE);
      }
      {
        pref.putLong(KEY_LONG, Long.MIN_VALUE);
        result_long = pref.getLong(KEY_LONG, 0l);
        Log.d(TAG, KEY_LONG + ": " + result_long + " == " + Long.MIN_VALUE);
      }

      // Dropping the table makes the next run's first reads return their defaults again.
      pref.clearPreference();  // for testing
      pref.close();
    }
  }
}
