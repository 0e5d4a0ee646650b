/*
 * Mutable holder for the firmware version string and download URL read from the version-check
 * response; a field stays null if its element was absent.
 */
package com.samsung.accessory.triathlonmgr.device.update.util;

public class DeviceStubData {

    private String swVersion;
    private String downloadURL;

    public String getSWVersion() {
        return swVersion;
    }

    public void setSWVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }
}
