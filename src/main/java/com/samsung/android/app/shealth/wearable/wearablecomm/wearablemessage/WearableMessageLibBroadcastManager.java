/*
 * Sends broadcast intents to a single package after a signature check, picking either the sample
 * package or the package in SHEALTH_PACKAGENAME as the target. Both sendDataToSHealth overloads
 * and requestNonce route through broadcastData. broadcastData reads the context from
 * WearableMessageLibVariables on every call, so nothing is sent until registration has stored one.
 * The shared instance records when it last broadcast, and requestNonce uses that time to skip a
 * nonce request that comes within 500 ms of the previous send.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

class WearableMessageLibBroadcastManager {
    private static final String TAG = "WMLibBroadcastManager";
    private static WearableMessageLibBroadcastManager mBroadcastManager = null;
    private static Context appContext;
    private final String SAMPLE_PACKAGENAME = "com.example.pocServerSocket";
    /**
     * Epoch milliseconds of the last broadcast actually sent. It stays 0 until the first send, so
     * the first requestNonce always passes the throttle.
     */
    private long mIsLastSendBrTime = 0;

    private WearableMessageLibBroadcastManager() {
    }

    public static WearableMessageLibBroadcastManager getInstance() {
        if (mBroadcastManager == null) {
            mBroadcastManager = new WearableMessageLibBroadcastManager();
        }
        return mBroadcastManager;
    }

    private void broadcastData(final Intent intent) {
        Log.d(TAG, " " + "sendDataToSHealthExternal");

        appContext = WearableMessageLibVariables.getAppContext();
        if (appContext == null || intent.getAction() == null) {
            Log.e(TAG, "[WEARABLEMSGLIB_FLOW] appContext or getAction is null!");
            return;
        }

        boolean signature;
        String packageName;
        PackageManager packageMgr = appContext.getPackageManager();
        if (packageMgr == null) {
            Log.e(TAG, "[WEARABLEMSGLIB_FLOW] packageMgr is null!");
            return;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = packageMgr.getPackageInfo(SAMPLE_PACKAGENAME, 0);
            Log.d(TAG, " " + "sample package existed");
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            Log.d(TAG, " " + "sample package not existed");
        }
        // The sample package is used only when it is installed and its signature check passes.
        // Otherwise the target falls back to SHEALTH_PACKAGENAME, and that package's own signature
        // check decides whether anything is sent.
        if (packageInfo != null
                && WearableMessageLibSignatureCheckerLib.checkSignature(appContext, SAMPLE_PACKAGENAME)) {
            signature = true;
            packageName = SAMPLE_PACKAGENAME;
        } else {
            signature = WearableMessageLibSignatureCheckerLib.checkSignature(appContext,
                WearableMessageLibConstants.SHEALTH_PACKAGENAME);
            packageName = WearableMessageLibConstants.SHEALTH_PACKAGENAME;
        }

        if (signature) {
            // Restricting the intent to one package means only that app can receive the broadcast.
            intent.setPackage(packageName);
            if (Build.VERSION.SDK_INT >= 12) {
                intent.addFlags(0x00000020);
            }
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] sendbroadcast to SHealth : " + intent.getAction());
            // The timestamp is set only on the signed path, so a rejected signature does not start
            // the 500 ms window.
            mIsLastSendBrTime = System.currentTimeMillis();
            appContext.sendBroadcast(intent);
        } else {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] signature false");
        }
    }

    public void sendDataToSHealth(final Intent intent) {
        Log.d(TAG, " " + "sendDataToSHealth(intent)");

        broadcastData(intent);
    }

    public void sendDataToSHealth(final String actio) {
        Log.d(TAG, " " + "sendDataToSHealth(actio)");

        Intent intent = new Intent(actio);
        broadcastData(intent);
    }


    public void requestNonce() {

        long currentTime = System.currentTimeMillis();
        // Example: last send at 10,000 ms and now 10,300 gives a gap of 300, which is under 500,
        // so the request is skipped; at 10,600 it goes ahead. If the clock reads at or before the
        // stored time, the request also goes ahead.
        if (mIsLastSendBrTime < currentTime && currentTime - mIsLastSendBrTime < 500) {
            Log.d(TAG, " " + "Already send BR. mIsLastSendBrTime : " + mIsLastSendBrTime + ", Current time : " + currentTime);
            return;
        }
        Log.d(TAG, " requestNonce device : " + WearableMessageLibVariables.getDeviceType());
        Intent intent = new Intent(WearableMessageLibConstants.TYPE_REQUEST_NONCE);
        intent.putExtra(WearableMessageLibConstants.EXTRA_DEVICE_TYPE, Integer.valueOf(WearableMessageLibVariables.getDeviceType()));
        broadcastData(intent);
    }
}
