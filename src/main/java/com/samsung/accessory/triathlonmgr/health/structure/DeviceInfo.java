/*
 * Read-only record of device and sync details: the seven-argument constructor is the only way to
 * set its fields. The no-argument constructor leaves the device null, the numbers zero and
 * isLastChunk false, with no way to change them later.
 */
package com.samsung.accessory.triathlonmgr.health.structure;

public class DeviceInfo {

    private String device;
    private int deviceType;
    private double version;
    private long startTime;
    private long endTime;
    private long lastSyncTime;
    private boolean isLastChunk;

    public DeviceInfo() {
    }

    /**
     * Arguments are stored as given; no check is made that startTime is before endTime.
     */
    public DeviceInfo(String device, int deviceType, double version, long startTime, long endTime, long lastSyncTime, boolean isLastChunk) {
        this.device = device;
        this.deviceType = deviceType;
        this.version = version;
        this.startTime = startTime;
        this.endTime = endTime;
        this.lastSyncTime = lastSyncTime;
        this.isLastChunk = isLastChunk;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isLastChunk() {
        return isLastChunk;
    }

    public String getDevice() {
        return device;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public double getVersion() {
        return version;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }
}
