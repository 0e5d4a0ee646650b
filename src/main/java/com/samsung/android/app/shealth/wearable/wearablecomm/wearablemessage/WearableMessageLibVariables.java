/*
 * Process-wide static state shared by the message library, with no instances. A nonce of 0 means
 * no socket may be opened yet: the socket manager requests a nonce in that case and sets it back
 * to 0 whenever it resets the connection. isNeedToSendData is raised when a message is queued and
 * cleared when the queue is drained or reset.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage;

import android.content.Context;

class WearableMessageLibVariables {

    private static int mLibVersion = 160913025;
    private static Context mAppContext = null;
    private static long mNonceNumber = 0;
    private static String mDeviceType = null;
    private static double mVersion = 0;
    private static boolean isNeedToSendData = false;


    private WearableMessageLibVariables() {

    }

    public static int getmLibVersion() {
        return mLibVersion;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static void setAppContext(Context appContext) {
        mAppContext = appContext;
    }

    public static long getNonceNumber() {
        return mNonceNumber;
    }

    public static void setNonceNumber(long nonceNumber) {
        mNonceNumber = nonceNumber;
    }

    public static String getDeviceType() {
        return mDeviceType;
    }

    public static void setDeviceType(String mDeviceType) {
        WearableMessageLibVariables.mDeviceType = mDeviceType;
    }

    public static boolean isNeedToSendData() {
        return isNeedToSendData;
    }

    public static void setIsNeedToSendData(boolean isNeedToSendData) {
        WearableMessageLibVariables.isNeedToSendData = isNeedToSendData;
    }

    public static double getVersion() {
        return mVersion;
    }

    public static void setVersion(double version) {
        WearableMessageLibVariables.mVersion = version;
    }
}
