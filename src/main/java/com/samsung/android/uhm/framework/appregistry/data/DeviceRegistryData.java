package com.samsung.android.uhm.framework.appregistry.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.samsung.android.reflectwrapper.BluetoothDeviceWrap;

/**
 * One row of the device registry: a bonded device, the package that manages it, whether it was
 * launched last and whether it is connected (1) or not (0).
 */
public class DeviceRegistryData {
    public String packagename;
    public String deviceName;
    public String deviceFixedName;
    public String deviceBtID;
    public int lastLaunch;
    public int isConnected;
    public String triathlonAutoConnection;

    public DeviceRegistryData(String packagename, String deviceName, String deviceBtID,
            int lastLaunch, int isConnected) {
        this(packagename, deviceName, deviceBtID, lastLaunch, isConnected, null);
    }

    public DeviceRegistryData(String packagename, String deviceName, String deviceBtID,
            int lastLaunch, int isConnected, String triathlonAutoConnection) {
        this(packagename, deviceName, deviceBtID, lastLaunch, isConnected, triathlonAutoConnection, null);
    }

    public DeviceRegistryData(String packagename, String deviceName, String deviceBtID,
            int lastLaunch, int isConnected, String triathlonAutoConnection, String deviceFixedName) {
        this.packagename = packagename;
        this.deviceName = deviceName;
        this.deviceBtID = deviceBtID;
        this.lastLaunch = lastLaunch;
        this.isConnected = isConnected;
        this.triathlonAutoConnection = triathlonAutoConnection;
        this.deviceFixedName = deviceFixedName;
    }

    /**
     * The Bluetooth name of the device at this address: the name it reports when original,
     * else the alias the user gave it. Null when Bluetooth or the address is not available.
     */
    public static String getBTName(String address, boolean original) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        return original ? device.getName() : BluetoothDeviceWrap.getAliasName(device);
    }

    @Override
    public String toString() {
        return "DeviceRegistryData[" + packagename + ", " + deviceName + ", " + deviceBtID
                + ", lastLaunch=" + lastLaunch + ", connected=" + isConnected + "]";
    }
}
