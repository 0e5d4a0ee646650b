/*
 * Static helpers that persist the last sync time and the user profile fields. They use two
 * SharedPreferences files, one for sync time and one for the profile. Each public save or load
 * method picks a file and key and hands off to a typed put or get helper. The helpers open the
 * file with mode 0 (MODE_PRIVATE) and write with commit, so a save has reached storage before it
 * returns. No state is held in memory, and every load reads the current stored value.
 */
package com.samsung.accessory.triathlonmgr.health.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SHealthSharedpreferences {
    private static final String FILE_NAME_SYNC = "sync_time";
    private static final String FILE_NAME_PROFILE = "profile_info";

    private static final String KEY_SYNC_TIME = "last_sync_time";
    private static final String KEY_PROFILE_HEIGHT = "profile_height";
    private static final String KEY_PROFILE_WEIGHT = "profile_weight";
    private static final String KEY_PROFILE_GENDER = "profile_gender";
    private static final String KEY_PROFILE_AGE = "profile_age";
    private static final String KEY_PROFILE_DISTANCE_UNIT = "profile_distance_unit";
    private static final String KEY_PROFILE_BIRTH_DATE = "profile_birth_date";
    private static final int DEFAULT_INT_VALUE = -1;

    /*  ***********************************************************
     public methods
	   ***********************************************************  */

    public static void saveLastSyncTime(Context context, long sync_time) {
        putLong(context, FILE_NAME_SYNC, KEY_SYNC_TIME, sync_time);
    }

    /**
     * Returns 0 when nothing has been saved, because getLong falls back to 0. A caller cannot tell
     * "never synced" from a saved 0.
     */
    public static long loadLastSyncTime(Context context) {
        return getLong(context, FILE_NAME_SYNC, KEY_SYNC_TIME);
    }

    /**
     * Each field is written by its own editor and commit, five in all, not as one edit. If a later
     * commit fails, the fields already committed stay written.
     */
    public static void saveProfile(Context context, int height, int weight, int gender, int distanceUnit, String birthDate) {
        putInt(context, FILE_NAME_PROFILE, KEY_PROFILE_HEIGHT, height);
        putInt(context, FILE_NAME_PROFILE, KEY_PROFILE_WEIGHT, weight);
        putInt(context, FILE_NAME_PROFILE, KEY_PROFILE_GENDER, gender);
        putInt(context, FILE_NAME_PROFILE, KEY_PROFILE_DISTANCE_UNIT, distanceUnit);
        putString(context, FILE_NAME_PROFILE, KEY_PROFILE_BIRTH_DATE, birthDate);
    }

    public static void saveProfileHeigth(Context context, int height) {
        putInt(context, FILE_NAME_PROFILE, KEY_PROFILE_HEIGHT, height);
    }

    public static void saveProfileWeigth(Context context, int weight) {
        putInt(context, FILE_NAME_PROFILE, KEY_PROFILE_WEIGHT, weight);
    }

    public static void saveProfileGender(Context context, int gender) {
        putInt(context, FILE_NAME_PROFILE, KEY_PROFILE_GENDER, gender);
    }

    public static void saveProfileDistanceUnit(Context context, int distanceUnit) {
        putInt(context, FILE_NAME_PROFILE, KEY_PROFILE_DISTANCE_UNIT, distanceUnit);
    }

    public static void saveProfileBirthDate(Context context, String birthDate) {
        putString(context, FILE_NAME_PROFILE, KEY_PROFILE_BIRTH_DATE, birthDate);
    }

    /**
     * The default is returned only when the key is absent. For example, after
     * saveProfileHeigth(ctx, 180), loadProfileHeight(ctx, 170) returns 180; with nothing stored it
     * returns 170.
     */
    public static int loadProfileHeight(Context context, int defHeight) {
        return getIntByDefault(context, FILE_NAME_PROFILE, KEY_PROFILE_HEIGHT, defHeight);
    }

    public static int loadProfileWeight(Context context, int defWeight) {
        return getIntByDefault(context, FILE_NAME_PROFILE, KEY_PROFILE_WEIGHT, defWeight);
    }

    public static int loadProfileGender(Context context, int defGender) {
        return getIntByDefault(context, FILE_NAME_PROFILE, KEY_PROFILE_GENDER, defGender);
    }

    public static int loadProfileDistanceUnit(Context context, int defUnit) {
        return getIntByDefault(context, FILE_NAME_PROFILE, KEY_PROFILE_DISTANCE_UNIT, defUnit);
    }

    /**
     * Saving a null birth date removes the key, since SharedPreferences treats putString with null
     * as remove. The next load then returns defBirthDate.
     */
    public static String loadProfileBirthDate(Context context, String defBirthDate) {
        return getString(context, FILE_NAME_PROFILE, KEY_PROFILE_BIRTH_DATE, defBirthDate);
    }

    /**
     * Age is stored under its own key, and nothing here keeps it consistent with the saved birth
     * date.
     */
    public static void saveProfileAge(Context context, int age) {
        putInt(context, FILE_NAME_PROFILE, KEY_PROFILE_AGE, age);
    }

    public static int loadProfileAge(Context context, int defAge) {
        return getIntByDefault(context, FILE_NAME_PROFILE, KEY_PROFILE_AGE, defAge);
    }

    /*  ***********************************************************
	   private methods
	   ***********************************************************  */

    private static void putInt(Context context, String file_name, String value_name, int value) {
        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, and its boolean result is
        // ignored, so a failed write goes unnoticed.
        SharedPreferences pref = context.getSharedPreferences(file_name, 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(value_name, value);
        editor.commit();
    }

    private static int getInt(Context context, String file_name, String value_name) {
        SharedPreferences pref = context.getSharedPreferences(file_name, 0);
        return pref.getInt(value_name, DEFAULT_INT_VALUE);
    }

    private static int getIntByDefault(Context context, String file_name, String value_name, int defValue) {
        SharedPreferences pref = context.getSharedPreferences(file_name, 0);
        // SharedPreferences.getInt throws ClassCastException if the key holds a non-int. Within
        // this class the int keys are only ever written through putInt.
        return pref.getInt(value_name, defValue);
    }

    private static void putLong(Context context, String file_name, String value_name, long value) {
        SharedPreferences pref = context.getSharedPreferences(file_name, 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putLong(value_name, value);
        editor.commit();
    }

    private static long getLong(Context context, String file_name, String value_name) {
        SharedPreferences pref = context.getSharedPreferences(file_name, 0);
        // Falls back to 0, not DEFAULT_INT_VALUE, which gives loadLastSyncTime its zero result
        // when nothing is stored.
        return pref.getLong(value_name, 0);
    }

    private static void putString(Context context, String file_name, String value_name, String value) {
        SharedPreferences pref = context.getSharedPreferences(file_name, 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(value_name, value);
        editor.commit();
    }

    private static String getString(Context context, String file_name, String value_name, String defValue) {
        SharedPreferences pref = context.getSharedPreferences(file_name, 0);
        return pref.getString(value_name, defValue);
    }
}
