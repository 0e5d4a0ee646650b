package com.samsung.android.app.shealth.wearable.wearablecomm.socket;

/**
 * The client half of the wearable socket (WearableCommClientSocket).
 */
public interface IWearableClientSocket {
    int open();

    int sendData(byte[] rawData);

    void close();

    int getSocketType();

    int getSocketId();

    long getNonce();

    int getSocketStatus();
}
