/*
 * Gathers static device checks: the build type, the region by sales code, tablet detection, and a
 * window flag that lets notifications open the status bar. System properties are read through
 * SystemProperties.get. The tablet check caches its property in mDeviceType, while the sales code
 * is read again on every region check. enableStatusBarOpenByNotification picks one of two
 * reflection paths by API level and only logs its failures, so callers get no signal when the flag
 * was not applied.
 */
package com.samsung.accessory.triathlonmgr;

import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import java.lang.reflect.Field;

import braladex.android.os.SystemProperties;

public final class Utilities {

    public static final String TAG = "Triathlon_Utilities";

    /**
     * Cache for isTablet; null or empty means not yet read, so the property is fetched again until
     * it yields a non-empty value.
     */
    public static String mDeviceType;

    /**
     * Exact, case-sensitive comparison with "eng", so "user" or "userdebug" give false; each call
     * also writes Build.TYPE to the debug log.
     */
    public static boolean isEngBuild() {
        Log.d(TAG, "Build.Type : " + Build.TYPE);
        return Build.TYPE.equals("eng");
    } // isEngBuild

    /**
     * Returns false if isEngBuild fails with NoSuchMethodError at run time, so callers get a plain
     * boolean instead of an error.
     */
    public static final boolean DEBUGGABLE() {
        boolean result = false;
        try {
            result = isEngBuild();
        } catch (NoSuchMethodError e) {
            Log.v(TAG, e.toString());
        }
        return result;
    } // DEBUGGABLE

