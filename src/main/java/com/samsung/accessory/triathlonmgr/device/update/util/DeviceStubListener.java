/*
 * Callback pair: one receives the parsed version data, the other reports that the request failed.
 */
package com.samsung.accessory.triathlonmgr.device.update.util;

public interface DeviceStubListener {
    void onGetDeviceVersion(DeviceStubData deviceStubData);
    void onCheckDeviceVersionFailed();
}
