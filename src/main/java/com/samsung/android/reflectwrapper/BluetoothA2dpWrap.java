/*
 * Static helpers that invoke A2DP profile methods reflectively through ReflectUtil.callMethod,
 * passing the profile as the target and casting each result to a primitive.
 */
package com.samsung.android.reflectwrapper;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;

public class BluetoothA2dpWrap {
    /**
     * Priority levels as plain ints, ordered numerically as OFF (0), ON (100) and AUTO_CONNECT
     * (1000).
     */
    public static final int PRIORITY_AUTO_CONNECT = 1000;

    public static final int PRIORITY_OFF = 0;
    public static final int PRIORITY_ON = 100;

    public static boolean connect(BluetoothA2dp profile, BluetoothDevice device) {
        return (boolean)ReflectUtil.callMethod(profile, "connect", device);
    }

    public static boolean disconnect(BluetoothA2dp profile, BluetoothDevice device) {
        return (boolean)ReflectUtil.callMethod(profile, "disconnect", device);
    }

    public static int getPriority(BluetoothA2dp profile, BluetoothDevice device) {
        return (int)ReflectUtil.callMethod(profile, "getPriority", device);
    }

    public static boolean setPriority(BluetoothA2dp profile, BluetoothDevice device, int priority) {
        // The int priority is boxed and passed after the device in the varargs call.
        return (boolean)ReflectUtil.callMethod(profile, "setPriority", device, priority);
    }
}
