package com.samsung.accessory.triathlonmgr.health.structure;

/**
 * The health app's user profile: gender and distance unit as codes, height in cm, weight in
 * kg, birth date as yyyyMMdd.
 */
public class ProfileInfo {
    private int gender;
    private int height;
    private int weight;
    private int distanceUnit;
    private String birthDate;

    public ProfileInfo(int gender, int height, int weight, int distanceUnit, String birthDate) {
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.distanceUnit = distanceUnit;
        this.birthDate = birthDate;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    public String getBirthDate() {
        return birthDate;
    }
}
