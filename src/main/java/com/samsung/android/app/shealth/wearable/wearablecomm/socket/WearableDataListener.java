package com.samsung.android.app.shealth.wearable.wearablecomm.socket;

/**
 * What a wearable socket reports to its owner; id is the socket's id.
 */
public interface WearableDataListener {
    void onDataReceived(byte[] buffer, int size, int id);

    void onConnectionFailed(int errorCode, int id);

    void onConnectionSuccess(int id);

    void onSocketDisconnected(int errorCode, int id);
}
