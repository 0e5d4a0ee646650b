/*
 * Two static helpers that reach the platform window manager service, looked up by the name
 * "window" through ServiceManager and wrapped by IWindowManager.Stub.asInterface.
 * requestSystemKeyEvent calls the service method directly and catches NoSuchMethodError for
 * runtimes that lack it. isSystemKeyEventRequested locates its method by reflection instead. Both
 * return false when the service lookup yields null or the call fails, logging the error.
 */
package com.samsung.accessory.triathlonmgr.activity;

import android.app.Activity;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.IWindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemKeyEventUtils {
    private static final String TAG = "Triathlon" + SystemKeyEventUtils.class.getSimpleName();

    /**
     * request asks the window manager to route keycode to this activity's component (true) or to
     * stop doing so (false); the service's own result is returned as is.
     */
    public static boolean requestSystemKeyEvent(Activity activity, int keycode,
            boolean request) {
        Log.d(TAG, "requestSystemKeyEvent(" + keycode + ", " + request + ")");
        IWindowManager windowmanager = IWindowManager.Stub.asInterface(ServiceManager
                .getService("window"));

        if (windowmanager != null) {
            try {
                return windowmanager.requestSystemKeyEvent(keycode, activity.getComponentName(),
                        request);
            } catch (RemoteException e) {
                Log.e(TAG, "requestSystemKeyEvent RemoteException - " + e);
            } catch (NoSuchMethodError e) {
                Log.e(TAG, "requestSystemKeyEvent NoSuchMethodError - " + e);
            }
        }

        return false;
    }

    public static boolean isSystemKeyEventRequested(Activity activity, int keycode) {
        Log.d(TAG, "isSystemKeyEventRequested(" + keycode + ")");

        IWindowManager windowmanager = IWindowManager.Stub.asInterface(ServiceManager
                .getService("window"));
        if (windowmanager != null) {
            try {
                // The method is found by name and exact parameter types (int, ComponentName); the
                // boxed Boolean returned by invoke is unwrapped into the result.
                Method m = windowmanager.getClass().getMethod("isSystemKeyEventRequested",
                        int.class, android.content.ComponentName.class);
                return ((Boolean) (m.invoke(windowmanager, keycode,
                        activity.getComponentName()))).booleanValue();

            } catch (NoSuchMethodException e) {
                Log.e(TAG, "isSystemKeyEventRequested error : " + e.toString());
            } catch (InvocationTargetException e) {
                Log.e(TAG, "isSystemKeyEventRequested error : " + e.toString());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "isSystemKeyEventRequested error : " + e.toString());
            }
        }
        return false;
    }
}
