/*
 * Reaches BluetoothAdapter and BluetoothDevice methods by reflection through ReflectUtil. Methods
 * that use callMethodThrowsException declare NoSuchMethodException, so callers must handle it,
 * while the others use callMethod and declare no checked exception.
 */
package com.samsung.android.reflectwrapper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothAdapterWrap {
    public static boolean setConnectionScanParameter(BluetoothAdapter adapter,
            int scan_interval, int scan_window) throws NoSuchMethodException {
        // Both ints are passed in order, interval before window.
        return (boolean)ReflectUtil.callMethodThrowsException(adapter, "setConnectionScanParameter",
                scan_interval, scan_window);
    }
    public static void clearAutoConnDevice(BluetoothAdapter adapter) {
        ReflectUtil.callMethod(adapter, "clearAutoConnDevice");
    }

    public static boolean shutdown(BluetoothAdapter adapter) throws NoSuchMethodException {
        return (boolean)ReflectUtil.callMethodThrowsException(adapter, "shutdown");
    }
    public static String getLEAddress(BluetoothAdapter adapter) {
        return (String)ReflectUtil.callMethod(adapter, "getLEAddress");
    }
    public static int getConnectionState(BluetoothAdapter adapter) {
        return (int)ReflectUtil.callMethod(adapter, "getConnectionState");
    }
    /**
     * Although it sits in the adapter wrapper, this targets the device itself and passes the
     * transport int as the only argument.
     */
    public static boolean createBond(BluetoothDevice bTdevice, int transport) throws NoSuchMethodException {
        return (boolean)ReflectUtil.callMethodThrowsException(bTdevice, "createBond", transport);
    }
}
