/*
 * Connects or disconnects a device on a BluetoothHeadset profile by calling its methods
 * reflectively through ReflectUtil and returning the boolean result.
 */
package com.samsung.android.reflectwrapper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

public class BluetoothHeadsetWrap {
    public static boolean connect(BluetoothHeadset mProfile, BluetoothDevice bTdevice) {
        return(boolean)ReflectUtil.callMethod(mProfile, "connect", bTdevice);
    }

    public static boolean disconnect(BluetoothHeadset mProfile, BluetoothDevice bTdevice) {
        return(boolean)ReflectUtil.callMethod(mProfile, "disconnect", bTdevice);
    }
}
