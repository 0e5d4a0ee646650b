/*
 * Handles four broadcast actions, each by calling the WearableMessageManager singleton obtained
 * with the application context. The capability request and response actions are forwarded only
 * when the CAPABILITY_INFO extra is JSON naming shealth as sender and wearable as receiver. The
 * nonce action passes its long extra to registerListener. The error action logs its body and
 * forwards the error. Any other action is only logged as an error.
 */
package com.samsung.accessory.triathlonmgr.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlonmgr.health.manager.WearableMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SHealthReceiver extends BroadcastReceiver {

    final String TAG = "Triathlon_SHealthReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SLog.d(TAG, "onReceive - " + action);
        if (action.equals("com.samsung.shealth.REQUEST_CAPABILITY")) {
            try {
                // If the JSON is malformed or lacks sender or receiver, a JSONException is thrown,
                // caught below and printed, and nothing is sent.
                if (isSendedFromShealth(intent.getExtras().getString("CAPABILITY_INFO")))
                    WearableMessageManager.getInstance(context.getApplicationContext()).sendResponseCapabilityExchange();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("com.samsung.shealth.RESPONSE_CAPABILITY")) {
            SLog.d(TAG, "onReceive - getextras :  " + intent.getExtras().getString("CAPABILITY_INFO"));
            try {
                if (isSendedFromShealth(intent.getExtras().getString("CAPABILITY_INFO")))
                    WearableMessageManager.getInstance(context.getApplicationContext()).receiveResponseCapabilityExchange();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("com.samsung.android.shealth.REMOTE_RESP_NONCE")) {
            // A missing nonce extra arrives as 0 and is still passed on.
            long nonce = intent.getLongExtra("EXTRA_CRYPTOGRAPHIC_NONCE", 0);
            WearableMessageManager.getInstance(context.getApplicationContext()).registerListener(nonce);
        } else if (action.equals("com.samsung.android.shealth.ERROR")) {
            SLog.d(TAG, "onReceive - getextras :  " + intent.getExtras().getString("body"));
            WearableMessageManager.getInstance(context.getApplicationContext()).receiveErrorFromShealth();
        } else {
            SLog.e(TAG, "Unregistered action");
        }
    }

    /**
     * Returns true only when the capability string parses and both names match, ignoring case; a
     * null string gives false without parsing.
     */
    private boolean isSendedFromShealth(String capability) throws JSONException {
        boolean result = false;
        if (capability != null) {
            JSONObject tempObject = new JSONObject(capability);
            String sender = tempObject.getString("sender");
            String receiver = tempObject.getString("receiver");
            SLog.d(TAG, "onReceive - sender :  " + sender + ", receiver :  " + receiver);

            if (sender.equalsIgnoreCase("shealth") && receiver.equalsIgnoreCase("wearable"))
                result = true;
        } else {
            SLog.d(TAG, "capability is null  ");
            result = false;
        }
        return result;
    }
}
