/*
 * Declares the wearable message library's calls: register a listener for incoming messages, then
 * send requests, responses and errors. Each call declares IllegalArgumentException for bad
 * arguments.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage;

import android.content.Context;

/**
 * The wearable message library's calls (WearableMessageLibManager).
 */
public interface IWearableLibMessage {
    /**
     * Binds the listener to the given nonce and device type.
     */
    void registerListener(Context context, long nonceNumber, String deviceType, IResultLibListener listener)
            throws IllegalArgumentException;

    void requestMessage(Context context, int sequenceNumber, String sender, String receiver, String deviceType,
            double version, String type, String requestBody) throws IllegalArgumentException;

    void responseMessage(Context context, int sequenceNumber, String sender, String receiver, String deviceType,
            double version, String type, String body) throws IllegalArgumentException;

    /**
     * Unlike a request or response, an error carries no sequence number or type, only its reason.
     */
    void errorMessage(Context context, String sender, String receiver, String deviceType, double version,
            String errorReason) throws IllegalArgumentException;
}
