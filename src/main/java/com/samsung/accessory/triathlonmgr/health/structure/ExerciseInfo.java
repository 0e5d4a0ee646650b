/*
 * Mutable record of one exercise session: identifiers, timestamps, summary figures such as
 * calorie, distance, speed and heart rate, and two lists of sample data. Every value is stored
 * exactly as passed, with no validation, unit conversion or cross-checking between fields. The
 * lists are kept by reference, not copied, so later changes made by the caller are visible through
 * the getters. The no-argument constructor leaves numbers at zero and references null, to be
 * filled in through the setters.
 */
package com.samsung.accessory.triathlonmgr.health.structure;

import java.util.ArrayList;

public class ExerciseInfo {
    private String deviceUuid;
    private String pkg_name;
    private String dataUuid;
    /**
     * The four timestamps are independent fields; nothing here keeps createTime, updateTime,
     * startTime and endTime in any order.
     */
    private long createTime;
    private long updateTime;
    private long startTime;
    private long endTime;
    /**
     * Stored next to the times but never applied to them by this class; any adjustment is up to
     * the reader.
     */
    private long timeOffset;
    private float calorie;
    /**
     * Not derived from startTime and endTime, so the two can disagree if a caller sets them
     * separately.
     */
    private long duration;
    private float distance;
    /**
     * Raw integer code, stored without checking it against any set of known values.
     */
    private int exercise_type;
    private float max_speed;
    private float mean_speed;
    /**
     * Minimum, maximum and mean heart rate are not checked against each other or against the
     * samples in live_data.
     */
    private float max_heart_rate;
    private float min_heart_rate;
    private float mean_heart_rate;

    /**
     * May be null; the getter returns this same list object, so changes through it alter this
     * record.
     */
    private ArrayList<LiveDataInfo> live_data;
    /**
     * A second sample list, held by reference like live_data and may also be null.
     */
    private ArrayList<LiveDataInternalInfo> live_data_internal;

    public ExerciseInfo() {
    }

    /**
     * Several neighbouring parameters share a type (six longs, then floats), so arguments swapped
     * in position still compile and are stored silently.
     */
    public ExerciseInfo(String deviceUuid, String pkg_name, String dataUuid, long createTime, long updateTime, long startTime, long endTime, long timeOffset, float calorie, long duration, float distance, int exercise_type, float max_speed, float mean_speed, float max_heart_rate, float min_heart_rate, float mean_heart_rate, ArrayList<LiveDataInfo> live_data, ArrayList<LiveDataInternalInfo> live_data_internal) {
        this.deviceUuid = deviceUuid;
        this.pkg_name = pkg_name;
        this.dataUuid = dataUuid;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeOffset = timeOffset;
        this.calorie = calorie;
        this.duration = duration;
        this.distance = distance;
        this.exercise_type = exercise_type;
        this.max_speed = max_speed;
        this.mean_speed = mean_speed;
        this.max_heart_rate = max_heart_rate;
        this.min_heart_rate = min_heart_rate;
        this.mean_heart_rate = mean_heart_rate;
        this.live_data = live_data;
        this.live_data_internal = live_data_internal;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public String getDataUuid() {
        return dataUuid;
    }

    /**
     * Stores the given value as dataUuid despite the shorter parameter name.
     */
    public void setDataUuid(String uuid) {
        this.dataUuid = uuid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getExercise_type() {
        return exercise_type;
    }

    public void setExercise_type(int exercise_type) {
        this.exercise_type = exercise_type;
    }

    public float getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(float max_speed) {
        this.max_speed = max_speed;
    }

    public float getMean_speed() {
        return mean_speed;
    }

    public void setMean_speed(float mean_speed) {
        this.mean_speed = mean_speed;
    }

    public float getMax_heart_rate() {
        return max_heart_rate;
    }

    public void setMax_heart_rate(float max_heart_rate) {
        this.max_heart_rate = max_heart_rate;
    }

    public float getMin_heart_rate() {
        return min_heart_rate;
    }

    public void setMin_heart_rate(float min_heart_rate) {
        this.min_heart_rate = min_heart_rate;
    }

    public float getMean_heart_rate() {
        return mean_heart_rate;
    }

    public void setMean_heart_rate(float mean_heart_rate) {
        this.mean_heart_rate = mean_heart_rate;
    }

    public ArrayList<LiveDataInfo> getLive_data() {
        return live_data;
    }

    /**
     * Replaces the stored reference; the old list is not cleared or copied.
     */
    public void setLive_data(ArrayList<LiveDataInfo> live_data) {
        this.live_data = live_data;
    }

    public void setLive_data_internal(ArrayList<LiveDataInternalInfo> live_data_internal) {
        this.live_data_internal = live_data_internal;
    }

    public ArrayList<LiveDataInternalInfo> getLive_data_internal() {
        return live_data_internal;
    }
}
