/*
 * Integer codes for gender and for distance, weight and height units. Each group is its own
 * interface with implicitly public static final fields, and each uses -1 for NOT_DEFINED.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.jdata;

public class JWearableConstants
{
    /**
     * Not final, so it can be reassigned; it starts as "[HealthSensor]JWearableConstants".
     */
    public static String TAG = "[HealthSensor]" + JWearableConstants.class.getSimpleName();
    

    public interface Gender
    {

        int NOT_DEFINED = -1;
        int MALE = 190005;
        int FEMALE = 190006;
    }
    

    public interface DistanceUnit
    {
        int NOT_DEFINED = -1;
        int KILLOMETERS    = 170001;
        int YARDS   = 170002;
        int MILES     = 170003;
    }

    public interface WeightUnit
    {
        int NOT_DEFINED = -1;
        int KILOGRAM = 130001;
        int LBS = 130002;
    }
    
    public interface HeightUnit {
        int NOT_DEFINED = -1;
        int CM = 150001;
        int FEET = 150002;
    }
}
