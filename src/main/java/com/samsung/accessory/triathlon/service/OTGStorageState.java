/*
 * Tracks whether USB OTG storage is mounted, counting a USB storage count of at least two from
 * DeviceStorageUtil as mounted. An attach event moves the state to MOUNTING and polls every 3
 * seconds through a Handler, up to ten times. The first successful poll sets MOUNTED and
 * broadcasts ACTION_OTG_MOUNTED. A detach cancels pending polls and broadcasts
 * ACTION_OTG_UNMOUNTED only when leaving MOUNTED.
 */
package com.samsung.accessory.triathlon.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.DeviceStorageUtil;

import braladex.android.os.SystemProperties;

public class OTGStorageState {

    public static final String TAG = "Triathlon_OTGStorageState";
    /**
     * When ro.debuggable is 1, printLog also shows each message as a toast.
     */
    public static final boolean DEBUG = SystemProperties.getInt("ro.debuggable", 0) == 1;

    public static final String ACTION_OTG_MOUNTED = "com.samsung.accessory.triathlon.service.action.OTG_MOUNTED";
    public static final String ACTION_OTG_UNMOUNTED = "com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED";
    private static final int RETRY_TIMES = 10;
    private static final long RETRY_INTERVAL = 3000;

    private static final int UNMOUNTED = 0;
    private static final int MOUNTING = 1;
    private static final int MOUNTED = 2;
    private int mState = UNMOUNTED;
    private int mRetryCounter;

    private Context mContext;
    /**
     * new Handler() binds to the looper of the thread that builds this object, so every poll runs
     * on that thread.
     */
    private Handler mCheckHandler = new Handler();
    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Dropping queued callbacks first keeps at most one poll pending.
            mCheckHandler.removeCallbacksAndMessages(null);

            // The counter starts at RETRY_TIMES. With 10, the last poll runs about 30 seconds
            // after the attach, then the state drops to UNMOUNTED without a broadcast.
            mRetryCounter--;

            // polling
            if (DeviceStorageUtil.getUsbStorageCount() >= 2) {
                mState = MOUNTED;

                mContext.sendBroadcast(new Intent(OTGStorageState.ACTION_OTG_MOUNTED), "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");

                printLog("OTG MOUNTED");
            } else {
                if (mRetryCounter > 0) {
                    mCheckHandler.postDelayed(mCheckRunnable, RETRY_INTERVAL);
                } else {
                    mState = UNMOUNTED;
                    printLog("OTG_MOUNTING FAIL!");
                }
            }
        }
    };

    OTGStorageState(Context context) {
        mContext = context;

        // The initial state reflects storage already present when the object is built, and no
        // broadcast is sent for it.
        if (DeviceStorageUtil.getUsbStorageCount() >= 2) {
            mState = MOUNTED;
        } else {
            mState = UNMOUNTED;
        }
    }

    public boolean isMounted() {
        return mState == MOUNTED;
    }

    public void onUSBDeviceAttached() {

        // Attach and detach are ignored when the device check in Util fails, which leaves the
        // state as the constructor set it.
        if (!Util.isSamsungDevice()) return;

        // A repeated attach while MOUNTING or MOUNTED neither restarts polling nor resets the
        // counter.
        if ((mState != MOUNTING) && (mState != MOUNTED)) {
            mState = MOUNTING;
            mRetryCounter = RETRY_TIMES;
            mCheckHandler.postDelayed(mCheckRunnable, RETRY_INTERVAL);
            printLog("OTG_MOUNTING...");
        }
    }

    public void onUSBDeviceDetached() {

        if (!Util.isSamsungDevice()) return;

        // Detaching mid-poll cancels the pending check, so no late MOUNTED state or broadcast
        // follows.
        if (mState == MOUNTING) {
            mCheckHandler.removeCallbacksAndMessages(null);
            mState = UNMOUNTED;
            printLog("OTG_MOUNTING FAIL!");
        } else if (mState == MOUNTED) {
            mState = UNMOUNTED;

            mContext.sendBroadcast(new Intent(OTGStorageState.ACTION_OTG_UNMOUNTED), "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");

            printLog("OTG_UNMOUNTED");
        }
    }

    private void printLog(String msg) {
        if (DEBUG) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
        Log.d(TAG, msg);
    }
}
