/*
 * Queues outgoing JSON messages as byte arrays and sends them over a single client socket whose
 * identity comes from a shared nonce, and reports failures as ERROR intents. wearableSocketInit
 * enqueues a message and then either requests a nonce (when the shared nonce is 0) or calls
 * initializeSocket, which opens a socket and starts a 10-second timeout. The inner listener drains
 * the queue through transferData once the connection succeeds, and passes received bytes to
 * WearableMessageLibManager.onResult. Failures, timeouts and disconnects all end in
 * initConnection, which zeroes the nonce, clears the send flag and empties the queue, so the next
 * message starts over with a nonce request.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.app.shealth.wearable.wearablecomm.socket.IWearableClientSocket;
import com.samsung.android.app.shealth.wearable.wearablecomm.socket.WearableCommClientSocket;
import com.samsung.android.app.shealth.wearable.wearablecomm.socket.WearableDataListener;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

class WearableMessageLibSocketManager {
    private static final String TAG = "WMLibSocketManager";
    /**
     * Eagerly created singleton; the timer handler also locks on this instance while it drops the
     * socket.
     */
    private static WearableMessageLibSocketManager mSocketManager = new WearableMessageLibSocketManager();
    /**
     * Lock held while messages are added, while the queue is drained in transferData and while it
     * is cleared in initConnection.
     */
    private static Object mutex = new Object();
    private static Queue<byte[]> mGearByteDataQueue = new LinkedBlockingQueue<>();
    private IWearableClientSocket mWearableMessageClientSocket;
    public static final int MSG_TIMER_EXPIRED = 10001;
    /**
     * Bound to the main looper, so the timeout in handleMessage always runs on the main thread.
     */
    private static ServiceHandler mServiceHandler = new ServiceHandler(Looper.getMainLooper());
    private final static int MILLIS_IN_SEC = 1000;

    public static WearableMessageLibSocketManager getInstance() {
        return mSocketManager;
    }

    private WearableMessageLibSocketManager() {
    }

    /**
     * A null response is only logged; nothing is queued and no connection is attempted. Otherwise
     * the bytes are queued first and the send flag is raised, so whichever path later reaches
     * transferData finds them waiting.
     */
    public void wearableSocketInit(byte[] response) {


        Log.d(TAG , "  wearableSocketInit(response) ");

        if (response == null) {
            Log.e(TAG, "[WEARABLEMSGLIB_FLOW] response is null");
            return;

        } else {
            synchronized (mutex) {
                mGearByteDataQueue.offer(response);
            }
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] Data added to Wearable Bound Queue---- WearableCommClientSocket initialization " + WearableMessageLibVariables.getNonceNumber());

            WearableMessageLibVariables.setIsNeedToSendData(true);

            // A nonce of 0 means none is known yet, either at start or after initConnection reset
            // it, so no socket can be built until one is requested.
            if (WearableMessageLibVariables.getNonceNumber() == 0) {

                Log.d(TAG, "[WEARABLEMSGLIB_FLOW] nonce is empty, request nonce value");
                WearableMessageLibBroadcastManager.getInstance().requestNonce();

            } else {

                initializeSocket();
            }
        }

    }

    /**
     * Synchronized on the singleton, the same lock the timer handler takes before it clears the
     * socket field, so a timeout cannot null the socket in the middle of this method.
     */
    public synchronized void initializeSocket() {

        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] initializeSocket");

        // Four cases: no nonce requests one; a socket with status 187000 sends the queue at once;
        // a socket with status 187002 returns and waits for its callback; anything else, including
        // no socket, builds a new one.
        if (WearableMessageLibVariables.getNonceNumber() == 0) {

            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] nonce is empty, request nonce(initializeSocket)");
            WearableMessageLibBroadcastManager.getInstance().requestNonce();

        } else if (mWearableMessageClientSocket != null && mWearableMessageClientSocket.getSocketStatus() == 187000) {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] already connected ");
            transferData();

        } else if (mWearableMessageClientSocket != null && mWearableMessageClientSocket.getSocketStatus() == 187002) {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] connecting ");
            return;

        } else {

            String socketTag = "HEALTH_SERVICE_SOCKET_2WAY" + String.valueOf(WearableMessageLibVariables.getNonceNumber());

            Log.i(TAG, "A : " + socketTag);

            // The listener is an inner class, so its callbacks read and reset this instance's
            // socket field directly.
            mWearableMessageClientSocket = new WearableCommClientSocket(new SocketDataConnectionWearableMSGListener(),
                                                                        WearableMessageLibVariables.getNonceNumber(),
                                                                        2);

            if (mWearableMessageClientSocket != null) {

                Log.d(TAG, " initialize");
                // The timer is armed before open so that a connection that never reports success
                // or failure still ends in a timeout after 10 seconds.
                startTimer();
                mWearableMessageClientSocket.open();

            } else {
                Log.d(TAG, "[WEARABLEMSGLIB_FLOW] wearableMessageClientSocket is null");
                sendError("EXCEPTION_SOCKET_FAIL");
            }
        }
    }

    /**
     * Sends every queued message once the socket is usable, then leaves the queue empty. Any
     * exception in parsing or sending goes to sendError, which reports it and resets all
     * connection state.
     */
    private void transferData() {

        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] ---- successConnection ");
        WearableMessageLibHeader mWearableMessageHeader;

        try {

            if (mWearableMessageClientSocket != null) {

                if (WearableMessageLibVariables.isNeedToSendData()) {
                    // The flag is cleared before draining, so a later call sends nothing until
                    // wearableSocketInit raises it again.
                    WearableMessageLibVariables.setIsNeedToSendData(false);

                    if (mGearByteDataQueue.isEmpty()) {
                        Log.d(TAG, "There is no message in the Queue");
                    } else {
                        int count = 1;
                        byte[] mResponseWearableMSG = null;
                        // Only consecutive messages with the same sequence number are skipped. For
                        // sequences 1,1,2,1 the first 1 is sent, the second is dropped, then 2 and
                        // the final 1 are sent. A first message with sequence 0 matches this start
                        // value and is dropped.
                        int preSequenceNum = 0;

                        java.lang.reflect.Type typeWearableMessage = (new TypeToken<WearableMessageLibHeader>() {
                        }).getType();

                        Gson gson = new Gson();

                        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] mGearByteDataQueue size : " + mGearByteDataQueue.size());

                        synchronized (mutex) {

                            while (!mGearByteDataQueue.isEmpty()) {
                                mResponseWearableMSG = mGearByteDataQueue.poll();

                                // Entries that are null or fail to parse as a header are dropped
                                // without being sent, and the loop moves on.
                                if (mResponseWearableMSG == null) {
                                    Log.d(TAG, "ResponseWearableMSG is null in transferData");
                                    continue;

                                } else {
                                    String GearDataJson = new String(mResponseWearableMSG);

                                    mWearableMessageHeader = null;
                                    try {
                                        mWearableMessageHeader = gson.fromJson(GearDataJson, typeWearableMessage);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                        if (mWearableMessageHeader == null) {
                                            Log.e(TAG, "mWearableMessageHeader is null");
                                            continue;
                                        }
                                }

                                if (preSequenceNum != mWearableMessageHeader.getSequence_num()) {
                                    preSequenceNum = mWearableMessageHeader.getSequence_num();
                                    Log.d(TAG, "[WEARABLEMSGLIB_FLOW] Send data size : " + mResponseWearableMSG.length);
                                    mWearableMessageClientSocket.sendData(mResponseWearableMSG);
                                    Log.d(TAG, "[WEARABLEMSGLIB_FLOW] WearableMessage, ---- Sent Wearable data via socket " + count++);
                                } else {
                                    Log.d(TAG, "[WEARABLEMSGLIB_FLOW] Same sequenceNum in Queue");
                                }

                            }
                        }

                        Log.d(TAG, "WearableMessage, ---- Sent all Gear data via socket");
                    }
                } else {
                    Log.d(TAG, "[WEARABLEMSGLIB_FLOW]There is no data for send.");
                }

            } else {
                Log.d(TAG, "[WEARABLEMSGLIB_FLOW]wearableMessageClientSocket is null");
                // With no socket there is nothing to send on, so all queued data and the nonce are
                // discarded.
                initConnection();
            }

        } catch (Exception e) {
            Log.e(TAG, "---- creation success but error happen!");
            sendError("EXCEPTION_SOCKET_FAIL");
            e.printStackTrace();
        }

    }

    /**
     * The reply is addressed from the header of the message at the head of the queue. If the queue
     * is empty or that head does not parse, it falls back to a fixed receiver, the stored device
     * type, sequence 0 and type DATA. The error body is strError in every case.
     */
    private void sendError(final String strError) {

        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] sendError : " + strError);

        Intent errorIntent = new Intent();
        Bundle bundle = new Bundle();

        // peek leaves the message in the queue, so the header is read without removing anything.
        if (mGearByteDataQueue.peek() != null) {

            Log.d(TAG, "mGearByteDataQueue isn't null");
            String GearDataJson = new String(mGearByteDataQueue.peek());

            java.lang.reflect.Type typeWearableMessage = (new TypeToken<WearableMessageLibHeader>() {
            }).getType();
            Gson gson = new Gson();

            WearableMessageLibHeader mWearableMessageHeader = null;
            try {
                mWearableMessageHeader = gson.fromJson(GearDataJson, typeWearableMessage);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            if (mWearableMessageHeader != null) {

                errorIntent.setAction("ERROR");
                bundle.putString("sender", "com.samsung.android.app.shealth.provider");
                bundle.putString("receiver", mWearableMessageHeader.getSender());
                bundle.putDouble("version", mWearableMessageHeader.getVersion());
                bundle.putString("device", mWearableMessageHeader.getDevice());
                bundle.putInt("sequence_num", mWearableMessageHeader.getSequence_num());
                bundle.putString("body", strError);
                bundle.putString("type", mWearableMessageHeader.getType());
                errorIntent.putExtra("message", bundle);
            } else {
                // Fallback when the head bytes are not valid header JSON: the version key is left
                // out of the bundle.
                Log.d(TAG, "mWearableMessageHeader is null");

                errorIntent.setAction("ERROR");
                bundle.putString("sender", "com.samsung.android.app.shealth.provider");
                bundle.putString("receiver", "com.samsung.android.app.shealth.wearable.syncmanager");
                bundle.putString("device", WearableMessageLibVariables.getDeviceType());
                bundle.putInt("sequence_num", 0);
                bundle.putString("body", strError);
                bundle.putString("type", "DATA");
                errorIntent.putExtra("message", bundle);
            }

        } else {

            Log.d(TAG, "mGearByteDataQueue is null");

            errorIntent.setAction("ERROR");
            bundle.putString("sender", "com.samsung.android.app.shealth.provider");
            bundle.putString("receiver", "com.samsung.android.app.shealth.wearable.syncmanager");
            bundle.putString("device", WearableMessageLibVariables.getDeviceType());
            bundle.putInt("sequence_num", 0);
            bundle.putString("body", strError);
            bundle.putString("type", "DATA");
            errorIntent.putExtra("message", bundle);
        }

        WearableMessageLibBroadcastManager.getInstance().sendDataToSHealth(errorIntent);
        WearableMessageLibManager.getInstance().onResultInternalError(strError);

        // The reset runs last because the error bundle is built from the queue head, which
        // initConnection clears.
        initConnection();

    }

    /**
     * Static so that the timer handler can call it. Zeroing the nonce forces the next send through
     * a fresh nonce request.
     */
    private static void initConnection() {

        Log.d(TAG, " initConnection, clear queue");

        WearableMessageLibVariables.setNonceNumber(0);
        WearableMessageLibVariables.setIsNeedToSendData(false);

        synchronized (mutex) {
            mGearByteDataQueue.clear();
        }
    }

    /**
     * Decodes the received bytes with the platform default charset and passes the text on whole.
     */
    private void sendHealthDataWMSG(final byte[] completeDataBufferWMSG) {
        Log.d(TAG, " sendHealthDataWMSG");

        String strCompleteJson = new String(completeDataBufferWMSG);

        WearableMessageLibManager.getInstance().onResult(strCompleteJson);

    }


    /**
     * Socket callbacks; each outcome stops or reuses the timer and keeps the socket field
     * consistent with the connection.
     */
    class SocketDataConnectionWearableMSGListener implements WearableDataListener {

        @Override
        public void onDataReceived(byte[] buffer, int size, int id) {

            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] Receive response data from SHealth via socket size : " + size + " Id : " + id);

            // Empty or null payloads are only logged and never reach onResult.
            if (buffer != null && size > 0) {

                sendHealthDataWMSG(buffer);

            } else {

                Log.d(TAG, "[WEARABLEMSGLIB_FLOW] buffer is null ");
            }
        }

        @Override
        public void onConnectionFailed(int errorCode, int id) {

            Log.e(TAG, "[WEARABLEMSGLIB_FLOW]  ---- onConnectionFailed, errorCode : " + errorCode + " Id : " + id);
            // The timer is cancelled first so a pending timeout cannot report the same failure a
            // second time.
            deActivateTimer();

            if (mWearableMessageClientSocket != null) {
                mWearableMessageClientSocket = null;
            }

            sendError("EXCEPTION_SOCKET_FAIL");
        }

        @Override
        public void onConnectionSuccess(int id) {

            Log.d(TAG, "[WEARABLEMSGLIB_FLOW]---- onConnectionSuccess, Id : " + id + " isNeedtoSendData : " + WearableMessageLibVariables.isNeedToSendData());
            //cancelTimer
            deActivateTimer();

            // Sends only if something was queued since the last drain; a connection made with an
            // empty queue stays open and idle.
            if (WearableMessageLibVariables.isNeedToSendData()) {
                transferData();
            }

        }

        @Override
        public void onSocketDisconnected(int errorCode, int id) {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] onSocketDisconnected! : " + id + " Code : " + errorCode);
            // A disconnect clears state without sending an error intent, unlike a connection
            // failure.
            if (mWearableMessageClientSocket != null) {
                mWearableMessageClientSocket = null;
            }
            initConnection();
        }
    }

    private void activateTimer() {

        if (null != mServiceHandler) {

            Log.d(TAG, " ActivateTimer");

            Message msg = mServiceHandler.obtainMessage(MSG_TIMER_EXPIRED);
            // The timeout fires 10 × 1000 = 10000 ms after it is armed.
            mServiceHandler.sendMessageDelayed(msg, 10 * MILLIS_IN_SEC);
        }

    }

    private void deActivateTimer() {

        if (null != mServiceHandler) {

            Log.d(TAG, " DeActivateTimer");
            mServiceHandler.removeMessages(MSG_TIMER_EXPIRED);
        }

    }

    /**
     * Removing any pending timeout before posting a new one keeps at most one timeout pending, so
     * reopening restarts the full 10 seconds.
     */
    private void startTimer() {

        Log.d(TAG, " StartTimer");
        deActivateTimer();

        activateTimer();

    }

    private static class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Retrieve the command from the message
            int status = msg.what;
            Log.d(TAG, "handleMessage: TIMER_EXPIRED");
            switch (status) {
            case MSG_TIMER_EXPIRED:
                Log.d(TAG, "[WEARABLEMSGLIB_FLOW] TIMER_EXPIRED");
                // A timeout reports an internal error to the manager, but unlike sendError it
                // sends no ERROR intent.
                WearableMessageLibManager.getInstance().onResultInternalError("EXCEPTION_SOCKET_FAIL");
                synchronized (mSocketManager) {
                    mSocketManager.mWearableMessageClientSocket = null;
                }
                initConnection();
                break;
            default:
                Log.d(TAG, "[WEARABLEMSGLIB_FLOW] No matched msg");
                break;
            }

        }
    }

}