    public static void enableStatusBarOpenByNotification(Window _window) {
        // API 19 and below look up a public static field by name and OR its value into
        // privateFlags; above 19, a declared field on the runtime LayoutParams class is read,
        // OR-ed with bit 0x2 and written back.
        if (Build.VERSION.SDK_INT <= 19) {
            if (_window == null) {
                Log.w(TAG, "enableStatusBarByNotification - _window is NULL");
            } else {
                try {
                    final String flagEnableStatusBarOpenByNotification = "PRIVATE_FLAG_ENABLE_STATUSBAR_OPEN_BY_NOTIFICATION";
                    Field field = LayoutParams.class.getField(flagEnableStatusBarOpenByNotification);
                    if (field != null) {
                        LayoutParams lp;
                        int flagValue;

                        // For a static field the object passed to getInt is ignored, so passing
                        // the Field itself still reads the class's value.
                        flagValue = field.getInt(field);
                        lp = _window.getAttributes();
                        lp.privateFlags |= flagValue;
                        // setAttributes is what makes the window apply the changed flags; editing
                        // lp alone is not enough.
                        _window.setAttributes(lp);
                    } else {
                        Log.w(TAG, "enableStatusBarByNotification - field not exist");
                    }
                } catch (SecurityException e) {
                    Log.w(TAG, "enableStatusBarByNotification - SecurityException");
                } catch (NoSuchFieldException e) {
                    Log.w(TAG, "enableStatusBarByNotification - NoSuchFieldException");
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "enableStatusBarByNotification - IllegalArgumentException");
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "enableStatusBarByNotification - IllegalAccessException");
                } catch (Exception e) {
                    Log.w(TAG, "enableStatusBarByNotification - Unknown exception");
                }
            }
        } else { // SDK version > KITKAT
            Log.v(TAG, "enableStatusBarByNotification - SDK version > KITKAT");
            // Here a null window returns early, while the older path only logs and skips the work.
            if (_window == null) {
                Log.w(TAG, "enableStatusBarByNotification - _window is NULL");
                return;
            }
            LayoutParams _attrs = _window.getAttributes();
            Class clazz = _attrs.getClass();

            try {
                // Samsung-specific field on the runtime LayoutParams class
                Field privateFlagsField = clazz.getDeclaredField("samsungFlags");
                if (privateFlagsField != null) {
                    // The current flags are read first and the bit is OR-ed in, so flags already
                    // set are kept.
                    int privateFlags = privateFlagsField.getInt(_attrs);
                    final int PRIVATE_FLAG_ENABLE_STATUSBAR_OPEN_BY_NOTIFICATION = 0x00000002;
                    privateFlags |= PRIVATE_FLAG_ENABLE_STATUSBAR_OPEN_BY_NOTIFICATION;
                    privateFlagsField.setInt(_attrs, privateFlags);
                    _window.setAttributes(_attrs);
                }
            } catch (NoSuchFieldException e) {
                Log.w(TAG, "enableStatusBarByNotification - NoSuchFieldException");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.w(TAG, "enableStatusBarByNotification - IllegalAccessException");
                e.printStackTrace();
            } catch (SecurityException e) {
                Log.w(TAG, "enableStatusBarByNotification - SecurityException");
                e.printStackTrace();
            }
        }
    } // enableStatusBarOpenByNotification

    public static boolean isTablet() {
        // Returns from the cache once it is filled; contains is a substring test, so a value like
        // "tablet,nosdcard" counts and "phone" does not.
        if (mDeviceType != null && mDeviceType.length() > 0) {
            return mDeviceType.contains("tablet");
        }
        // Runs on the first call or after an empty result; the value is stored even when empty, so
        // an empty value is read again on the next call.
        mDeviceType = braladex.android.os.SystemProperties.get("ro.build.characteristics");
        return mDeviceType != null && mDeviceType.contains("tablet");
    }

    /**
     * Returns the sales code of the current device.
     */
    public static String getSalesCode() {
        // Read on every call with no caching, unlike mDeviceType.
        String salesCode = braladex.android.os.SystemProperties.get("ro.csc.sales_code");

        return salesCode;
    }

    public static boolean isUSModel() {
        String salesCode = getSalesCode();
        boolean isUSModel = false;
        Log.d(TAG, "Sales code = " + salesCode);
        // Putting the constant first in equals keeps a null sales code from throwing: it matches
        // none of the six codes and gives false.
        if ("AWS".equals(salesCode) || "CLW".equals(salesCode) || "DOB".equals(salesCode) || "TMB".equals(salesCode)
                || "USC".equals(salesCode) || "VZW".equals(salesCode)) {
            isUSModel = true;
        }
        return isUSModel;

    }

    public static boolean isKoreaModel() {
        String SalesCode = getSalesCode();
        boolean isKoreaModel = false;

        Log.d(TAG, "Sales code = " + SalesCode);
        // Same constant-first form over eleven codes; matching is exact and case-sensitive.
        if ("SKT".equals(SalesCode) || "SKC".equals(SalesCode) || "SKO".equals(SalesCode) || "KTT".equals(SalesCode)
                || "KTC".equals(SalesCode) || "KTO".equals(SalesCode) || "LGT".equals(SalesCode) || "LUC".equals(SalesCode)
                || "LUO".equals(SalesCode) || "ANY".equals(SalesCode) || "KOO".equals(SalesCode)) {
            isKoreaModel = true;
        }

        return isKoreaModel;
    }

    public static boolean isChinaModel() {
        String salesCode = getSalesCode();
        boolean isChinaModel = false;

        Log.d(TAG, "Sales code = " + salesCode);
        // Case-insensitive, so "chn" matches too; the method is called on salesCode itself, so a
        // null value throws NullPointerException rather than returning false.
        if (salesCode.equalsIgnoreCase("CHN") || salesCode.equalsIgnoreCase("CHM") || salesCode.equalsIgnoreCase("CHU")
                || salesCode.equalsIgnoreCase("CTC") || salesCode.equalsIgnoreCase("CHC")) {
            isChinaModel = true;
        }

        return isChinaModel;
    }

    public static boolean isJapanModel() {
        String salesCode = getSalesCode();
        boolean isJapanModel = false;

        Log.d(TAG, "Sales code = " + salesCode);
        // Four codes compared case-insensitively, with the same non-null requirement as
        // isChinaModel.
        if (salesCode.equalsIgnoreCase("DCM") || salesCode.equalsIgnoreCase("KDI") || salesCode.equalsIgnoreCase("KDDI")
                || salesCode.equalsIgnoreCase("SBM")) {
            isJapanModel = true;
        }
        return isJapanModel;
    }

}
