/*
 * Bridges the manager and the socket layer. sendData serializes a message header to JSON with Gson
 * and passes the bytes, encoded with the platform default charset, to
 * WearableMessageLibSocketManager. registeredListener asks that manager to initialize its socket.
 * The class holds no state except its lazily created single instance.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage;

import android.util.Log;

import com.google.gson.Gson;

class WearableMessageLibCommunicator {
    private static final String TAG = WearableMessageLibCommunicator.class.getSimpleName();
    private static WearableMessageLibCommunicator mCommunicator = null;

    private WearableMessageLibCommunicator() {
    }

    public static WearableMessageLibCommunicator getInstance() {
        if (mCommunicator == null) {
            mCommunicator = new WearableMessageLibCommunicator();
        }

        return mCommunicator;
    }


    public void sendData(WearableMessageLibHeader mWearableMessageHeader) {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] sendData");
        Gson gson = new Gson();
        String convertString = gson.toJson(mWearableMessageHeader);
        byte[] convertByteArray = convertString.getBytes();
        WearableMessageLibSocketManager.getInstance().wearableSocketInit(convertByteArray);
    }

    public void registeredListener() {
        WearableMessageLibSocketManager.getInstance().initializeSocket();
    }

}
