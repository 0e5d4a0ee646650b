package com.samsung.accessory.triathlonmgr.health.structure;

/**
 * One live_data_internal entry of a workout: the segment it belongs to and the time elapsed in
 * it, from its start time.
 */
public class LiveDataInternalInfo {
    private long startTime;
    private int segment;
    private long elapsedTime;

    public LiveDataInternalInfo(long startTime, int segment, long elapsedTime) {
        this.startTime = startTime;
        this.segment = segment;
        this.elapsedTime = elapsedTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSegment() {
        return segment;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }
}
