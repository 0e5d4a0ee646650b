package com.samsung.accessory.triathlon.utils.soagent;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

/**
 * Hands an accessory's registration (model, serial number, Bluetooth address) to the phone's
 * sell-out agent, an app of its own, as an explicit broadcast carrying the AccessoryInfo fields.
 */
public class SOAgentService {
    private static final String TAG = "Triathlon_SOAgentService";
    public static final String SOAGENT_PACKAGE = "com.sec.android.soagent";
    public static final String ACTION_ACCESSORY_INFO = "com.sec.android.soagent.ACCESSORY_INFO";

    private static SOAgentService sInstance;

    public static synchronized SOAgentService getInstance() {
        if (sInstance == null) {
            sInstance = new SOAgentService();
        }
        return sInstance;
    }

    /** False when the serial number is missing or the app is not running. */
    public boolean SendAccessoryInfo(String modelName, String serialNumber, String btAddress) {
        AccessoryInfo info = new AccessoryInfo();
        info.setType(AccessoryInfo.TYPE_ICON_X);
        info.setModelName(modelName);
        info.setSerialNumber(serialNumber);
        info.setBTAddress(btAddress);
        Application app = ActivityThread.currentApplication();
        if (!info.isVaild() || app == null) {
            Log.d(TAG, "SendAccessoryInfo: not sent, serial=" + serialNumber);
            return false;
        }
        Intent intent = new Intent(ACTION_ACCESSORY_INFO).setPackage(SOAGENT_PACKAGE);
        intent.putExtra("type", info.getType());
        intent.putExtra("model_name", info.getModelName());
        intent.putExtra("serial_number", info.getSerialNumber());
        intent.putExtra("bt_address", info.getBTAddress());
        app.sendBroadcast(intent);
        info.setAccRegistered();
        Log.d(TAG, "SendAccessoryInfo: sent " + info.getSerialNumber());
        return true;
    }
}
