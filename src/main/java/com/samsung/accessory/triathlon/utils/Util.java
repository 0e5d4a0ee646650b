/*
 * Static helpers that the rest of the app calls for stored settings and for device, Bluetooth and
 * notification checks. Most methods are thin get/set pairs over named preference stores. Each
 * store is opened either through SharedPreferences in MODE_MULTI_PROCESS or through
 * SQLiteSharedPreference, so a setter and its getter must agree on store name, key and default.
 * For voice notifications, checkAllStatus chains the supported and enable flags, isVnIgnoreEnable
 * with isDeviceActive (car mode, cover, screen, keyguard), isAppNotificationEnabled and a
 * permission check. Separately, isAlarmNeed judges whether a posted notification would alert. The
 * cached Typeface is the only in-memory state; everything else lives in the stores or in system
 * settings.
 */
package com.samsung.accessory.triathlon.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.android.internal.widget.LockPatternUtils;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.DeviceStorageUtil;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationUtil;
import com.samsung.accessory.triathlonmgr.permission.util.PermissionManager;
import com.samsung.android.reflectwrapper.BluetoothDeviceWrap;
import com.samsung.android.reflectwrapper.NotificationChannelWrap;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cover.Scover;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import braladex.android.os.SystemProperties;
import braladex.android.os.UserHandle;
import braladex.com.sec.android.app.IWSpeechRecognizer.BargeInRecognizer;

/**
 * Has no fields besides static caches and constants. resetPrefs is the only instance method, so it
 * is the only call that needs a Util object, even though it reads no instance state.
 */
public class Util {

    public static final int DISABLE_INBANDRING = 0;
    public static final int ENABLE_INBANDRING = 1;
    public static final int NOTSET_INBANDRING = -1;
    /**
     * Typeface cache that stays null until MTYPEFACEROBOTOLIGHT is first called, then holds the
     * created font for the life of the process.
     */
    private static Typeface mRoboto_light = null;
    public static Typeface MTYPEFACEROBOTOLIGHT() {
        // The font is created on the first call and every later call returns that same object, so
        // callers share one instance rather than getting a fresh Typeface each time.
        if(mRoboto_light == null) {
            mRoboto_light = Typeface.create("sec-roboto-light", Typeface.NORMAL);
        }
        return mRoboto_light;
    }

    /**
     * Key for the storage info log in the preference_home SQLite store. setLastStorageInfoLog and
     * getLastStorageInfoLog both use this one constant, so they cannot drift apart.
     */
    private static final String HOME_LAST_STORAGE_INFO_LOG = "preference_home.last_storage_info_log";

    /**
     * Shared log tag, used with both Log and SLog throughout the class.
     */
    private static final String TAG = "Triathlon_Util";

