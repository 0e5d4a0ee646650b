/*
 * One sample in a session's live data: a timestamp with the heart rate and speed at that moment,
 * set by the constructor and changeable through the setters.
 */
package com.samsung.accessory.triathlonmgr.health.structure;

public class LiveDataInfo {
    private long stratTime;
    private float heartRate;
    private float speed;

    /**
     * The only constructor needs all three values; there is no empty form.
     */
    public LiveDataInfo(long stratTime, float heartRate, float speed) {
        this.stratTime = stratTime;
        this.heartRate = heartRate;
        this.speed = speed;
    }

    public long getStratTime() {
        return stratTime;
    }

    public void setStratTime(long stratTime) {
        this.stratTime = stratTime;
    }

    public float getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(float heartRate) {
        this.heartRate = heartRate;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
