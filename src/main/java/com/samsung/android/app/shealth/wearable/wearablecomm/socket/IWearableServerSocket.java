package com.samsung.android.app.shealth.wearable.wearablecomm.socket;

/**
 * The server half of the wearable socket (WearableCommServerSocket).
 */
public interface IWearableServerSocket {
    int open();

    int sendData(byte[] byteData);

    void close(int errorCode);

    int getSocketType();

    long getNonce();

    int getSocketStatus();

    int getSocketId();
}