    /**
     * Looks up the display name of the first contact whose phone number matches through the
     * PhoneLookup filter URI. Returns null when the resolver returns no cursor or when no contact
     * matches.
     */
    public static String getName(Context context, String phoneNumber) {
        String contactName = null;

        // Encoding the number first keeps characters such as '+' or '#' from being read as URI
        // syntax when the number is appended as a path segment.
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[] {
                ContactsContract.PhoneLookup.DISPLAY_NAME
        }, null, null, null);
        // A null cursor and an empty cursor both leave contactName null, so callers must treat
        // null as "no contact found".
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            // Closed on both the found and the not-found paths, so a normal return never leaves
            // the cursor open.
            cursor.close();
        }
        return contactName;
    }

    /**
     * Follows the configuration's layout direction, which is set from the current locale, rather
     * than any single view's direction.
     */
    public static boolean isLayoutRTL(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses commit(), which writes synchronously, rather than apply(). A reader in another process
     * that reopens the store with MODE_MULTI_PROCESS therefore sees the value once this returns.
     * Every SharedPreferences setter below follows the same pattern, and all of them ignore
     * commit's boolean result.
     */
    public static void setServiceState(Context context, int state) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_application", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putInt("preference_application.service_state", state);
        edit.commit();
    }

    public static void setSerialNumber(Context context, String number) {
        SLog.d(TAG, "setSerialNumber() :: " + number);
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_application", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString("serialnumber", number);
        edit.commit();
    }

    /**
     * Returns null until setSerialNumber has stored a value.
     */
    public static String getSerialNumber(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_application", Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("serialnumber", null);
    }

    public static void setDeviceEnable(Context context, boolean isEnable) {
        SLog.d(TAG, "setDeviceEnable() :: " + isEnable);
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_application", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_application.samsung_device", isEnable);
        edit.commit();
    }

    /**
     * Defaults to false when setDeviceEnable was never called. This value comes from the same
     * preference_application store as the service state and serial number.
     */
    public static boolean isDeviceEnable(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_application", Context.MODE_MULTI_PROCESS);
        boolean value = sharedPref.getBoolean(
                "preference_application.samsung_device", false);
        Log.d(TAG, "isDeviceEnable() :: " + value);
        return value;
    }

    public static void setUserConnectionState(Context context, boolean state) {
        SLog.d(TAG, "setUserConnectionState() :: " + state);
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_application", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_application.user_connection", state);
        edit.commit();
    }

    /**
     * Defaults to false, so no user connection is assumed before setUserConnectionState runs.
     */
    public static boolean getUserConnectionState(Context context) {
        SLog.d(TAG, "getUserConnectionState() :: ");
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_application", Context.MODE_MULTI_PROCESS);
        boolean state = sharedPref.getBoolean(
                "preference_application.user_connection", false);
        Log.d(TAG, "APPLICATION_USER_CONNECTION() :: " + state);
        return state;
    }

    public static void setLaunchConfig(Context context, boolean status) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_application", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_application.launch_config", status);
        edit.commit();
    }

    public static boolean getLaunchConfig(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_application", Context.MODE_MULTI_PROCESS);
        boolean status = sharedPref.getBoolean(
                "preference_application.launch_config", true); // default value is
                                                            // true
        return status;
    }

    /**
     * Call control lives in the preference_settings store, not in preference_application like the
     * flags above, so resetPrefs and other settings code see it there.
     */
    public static void setCallControlEnable(Context context, boolean isEnable) {
        SLog.d(TAG, "setCallControlEnable()" + isEnable);
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("call_control_enable", isEnable);
        edit.commit();
    }

    public static boolean getCallControlEnable(Context context) {
        SLog.d(TAG, "getCallControlEnable()");
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_settings", Context.MODE_MULTI_PROCESS);
        boolean status = sharedPref.getBoolean("call_control_enable",
                true); // call control default is enable.
        return status;
    }

    /**
     * Battery levels go through SQLiteSharedPreference rather than SharedPreferences. Each call
     * gets an instance, writes, and calls close before returning. Setters pass true as the third
     * getInstance argument.
     */
    public static void setBatteryLevelLeftPref(Context context, int level) {
        SLog.d(TAG, "setBatteryLevel()" + level);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(context, "preference_home", true);
        sharedPref.putInt("preference_home.battery_level_left", level);
        sharedPref.close();
    }

    /**
     * Reads 0 when nothing is stored. resetBatteryLevel writes -1 instead, so a reset side reads
     * as -1 while a never-written side reads as 0.
     */
    public static int getBatteryLevelLeftPref(Context context) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(context, "preference_home", true);
        int level = sharedPref.getInt("preference_home.battery_level_left", 0);
        sharedPref.close();
        Log.d(TAG, "getBatteryLevelLeftPref(): " + level);
        return level;
    }

    public static void setBatteryLevelRightPref(Context context, int level) {
        SLog.d(TAG, "setBatteryLevel()" + level);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(context, "preference_home", true);
        sharedPref.putInt("preference_home.battery_level_right", level);
        sharedPref.close();
    }

    public static int getBatteryLevelRightPref(Context context) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(context, "preference_home", true);
        int level = sharedPref.getInt("preference_home.battery_level_right", 0);
        sharedPref.close();
        Log.d(TAG, "getBatteryLevelRightPref(): " + level);
        return level;
    }

    /**
     * Writes -1 to both sides through one instance before closing it, so left and right are reset
     * together.
     */
    public static void resetBatteryLevel(Context context) {
        SLog.d(TAG, "resetBatteryLevel()");
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(context, "preference_home", true);
        sharedPref.putInt("preference_home.battery_level_left", -1);
        sharedPref.putInt("preference_home.battery_level_right", -1);
        sharedPref.close();
    }

    /**
     * Returns true only when the default adapter is on, A2DP reports STATE_CONNECTED, and the
     * speech flag for the given type is set. Types 4864, 4865 and 4869 select the alarm, schedule
     * and normal keys; every other value falls back to the message key. Example: type 4865 with
     * the adapter on, A2DP connected and preference_tts.schedule true gives true. The same input
     * with A2DP disconnected gives false.
     */
    public static boolean isTTSEnable(Context context, int tts_type) {
        boolean bret = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int a2dpState = adapter.getProfileConnectionState(BluetoothProfile.A2DP);

        String TTS_key = "preference_tts.message";

        switch (tts_type) {
            case 4864:
                TTS_key = "preference_tts.alarm";
                break;
            case 4865:
                TTS_key = "preference_tts.schedule";
                break;
            case 4869:
                TTS_key = "preference_tts.normal";
                break;
        }

        // Every speech flag defaults to false, so a type whose key was never written counts as
        // off.
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_tts", Context.MODE_MULTI_PROCESS);
        boolean tts_enable = sharedPref.getBoolean(TTS_key, false);
        Log.d(TAG, "adapter.isEnabled() = " + adapter.isEnabled() + " state : " + a2dpState + " enable : " + tts_enable);
        if (adapter.isEnabled()
                && a2dpState == BluetoothProfile.STATE_CONNECTED && tts_enable) {
            bret = true;
        } else {
            bret = false;
        }
        return bret;
    }

    /**
     * Returns the locale string last saved with setConfigChange, or null when none was saved.
     */
    public static String getConfigChange(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_locale", Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("preference_locale.value", null);
    }

    public static void setConfigChange(Context context, String dir) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_locale", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString("preference_locale.value", dir);
        edit.commit();
    }

    /**
     * Speech rate defaults to 2, the same value resetPrefs writes back.
     */
    public static int getTTSSpeechRatePerf(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_tts", Context.MODE_MULTI_PROCESS);
        return sharedPref.getInt("preference_tts.speech_rate", 2);
    }

    public static void setTTSLaguagePerf(Context context, String language) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_tts", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString("preference_tts.language", language);
        edit.commit();
    }

    /**
     * Returns null until a language is set. resetPrefs may also leave it null when no default
     * language was stored.
     */
    public static String getTTSLaguagePerf(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_tts", Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("preference_tts.language", null);
    }

    public static void setTTSDefaultLaguagePerf(Context context, String language) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_tts", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString("preference_tts.default_language", language);
        edit.commit();
    }

    /**
     * resetPrefs copies this stored default into preference_tts.language.
     */
    public static String getTTSDefaultLaguagePerf(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_tts", Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("preference_tts.default_language", null);
    }

    /**
     * Checks the lower-cased Build.BRAND first, and a match with the literal in the first test
     * returns true at once. When the brand differs, the manufacturer decides, but only if the
     * brand is not the other excluded literal. Example: a brand of "x" with the matching
     * manufacturer gives true. The excluded brand with the same manufacturer gives false.
     */
    public static boolean isSamsungMobile() {
        String brand = Build.BRAND.toLowerCase();
        String maker = Build.MANUFACTURER.toLowerCase();
        SLog.d(TAG, "isSamsungMobile() : " + brand + " , " + maker);
        if (brand.equals("samsung")) {
            return true;
        } else if (!brand.equals("google") && maker.equals("samsung")) {
            return true;
        }
        return false;
    }

    /**
     * Stored under a key that has the same text as the store name. getBTAddressPerf reads the same
     * pair.
     */
    public static void setBTAddressPerf(Context context, String address) {
        SLog.d(TAG, "setBTAddressPerf():" + address);
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_btaddress", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString("preference_btaddress", address);
        edit.commit();
    }

    /**
     * The default is the empty string, so a missing address comes back as "" rather than null.
     */
    public static String getBTAddressPerf(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_btaddress", Context.MODE_MULTI_PROCESS);
        String bt_address = sharedPref.getString("preference_btaddress", "");
        SLog.d(TAG, "getBTAddressPerf->bt_address:" + bt_address);
        if (bt_address == null) {
            if (TriathlonMainFragmentActivity.getInstance() != null) {
                setBTAddressPerf(context, TriathlonMainFragmentActivity
                        .getInstance().getDeviceId_2());
            } else {
                SLog.d(TAG, "setBTAddress fail");
            }
        }
        return bt_address;
    }

    /**
     * Keyed by the device address itself, so each address has its own flag. An address that was
     * never stored reads as true.
     */
    public static Boolean getFirstPerf(Context context, String address) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_firstconnection", Context.MODE_MULTI_PROCESS);
        return sharedPref.getBoolean(address, true);
    }

    /**
     * Writes the flag for one address only; entries for other addresses in the store are left as
     * they are.
     */
    public static void setFirstPerf(Context context, String address,
                                    Boolean isFirst) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_firstconnection", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean(address, isFirst);
        edit.commit();
    }

    /**
     * The Boolean argument is stored as the single diagnostic logging flag. It reads back as false
     * until set.
     */
    public static void setDiagnosticLoggingInfo(Context context, Boolean isFirst) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_diagnostic_logging_info",
                Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_diagnostic_logging_info", isFirst);
        edit.commit();
    }

    public static Boolean getDiagnosticLoggingInfo(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_diagnostic_logging_info",
                Context.MODE_MULTI_PROCESS);
        return sharedPref.getBoolean("preference_diagnostic_logging_info", false);
    }

    /**
     * Sell-out logging state shares the preference_sell_out_logging store with the serial-number
     * and address pairs below.
     */
    public static void setSellOutLoggingStatus(Context context, Boolean status) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_sell_out_logging", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("sell_out_logging_status", status);
        edit.commit();
    }

    public static Boolean getSellOutLoggingStatus(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_sell_out_logging", Context.MODE_MULTI_PROCESS);
        return sharedPref.getBoolean("sell_out_logging_status", false);
    }

    /**
     * Writes both serials in one commit, but only when the array holds exactly two entries. Any
     * other length leaves the stored pair untouched without any signal to the caller.
     */
    public static void setSerialNumberForSO(Context context, String[] serialNumber) {
        if (serialNumber.length == 2) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    "preference_sell_out_logging", Context.MODE_MULTI_PROCESS);
            Editor serial = sharedPref.edit();
            serial.putString("sell_out_device_serial_number0", serialNumber[0]);
            serial.putString("sell_out_device_serial_number1", serialNumber[1]);
            serial.commit();
        }
    }

    /**
     * Always returns a new two-element array. A slot that was never written reads as the
     * eleven-character string of zeros used as the default.
     */
    public static String[] getSerialNumberForSO(Context context) {
        String[] serialNumber = new String[2];
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_sell_out_logging", Context.MODE_MULTI_PROCESS);
        serialNumber[0] = sharedPref.getString(
                "sell_out_device_serial_number0", "00000000000");
        serialNumber[1] = sharedPref.getString(
                "sell_out_device_serial_number1", "00000000000");
        return serialNumber;
    }

    /**
     * Same rule as setSerialNumberForSO: an array of exactly two addresses is written in one
     * commit, and any other length is ignored.
     */
    public static void setBTAddressForSO(Context context, String[] btAddress) {
        if (btAddress.length == 2) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    "preference_sell_out_logging", Context.MODE_MULTI_PROCESS);
            Editor btaddr = sharedPref.edit();
            btaddr.putString("sell_out_device_bt_address0", btAddress[0]);
            btaddr.putString("sell_out_device_bt_address1", btAddress[1]);
            btaddr.commit();
        }
    }

    /**
     * Always returns a two-element array. A slot that was never written reads as the string "0".
     */
    public static String[] getBTAddressForSO(Context context) {
        String[] btAddress = new String[2];
        SharedPreferences sharedPref = context.getSharedPreferences(
                "preference_sell_out_logging", Context.MODE_MULTI_PROCESS);
        btAddress[0] = sharedPref.getString("sell_out_device_bt_address0", "0");
        btAddress[1] = sharedPref.getString("sell_out_device_bt_address1", "0");
        return btAddress;
    }

    /**
     * Counts only Wi-Fi and mobile as connected. No active network, or an active network of any
     * other type, returns false.
     */
    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.d(TAG, "getConnectivityStatus :: wifi");
                return true;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                Log.d(TAG, "getConnectivityStatus :: mobile");
                return true;
            }
        }
        Log.d(TAG, "getConnectivityStatus :: none");
        return false;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns one of the TelephonyManager CALL_STATE_* values from the system telephony service.
     */
    public static int getCallState(Context con) {
        TelephonyManager manager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getCallState();
    }

    /**
     * Splits on '-' when the string contains one, otherwise on '_', and builds a Locale from the
     * first two parts. A string with neither separator returns null. Example: "pt-BR" gives
     * language pt and country BR. "en_GB_x" uses only en and GB. "fr" gives null.
     */
    public static Locale getLocale(String locale) {
        boolean isSplit = false;
        String split[] = null;

        if (locale.contains("-")) {
            isSplit = true;
            split = locale.split("-");
        } else if (locale.contains("_")) {
            isSplit = true;
            split = locale.split("_");
        }
        return isSplit ? new Locale(split[0], split[1]) : null;
    }

    /**
     * Scans the running services reported by ActivityManager and matches on the fully qualified
     * class name only. A missing manager, a null list, or no match gives false.
     */
    public static boolean isServiceRunning(Context con) {
        ActivityManager manager = (ActivityManager) con
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services;
        if (manager != null) {
            // Integer.MAX_VALUE asks for the whole list rather than a capped prefix, so the match
            // cannot be missed because of list length.
            services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (int i = 0, size=services.size(); i < size; i++) {
                    ActivityManager.RunningServiceInfo service = services.get(i);
                    if (service != null) {
                        if ("com.samsung.accessory.triathlon.service.MainService".equals(
                                service.service.getClassName()))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps a three-letter language code to a fixed position from 0 to 21. "zho" is 0 and "tur" is
     * 21. Any code not listed, as well as "eng", gives 1. Example: a locale whose getLanguage()
     * returns "kor" gives 6, and "swe" gives 20.
     */
    public static int getTTSStringIndex(Locale locale) {
        int index = 1;
        String get = locale.getLanguage();
        Log.d(TAG, "getTTSStringIndex() :  " + get);
        if (get.equals("zho")) {
            index = 0;
        } else if (get.equals("eng")) {
            index = 1;
        } else if (get.equals("fra")) {
            index = 2;
        } else if (get.equals("deu")) {
            index = 3;
        } else if (get.equals("ita")) {
            index = 4;
        } else if (get.equals("jpn")) {
            index = 5;
        } else if (get.equals("kor")) {
            index = 6;
        } else if (get.equals("por")) {
            index = 7;
        } else if (get.equals("rus")) {
            index = 8;
        } else if (get.equals("spa")) {
            index = 9;
        } else if (get.equals("ces")) {
            index = 10;
        } else if (get.equals("dan")) {
            index = 11;
        } else if (get.equals("ell")) {
            index = 12;
        } else if (get.equals("fin")) {
            index = 13;
        } else if (get.equals("hin")) {
            index = 14;
        } else if (get.equals("hun")) {
            index = 15;
        } else if (get.equals("nob")) {
            index = 16;
        } else if (get.equals("nld")) {
            index = 17;
        } else if (get.equals("pol")) {
            index = 18;
        } else if (get.equals("slk")) {
            index = 19;
        } else if (get.equals("swe")) {
            index = 20;
        } else if (get.equals("tur")) {
            index = 21;
        } else
            index = 1; // default english
        return index;
    }

    /**
     * Returns Build.VERSION.SDK_INT. The catch branch would leave the result 0.
     */
    public static int getSDKVer() {
        int sdkVer = 0;
        try {
            sdkVer = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            // return default value if sdkVer is not a number.
        }
        return sdkVer;
    }

    /**
     * Returns true only when barge-in recognition reports enabled for argument 2 and in-band
     * ringtone is on. If the recognizer method is missing or throws, barge-in is taken as
     * available, so the in-band setting alone decides. Example: a missing API with in-band on
     * gives true, and a missing API with in-band off gives false.
     */
    public static boolean isSupportVoiceControl(Context c, String address) {
        boolean result;
        // Read before the try so that the result and both catch branches can use the in-band
        // state.
        boolean isSupportInband = Util.isInbandRingtone(c);
        BargeInRecognizer test = new BargeInRecognizer();
        try {
            result = test.isBargeInEnabled(2);
            Log.d(TAG, "isSupportVoiceControl = " + result + " / " + isSupportInband);
        } catch (NoSuchMethodError e) {
            result = true;
            Log.e(TAG, "isSupportVoiceControl = " + isSupportInband + " no api");
        } catch (Exception e) {
            result = true;
            Log.e(TAG, "isSupportVoiceControl = " + isSupportInband + " no api");
        }
        return result && isSupportInband;
    }

    /**
     * Queries the external audio row with the given id, asking only for a "genre_name" column.
     * Returns null when the cursor is null, no row matches, or the query throws, because every
     * exception is caught and printed.
     */
    public static String getGenre(Context context, long music_index) {
        String column = "genre_name";
        Cursor c;
        String genres = null;
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.toString(music_index));
        try {
            c = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (c != null && c.moveToFirst()) {
                genres = c.getString(0);
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return genres;
    }

    /**
     * Decodes the resource in ARGB_8888, downsampled by the given inSampleSize, then makes a
     * scaled copy at the width and height the decoder wrote back into options. Example: size 2 on
     * a 400x300 resource decodes at about 200x150. inPurgeable has no effect from API 21 on.
     */
    public static Bitmap buildBitmap(Context context, int resId, int size) {
        SLog.d("Triathlon_Util", "buildBitmap()");
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = size;
        options.inPurgeable = true;

        Bitmap bitmap = BitmapFactory
                .decodeResource(context.getResources(), resId, options);

        bitmap = Bitmap.createScaledBitmap(bitmap, options.outWidth,
                options.outHeight, true);

        return bitmap;
    }

    /**
     * Restores voice and settings defaults. It copies the stored default TTS language into the
     * active language key, turns alarm, message and schedule readouts off and normal readout on,
     * and sets the speech rate to 2. It also enables the volume monitor and sets anc, svoice and
     * both device choices. Each store is committed on its own, so a reader between commits can see
     * some stores reset and others not.
     */
    public void resetPrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences(
                "preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();

        // The language lookup uses the application context, while the later stores are opened
        // through the context passed in.
        sharedPref = con.getApplicationContext().getSharedPreferences(
                "preference_tts", Context.MODE_MULTI_PROCESS);
        String df_lang = sharedPref.getString(
                "preference_tts.default_language", null);

        // df_lang may be null. putString with null removes the key, so getTTSLaguagePerf then
        // returns null rather than an empty string.
        edit = sharedPref.edit();
        edit.putString("preference_tts.language", df_lang); // Change language to default language
        edit.putBoolean("preference_tts.alarm", false);
        edit.putBoolean("preference_tts.message", false);
        edit.putBoolean("preference_tts.schedule", false);
        edit.putBoolean("preference_tts.normal", true);
        edit.putInt("preference_tts.speech_rate", 2);
        edit.commit();

        sharedPref = con.getSharedPreferences("preference_volume_monitor", Context.MODE_MULTI_PROCESS);
        edit = sharedPref.edit();
        edit.putBoolean("preference_volume_monitor.enable", true); // volume monitor default enable.
        edit.commit();

        // The two device choices are written as the string "phone". Readers elsewhere must compare
        // against that exact text.
        sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        edit = sharedPref.edit();
        edit.putBoolean("preference_settings.anc_enable", true); //enable anc default true.
        edit.putBoolean("preference_settings.svoice_enable", true); //enable svoice default true.
        edit.putString("preference_settings.svoice_device", "phone");  // svoice default phone.
        edit.putString("preference_settings.playback_device", "phone");  // playback default phone.
        edit.commit();
    }

    /**
     * Enumerates the installed text-to-speech engines through a temporary TextToSpeech instance,
     * then stores the supported flag. The flag is false only when the region property is CN, TW or
     * HK and no engine has the name compared in the loop. Every other case stores true, including
     * any region value outside those three.
     */
    public static void checkVoiceNotificationSupported(Context con) {
        Log.d(TAG, "checkVoiceNotificationSupported()");
        // A null listener is enough here because only getEngines is used. The instance is shut
        // down below once the list has been read.
        TextToSpeech tts = new TextToSpeech(con, null);
        String iso_country_code = SystemProperties.get("ro.csc.countryiso_code");
        SLog.d(TAG, "checkVoiceNotificationSupported():iso_country_code = " + iso_country_code);

        List<TextToSpeech.EngineInfo> list = tts.getEngines();
        boolean exist_samsung_tts = false;
        // Stops at the first engine whose name matches, since one match is enough to set
        // exist_samsung_tts.
        for(TextToSpeech.EngineInfo engineInfo : list) {
            String engName = engineInfo.name.toString();
            SLog.d(TAG, "checkVoiceNotificationSupported():engName = " + engName);
            if ("com.samsung.SMT".equals(engName)) {
                exist_samsung_tts = true;
                break;
            }
        }

        // Shut down before the decision, so the engine binding is released on both return paths.
        tts.shutdown();

        // All three region codes are compared by exact, case-sensitive equality with the property
        // value.
        if(("CN".equals(iso_country_code) || "TW".equals(iso_country_code) || "HK".equals(iso_country_code)) && !exist_samsung_tts) {
            setVoiceNotificationSupported(con, false);
            Log.i(TAG, "checkVoiceNotificationSupported, not supported!");
            return;
        }
        setVoiceNotificationSupported(con, true);
    }


    public static void setVoiceNotificationSupported(Context con, boolean enable) {
        SLog.d(TAG, "setVoiceNotificationSupported:: value =" + enable);
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_voice_notification.supported", enable);
        edit.commit();
    }

    /**
     * Defaults to false, so relaying stays off until checkVoiceNotificationSupported has stored a
     * value at least once.
     */
    public static boolean getVoiceNotificationSupported(Context con) {
        Log.d(TAG, "getVoiceNotificationSupported");
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        boolean isEnable = sharedPref.getBoolean("preference_voice_notification.supported", false);
        return isEnable;
    }

    /**
     * Unlike the supported flag, the user's own setting defaults to true. Both flags must be true
     * for checkAllStatus to continue.
     */
    public static boolean getVoiceNotifcationEnable(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        boolean isEnable = sharedPref.getBoolean("preference_voice_notification.setting", true);
        return isEnable;
    }

    /**
     * Returns true only when the default adapter is on and the A2DP profile reports
     * STATE_CONNECTED. Connecting and disconnecting states count as not connected.
     */
    public static boolean isConntectedA2DP() {
        boolean result = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int a2dpState = adapter.getProfileConnectionState(BluetoothProfile.A2DP);

        if (adapter.isEnabled() && a2dpState == BluetoothProfile.STATE_CONNECTED) {
            result = true;
        } else {
            Log.d(TAG, "not connected A2DP");
            result = false;
        }
        return result;
    }

    public static void setVoiceNotificationEnable(Context con, boolean enable) {
        SLog.d(TAG, "setVoiceNotificationEnable:: value =" + enable);
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_voice_notification.setting", enable);
        edit.commit();
    }

    /**
     * The stored value defaults to true. When isLockNone reports no lock screen, the result is
     * forced to false whatever was stored. checkAllStatus uses this flag to decide whether an
     * active phone suppresses relaying.
     */
    public static boolean isVnIgnoreEnable(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        boolean bret = sharedPref.getBoolean("preference_voice_notification.ignore", true);
        SLog.d(TAG, "isVnIgnoreEnable:: ignore =" + bret);
        if(Util.isLockNone(con)){
            bret = false;
        }
        return bret;
    }

    public static void setVnIgnoreEnable(Context con, boolean ignore_setting) {
        SLog.d(TAG, "setVnIgnoreEnable:: value =" + ignore_setting);
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_voice_notification.ignore", ignore_setting);
        edit.commit();
    }

    /**
     * Select-all is kept as its own flag. Nothing in the per-app store is changed when it is set.
     */
    public static void setNotificationSelectAll(Context con, boolean enable) {
        SLog.d(TAG, "setNotificationSelectAll:: value = " + enable);
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_voice_notification.selectall", enable);
        edit.commit();
    }

    public static boolean getNotificationSelectAll(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        boolean enable = sharedPref.getBoolean("preference_voice_notification.selectall", false);
        return enable;
    }

    /**
     * Returns the whole per-app store as a map. The unchecked cast holds only while every value in
     * preference_vn_app_enable is a String, as setNotiEnabledApplication writes.
     */
    public static HashMap<String, String> getNotiEnabledApplicationList(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_vn_app_enable", Context.MODE_MULTI_PROCESS);
        HashMap<String, String> appList = (HashMap<String, String>) sharedPref.getAll();
        return appList;
    }

    /**
     * Normalizes the package name first, so both clock package spellings share one entry.
     */
    public static void setNotiEnabledApplication(Context con, String app_pkg, String value) {
        String appName = swtichPackageName(app_pkg);

        SharedPreferences sharedPref = con.getSharedPreferences("preference_vn_app_enable", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString(appName, value);
        edit.commit();
    }

    /**
     * Returns true when the normalized package is stored with the value "on". It is also true when
     * the package appears in the mAlertApps list and has no stored entry. The loop fetches the
     * VoiceNotificationUtil instance for each index, so that list is read on every pass.
     */
    public static boolean isAppNotificationEnabled(Context con, String app_pkg) {
        boolean bret = false;
        String appName = swtichPackageName(app_pkg);
        SharedPreferences sharedPref = con.getSharedPreferences("preference_vn_app_enable", Context.MODE_MULTI_PROCESS);
        Map<String, String> map = (HashMap<String, String>) sharedPref.getAll();

        if (map.containsKey(appName) && map.get(appName).equals("on")) {
            bret = true;
        }

        // Packages in mAlertApps are on by default. With no stored entry they count as enabled,
        // while an explicit stored value other than "on" keeps them off. Example: an alert app
        // with no entry gives true, and the same app stored as "off" gives false.
        for (int i = 0; i < VoiceNotificationUtil.getInstance(con).mAlertApps.length; i++) {
            if (appName.equals(VoiceNotificationUtil.getInstance(con).mAlertApps[i])) {
                if (map.get(appName) == null) {
                    bret = true;
                    break;
                }
            }
        }
        return bret;
    }

    /**
     * Removing the entry returns the package to its default state: enabled if it is in mAlertApps,
     * otherwise disabled.
     */
    public static void removeAppNotificationEnabled(Context con, String app_pkg) {
        SLog.d(TAG, "removeAppNotificationEnabled:: pkgname = " + app_pkg);
        String appName = swtichPackageName(app_pkg);

        SharedPreferences sharedPref = con.getSharedPreferences("preference_vn_app_enable", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.remove(appName);
        edit.commit();
    }

    /**
     * Returns "app_name" unless the stored detail for the normalized package is
     * "full_description". The incoming-call entry also gets "full_description" when it has no
     * stored value at all. Example: "com.android.incoming" with nothing stored gives
     * full_description, and the same package stored as "app_name" gives app_name.
     */
    public static String getAppNotificationDetails(Context con, String app_pkg) {
        String Str_NotiDetailValue = "app_name";
        String incoming_call = "com.android.incoming";
        String appName = swtichPackageName(app_pkg);
        SharedPreferences sharedPref = con.getSharedPreferences("preference_vn_app_details", Context.MODE_MULTI_PROCESS);
        if (sharedPref != null) {
            Map<String, String> map = (HashMap<String, String>) sharedPref.getAll();

            if (map.containsKey(appName) && map.get(appName).equals("full_description")) {
                Str_NotiDetailValue = "full_description";
            }

            // This default applies only while the key is absent, so an explicit stored value
            // always wins for the incoming-call entry.
            if ((!map.containsKey(appName)) && incoming_call.equals(appName)) {
                Str_NotiDetailValue = "full_description";
            }
        }
        return Str_NotiDetailValue;
    }

    /**
     * Stores any string as given. Only the exact value "full_description" changes what
     * getAppNotificationDetails returns.
     */
    public static void setAppNotificationDetails(Context con, String app_pkg, String value) {
        SLog.d(TAG, "setAppNotificationDetails");
        String appName = swtichPackageName(app_pkg);

        SharedPreferences sharedPref = con.getSharedPreferences("preference_vn_app_details", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString(appName, value);
        edit.commit();
    }

    public static void removeAppNotificationDetails(Context con, String app_pkg) {
        SLog.d(TAG, "removeAppNotificationDetails:: pkgname = " + app_pkg);
        String appName = swtichPackageName(app_pkg);

        SharedPreferences sharedPref = con.getSharedPreferences("preference_vn_app_details", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.remove(appName);
        edit.commit();
    }

    /**
     * Voice-notification language is kept apart from the TTS language keys in preference_tts. It
     * returns null until set.
     */
    public static void setVoiceNotificationLanguage(Context con, String lang) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString("preference_voice_notification.language", lang);
        edit.commit();
    }

    public static String getVoiceNotificationLanguage(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("preference_voice_notification.language", null);
    }

    /**
     * Rewrites the one clock package name held in appName to the other clock name and returns
     * every other input unchanged. Every per-app preference method above calls this, so both
     * spellings map to one key.
     */
    private static String swtichPackageName(String app_pkg) {
        String appName = "com.samsung.sec.android.clockpackage";
        String app_pkg_temp = app_pkg;
        if (appName.equals(app_pkg_temp)){
            SLog.d(TAG, "swtichPackageName::for alram");
            app_pkg_temp = "com.sec.android.app.clockpackage";
        }
        return app_pkg_temp;
    }

    //check package isInstalled
    public static boolean IsInstalledPackage(Context context, String pkg_name) {
        // A package counts as installed when getPackageInfo finds its name. Only
        // NameNotFoundException is turned into false.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkg_name, PackageManager.GET_META_DATA);
            Log.d(TAG, "installed : " + pkg_name);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            SLog.d(TAG, "not installed : " + pkg_name);
        }
        return false;
    }
    //check package isEnabled
    public static boolean IsEnabledPackage(Context context, String pkg_name) {
        // Reports ApplicationInfo.enabled, the app-level enabled flag. A missing package returns
        // false instead of throwing.
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai;
            boolean enabled;
            ai = pm.getApplicationInfo(pkg_name, 0);
            enabled = ai.enabled;
            Log.d(TAG, enabled ? "enalbed : " + pkg_name : "disabled : " + pkg_name);
            return enabled;
        } catch (PackageManager.NameNotFoundException e) {
            SLog.d(TAG, "not found : " + pkg_name);
            return false;
        }
    }

    /**
     * Threshold in isAlarmNeed: channel data overrides the legacy notification fields only at this
     * importance or above.
     */
    private static final int IMPORTANCE_DEFAULT = 3; // same of NotificationManagerCompat.IMPORTANCE_DEFAULT
    /**
     * Packages for which isAlarmNeed returns true before any sound, vibration, light or channel
     * check.
     */
    private static String[] exceptionList = {"com.android.incoming", Constants.MESSAGE_NAME,"com.android.phone","com.android.server.telecom",
            "com.android.email", "com.samsung.android.email.provider",Constants.CALENDAR_NAME, "com.android.contacts", "com.kddi.android.cmail", "com.samsung.android.email.ui"};
    /**
     * Decides whether a posted notification would alert the user. Listed packages always pass. For
     * others, a legacy verdict is built from sound, vibration and light fields. On API 26 and
     * above, when a ranking is given, channel importance, sound, vibration and grouping can
     * replace that verdict.
     */
    public static boolean isAlarmNeed(Notification noti,String packageName, NotificationListenerService.Ranking ranking) {
        boolean bAlertNeed = true;

        Log.d(TAG, "noti.sound :" + noti.sound);
        int count = 0;
        boolean bVibe = true;
        // A null vibrate array skips counting, so bVibe stays true, the same as an all-zero
        // pattern.
        if(noti.vibrate != null) {
            try {
                for (int i = 0; i < noti.vibrate.length; i++) {
                    if (noti.vibrate[i] == 0)
                        count++;
                }
                Log.d(TAG, "noti.vibrate :" + count + "  " + noti.vibrate.length);
                // bVibe is true when every entry is zero, including an empty array, so it marks a
                // pattern that never vibrates. Example: {0, 0} gives a count of 2 out of 2, so
                // true. {0, 250} gives 1 out of 2, so false.
                bVibe = (count == noti.vibrate.length) ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "noti.vibrate :" + Arrays.toString(noti.vibrate) + " "+bVibe);
        Log.d(TAG, "noti.defaults :" + noti.defaults);
        Log.d(TAG, "noti.ledARGB :" + noti.ledARGB);
        Log.d(TAG, "noti.ledOffMS :" + noti.ledOffMS);
        Log.d(TAG, "noti.ledOnMS :" + noti.ledOnMS);

        // Listed packages return here, before the channel and grouping checks, so those checks
        // never apply to them.
        for (int i = 0; i < exceptionList.length; i++) {
            if (exceptionList[i].equals(packageName)) {
                Log.d(TAG, "AlertNeed :" + packageName);
                return bAlertNeed;
            }
        }

        boolean bAlertNeed1 = true;
        // The legacy verdict is false only when every cue is absent: no sound, no default sound, a
        // null or all-zero vibration pattern, no default vibration, and all three light fields at
        // zero. Any single cue keeps it true.
        if(noti.sound == null && (noti.defaults & Notification.DEFAULT_SOUND) == 0
                && bVibe
                && (noti.defaults & Notification.DEFAULT_VIBRATE) == 0
                && noti.ledARGB == 0 && noti.ledOffMS == 0 && noti.ledOnMS == 0) {
            bAlertNeed1 = false;
        }
        Log.d(TAG, "isAlertNeed1 :" + bAlertNeed1);
        bAlertNeed = bAlertNeed1;

        // Channel data is used only from API 26 and only when a ranking was supplied. Otherwise
        // the legacy verdict is returned.
        if(ranking != null && isSupportChannelFeature()) {
            try {
                Uri soundUri = NotificationChannelWrap.getSound(ranking);
                boolean bShouldVibrate = NotificationChannelWrap.shouldVibrate(ranking);
                int importanceVal = NotificationChannelWrap.getImportance(ranking);
                boolean isGrouping = NotificationChannelWrap.suppressAlertingDueToGrouping(noti);
                Log.d(TAG, "noti.sound :" + soundUri);
                Log.d(TAG, "noti.vibe :" + bShouldVibrate);
                Log.d(TAG, "noti.importanceVal :" + importanceVal);
                Log.d(TAG, "noti.isGrouping :" + isGrouping);

                // At importance 3 or above, the channel decides: a non-empty sound URI or channel
                // vibration gives true, and anything else gives false. Below 3, the legacy verdict
                // is kept. Example: importance 4 with a null channel sound and no vibration gives
                // false, even if the notification itself carried a sound.
                if (importanceVal >= IMPORTANCE_DEFAULT) {
                    if ((soundUri != null && soundUri.toString().length() > 0) || bShouldVibrate) {
                        bAlertNeed = true;
                    } else {
                        bAlertNeed = false;
                    }
                }

                // Alert suppression due to grouping overrides the importance result and forces
                // false.
                if (isGrouping) {
                    bAlertNeed = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "isAlertNeed2 :" + bAlertNeed);

        return bAlertNeed;
    }

    /**
     * True from API 26, the level at which isAlarmNeed can read channel sound, vibration and
     * importance.
     */
    public static boolean isSupportChannelFeature() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Log.v(TAG, "Device is OOS");
            return true;
        }
        return false;
    }

    /**
     * Checks its gates in order and stops at the first failure. Voice notification must be both
     * supported and enabled. When ignore is on and the phone is active for this package, relaying
     * stops. The package must be enabled for readout, and the basic permissions in
     * Constants.ALL_PERMISSONLIST must be granted. A RemoteException from isDeviceActive is
     * printed and treated as "do not relay".
     */
    public static boolean checkAllStatus(Context con, String packageName){
        Log.d(TAG,"checkAllOptions");
        try {
            if (!(getVoiceNotificationSupported(con) && getVoiceNotifcationEnable(con))) {
                return false;
            }
            // isDeviceActive is called only when ignore is on, so its cover, power and keyguard
            // queries are skipped otherwise.
            if(isVnIgnoreEnable(con) && Util.isDeviceActive(con,packageName)){
                return false;
            }
            if(!isAppNotificationEnabled(con, packageName)){
                return false;
            }
            if(!PermissionManager.getInstance().isBasicPermissionGranted(con, Constants.ALL_PERMISSONLIST)){
                return false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        Log.d(TAG,"this notification need to be relayed");
        return true;
    }

    /**
     * Car mode makes the phone count as active for every package. Outside car mode, the three
     * clock package names and the incoming-call name always count as inactive, so the ignore rule
     * in checkAllStatus never holds them back. For all other packages, active requires the cover
     * open, the screen on, and the keyguard not locked.
     */
    public static boolean isDeviceActive(Context con, String packageName) throws RemoteException {
        boolean isActive;
        if(isCarMode(con)) {
            return true;
        }

        if(packageName.equals("com.samsung.sec.android.clockpackage") || packageName.equals("com.android.incoming") || packageName.equals("com.sec.android.app.clockpackage") || packageName.equals("com.sec.android.app.clockpackagechina")){
            return false;
        }

        // Starts from the reflective check, then replaces it with the cover SDK reading whenever
        // that SDK initializes.
        boolean bCover = isCoverOpen();

        if(checkViewCover(con)){
            Log.d(TAG,"checkViewCover in KK");
            bCover = isCoverOpenKK(con);
        }

        PowerManager pm = (PowerManager) con.getSystemService(Context.POWER_SERVICE);
        KeyguardManager kg = (KeyguardManager) con.getSystemService(Context.KEYGUARD_SERVICE);
        Log.d(TAG,"isDeviceActive()-isKeyguardLocked:"+kg.isKeyguardLocked()+"_isScreenOn:"+pm.isScreenOn()+"_isCoverOpen:"+bCover);
        // All three conditions must hold. A locked keyguard alone makes the phone inactive, even
        // with the screen on and the cover open.
        if(bCover && pm.isScreenOn() && !kg.isKeyguardLocked()) {
            isActive = true;
            Log.d(TAG, "DEVICE IS AWAKE AND UNLOCKED AND UNCOVER :: ACTIVE");
        } else {
            isActive = false;
            Log.d(TAG, "INACTIVE");
        }

        return isActive;
    }

    /**
     * Looks up an isCoverOpen method taking a String on the window manager stub class and invokes
     * it. Every reflection failure is caught and printed. The method returns the local flag, which
     * starts true and is never reassigned, so the invoke outcome does not change the result.
     */
    static boolean isCoverOpen() {
        boolean bActivity = true;
        String managerName = "android.view.IWindowManager.Stub";
        String methodName = "isCoverOpen";
        Class[] param = new Class[1];
        param[0] = String.class;
        Method method = null;
        try {
            method = Class.forName(managerName).getMethod(methodName, param);
            try {
                method.invoke(Class.forName(managerName), bActivity);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return bActivity;
    }

    /**
     * Value a drive-link setting must equal for isCarMode to report car mode.
     */
    private static final int DRIVELINK_MODE_ENABLE = 1;
    private static final int DRIVELINK_MODE_DISABLE = 0;
    /**
     * Setting names read by isCarMode. They come from the System table before API 23 and from the
     * Secure table from API 23 on.
     */
    private static final String SETTING_DRIVLINK = "drive_link_setting";
    private static final String SETTING_DRIVLINK_MULTI = "drive_link_multi_setting";
    /**
     * Process name that isRunningProcess must find before the two drive-link flags count.
     */
    private static final String PACKAGE_DRIVELINK_KK = "com.sec.android.automotive.drivelink";
    private static final String SETTING_CARMODE_ON = "driving_mode_on";
    private static final String SUPPORT_MODEL = "K";
    /**
     * Master switch checked first in isCarMode. It is initialized to true and nothing in this
     * class changes it.
     */
    private static boolean CARMODE_SUPPORT = true;
    /**
     * Reads the two drive-link flags. It returns true when the process named by
     * PACKAGE_DRIVELINK_KK is running and either flag equals 1. Example: process running with
     * drive_link_setting 0 and drive_link_multi_setting 1 gives true. Process not running gives
     * false, whatever the flags are.
     */
    public static boolean isCarMode(Context con) {
        if(CARMODE_SUPPORT == false) { return false; }
        int isCarMode = 0;
        int misCarMode = 0;
        int isDrvingMode = 0;
        // The table switch at API 23 must match where the flags are written, or both reads fall
        // back to the default 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isCarMode = Settings.System.getInt(con.getContentResolver(), SETTING_DRIVLINK, 0);
        } else {
            isCarMode = Settings.Secure.getInt(con.getContentResolver(), SETTING_DRIVLINK, 0);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            misCarMode = Settings.System.getInt(con.getContentResolver(), SETTING_DRIVLINK_MULTI, 0);
        } else {
            misCarMode = Settings.Secure.getInt(con.getContentResolver(), SETTING_DRIVLINK_MULTI, 0);
        }

        // SUPPORT_MODEL is compared with itself here, so this block does not run and isDrvingMode
        // keeps its initial 0.
        if (!SUPPORT_MODEL.equals(SUPPORT_MODEL)) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                isDrvingMode = Settings.System.getInt(con.getContentResolver(), SETTING_CARMODE_ON, 0);
            } else {
                isDrvingMode = Settings.Secure.getInt(con.getContentResolver(), SETTING_CARMODE_ON, 0);
            }
        }

        Log.d(TAG,"isCarMode = "+isCarMode);
        Log.d(TAG,"misCarMode = "+misCarMode);
        Log.d(TAG,"isDrvingMode = "+isDrvingMode);

        // This condition reduces to the process check. The else-if below compares isDrvingMode,
        // which is still 0, so it does not return true.
        if (SUPPORT_MODEL.equals(SUPPORT_MODEL) && isRunningProcess(con, PACKAGE_DRIVELINK_KK)) {
            Log.d(TAG, "PACKAGE_DRIVELINK_KK is running!");
            if (isCarMode == DRIVELINK_MODE_ENABLE || misCarMode == DRIVELINK_MODE_ENABLE) {
                Log.d(TAG, "is Car MODE!");
                return true;
            }
        } else if (isDrvingMode == DRIVELINK_MODE_ENABLE) {
            Log.d(TAG, "under " + SUPPORT_MODEL + ", Car MODE!");
            return true;
        }

        return false;
    }

    /**
     * Calls LockPatternUtils.isLockScreenDisabled by reflection. Before API 23 it takes no
     * arguments; from API 23 it is passed the current user id. Any lookup or invoke failure leaves
     * the result false, so an unknown state counts as having a lock.
     */
    public static boolean isLockNone(Context context) {

        LockPatternUtils mLockPatternUtils = new LockPatternUtils(context);
        Method mGetMethod = null;
        Class[] argType = new Class[1];
        boolean bret = false;
        argType[0] = int.class;

        if (mLockPatternUtils != null) {
            try {

                // The method signature differs across the API 23 boundary. The lookup and the
                // invoke must use the same branch, or invoke fails with the wrong argument count.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    mGetMethod = mLockPatternUtils.getClass().getMethod("isLockScreenDisabled");
                } else {
                    mGetMethod = mLockPatternUtils.getClass().getMethod("isLockScreenDisabled", argType);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            if (mGetMethod != null) {
                try {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        // The cast unboxes the reflective result into the primitive bret.
                        bret = (Boolean)mGetMethod.invoke(mLockPatternUtils );
                    } else {
                        bret = (Boolean)mGetMethod.invoke(mLockPatternUtils, UserHandle.myUserId() );
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "isLockNone : " + bret);
        return bret;
    }

    /**
     * Matches the process name exactly against the given string. A null process list gives false.
     */
    public static boolean isRunningProcess(Context con, String packageName) {
        boolean isRunning = false;

        ActivityManager actMng = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = actMng.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo rap : list) {
                if (rap.processName.equals(packageName)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    /**
     * Returns true only when the cover SDK initializes for this context. An
     * IllegalArgumentException or any SsdkUnsupportedException gives false, whatever its type
     * code; the type code only changes the log message.
     */
    public static boolean checkViewCover(Context con) {
        Log.d(TAG, "checkViewCover for KK");
        Scover mScover = new Scover();
        try {
            mScover.initialize(con);
            return true;
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "IllegalArgumentException");
            return false;
        } catch (SsdkUnsupportedException e) {
            if (e.getType() == 0) {
                Log.d(TAG, "not samsung device");
                return false;
            } else if (e.getType() == 1) {
                Log.d(TAG, "does not support the cover package");
                return false;
            } else {
                Log.w(TAG, "unknown error");
                return false;
            }
        }
    }

    /**
     * Reads the cover switch state from ScoverManager. Returns true only when a state object
     * exists and its switch state is true. A null state counts as closed.
     */
    public static boolean isCoverOpenKK(Context con) {
        boolean status = false;
        ScoverManager mScoverManager = new ScoverManager(con);
        ScoverState mScoverState = mScoverManager.getCoverState();
        if (mScoverState != null) {
            Log.d(TAG, "CoverType :: " + mScoverState.getType());
            Log.d(TAG, "CoverOpen :: " + mScoverState.getSwitchState());
            if (mScoverState.getSwitchState() == false) {
                Log.d(TAG, "cover");
            } else if (mScoverState.getSwitchState()) {
                status = true;
            }
        } else {
            Log.e(TAG, "[isCoverOpenKK] mScoverState is null");
        }
        return status;
    }

    /**
     * API level 20 or below counts as lower for isVersionLowerThan_L_OS.
     */
    private static int VERSION_CODES_L_OS = 20;
    public static boolean isVersionLowerThan_L_OS() {
        if(Build.VERSION.SDK_INT <= VERSION_CODES_L_OS){
            Log.d(TAG, "current version is lower than L.");
            return true;
        }else{
            return false;
        }
    }

    /**
     * False when the DeviceStorageUtil develop flag is set or the model is one of the two codes in
     * isSamsungGEDModel. Otherwise a case-insensitive match of Build.MANUFACTURER against the
     * literal decides.
     */
    public static boolean isSamsungDevice() {
        if(DeviceStorageUtil.DEVELOP_NON_SAMSUNG_MODE) {
            return false;
        }

        if(isSamsungGEDModel()) {
            return false;
        }
        return Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
    }

    /**
     * Uses a substring match, so a model string with extra characters around either code also
     * qualifies. A null model gives false.
     */
    public static boolean isSamsungGEDModel() {
        String model = Build.MODEL;
        if(model != null && (model.contains("SM-G900FG") || model.contains("GT-I9505G"))) {
            Log.d(TAG, "SamsungGEDModel : " + model);
            return true;
        }
        return false;
    }

    /**
     * Like IsInstalledPackage, but it asks for GET_ACTIVITIES and prints the stack trace of a
     * NameNotFoundException before returning false.
     */
    public static boolean isPackageExist(Context con, String name) {
        final PackageManager packageManager = con.getPackageManager();
        PackageInfo pi;
        try {
            pi = packageManager.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Finds a bonded device whose address equals deviceID by case-sensitive String.equals and
     * returns its alias through BluetoothDeviceWrap. With no match or no bonded devices, it
     * returns the literal "No Name".
     */
    public static String getDeviceAliasName(String deviceID) {
        Log.d(TAG, "getDeviceAliasName()::deviceId = " + deviceID);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices;
        pairedDevices = adapter.getBondedDevices();
        if ((pairedDevices != null) && (pairedDevices.size() > 0)) {
            for (BluetoothDevice device : pairedDevices) {
                Log.d(TAG, "isPaired(), founded deviceID = " + device.getAddress());
                if (device.getAddress().equals(deviceID)) {
                    Log.d(TAG, "isPaired(), founded deviceAliasName = " + BluetoothDeviceWrap.getAliasName(device));
                    return BluetoothDeviceWrap.getAliasName(device);
                }
            }
        }
        return "No Name";
    }

    /**
     * Same bonded-device search as getDeviceAliasName, but it returns the device object, or null
     * when the address is not bonded.
     */
    public static BluetoothDevice getBluetoothDevice(String deviceID) {
        Log.d(TAG, "getBluetoothDevice = " + deviceID);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices;
        pairedDevices = adapter.getBondedDevices();
        if ((pairedDevices != null) && (pairedDevices.size() > 0)) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(deviceID)) {
                    Log.d(TAG, "isPaired, return BluetoothDevice()");
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Returns false when there is no adapter. Returns true when the adapter exists but is off,
     * before any bonded device is read. Otherwise it returns true only for an exact address match
     * among bonded devices.
     */
    public static boolean isPaired(String deviceID) {
        boolean bPaired = false;
        Log.d(TAG, "isPairder(), deviceID = " + deviceID);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices;

        if (adapter!=null) {
            if(!adapter.isEnabled())
                return true;
            pairedDevices = adapter.getBondedDevices();
            if ((pairedDevices != null) && (pairedDevices.size() > 0)) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getAddress().equals(deviceID)) {
                        Log.d(TAG, "isPairder(), founded deviceID = " + device.getAddress());
                        bPaired = true;
                        break;
                    }
                }
            }
        }
        return bPaired;
    }

    /**
     * Before API 23, returns true only when the global bluetooth_hfp_ibr System setting is 1. From
     * API 23, returns the support flag stored by setInbandSupprotPrefs, which defaults to false.
     */
    public static boolean isInbandRingtone(Context con) {
        String INBAND_RINGTONE = "bluetooth_hfp_ibr";
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(Settings.System.getInt(con.getContentResolver(),
                INBAND_RINGTONE, 0) == 1)
                result = true;
        } else {
            if(getInbandSupprotPrefs(con))
                result = true;
        }
        SLog.d(TAG, "isInbandRingtone() :: result = " + result);
        return result;
    }

    /**
     * Stores the in-band choice for one device. Before API 23 it writes a per-address System
     * setting; from API 23 it broadcasts the value. In both cases it first requires that in-band
     * support is present.
     */
    public static void setInbandRingtone(Context con, String addr, boolean value) {
        String INBAND_RINGTONE = "bluetooth_hfp_ibr";

        // A null or empty address falls back to the stored address from getBTAddressPerf.
        if (addr == null || addr.equals("")) {
            SLog.d(TAG, "addr null, so replace = " + getBTAddressPerf(con));
            addr = getBTAddressPerf(con);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // A global setting of 0 means no support, so nothing per-device is written.
            if(Settings.System.getInt(con.getContentResolver(),
                INBAND_RINGTONE, 0) == 0) {
                SLog.d(TAG, "INBAND_RINGTONE not supported");
                return;
            }
            // The per-device key is the setting name followed directly by the address string.
            // getInbandRingtone reads the same combined key.
            Settings.System.putInt(con.getContentResolver(),
                INBAND_RINGTONE + addr, value ? 1 : 0);
        } else {
            if(getInbandSupprotPrefs(con)) {
                // From API 23 the value goes out as a broadcast that only holders of the named
                // signature permission receive. The address is not part of the intent.
                Intent in = new Intent("com.samsung.android.triathlon.SET_INBANDRINGTONE");
                in.putExtra("value", value);
                con.sendBroadcast(in, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                SLog.d(TAG, "INBAND_RINGTONE supported");
            } else {
                SLog.d(TAG, "INBAND_RINGTONE not supported");
            }
        }
        SLog.d(TAG, "setInbandRingtone " + value);
    }

    /**
     * Before API 23, reads the per-address System setting and defaults to false. From API 23 it
     * ignores the address and returns the support flag rather than a per-device choice.
     */
    public static boolean getInbandRingtone(Context con, String addr) {
        String INBAND_RINGTONE = "bluetooth_hfp_ibr";
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(Settings.System.getInt(con.getContentResolver(),
                INBAND_RINGTONE + addr, 0) == 1)
                result = true;
            SLog.d(TAG, "INBAND_RINGTONE not supported");
        } else {
            result = getInbandSupprotPrefs(con);
        }
        SLog.d(TAG, "getInbandRingtone:: result = " + result);
        return result;
    }

    /**
     * Acts only on API 18 through 26. Outside that range the call does nothing.
     */
    public static void EnableNotificationService(Context con, boolean enable) {
        Log.d(TAG, "EnableNotificationService:: NLS/ACCESSIBILITY");
        if (Build.VERSION.SDK_INT < 27 && Build.VERSION.SDK_INT > 17) {
            SetNotificationListenerService(con, enable);
        }
    }

    /**
     * When enabling, adds this app's listener component to the colon-separated enabled-listeners
     * Secure setting. A false argument changes nothing. Example: a setting of "a/b" becomes "a/b:"
     * plus the component, and a null or empty setting becomes the component alone.
     */
    public static void SetNotificationListenerService(Context con, boolean bEnable) {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        String notiAccessSet;
        final String NOTIFICATION_LISTENER = "com.samsung.accessory.triathlonmgr/com.samsung.accessory.triathlon.service.SysNotificationListener";
        boolean needtoset = false;
        if (bEnable){
            Log.d(TAG, "SetNotificationListenerService enable");

            notiAccessSet = Settings.Secure.getString(con.getContentResolver(),
                braladex.android.provider.Settings.Secure.ENABLED_NOTIFICATION_LISTENERS);
            //If value was null, we need to set enabled_notification_listener.
            Log.d(TAG,"Before set, notiAccessSet "+notiAccessSet);

            if (notiAccessSet == null) {
                notiAccessSet = NOTIFICATION_LISTENER;
                needtoset = true;
            } else {
                // contains is a plain substring test, so an entry that already holds the component
                // text counts as present.
                if (!notiAccessSet.contains(NOTIFICATION_LISTENER)) {
                    if (notiAccessSet.length() > 0) {
                        notiAccessSet += ":" + NOTIFICATION_LISTENER;
                    } else {
                        notiAccessSet = NOTIFICATION_LISTENER;
                    }
                    needtoset = true;
                }
            }

            // Writes only when the list changed, avoiding a settings write when the component is
            // already listed.
            if (needtoset) {
                Settings.Secure.putString(con.getContentResolver(),
                    braladex.android.provider.Settings.Secure.ENABLED_NOTIFICATION_LISTENERS, notiAccessSet);
                Log.d(TAG,"After set, notificationAccessSetting "+notiAccessSet);
            }
        }
    }

    /**
     * From API 27, delegates to isNotiPermissionAllowed. From API 18 to 26, it requires the
     * listener component in the enabled-listeners Secure setting. Below API 18 it returns true.
     */
    public static boolean isAccessibilityON(Context con) {
        Log.d(TAG, "isAccessibilityON() sdk ver : " + Util.getSDKVer());
        boolean result = false;

        if (Util.getSDKVer() >= android.os.Build.VERSION_CODES.O_MR1) {
            result = isNotiPermissionAllowed(con);
        } else if (Util.getSDKVer() >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            result = true;

            final String NOTIFICATION_LISTENER = "com.samsung.accessory.triathlonmgr/com.samsung.accessory.triathlon.service.SysNotificationListener";
            String notiAccessSet = Settings.Secure.getString(con.getContentResolver(),
                    braladex.android.provider.Settings.Secure.ENABLED_NOTIFICATION_LISTENERS);
            Log.d(TAG, "Before set, notiAccessSet " + notiAccessSet);
            // A null setting, or one without the component, returns false here. The preset true
            // above applies only when the component is present.
            if (notiAccessSet == null || !notiAccessSet.contains(NOTIFICATION_LISTENER)) {
                return false;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when this app's own package name is in the set from
     * NotificationManagerCompat.getEnabledListenerPackages.
     */
    public static boolean isNotiPermissionAllowed(Context con) {
        boolean bAllow = false;
        Set<String> notiListenerSet = NotificationManagerCompat.getEnabledListenerPackages(con);
        String castMgr = con.getPackageName();
        for(String pkg : notiListenerSet) {
            Log.d(TAG, "EnabledListenerPackage = " + pkg);
            if(pkg != null && pkg.equals(castMgr)) {
                bAllow = true;
                break;
            }
        }
        return bAllow;
    }

    /**
     * Returns the class name of the top activity in the most recent task. Any exception, including
     * one from an empty task list or a missing manager, is caught and gives the empty string.
     */
    public static String getActivityClass(Context con) {
        String strClass = "";
        try {
            ActivityManager manager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
            if (task != null) {
                ComponentName componentInfo = task.get(0).topActivity;
                strClass = componentInfo.getClassName();
            }
            SLog.d(TAG, "strClass::" + strClass);
        } catch (Exception e) {
            e.printStackTrace();
            SLog.d(TAG, "NullPointException");
        }
        return strClass;
    }
    /**
     * The setter passes true as the third getInstance argument, while the matching getter uses the
     * two-argument form. Both use the preference_settings store.
     */
    public static void setTWSStatusPrefs(Context con, boolean bvalue) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_settings", true);
        sharedPref.putBoolean("preference_settings.tws_status", bvalue);
        sharedPref.close();
        SLog.d(TAG, "setTWSStatusPrefs = " + bvalue);
    }

    public static boolean getTWSStatusPrefs(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_settings");
        boolean bret = sharedPref.getBoolean("preference_settings.tws_status", false);
        sharedPref.close();
        Log.d(TAG, "getTWSStatusPrefs(): " + bret);
        return bret;
    }

    public static void setMainConnectionStatusPrefs(Context con, int bvalue) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_settings", true);
        sharedPref.putInt("preference_settings.mainconn_status", bvalue);
        sharedPref.close();
        SLog.d(TAG, "setMainConnectionStatusPrefs = " + bvalue);
    }

    public static int getMainConnectionStatusPrefs(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_settings");
        // Reads 1 when nothing has been stored yet.
        int bret = sharedPref.getInt("preference_settings.mainconn_status", 1);
        sharedPref.close();
        Log.d(TAG, "getMainConnectionStatusPrefs(): " + bret);
        return bret;
    }

    /**
     * The key keeps the preference_application prefix even though it lives in the
     * preference_settings SQLite store. The setter and getter use the same pair, so they agree.
     */
    public static void setChangeDeviceState(Context con, boolean bvalue) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_settings", true);
        sharedPref.putBoolean("preference_application.change_device", bvalue);
        sharedPref.close();
        SLog.d(TAG, "setChangeDeviceState = " + bvalue);
    }
    public static boolean getChangeDeviceState(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_settings");
        boolean bret = sharedPref.getBoolean("preference_application.change_device", false);
        sharedPref.close();
        Log.d(TAG, "getChangeDeviceState = " + bret);
        return bret;
    }

    public static void setWearingDetectionPrefs(Context con, String value) {
        Log.d(TAG, "setWearingDetectionStatusPrefs(): "+value);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_settings", true);
        sharedPref.putString("preference_settings.wearing_status", value);
        sharedPref.close();
    }

    /**
     * Reads the string "none_wearing" when nothing has been stored.
     */
    public static String getWearingDetectionPrefs(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_settings");
        String bret = sharedPref.getString("preference_settings.wearing_status", "none_wearing");
        sharedPref.close();
        Log.d(TAG, "getWearingDetectionPrefs(): "+bret);
        return bret;
    }

    public static void setA2DPVolumeLevelPrefs(Context con, int value) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putInt("preference_home.a2dp_volume_level", value);
        edit.commit();
        SLog.d(TAG, "setA2DPVolumeLevelPrefs = " + value);
    }

    /**
     * Reads 7 when nothing has been stored.
     */
    public static int getA2DPVolumeLevelPrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home", Context.MODE_MULTI_PROCESS);
        int value = sharedPref.getInt("preference_home.a2dp_volume_level", 7);
        Log.d(TAG, "getA2DPVolumeLevelPrefs = " + value);
        return value;
    }

    public static void setPreviousVolume(Context con, int vol_level) {
        Log.d(TAG, "setPreviousVolume(): "+vol_level);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home", true);
        sharedPref.putInt("preference_home.previous_volume_level", vol_level);
        sharedPref.close();
    }

    /**
     * Reads 0 when nothing has been stored.
     */
    public static int getPreviousVolume(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home");
        int level = sharedPref.getInt("preference_home.previous_volume_level", 0);
        sharedPref.close();
        Log.d(TAG, "getPreviousVolume(): " + level);
        return level;
    }

    public static void setIsOnDirectMute(Context con, boolean enable) {
        Log.d(TAG, "setIsOnDirectMute(): "+enable);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home", true);
        sharedPref.putBoolean("preference_home.volume_direct_mute", enable);
        sharedPref.close();
    }

    /**
     * Reads false until setIsOnDirectMute stores a value.
     */
    public static boolean getIsOnDirectMute(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home");
        boolean result = sharedPref.getBoolean("preference_home.volume_direct_mute", false);
        sharedPref.close();
        Log.d(TAG, "getIsOnDirectMute(): " + result);
        return result;
    }

    public static void setPlayListShuffleEnablePrefs(Context con, boolean bvalue) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_settings.shuffle_enable", bvalue);
        edit.commit();
        SLog.d(TAG, "setPlayListShuffleEnablePrefs = " + bvalue);
    }

    public static boolean getPlayListShuffleEnablePrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        boolean bvalue = sharedPref.getBoolean("preference_settings.shuffle_enable", false);
        return bvalue;
    }

    public static void setAudioGuideEnablePrefs(Context con, boolean bvalue) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_settings.audioguide_enable", bvalue);
        edit.commit();
        SLog.d(TAG, "setAudioGuideEnablePrefs = " + bvalue);
    }

    /**
     * Audio guide defaults to on.
     */
    public static boolean getAudioGuideEnablePrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        boolean bvalue = sharedPref.getBoolean("preference_settings.audioguide_enable", true);
        return bvalue;
    }

    public static void setAudioGuideNotiIntervalPrefs(Context con, int interval) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putInt("preference_settings.audioguide_interval", interval);
        edit.commit();
        SLog.d(TAG, "setAudioGuideNotiIntervalPrefs = " + interval);
    }

    public static void setMenuReadoutInitialConfigPrefs(Context con, boolean bvalue) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings_readout", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_settings_readout.initial_config", bvalue);
        edit.commit();
    }

    /**
     * Reads false until setMenuReadoutInitialConfigPrefs stores a value.
     */
    public static boolean getMenuReadoutInitialConfigPrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings_readout", Context.MODE_MULTI_PROCESS);
        boolean bvalue = sharedPref.getBoolean("preference_settings_readout.initial_config", false);
        return bvalue;
    }

    /**
     * Writes one key per array element, with suffixes _0, _1 and so on.
     * getMenuReadoutSubFeatureEnablePrefs reads only the first three. This pair opens the store
     * with MODE_PRIVATE, unlike the other readout methods, so it does not force a reload of
     * changes made by other processes.
     */
    public static void setMenuReadoutSubFeatureEnablePrefs(Context con, boolean[] arr) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings_readout", Context.MODE_PRIVATE);
        Editor edit = sharedPref.edit();
        for(int i = 0; i < arr.length; i++) {
            edit.putBoolean("preference_settings_readout.sub_feature_" + i, arr[i]);
        }
        edit.commit();
        SLog.d(TAG, "setReadOutMenuPrefs");
    }

    /**
     * Reads three flags, defaulting to true, false and false when unset.
     */
    public static boolean[] getMenuReadoutSubFeatureEnablePrefs(Context con) {
        boolean[] bvalue = new boolean[3];
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings_readout", Context.MODE_PRIVATE);
        bvalue[0] = sharedPref.getBoolean("preference_settings_readout.sub_feature_0", true);
        bvalue[1] = sharedPref.getBoolean("preference_settings_readout.sub_feature_1", false);
        bvalue[2] = sharedPref.getBoolean("preference_settings_readout.sub_feature_2", false);
        return bvalue;
    }

    /**
     * Each slot falls back to its own index, giving {0, 1, 2} when nothing is stored. Slots fall
     * back independently. Example: after storing the one-element array {2}, the read gives {2, 1,
     * 2}.
     */
    public static int[] getMenuReadoutSubFeatureOrderPrefs(Context con) {
        int[] ivalue = new int[3];
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings_readout", Context.MODE_MULTI_PROCESS);
        for(int i = 0; i < ivalue.length; i++) {
            ivalue[i] = sharedPref.getInt("preference_settings_readout.sub_feature_order"+i, i);
        }
        return ivalue;
    }

    /**
     * The key is sub_feature_order followed directly by the index, with no separator. The getter
     * builds it the same way.
     */
    public static void setMenuReadoutSubFeatureOrderPrefs(Context con, int[] arr) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings_readout", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        for(int i=0;i<arr.length;i++) {
            edit.putInt("preference_settings_readout.sub_feature_order"+i, arr[i]);
        }
        edit.commit();
    }

    public static boolean getMenuReadoutEnablePrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings_readout", Context.MODE_MULTI_PROCESS);
        boolean bvalue = sharedPref.getBoolean("preference_settings_readout.enable", true);
        return bvalue;
    }

    public static void setMenuReadoutEnablePrefs(Context con, boolean bvalue) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings_readout", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_settings_readout.enable", bvalue);
        edit.commit();
        SLog.d(TAG, "setMenuReadoutEnablePrefs = " + bvalue);
    }

    /**
     * Reads 1 when nothing has been stored.
     */
    public static int getAudioGuideNotiIntervalPrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        int interval = sharedPref.getInt("preference_settings.audioguide_interval", 1);
        return interval;
    }

    public static void setAutoAnswerEnablePrefs(Context con, boolean bvalue) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_settings.autoanswer_enable", bvalue);
        edit.commit();
        SLog.d(TAG, "setAutoAnswerEnablePrefs = " + bvalue);
    }

    /**
     * Auto-answer defaults to on.
     */
    public static boolean getAutoAnswerEnablePrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        boolean bvalue = sharedPref.getBoolean("preference_settings.autoanswer_enable", true);
        return bvalue;
    }

    public static void setMusicControlFeedbackPref(Context con, int bvalue) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putInt("preference_settings.music_control_feedback_value", bvalue);
        edit.commit();
        Log.d(TAG, "setMusicControlFeedbackPref = " + bvalue);
    }

    /**
     * Reads 1 when nothing has been stored.
     */
    public static int getMusicControlFeedbackPrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        int bvalue = sharedPref.getInt("preference_settings.music_control_feedback_value", 1);
        return bvalue;
    }

    public static void setHeartRateSensorPrefs(Context con, boolean bvalue) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_settings.heartrate_sensor_enable", bvalue);
        edit.commit();
        Log.d(TAG, "setHeartRateSensorPref = " + bvalue);
    }

    /**
     * The heart-rate sensor flag defaults to on.
     */
    public static boolean getHeartRateSensorPrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        boolean bvalue = sharedPref.getBoolean("preference_settings.heartrate_sensor_enable", true);
        return bvalue;
    }

    public static void setAmbientSoundEnablePrefs(Context con, boolean bvalue) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_settings.ambientsound_enable", bvalue);
        edit.commit();
        SLog.d(TAG, "setAmbientSoundEnablePrefs = " + bvalue);
    }

    /**
     * Ambient sound defaults to on.
     */
    public static boolean getAmbientSoundEnablePrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        boolean bvalue = sharedPref.getBoolean("preference_settings.ambientsound_enable", true);
        return bvalue;
    }

    /**
     * Stores the address of the second device. Reading it back gives the empty string until set.
     */
    public static void setCoupledConnectionHeadset(Context con, String address) {
        SLog.d(TAG, "setMulticonnectionHeadset() :: " + address);
        SharedPreferences sharedPref = con.getSharedPreferences("preference_multiconnection", Context.MODE_MULTI_PROCESS);
        Editor btaddr = sharedPref.edit();
        btaddr.putString("preference_multiconnection.second_device_bt_address", address);
        btaddr.commit();
    }

    public static String getCoupledconnectionHeadset(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_multiconnection", Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("preference_multiconnection.second_device_bt_address", "");
    }

    public static void setHomeTipsDNSValue(Context con, boolean enable) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home_tips_dnsa", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_home_tips_dnsa.card_once", enable);
        edit.commit();
    }

    /**
     * Reads false until setHomeTipsDNSValue stores a value.
     */
    public static boolean getHomeTipsDNSValue(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home_tips_dnsa", Context.MODE_MULTI_PROCESS);
        boolean enable = sharedPref.getBoolean("preference_home_tips_dnsa.card_once", false);
        return enable;
    }

    public static void setHomeSwUpdateDNSValue(Context con, boolean enable) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home_sw_update_dnsa", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_home_sw_update_dnsa.card_enable", enable);
        edit.commit();
    }

    /**
     * Reads false until setHomeSwUpdateDNSValue stores a value.
     */
    public static boolean getHomeSwUpdateDNSValue(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home_sw_update_dnsa", Context.MODE_MULTI_PROCESS);
        boolean enable = sharedPref.getBoolean("preference_home_sw_update_dnsa.card_enable", false);
        return enable;
    }

    public static void setCurrentDeviceSWVersionInfo(Context con, String version) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_device_sw_version", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString("preference_device_sw_version.current_device_sw_version", version);
        edit.commit();
    }

    /**
     * Current and latest versions share one store. Each reads back as the empty string until it is
     * set.
     */
    public static String getCurrentDeviceSWVersionInfo(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_device_sw_version", Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("preference_device_sw_version.current_device_sw_version", "");
    }

    public static void setLatestDeviceSWVersionInfo(Context con, String version) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_device_sw_version", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString("preference_device_sw_version.latest_device_sw_version", version);
        edit.commit();
    }

    public static String getLatestDeviceSWVersionInfo(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_device_sw_version", Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("preference_device_sw_version.latest_device_sw_version", "");
    }

    public static void setHomeDeviceVolume(Context con, int volume) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home_device_volume", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putInt("preference_home_device_volume", volume);
        edit.commit();
    }

    /**
     * Reads -1 when nothing has been stored, which no real volume setter value can be confused
     * with unless -1 is written.
     */
    public static int getHomeDeviceVolume(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home_device_volume", Context.MODE_MULTI_PROCESS);
        return sharedPref.getInt("preference_home_device_volume", -1);
    }

    /**
     * Reads five flags, defaulting to true, true, true, false and false.
     */
    public static boolean[] getAudioGuideNotiInfoPrefs(Context con) {
        boolean[] bvalue = new boolean[5];
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        bvalue[0] = sharedPref.getBoolean("preference_settings.audioguide_info0", true);
        bvalue[1] = sharedPref.getBoolean("preference_settings.audioguide_info1", true);
        bvalue[2] = sharedPref.getBoolean("preference_settings.audioguide_info2", true);
        bvalue[3] = sharedPref.getBoolean("preference_settings.audioguide_info3", false);
        bvalue[4] = sharedPref.getBoolean("preference_settings.audioguide_info4", false);
        return bvalue;
    }

    /**
     * Writes arr.length keys, but the getter reads back only indices 0 to 4.
     */
    public static void setAudioGuideNotiInfoPrefs(Context con, boolean[] arr) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        for(int i =0;i<arr.length;i++) {
            edit.putBoolean("preference_settings.audioguide_info"+i, arr[i]);
        }
        edit.commit();
    }

    public static void setLastPlayedMusicTime(Context con, long playedInUTC) {
        Log.d(TAG, "setLastPlayedMusicTime(): "+playedInUTC);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home", true);
        sharedPref.putLong("preference_home.last_played_music_time", playedInUTC);
        sharedPref.close();
    }

    /**
     * Reads -1 when no time has been stored.
     */
    public static Long getLastPlayedMusicTime(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home");
        Long time = sharedPref.getLong("preference_home.last_played_music_time", -1L);
        sharedPref.close();
        Log.d(TAG, "getLastPlayedMusicTime(): " + time);
        return time;
    }

    public static void setLastPlayedMusicName(Context con, String musicName) {
        Log.d(TAG, "setLastPlayedMusicName(): "+musicName);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home", true);
        sharedPref.putString("preference_home.last_played_music_name", musicName);
        sharedPref.close();
    }

    /**
     * Reads null when no name has been stored.
     */
    public static String getLastPlayedMusicName(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home");
        String musicName = sharedPref.getString("preference_home.last_played_music_name", null);
        sharedPref.close();
        Log.d(TAG, "getLastPlayedMusicName(): " + musicName);
        return musicName;
    }

    public static void setLastPlayedMusicStatus(Context con, int status) {
        Log.d(TAG, "setLastPlayedMusicStatus(): "+ status);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home", true);
        sharedPref.putInt("preference_home.last_played_music_status", status);
        sharedPref.close();
    }

    /**
     * Reads -1 when no status has been stored.
     */
    public static int getLastPlayedMusicStatus(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home");
        int status = sharedPref.getInt("preference_home.last_played_music_status", -1);
        sharedPref.close();
        Log.d(TAG, "getLastPlayedMusicStatus(): " + status);
        return status;
    }

    /**
     * Defaults to false. From API 23 this flag alone decides isInbandRingtone, getInbandRingtone,
     * and whether setInbandRingtone broadcasts.
     */
    public static boolean getInbandSupprotPrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        boolean value = sharedPref.getBoolean("preference_settings.inbandringtone_support", false);
        return value;
    }

    public static void setInbandSupprotPrefs(Context con, boolean enabled) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_settings.inbandringtone_support", enabled);
        edit.commit();
        SLog.d(TAG, "setInbandSupprotPrefs = " + enabled);
    }

    /**
     * Reads 6 when nothing has been stored.
     */
    public static int getNotiCheckCountPrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        int value = sharedPref.getInt("preference_vn_check_count", 3 * 2);
        return value;
    }

    public static void setNotiCheckCountPrefs(Context con, int count) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putInt("preference_vn_check_count", count);
        edit.commit();
        SLog.d(TAG, "setNotiCheckCountPrefs = " + count);
    }

    public static void setStatusOfChangeMainDevicePrefs(Context con, boolean bvalue) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_application", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_application.change_maindevice_status", bvalue);
        edit.commit();
        SLog.d(TAG, "setStatusOfChangeMainDevicePrefs = " + bvalue);
    }


    /**
     * Reads false until setStatusOfChangeMainDevicePrefs stores a value.
     */
    public static boolean getStatusOfChangeMainDevicePrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_application", Context.MODE_MULTI_PROCESS);
        boolean bvalue = sharedPref.getBoolean("preference_application.change_maindevice_status", false);
        return bvalue;
    }

    /**
     * Type, duration and record id go into one commit, so one call replaces all three together.
     * The separate last_exercise_time key is written only by setLastExerciseTime.
     */
    public static void setLastExerciseData(Context con, int exercise_type, long exercise_time, String record_id) {
        SLog.d(TAG, "setLastExercise() :: " + exercise_type + exercise_time);
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putInt("preference_home.last_exercise_type", exercise_type);
        edit.putLong("preference_home.last_exercise_duration", exercise_time);
        edit.putString("preference_home.last_exercise_record_id", record_id);
        edit.commit();
    }

    public static int getLastExerciseType(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home", Context.MODE_MULTI_PROCESS);
        return sharedPref.getInt("preference_home.last_exercise_type", 0);
    }

    public static long getLastExerciseDuration(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home", Context.MODE_MULTI_PROCESS);
        return sharedPref.getLong("preference_home.last_exercise_duration", 0);
    }

    /**
     * Reads the empty string when no record id has been stored.
     */
    public static String getLastExerciseRecordId(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home", Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("preference_home.last_exercise_record_id", "");
    }

    public static void setLastExerciseTime(Context con, long time) {
        SLog.d(TAG, "setLastExerciseTime() :: " + time);
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putLong("preference_home.last_exercise_time", time);
        edit.commit();
    }

    public static long getLastExerciseTime(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_home", Context.MODE_MULTI_PROCESS);
        return sharedPref.getLong("preference_home.last_exercise_time", 0);
    }

    /**
     * Counts the package as installed only when it has a launchable activity. An installed package
     * without one reads as not installed.
     */
    public static boolean IsInstalledSHealthPackage(Context con) {
        boolean isInstallSHealth = false;
        Intent isSHealth = con.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.shealth");
        if(isSHealth != null) {
            Log.d(TAG, "Installed SHealth");
            isInstallSHealth = true;
        }
        return isInstallSHealth;
    }

    /**
     * Same test as IsInstalledPackage, but it prints the stack trace before returning false for a
     * missing package.
     */
    public static boolean isInstalledApplication(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            SLog.d(TAG, "is Installed Applicatiion : " + packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            SLog.d(TAG, "is NOT installed application : " + packageName);
        }
        return false;
    }

    public static void setShelathOOBEStatus(Context context, boolean status) {
        Log.d(TAG, "SetShelathOOBEStatus(): "+status);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(context, "preference_health", true);
        sharedPref.putBoolean("preference_health.shealth_oobe_status", status);
        sharedPref.close();
    }

    /**
     * Unlike most getters, this one passes true as the third getInstance argument, matching its
     * setter. It reads false until set.
     */
    public static boolean getShelathOOBEStatus(Context context) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(context, "preference_health", true);
        boolean flag = sharedPref.getBoolean("preference_health.shealth_oobe_status", false);
        sharedPref.close();
        Log.d(TAG, "getShelathOOBEStatus(): " + flag);
        return flag;
    }

    public static void setTriathlonExerciseStatusPref(Context context, String status) {
        SharedPreferences sharedPref = context.getSharedPreferences("preference_health",Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString("preference_health.exercise_status_triathlon", status);
        edit.commit();
        Log.d(TAG, "setTriathlonExerciseStatusPref = " + status);
    }

    /**
     * Reads the empty string when no status has been stored.
     */
    public static String getTriathlonExerciseStatusPref(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("preference_health",Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("preference_health.exercise_status_triathlon", "");
    }

    public static void setShealthExerciseStatusPref(Context context, String status) {
        SharedPreferences sharedPref = context.getSharedPreferences("preference_health",Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString("preference_health.exercise_status_shealth", status);
        edit.commit();
        Log.d(TAG, "setShealthExerciseStatusPref = " + status);
    }

    public static String getShealthExerciseStatusPref(Context context, String status) {
        SharedPreferences sharedPref = context.getSharedPreferences("preference_health",Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("preference_health.exercise_status_shealth", "");
    }

    /**
     * Reads four ints, each 0 when unset. Slots beyond index 3 are never read.
     */
    public static int[] getExerciseFileUUIDPrefs(Context context) {
        int[] uuid = new int[4];
        SharedPreferences sharedPref = context.getSharedPreferences("preference_health", Context.MODE_MULTI_PROCESS);

        for(int i=0;i<uuid.length;i++) {
            uuid[i] = sharedPref.getInt("preference_health.exercise_file_uuid"+i, 0);
        }
        return uuid;
    }


    /**
     * Each byte is widened to int with its sign, so a byte of 0xF0 is stored as -16 and reads back
     * as -16. Writes value.length keys, while the getter reads only indices 0 to 3.
     */
    public static void setExerciseFileUUIDPrefs(Context context, byte[] value) {
        SharedPreferences sharedPref = context.getSharedPreferences("preference_health",Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        for(int i=0;i<value.length;i++) {
            edit.putInt("preference_health.exercise_file_uuid"+i, value[i]);
        }
        edit.commit();
    }

    public static void setExerciseSyncUUIDPrefs(Context context, String uuid) {
        SLog.d(TAG, "setExerciseSyncUUIDPrefs() :: " + uuid);
        SharedPreferences sharedPref = context.getSharedPreferences("preference_health",Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putString("preference_health.exercise_sync_datauuid", uuid);
        edit.commit();
    }

    /**
     * Reads null when no sync UUID has been stored.
     */
    public static String getExerciseSyncUUIDPrefs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("preference_health",Context.MODE_MULTI_PROCESS);
        return sharedPref.getString("preference_health.exercise_sync_datauuid", null);
    }

    /**
     * The int cast truncates toward zero. Example: 10dp at a density of 2.625 gives 26.25, which
     * returns 26.
     */
    public static int convertDpToPx(Context context, float dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * SP units use the scaled density, so the result grows with the user's font scale as well as
     * screen density. It truncates like convertDpToPx.
     */
    public static int convertSpToPx(Context context, float sp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads 0 when nothing has been stored.
     */
    public static int getMusicBalanceSyncDoNotShowAgainPref(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_music", Context.MODE_MULTI_PROCESS);
        int bret = sharedPref.getInt("preference_music.balance_sync_do_not_show_again", 0);
        Log.d(TAG, "getMusicBalanceSyncDoNotShowAgainPref(): "+bret);
        return bret;
    }

    public static void setMusicBalanceSyncDoNotShowAgainPref(Context con, int showAgain) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_music", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putInt("preference_music.balance_sync_do_not_show_again", showAgain);
        edit.commit();
        Log.d(TAG, "setMusicBalanceSyncDoNotShowAgainPref(): "+showAgain);
    }

    public static void setLastStorageTotalSize(Context con, long total_size) {
        Log.d(TAG, "setLastStorageTotalSize(): "+total_size);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home", true);
        sharedPref.putLong("preference_home.last_storage_total_size", total_size);
        sharedPref.close();
    }

    /**
     * Reads -1 when no total size has been stored.
     */
    public static long getLastStorageTotalSize(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home");
        long size = sharedPref.getLong("preference_home.last_storage_total_size", -1);
        sharedPref.close();
        Log.d(TAG, "getLastStorageTotalSize(): " + size);
        return size;
    }

    public static void setLastStorageAvailSize(Context con, long avail_size) {
        Log.d(TAG, "setLastStorageAvailSize(): " + avail_size);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home", true);
        sharedPref.putLong("preference_home.last_storage_avail_size", avail_size);
        sharedPref.close();
    }

    /**
     * Reads -1 when no available size has been stored.
     */
    public static long getLastStorageAvailSize(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home");
        long size = sharedPref.getLong("preference_home.last_storage_avail_size", -1);
        sharedPref.close();
        Log.d(TAG, "getLastStorageAvailSize(): " + size);
        return size;
    }

    public static void setLastStorageTracks(Context con, int storage_tracks) {
        Log.d(TAG, "setLastStorageTracks(): " + storage_tracks);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home", true);
        sharedPref.putInt("preference_home.last_storage_tracks", storage_tracks);
        sharedPref.close();
    }

    /**
     * Reads -1 when no track count has been stored.
     */
    public static int getLastStorageTracks(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home");
        int tracks = sharedPref.getInt("preference_home.last_storage_tracks", -1);
        sharedPref.close();
        Log.d(TAG, "getLastStorageTracks(): " + tracks);
        return tracks;
    }

    public static void setLastStorageInfoLog(Context con, String log) {
        Log.d(TAG, "setLastStorageInfoLog(): " + log);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home", true);
        sharedPref.putString(HOME_LAST_STORAGE_INFO_LOG, log);
        sharedPref.close();
    }

    /**
     * The default is the four-letter text "null", not a null reference, so callers always get a
     * non-null string.
     */
    public static String getLastStorageInfoLog(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_home");
        String log = sharedPref.getString(HOME_LAST_STORAGE_INFO_LOG, "null");
        sharedPref.close();
        Log.d(TAG, "getLastStorageInfoLog(): " + log);
        return log;
    }

    public static void setVoiceFeedbackLanguage(Context con, int language) {
        Log.d(TAG, "setVoiceFeedbackLanguage(): " + language);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_settings", true);
        sharedPref.putInt("preference_settings.voice_feedback_language", language);
        sharedPref.close();
    }

    /**
     * Returns the stored voice-feedback language index. On first use, while the index is -1, it
     * derives an index from the phone locale and then stores it. The index refers to a position in
     * LanguageList: 0 is de_DE and 14 is nl_NL.
     */
    public static int getVoiceFeedbackLanguage(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_settings");
        int language = sharedPref.getInt("preference_settings.voice_feedback_language", -1);

        String[] LanguageList = { "de_DE", "en_GB", "en_US", "es_ES", "es_MX", "fr_FR", "it_IT", "ja_JP", "ko_KR", "pt_BR", "ru_RU", "zh_CN", "zh_HK", "tr_TR", "nl_NL" };
        if (language == -1) {
            Configuration config = con.getResources().getConfiguration();
            Locale myLocale = config.locale;
            String myLanguage = myLocale.toString();
            Log.d(TAG, "[First install] The Language of Phone system :: " + myLanguage);

            // An exact match of the locale string sets that index and stops. Otherwise each pass
            // overwrites language with 11 for a locale containing zh_CN, 12 for one containing
            // zh_HK, or 2 for anything else, and the final pass decides. Example: "ko_KR" gives 8,
            // and "de_AT" gives 2.
            for (int i = 0; i < LanguageList.length; i++) {
                if (LanguageList[i].equals(myLanguage)) {
                    language = i;
                    break;
                } else if (myLanguage.contains("zh_CN")) {
                    language = 11;
                } else if (myLanguage.contains("zh_HK")) {
                    language = 12;
                } else {
                    language = 2;
                }
            }
        }
        // Closed before setVoiceFeedbackLanguage gets its own instance.
        sharedPref.close();

        // Writes the result back on every call. After the first read, the stored value is no
        // longer -1, so the locale is not consulted again even if it changes.
        setVoiceFeedbackLanguage(con, language);

        Log.d(TAG, "getVoiceFeedbackLanguage(): " + language);
        return language;
    }
    public static void setControlPhoneViaPrefs(Context con, boolean bvalue) {
        Log.d(TAG, "setControlPhoneViaPrefs(): "+bvalue);
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        Editor edit = sharedPref.edit();
        edit.putBoolean("preference_settings.control_phone_via", bvalue);
        edit.commit();
    }

    public static boolean getControlPhoneViaPrefs(Context con) {
        SharedPreferences sharedPref = con.getSharedPreferences("preference_settings", Context.MODE_MULTI_PROCESS);
        // Defaults to true.
        boolean bret = sharedPref.getBoolean("preference_settings.control_phone_via", true);
        Log.d(TAG, "getControlPhoneViaPrefs(): "+bret);
        return bret;
    }

    public static void setSequenceNumberForSyncManager(Context con, int sequence_number) {
        Log.d(TAG, "setSequenceNumberForSyncManager(): " + sequence_number);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_health", true);
        sharedPref.putInt("preference_health.exercise_sequence_number", sequence_number);
        sharedPref.close();
    }

    /**
     * The sequence number reads 1 when nothing has been stored.
     */
    public static int getSequenceNumberForSyncManager(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_health");
        int sequence = sharedPref.getInt("preference_health.exercise_sequence_number", 1);
        sharedPref.close();
        Log.d(TAG, "getSequenceNumberForSyncManager(): " + sequence);
        return sequence;
    }

    public static void setIncomingCallRepeat(Context con, boolean startEndRepeat) {
        Log.d(TAG, "setIncomingCallRepeat(): "+startEndRepeat);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_tts", true);
        sharedPref.putBoolean("preference_tts.incomingcall_repeat", startEndRepeat);
        sharedPref.close();
    }

    /**
     * Incoming-call repeat defaults to on.
     */
    public static boolean getIncomingCallRepeat(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_tts");
        boolean bret = sharedPref.getBoolean("preference_tts.incomingcall_repeat", true);
        sharedPref.close();
        Log.d(TAG, "getIncomingCallRepeat(): " + bret);
        return bret;
    }

    /**
     * True only when the package exists and its versionCode is at least 4800000. A versionCode of
     * 4799999 gives false, and a missing package also gives false after its stack trace is
     * printed.
     */
    public static boolean isAvailableShealthVersion(Context con) {
        boolean bret = false;
        try {
            PackageInfo pinfo = con.getPackageManager().getPackageInfo("com.sec.android.app.shealth", 0);
            int versionNumber = pinfo.versionCode;
            if (versionNumber < 4800000) {
                Log.d(TAG, "You should use 4.8 version of shealth  : "+versionNumber);
                bret = false;
            } else {
                Log.d(TAG, "versionCode : "+versionNumber);
                bret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bret;
    }

    public static void setLastDeviceSwVersion(Context con, String version) {
        Log.d(TAG, "setLastDeviceSwVersion(): "+version);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_device_info", true);
        sharedPref.putString("preference_device_info_last_device_sw_version", version);
        sharedPref.close();
    }

    /**
     * Reads null when no version has been stored.
     */
    public static String getLastDeviceSwVersion(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_device_info");
        String version = sharedPref.getString("preference_device_info_last_device_sw_version", null);
        sharedPref.close();
        Log.d(TAG, "getLastDeviceSwVersion(): " + version);
        return version;
    }

    /**
     * Done and ongoing are two independent flags. Setting one does not clear the other, so callers
     * must update both.
     */
    public static void setMusicListSyncDone(Context con, boolean isDone ) {
        Log.d(TAG, "setMusicListSyncDone(): " + isDone);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_music", true);
        sharedPref.putBoolean("preference_music.music_list_sync_done", isDone);
        sharedPref.close();
    }

    public static boolean getMusicListSyncDone(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_music");
        boolean isDone = sharedPref.getBoolean("preference_music.music_list_sync_done", false);
        sharedPref.close();
        Log.d(TAG, "getMusicListSyncDone(): " + isDone);
        return isDone;
    }

    public static void setMusicListSyncOngoing(Context con, boolean value) {
        Log.d(TAG, "setMusicListSyncOngoing(): " + value);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_music", true);
        sharedPref.putBoolean("preference_music.music_list_sync_ongoing", value);
        sharedPref.close();
    }

    /**
     * Reads false until setMusicListSyncOngoing stores a value.
     */
    public static boolean getMusicListSyncOngoing(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_music");
        boolean isOngoing = sharedPref.getBoolean("preference_music.music_list_sync_ongoing", false);
        sharedPref.close();
        Log.d(TAG, "getMusicListSyncOngoing(): " + isOngoing);
        return isOngoing;
    }

    public static void setLastBtDisonnectionTime(Context con, long time_tick) {
        Log.d(TAG, "setLastBtDisconnectionTime(): " + time_tick);
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_bt", true);
        sharedPref.putLong("preference_bt.last_disconnection_time", time_tick);
        sharedPref.close();
    }

    /**
     * Reads 0 when no disconnection time has been stored.
     */
    public static long getLastBtDisonnectionTime(Context con) {
        SQLiteSharedPreference sharedPref = SQLiteSharedPreference.getInstance(con, "preference_bt");
        long time_tick = sharedPref.getLong("preference_bt.last_disconnection_time", 0);
        sharedPref.close();
        Log.d(TAG, "getLastBtDisonnectionTime(): " + time_tick);
        return time_tick;
    }

}
