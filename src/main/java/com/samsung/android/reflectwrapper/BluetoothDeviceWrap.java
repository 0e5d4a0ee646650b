/*
 * Reads and sets a BluetoothDevice alias by reflection via ReflectUtil.callMethod.
 */
package com.samsung.android.reflectwrapper;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceWrap {
    public static String getAliasName(BluetoothDevice bluetoothDevice) {
        return (String)ReflectUtil.callMethod(bluetoothDevice, "getAliasName");
    }

    public static boolean setAlias(BluetoothDevice bluetoothDevice, String name) {
        // The double cast first narrows to Boolean, then unboxes to boolean.
        return (boolean)(Boolean)ReflectUtil.callMethod(bluetoothDevice, "setAlias", name);
    }
}
