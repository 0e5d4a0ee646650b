package com.samsung.android.uhm.framework.appregistry.data;

/**
 * One row of the app registry: a plug-in package and the device it serves.
 */
public class AppRegistryData {
    public String packagename;
    public String appName;
    public String version;
    public String deviceId;

    public AppRegistryData(String packagename, String appName, String version, String deviceId) {
        this.packagename = packagename;
        this.appName = appName;
        this.version = version;
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "AppRegistryData[" + packagename + ", " + appName + ", " + version + ", " + deviceId + "]";
    }
}
