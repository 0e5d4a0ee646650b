/*
 * Builds two static lookup tables from string-array resources: one maps each enabled language
 * string to a country string, and the other maps the integer language ids declared below to a
 * language string. Each setter fills its table only once and returns early on later calls while
 * the table holds entries, so the resources are read on the first call that supplies a Context.
 * Both tables draw from the same tts_enable_languages array, so its order must match the fixed
 * indices used here.
 */
package com.samsung.accessory.triathlonmgr.activity.voicenotification;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.accessory.triathlonmgr.R;

import java.util.HashMap;
import java.util.Map;

public class VoiceNotificationLanguage {
    /**
     * Ids run from 0 through 21 with no gaps and serve as the keys of sLangIdMap.
     */
    public static final int CHINESE = 0;
    public static final int CZECH = 10;
    public static final int DANISH = 11;
    public static final int DUTCH = 17;
    public static final int ENGLISH = 1;
    public static final int FINNISH = 13;
    public static final int FRENCH = 2;
    public static final int GERMAN = 3;
    public static final int GREEK = 12;
    public static final int HINDI = 14;
    public static final int HUNGARIAN = 15;
    public static final int ITALIAN = 4;
    public static final int JAPANESE = 5;
    public static final int KOREAN = 6;
    public static final int NORWEGIAN = 16;
    public static final int POLISH = 18;
    public static final int PORTUGUESE = 7;
    public static final int RUSSIAN = 8;
    public static final int SLOVAK = 19;
    public static final int SPANISH = 9;
    public static final int SWEDISH = 20;
    public static final int TURISH = 21;
    /**
     * Maps a language string to a country string and stays null until setLocaleMap runs.
     */
    public static Map<String, String> sLocaleMap;
    /**
     * Maps a language id to a language string and stays null until setLangIdMap runs.
     */
    public static SparseArray<String> sLangIdMap;

    static {
        sLocaleMap = null;
        sLangIdMap = null;
    }

    public static void setLocaleMap(Context context) {
        Log.d("TTSLanguage", "setLocaleMap()");
        if (sLocaleMap == null) {
            // A map that exists but is empty is refilled rather than skipped.
            sLocaleMap = new HashMap();
        } else if (!sLocaleMap.isEmpty()) {
            Log.d("TTSLanguage", "sLocaleMap is not empty");
            return;
        }
        String[] enableLangs = context.getResources().getStringArray(R.array.tts_enable_languages);
        String[] enableLangStrs = context.getResources().getStringArray(R.array.tts_countries);
        // N is the country count; the language array must hold at least N+7 entries and the
        // country array at least 25, or an ArrayIndexOutOfBoundsException is thrown.
        int count = enableLangStrs.length;
        for (int i = 0; i < count; i++) {
            sLocaleMap.put(enableLangs[i], enableLangStrs[i]);
        }
        // Languages past the end of the country list reuse an existing country entry
        int count2 = count + 1;
        sLocaleMap.put(enableLangs[count], enableLangStrs[9]);
        count = count2 + 1;
        sLocaleMap.put(enableLangs[count2], enableLangStrs[14]);
        count2 = count + 1;
        sLocaleMap.put(enableLangs[count], enableLangStrs[10]);
        count = count2 + 1;
        sLocaleMap.put(enableLangs[count2], enableLangStrs[24]);
        count2 = count + 1;
        sLocaleMap.put(enableLangs[count], enableLangStrs[16]);
        count = count2 + 1;
        sLocaleMap.put(enableLangs[count2], enableLangStrs[6]);
        count2 = count + 1;
        sLocaleMap.put(enableLangs[count], enableLangStrs[5]);
        // Logs every language that received a country, N+7 in all.
        for (int i = 0; i < count2; i++) {
            Log.d("TTSLanguage", enableLangs[i] + " : " + ((String) sLocaleMap.get(enableLangs[i])));
        }
    }

    public static void setLangIdMap(Context context) {
        if (sLangIdMap == null) {
            sLangIdMap = new SparseArray();
        } else if (sLangIdMap.size() > 0) {
            Log.d("TTSLanguage", "sLangIdMap is not empty");
            return;
        }
        String[] enableLangs = context.getResources().getStringArray(R.array.tts_enable_languages);
        // Ids do not follow array order; ENGLISH (1) takes the language at index 5, and the array
        // needs at least 27 entries because index 26 is the highest read.
        sLangIdMap.put(0, enableLangs[0]);
        sLangIdMap.put(1, enableLangs[5]);
        sLangIdMap.put(2, enableLangs[9]);
        sLangIdMap.put(3, enableLangs[10]);
        sLangIdMap.put(4, enableLangs[14]);
        sLangIdMap.put(5, enableLangs[15]);
        sLangIdMap.put(6, enableLangs[16]);
        sLangIdMap.put(7, enableLangs[20]);
        sLangIdMap.put(8, enableLangs[21]);
        sLangIdMap.put(9, enableLangs[24]);
        sLangIdMap.put(10, enableLangs[1]);
        sLangIdMap.put(11, enableLangs[2]);
        sLangIdMap.put(12, enableLangs[11]);
        sLangIdMap.put(13, enableLangs[7]);
        sLangIdMap.put(14, enableLangs[12]);
        sLangIdMap.put(15, enableLangs[13]);
        sLangIdMap.put(16, enableLangs[17]);
        sLangIdMap.put(17, enableLangs[3]);
        sLangIdMap.put(18, enableLangs[18]);
        sLangIdMap.put(19, enableLangs[22]);
        sLangIdMap.put(20, enableLangs[25]);
        sLangIdMap.put(21, enableLangs[26]);
    }
}
