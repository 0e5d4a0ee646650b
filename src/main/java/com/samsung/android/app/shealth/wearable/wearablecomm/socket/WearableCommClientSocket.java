/*
 * Client side of a local Android socket that sends byte messages, each closed with an
 * "END_OF_DATA" marker, and rebuilds incoming messages from the same framing. open() starts a
 * socket thread whose handler connects, sends the nonce, and then runs every send, close and
 * incoming chunk in turn on one looper. For the two-way type (2), a second read thread blocks on
 * the input stream and forwards each chunk to that handler as a message. Chunks build up in a
 * shared buffer until the marker appears, and each complete message goes to the listener; a
 * "CLOSE_CONNECTION" marker or end of stream reports a disconnect. closeSocket() posts close
 * messages to both threads, which close the streams, quit the loopers and clear the listener;
 * open() restores the listener from the one given to the constructor.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.socket;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class WearableCommClientSocket implements IWearableClientSocket {
    private static final String TAG = "socket2way";
    /**
     * Log prefix "[CLIENT] <socket number> ", built in initialize() and copied by each handler
     * when that handler is constructed.
     */
    private String mSubTag;
    /**
     * Bundle key under which the read thread passes each received chunk to the socket thread.
     */
    private static final String RECEIVED_BYTE_DATA = "RECEIVED_BYTE_DATA";
    private LocalSocket mLocalClientSocket = null;
    /**
     * Current listener: close() sets it to null, and open() resets it from mInitialListener so a
     * reopened socket reports again.
     */
    private WearableDataListener mWearableDataListener = null;
    private WearableDataListener mInitialListener = null;
    private SocketThread mSocketThread = null;
    private ReadThread mReadThread = null;
    private BufferedInputStream mLocalClientSocketInputStream = null;
    private BufferedOutputStream mLocalClientSocketOutputStream = null;
    /**
     * Reusable 64 KiB read buffer. The read loop zeroes it after each data chunk because the close
     * check scans the whole buffer as text, not just the bytes read.
     */
    private byte[] mReceivedTempDataBuffer = new byte[65536];
    /**
     * Set by closeSocket() before the close message is posted, so the blocking read loop stops
     * after its current read returns.
     */
    private boolean mIsReadHandlerClosedCalled = false;
    /**
     * Local socket name passed to LocalSocketAddress, not a network address.
     */
    private String mIpAddress = null;
    private int mSocketId = 0;
    /**
     * Type 2 makes connect() start the read thread; other types only send.
     */
    private int mSocketType = 0;
    private long mNonce = 0;
    // internal state, holds the last message code handled (17405 = closed)
    private int mSocketInternalStatus = 17405;
    // 187000 = connected, 187001 = disconnected, 187002 = initializing
    private int mSocketStatus = 187001;
    /**
     * Received bytes not yet delivered, touched only on the socket thread; null when nothing is
     * pending.
     */
    private byte[] mCompleteDataBuffer = null;
    /**
     * nonce % 1000000000, used as the socket id and in the log prefix.
     */
    private long mSocketNum = 0;
    /**
     * Runs on the read thread's looper: one message starts the blocking read loop, and another
     * closes the streams and quits this looper.
     */
    private static class ReadHandler extends Handler{
        private static final String Tag = "[ReadThread]";
        private String mSubTag;
        private final WeakReference<WearableCommClientSocket> mWeakRef;
        private WearableCommClientSocket mSocket;

        /**
         * The target socket is resolved once here, and mSubTag is copied at that moment.
         */
        public ReadHandler(WearableCommClientSocket activity) {
            mWeakRef =  new WeakReference<WearableCommClientSocket>(activity);
            mSocket = mWeakRef.get();
            if (mSocket == null) {
                Log.e(WearableCommClientSocket.TAG, "[CLIENT] ReadHandler mSocket is null");
            } else {
                mSubTag = mSocket.mSubTag;
            }
        }

        /**
         * Dispatches start-reading (17403) and close (17405); any other code is ignored.
         */
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (mSocket == null) {
                Log.e(WearableCommClientSocket.TAG, "[CLIENT] ReadHandler mSocket is null");
            } else {
                switch(msg.what){
                case 17403:
                    readHandlerReceiveDataOverSocket();
                    break;
                case 17405:
                    readHandlerClose();
                    break;
                }
            }
        }

        /**
         * Blocks on read() inside handleMessage, so this looper processes no other message,
         * including a queued close, until the loop ends through a close marker, end of stream or
         * an exception. Each chunk is copied and posted to the socket thread, where the framing is
         * parsed.
         */
        private boolean readHandlerReceiveDataOverSocket(){
            boolean isSuccess = false;
            if(mSocket.mLocalClientSocket != null && mSocket.mLocalClientSocketInputStream != null && mSocket.mReceivedTempDataBuffer != null){
                try{
                    while(!mSocket.mIsReadHandlerClosedCalled){
                        // Returns up to 65536 bytes per call, or -1 at end of stream; chunk
                        // boundaries need not match message boundaries.
                        int read_size = mSocket.mLocalClientSocketInputStream.read(mSocket.mReceivedTempDataBuffer);
                        Log.d(WearableCommClientSocket.TAG, mSubTag + Tag + "readHandlerReceiveDataOverSocket() readSize : " + read_size);

                        // Decodes all 64 KiB, so the marker check below sees leftovers too; the
                        // zeroing after each data chunk keeps earlier chunks out of this text.
                        String tempStr = new String(mSocket.mReceivedTempDataBuffer, "UTF-8");

                        // Example without an error code: the chunk "abcCLOSE_CONNECTION" with
                        // read_size 19 gives closeIndex 3, delivers "abc", then leaves an empty
                        // code string, so the code stays 0.
                        if(tempStr.contains("CLOSE_CONNECTION") || read_size == -1){
                            Log.d(WearableCommClientSocket.TAG, mSubTag + Tag +"readHandlerReceiveDataOverSocket() receive CLOSE_CONNECTION or null. readSize : " + read_size);
                            int close_errorcode = 0;

                            if (read_size == -1) {
                                close_errorcode = 1;
                                Log.d(WearableCommClientSocket.TAG,  mSubTag + Tag +"readSize length is -1. ErrorCode : " + close_errorcode);
                            } else {
                                // The search is limited to the bytes actually read in this call.
                                int closeIndex = indexOfBytes(mSocket.mReceivedTempDataBuffer, read_size, "CLOSE_CONNECTION".getBytes("UTF-8"));
                                // bytes before the close marker belong to the last message
                                if(closeIndex > 0){
                                    byte[] lastData = new byte[closeIndex];
                                    System.arraycopy(mSocket.mReceivedTempDataBuffer, 0, lastData, 0, closeIndex);
                                    mSocket.receiveDataOverReadSocket(lastData, closeIndex);
                                }
                                // the server may append an error code after the close marker
                                int errorCodeIndex = closeIndex + "CLOSE_CONNECTION".length();
                                // Indexes and read_size both count bytes. Example:
                                // "CLOSE_CONNECTION3" with read_size 17 yields "3". Text that is
                                // not a number makes parseInt throw, and the generic catch turns
                                // that into connectionFailed(53).
                                String errorCodeStr = new String(mSocket.mReceivedTempDataBuffer, errorCodeIndex, read_size - errorCodeIndex, "UTF-8");
                                // The string is never null here; only an empty string falls back
                                // to code 0.
                                if (errorCodeStr != null && !errorCodeStr.isEmpty()) {
                                    close_errorcode = Integer.parseInt(errorCodeStr);
                                    Log.d(WearableCommClientSocket.TAG,  mSubTag + Tag +" Currently(150730~) server. Server can send ErrorCode. ErrorCode : " + close_errorcode);
                                } else {
                                    Log.d(WearableCommClientSocket.TAG,  mSubTag + Tag +" Old(~150730) server. Server can't send ErrorCode. ErrorCode : " + close_errorcode);
                                }

                            }
                            // Tells the listener, then starts closeSocket() with the same code;
                            // the break then leaves the loop.
                            mSocket.receiveCloseSocketMessage(close_errorcode);
                            break;
                        }else{
                            // A chunk of exactly read_size bytes is posted, and its length travels
                            // as msg.arg1.
                            byte[] receivedData = new byte[read_size];
                            System.arraycopy(mSocket.mReceivedTempDataBuffer, 0, receivedData, 0, read_size);
                            Log.d(WearableCommClientSocket.TAG, mSubTag + Tag +"readHandlerReceiveDataOverSocket() wait");
                            mSocket.receiveDataOverReadSocket(receivedData, read_size);
                            Arrays.fill(mSocket.mReceivedTempDataBuffer, (byte) 0); // clear so stale bytes are not reused
                        }

                    }
                    // Reached only when the loop exits through the close branch or through
                    // mIsReadHandlerClosedCalled.
                    isSuccess = true;
                }catch(IOException ex){
                    Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + "IOException ocurred while readHandlerReceiveDataOverSocket()");
                    if(mSocket.mWearableDataListener != null){
                        mSocket.connectionFailed(53, mSocket.mSocketId);
                    }
                    ex.printStackTrace();
                }catch(Exception ex){
                    Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + "Exception ocurred while readHandlerReceiveDataOverSocket()");
                    if(mSocket.mWearableDataListener != null){
                        mSocket.connectionFailed(53, mSocket.mSocketId);
                    }
                    ex.printStackTrace();
                }
            }else{
                Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + "Check null is false. readHandlerReceiveDataOverSocket()");
                if(mSocket.mWearableDataListener != null){
                    mSocket.connectionFailed(53, mSocket.mSocketId);
                }
            }
            return isSuccess;
        }
        /**
         * Runs on the read thread after closeSocket() set the flag, so the read loop has already
         * returned by the time this runs.
         */
        private boolean readHandlerClose(){
            Log.d(WearableCommClientSocket.TAG, mSubTag + Tag +"readHandlerClose");

            // mReadThread is nulled at the end, so a second close message finds it null and only
            // logs.
            if(mSocket != null && mSocket.mReadThread != null){
                Handler readMessageHandler = mSocket.mReadThread.getMsgHandler();
                if(readMessageHandler != null){
                    // Drops any start-reading message still queued so the loop cannot restart on
                    // closed streams.
                    readMessageHandler.removeMessages(17403);
                }

                try{
                    if(mSocket.mLocalClientSocketOutputStream != null){
                        mSocket.mLocalClientSocketOutputStream.close();
                    }
                    if(mSocket.mLocalClientSocketInputStream != null){
                        mSocket.mLocalClientSocketInputStream.close();
                    }
                }catch(IOException ex){
                    Log.e(WearableCommClientSocket.TAG, mSubTag + Tag +"Exception ocurred while readHandlerClose()");
                    if(mSocket.mWearableDataListener != null){
                        mSocket.connectionFailed(55, mSocket.mSocketId);
                    }
                    ex.printStackTrace();
                }
                try{
                    if(mSocket.mLocalClientSocket != null){
                        mSocket.mLocalClientSocket.close();
                    }
                }catch(IOException ex){
                    Log.e(WearableCommClientSocket.TAG, mSubTag + Tag +"Exception ocurred while readHandlerClose()");
                    if(mSocket.mWearableDataListener != null){
                        mSocket.connectionFailed(55, mSocket.mSocketId);
                    }
                    ex.printStackTrace();
                }
                // Quitting the looper ends ReadThread.run(); mReadThread is set to null so
                // startReadThread() must build a new thread.
                if ( mSocket.mReadThread != null ) {
                    mSocket.mReadThread.destroyLooper();
                    mSocket.mReadThread = null;
                }else{
                    Log.e(WearableCommClientSocket.TAG, mSubTag + Tag +" socketClient.readThread is null");
                }
            }else{
                Log.e(WearableCommClientSocket.TAG, mSubTag + Tag +" socketClient.readThread is null");
            }
            return true;
        }
    }

    /**
     * Worker thread that owns a looper for ReadHandler.
     */
    public static class ReadThread extends Thread{
        /**
         * Written on this thread and read by destroyLooper() from others.
         */
        private volatile Looper mSocketLooper = null;
        private ReadHandler mHandler = null;
        private WearableCommClientSocket mSocket = null;

        public ReadThread(WearableCommClientSocket socket){
            super("WearableClientSocket2");
            mSocket = socket;
            if (mSocket == null) {
                Log.e(WearableCommClientSocket.TAG, "[CLIENT] ReadThread mSocket is null");
            } else {
                Log.d(WearableCommClientSocket.TAG, mSocket.mSubTag + "ClientReadThread");
            }
        }
        /**
         * The handler is built after Looper.prepare() so it binds to this thread; getMsgHandler()
         * returns null until then, which startReadThread() polls for.
         */
        @Override
        public void run() {
            Looper.prepare();
            if (mSocket == null) {
                Log.e(WearableCommClientSocket.TAG, "[CLIENT] ReadThread mSocket is null");
            } else {
                mHandler = new ReadHandler ( mSocket);

                mSocketLooper = Looper.myLooper();
                Log.d(WearableCommClientSocket.TAG, mSocket.mSubTag +  "[start] ReadThread.mSocketLooper : " + mSocketLooper);
                Looper.loop();
                Log.d(WearableCommClientSocket.TAG, mSocket.mSubTag + "[end] ClientReadThread run()");
            }
        }

        /**
         * Looper.quit() discards pending messages and lets run() return.
         */
        public void destroyLooper() {
            if (mSocketLooper != null) {
                mSocketLooper.quit();
                mSocketLooper = null;
            }
            if (mHandler != null) {
                mHandler = null;
            }
        }

        /**
         * Null before run() creates the handler and after destroyLooper().
         */
        public Handler getMsgHandler() {
            return mHandler;
        }
    }

    /**
     * Runs on the socket thread's looper and handles connecting, writing, assembling received
     * chunks and closing, one message at a time.
     */
    private static class SocketHandler extends Handler {
        private static final String Tag = "[SocketThread]";
        private String mSubTag;
        private final WeakReference<WearableCommClientSocket> mWeakRef;
        private WearableCommClientSocket mSocketClient;

        public SocketHandler(WearableCommClientSocket activity) {
            mWeakRef = new WeakReference<WearableCommClientSocket>(activity);
            mSocketClient = mWeakRef.get();
            if (mSocketClient == null) {
                Log.e(WearableCommClientSocket.TAG, "[CLIENT] SocketHandler mSocket is null");
            } else {
                mSubTag = mSocketClient.mSubTag;
            }
        }

        /**
         * Dispatches connect (17400), send (17402), received chunk (17403), end-of-message marker
         * (17404) and close (17405, with arg1 as the error code).
         */
        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mSocketClient == null) {
                Log.e(WearableCommClientSocket.TAG, "[CLIENT] SocketHandler mSocket is null");
            } else {
                switch (msg.what) {
                    case 17400:
                        initalize();
                        break;
                    case 17402:
                        sendDataOverSocket(msg);
                        break;
                    case 17403:
                        ReceiveDataOverSocket(msg);
                        break;
                    case 17404:
                        finishSending();
                        break;
                    case 17405:
                        close(msg.arg1);
                        break;
                }
            }
        }

        /**
         * Opens the socket, wraps its streams, then calls connect() to authenticate. Any
         * IOException is reported as failure 51, which also starts closeSocket(). The return value
         * is always true.
         */
        private boolean initalize() {
            try {
                // A new socket is created on each open, replacing any earlier one.
                mSocketClient.mLocalClientSocket = new LocalSocket();
                // LocalSocketAddress(String) uses the abstract namespace, so mIpAddress must match
                // the server's socket name there.
                mSocketClient.mLocalClientSocket.connect(new LocalSocketAddress(mSocketClient.mIpAddress));
                // Matches the 64 KiB read buffer.
                mSocketClient.mLocalClientSocket.setSendBufferSize(65536);
                mSocketClient.mLocalClientSocketOutputStream = new BufferedOutputStream(mSocketClient.mLocalClientSocket.getOutputStream());
                mSocketClient.mLocalClientSocketInputStream = new BufferedInputStream(mSocketClient.mLocalClientSocket.getInputStream());
                // Runs only when every step above has succeeded.
                connect(mSocketClient.getNonce());
            } catch (IOException ex) {
                Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + "Exception ocurred while initalize()");
                if (mSocketClient.mWearableDataListener != null) {
                    mSocketClient.connectionFailed(51, mSocketClient.mSocketId);
                }
                ex.printStackTrace();
            }
            return true;
        }

        /**
         * For the two-way type, the read thread is started before the nonce is written, so
         * startReadThread()'s wait of up to about two seconds happens on this socket thread.
         * Success is reported only if a listener is set, and only then does the status become
         * connected (187000).
         */
        private boolean connect(long nonce) {
            Log.d(TAG, mSubTag + Tag + "connect(Message msg)");

            // startReadThread() polls until the read handler exists, then posts the message that
            // starts the read loop.
            if(mSocketClient.mSocketType == 2){
                Log.d(WearableCommClientSocket.TAG, mSubTag + "SocketType is two way. start Thread");
                mSocketClient.startReadThread();
            }else{
                Log.d(WearableCommClientSocket.TAG, mSubTag + "SocketType is one way");
            }
            // Moves the internal status away from 17405, so closeSocket() will post close messages
            // from now on.
            mSocketClient.mSocketInternalStatus = 17406;
            if (mSocketClient.mLocalClientSocket != null) {
                try {
                    if (mSocketClient.mLocalClientSocketOutputStream != null) {
                        // the nonce is sent first so the server can verify this client
                        byte[] byteArray = WearableCommUtil.longToByte(nonce);
                        mSocketClient.mLocalClientSocketOutputStream.write(byteArray);
                        mSocketClient.mLocalClientSocketOutputStream.flush();
                        Log.d(WearableCommClientSocket.TAG, mSubTag + Tag + "Certification DATA SENT FROM CLIENT SOCKET" + ", size : " + byteArray.length);
                        // Written and flushed before the listener learns of success.
                        if(mSocketClient.mWearableDataListener != null) {
                            mSocketClient.mSocketStatus = 187000;
                            mSocketClient.mWearableDataListener.onConnectionSuccess(mSocketClient.mSocketId);
                        }
                    }else{
                        Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + "Exception ocurred while connect. mLocalClientSocketOutputStream is null");
                        if(mSocketClient.mWearableDataListener != null){
                            mSocketClient.connectionFailed(52, mSocketClient.mSocketId);
                        }
                    }
                }catch (IOException ex) {
                    Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + "Exception ocurred while connect(Message msg)");
                    if(mSocketClient.mWearableDataListener != null){
                        mSocketClient.connectionFailed(52, mSocketClient.mSocketId);
                    }
                    ex.printStackTrace();
                }
            }
            return true;
        }

        /**
         * Writes the payload, then always calls finishSending() to append the end marker, so one
         * sendData() call becomes one framed message. A null payload still sends a bare marker,
         * which the peer receives as an empty message; a null socket sends nothing.
         */
        private boolean sendDataOverSocket(Message msg) {
            Log.d(TAG, mSubTag + Tag +"sendDataOverSocket(Message msg)");
            LocalSocket socket = mSocketClient.mLocalClientSocket;
            try {
                if(socket != null){
                    if(mSocketClient.mLocalClientSocketOutputStream != null){
                        // The caller's array is queued as is, without copying.
                        byte[] sendData = (byte[]) msg.obj;

                        if(sendData != null){
                            Log.d(WearableCommClientSocket.TAG, mSubTag + Tag + "sendDataOverSocket() sendSize : " + sendData.length);
                            mSocketClient.mLocalClientSocketOutputStream.write(sendData);
                        }else{
                            Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + "sendDataOverSocket() byteArray is null");
                        }
                    }else{
                        Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + "socketClient.localClientSocketOutputStreamis null");
                    }
                    // Also flushes, so the payload and marker go out together.
                    finishSending();
                }
            } catch (IOException ex) {
                Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + " Exception ocurred while sendDataOverSocket(Message msg)");
                if(mSocketClient.mWearableDataListener != null){
                    mSocketClient.connectionFailed(52, mSocketClient.mSocketId);
                }
                ex.printStackTrace();
            }
            return true;
        }

        /**
         * Appends the chunk in the bundle to mCompleteDataBuffer, then delivers every complete
         * message found, keeping any tail for later chunks. Empty or missing chunks are logged and
         * return false.
         */
        private boolean ReceiveDataOverSocket(Message msg) {
            boolean isSuccess = false;
            Bundle bundleByteData = msg.getData();

            if(bundleByteData != null && bundleByteData.size() != 0) {
                byte[] receivedData = bundleByteData.getByteArray(WearableCommClientSocket.RECEIVED_BYTE_DATA);
                if(receivedData != null && receivedData.length != 0) {
                    isSuccess = true;
                    int byteSize = receivedData.length;
                    Log.d(TAG, mSubTag + Tag + "byteSize " + byteSize);
                    byte[] tempDataBuffer;

                    // append the new chunk to the data collected so far
                    if(mSocketClient.mCompleteDataBuffer == null){
                        mSocketClient.mCompleteDataBuffer = new byte[byteSize];
                        System.arraycopy(receivedData, 0, mSocketClient.mCompleteDataBuffer, 0, byteSize);
                    }else{
                        tempDataBuffer = new byte[mSocketClient.mCompleteDataBuffer.length + byteSize];
                        System.arraycopy(mSocketClient.mCompleteDataBuffer, 0, tempDataBuffer, 0, mSocketClient.mCompleteDataBuffer.length);
                        System.arraycopy(receivedData, 0, tempDataBuffer, mSocketClient.mCompleteDataBuffer.length, byteSize);
                        mSocketClient.mCompleteDataBuffer = new byte[tempDataBuffer.length];
                        System.arraycopy(tempDataBuffer, 0, mSocketClient.mCompleteDataBuffer, 0, tempDataBuffer.length);
                    }

                    if(mSocketClient.mLocalClientSocket != null && mSocketClient.mLocalClientSocketInputStream != null && mSocketClient.mCompleteDataBuffer != null){
                        try{
                            // Set by receiveDataOverReadSocket() to the chunk's length, so the
                            // buffer length minus this value equals the number of bytes collected
                            // before this chunk.
                            int currentDataSize = msg.arg1;
                            int eodStringLength = "END_OF_DATA".length();
                            Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() currentDataSize : " + currentDataSize);
                            // Both arrays stay all zero if the source is shorter than 11 bytes, so
                            // the equality check below fails for short chunks.
                            byte[] lastByteForEod = new byte[eodStringLength];
                            byte[] firstByteForEod = new byte[eodStringLength];

                            // the end marker can be at the start of this chunk or at the end of the collected data
                            if(receivedData.length >= eodStringLength){
                                System.arraycopy(receivedData, 0, firstByteForEod, 0, eodStringLength);
                            }
                            if(mSocketClient.mCompleteDataBuffer.length >= eodStringLength){
                                System.arraycopy(mSocketClient.mCompleteDataBuffer, mSocketClient.mCompleteDataBuffer.length - eodStringLength, lastByteForEod, 0, eodStringLength);
                            }


                            // The declared IOException covers the UTF-8 encoding calls, which can
                            // throw UnsupportedEncodingException.
                            String strFirst = new String(firstByteForEod, "UTF-8");
                            String strEnd = new String(lastByteForEod, "UTF-8");
                            Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() start : " + strFirst + ", end : " + strEnd);

                            // A chunk that starts with the marker closes the message collected
                            // before it. Example: 100 bytes already collected and a 30-byte chunk
                            // starting with END_OF_DATA give a 130-byte buffer, dataLength 100 and
                            // 19 bytes kept. This branch is checked first; otherwise the first
                            // marker anywhere in the collected data ends the message, and markers
                            // after it are handled in turn once it is delivered.
                            byte[] eodBytes = "END_OF_DATA".getBytes("UTF-8");
                            int dataLength;
                            // If nothing was collected before, a chunk like "END_OF_DATAxyz" (14
                            // bytes) gives dataLength 14 - 14 = 0, so an empty message is
                            // delivered and "xyz" is kept.
                            if(strFirst.equals("END_OF_DATA")){
                                dataLength = mSocketClient.mCompleteDataBuffer.length - currentDataSize;
                            }else{
                                dataLength = indexOfBytes(mSocketClient.mCompleteDataBuffer, mSocketClient.mCompleteDataBuffer.length, eodBytes);
                            }
                            // No marker yet: the collected bytes stay in mCompleteDataBuffer until
                            // later chunks complete the message.
                            if(dataLength < 0){
                                if(mSocketClient.mWearableDataListener != null){
                                    Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() wait");
                                }else{
                                    Log.d(TAG, mSubTag + Tag + "mWearableDataListener is null");
                                }
                                return isSuccess;
                            }
                            // With no listener, the collected bytes are kept and not dropped.
                            if(mSocketClient.mWearableDataListener != null){
                                // Example: the buffer "AEND_OF_DATABEND_OF_DATA" (24 bytes) first
                                // gives dataLength 1 and delivers "A". copyLength is 24 - 1 - 11 =
                                // 12, so "BEND_OF_DATA" is kept; its marker is at 1, so "B" is
                                // delivered; copyLength is then 0, the buffer is cleared and the
                                // loop ends.
                                while(dataLength >= 0){
                                    byte[] rawData = new byte[dataLength];

                                    System.arraycopy(mSocketClient.mCompleteDataBuffer, 0, rawData, 0, dataLength);
                                    Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() break. dataLength   : " + dataLength);
                                    mSocketClient.mWearableDataListener.onDataReceived(rawData, dataLength, mSocketClient.mSocketId );

                                    // keep the bytes after the end marker for the next message
                                    int copyLength = mSocketClient.mCompleteDataBuffer.length - dataLength - eodStringLength;
                                    // Zero means the buffer ended exactly at the marker.
                                    if(copyLength > 0){
                                        tempDataBuffer = mSocketClient.mCompleteDataBuffer;
                                        mSocketClient.mCompleteDataBuffer = new byte[copyLength];
                                        System.arraycopy(tempDataBuffer, dataLength + eodStringLength, mSocketClient.mCompleteDataBuffer, 0, copyLength);

                                        Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() copyLength  : " + copyLength);
                                        // the kept bytes may already hold further complete messages
                                        dataLength = indexOfBytes(mSocketClient.mCompleteDataBuffer, copyLength, eodBytes);
                                    }else{
                                        mSocketClient.mCompleteDataBuffer = null;
                                        dataLength = -1;
                                    }
                                }
                            }else{
                                Log.d(TAG, mSubTag + Tag + "mWearableDataListener is null");
                            }
                        }catch(IOException ex){
                            Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + " Exception ocurred while ReceiveDataOverSocket(Message msg)");
                            if(mSocketClient.mWearableDataListener != null){
                                mSocketClient.connectionFailed(53, mSocketClient.mSocketId);
                            }
                            ex.printStackTrace();
                        }
                    }
                }else{
                    Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + "receivedData is null ");
                }
            }else{
                Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + "bundleByteData is null ");
            }
            return isSuccess;
        }

        /**
         * Flushes the payload before writing the marker so both leave in order. It does nothing
         * when the socket or stream is null, and reports an IOException as failure 52.
         */
        private boolean finishSending() {
            if(mSocketClient.mLocalClientSocket != null){
                if(mSocketClient.mLocalClientSocketOutputStream != null){
                    try{
                        mSocketClient.mLocalClientSocketOutputStream.flush();
                        // Must match the marker that ReceiveDataOverSocket looks for.
                        mSocketClient.mLocalClientSocketOutputStream.write("END_OF_DATA".getBytes("UTF-8"));
                        mSocketClient.mLocalClientSocketOutputStream.flush();
                        Log.d(TAG, mSubTag + Tag + "finishSending()");
                    }catch(IOException ex){
                        Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + " Exception ocurred while finishSending()");
                        if(mSocketClient.mWearableDataListener != null){
                            mSocketClient.connectionFailed(52, mSocketClient.mSocketId);
                        }
                        ex.printStackTrace();
                    }
                }
            }
            return true;
        }

        /**
         * Drops queued sends and received chunks, closes the streams and socket, quits this
         * thread's looper, then clears the listener and both buffers. Failures while closing are
         * reported as 55, and the closeSocket() call that follows sends nothing because the
         * internal status is already closed.
         */
        private boolean close(int errorCode) {
            Log.d(WearableCommClientSocket.TAG, mSubTag + Tag + "close()");

            if (mSocketClient.mSocketThread != null) {
                Handler sendMessageHandler = mSocketClient.mSocketThread.getSocketMsgHandler();
                if (sendMessageHandler != null) {
                    // Only send and received-chunk messages are removed; a queued marker message
                    // (17404) stays.
                    sendMessageHandler.removeMessages(17402);
                    sendMessageHandler.removeMessages(17403);
                }
                try {
                    if (mSocketClient.mLocalClientSocketOutputStream != null) {
                        mSocketClient.mLocalClientSocketOutputStream.close();
                    }
                    if (mSocketClient.mLocalClientSocketInputStream != null) {
                        mSocketClient.mLocalClientSocketInputStream.close();
                    }
                } catch (IOException ex) {
                    Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + " Exception ocurred while close()");
                    if(mSocketClient.mWearableDataListener != null){
                        mSocketClient.connectionFailed(55, mSocketClient.mSocketId);
                    }
                    ex.printStackTrace();
                }
                try {
                    if (mSocketClient.mLocalClientSocket != null) {
                        mSocketClient.mLocalClientSocket.close();
                    }
                } catch (IOException ex) {
                    Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + " Exception ocurred while close()");
                    if(mSocketClient.mWearableDataListener != null){
                        mSocketClient.connectionFailed(55, mSocketClient.mSocketId);
                    }
                    ex.printStackTrace();
                }
                // After this, sendData() returns 52 until open() starts a new thread.
                if ( mSocketClient.mSocketThread != null) {
                    mSocketClient.mSocketThread.destroyLooper();
                    mSocketClient.mSocketThread = null;
                } else {
                    Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + " socketClient.socketThread is null");
                }

                // Clearing these stops later callbacks until open() sets the listener and read
                // buffer again.
                mSocketClient.mWearableDataListener = null;
                mSocketClient.mReceivedTempDataBuffer = null;
                mSocketClient.mCompleteDataBuffer = null;
            } else {
                Log.e(WearableCommClientSocket.TAG, mSubTag + Tag + " socketClient.socketThread is null");
            }
            return true;
        }
    }

    /**
     * Worker thread that owns the looper for SocketHandler, which processes all socket work in
     * order.
     */
    public static class SocketThread extends Thread{
        private volatile Looper mSocketLooper = null;
        private SocketHandler mSocketHandler = null;
        private WearableCommClientSocket mSocket = null;

        public SocketThread(WearableCommClientSocket socket){
            super("WearableClientSocket1");
            mSocket = socket;
            if (mSocket == null) {
                Log.e(WearableCommClientSocket.TAG, "[CLIENT] SocketThread mSocket is null");
            }
        }
        @Override
        public void run() {
            Looper.prepare();
            if (mSocket == null) {
                Log.e(WearableCommClientSocket.TAG, "[CLIENT] SocketThread mSocket is null");
            } else {
                mSocketHandler = new SocketHandler(mSocket);


                mSocketLooper = Looper.myLooper();
                Log.d(WearableCommClientSocket.TAG, mSocket.mSubTag + "[start] SocketThread.mSocketLooper : " + mSocketLooper);
                Looper.loop();
                Log.d(WearableCommClientSocket.TAG, mSocket.mSubTag + "[end] SocketThread run()");
            }
        }

        /**
         * Quits the looper and drops the handler, so getSocketMsgHandler() returns null from then
         * on.
         */
        public void destroyLooper() {
            if (mSocketLooper != null) {
                mSocketLooper.quit();
                mSocketLooper = null;
            }
            if (mSocketHandler != null) {
                mSocketHandler = null;
            }
        }

        public Handler getSocketMsgHandler() {

            return mSocketHandler;
        }
    }

    /**
     * One-way client on the fixed name "HEALTH_SERVICE_SOCKET"; throws IllegalArgumentException
     * when the listener is null.
     */
    @Deprecated
    public WearableCommClientSocket(WearableDataListener listener, long nonce) throws IllegalArgumentException{
        try{
            initialize(listener, "HEALTH_SERVICE_SOCKET", nonce, 1);
        }catch (IllegalArgumentException ex){
            throw ex;
        }
    }

    /**
     * Type 2 adds the MD5 of the nonce's decimal text to the name so each nonce gets its own
     * server socket; any other type uses the shared name. Throws IllegalArgumentException for a
     * null listener.
     */
    public WearableCommClientSocket(WearableDataListener listener, long nonce, int socketType) throws IllegalArgumentException{
        try {
        String socketName;
        // Only type 2 starts a read thread later in connect().
        if (socketType == 2) {
            socketName = "HEALTH_SERVICE_SOCKET_2WAY" + WearableCommUtil.getMD5(Long.toString(nonce));
        } else {
            socketName = "HEALTH_SERVICE_SOCKET";
        }
        initialize(listener, socketName, nonce, socketType);
        }catch (IllegalArgumentException ex){
            throw ex;
        }
    }

    /**
     * Two-way client on a caller-chosen socket name.
     */
    @Deprecated
    public WearableCommClientSocket(WearableDataListener listener, String socketName, long nonce) throws IllegalArgumentException{
        try{
            initialize(listener, socketName, nonce, 2);
        }catch (IllegalArgumentException ex){
            throw ex;
        }
    }

    /**
     * Stores the settings and derives the socket id from the nonce; no thread or socket is created
     * until open().
     */
    private void initialize(WearableDataListener listener, String socketName, long nonce, int socketType) throws IllegalArgumentException {
        if(listener == null ){
            throw new IllegalArgumentException();
        } else {
            mWearableDataListener = listener;
            mInitialListener = listener;
            mIpAddress = socketName;
            mSocketType = socketType;
            mNonce = nonce;
        }
        // Java's remainder keeps the sign of the nonce, so the result lies between -999999999 and
        // 999999999 and fits in an int. Example: nonce 12345678901 gives 345678901; a negative
        // nonce gives a negative id.
        mSocketNum = mNonce%1000000000L;
        try {
            mSocketId = (int) mSocketNum;
        } catch ( Exception e) {
            e.printStackTrace();
            mSocketNum = WearableCommUtil.getNewSocketId();
            Log.d(TAG, "Socket Id generated");
        }
        // Example: "[CLIENT] 345678901 ".
        mSubTag =  "[CLIENT] " + mSocketNum + " ";
        Log.d(TAG, mSubTag + "Tag information : [Socket name] (nonce % 1000000000)");
        Log.d(TAG, mSubTag + "Wearable_SOCKET_LIB_VERSION : " + 160727043);
    }

    /**
     * Resets the per-connection state, starts a new socket thread, and posts the connect message
     * once its handler exists. It returns the socket id at once; the result of connecting arrives
     * later through onConnectionSuccess or onConnectionFailed on the socket thread.
     */
    @Override
    public int open() {

        Log.d(WearableCommClientSocket.TAG, mSubTag + "open(). Socket id was created");

        // 187002 marks the socket as initializing until connect() reports connected.
        mSocketInternalStatus = 17400;
        mSocketStatus = 187002;
        Message msg = new Message();
        msg.what = 17400;
        mIsReadHandlerClosedCalled = false;
        // an earlier close() clears these
        mWearableDataListener = mInitialListener;
        if (mReceivedTempDataBuffer == null) {
            mReceivedTempDataBuffer = new byte[65536];
        }
        // A new thread is created on each call; an earlier thread is not stopped here.
        mSocketThread = new SocketThread(this);
        mSocketThread.start();

        // wait up to about a second for the thread's handler to be created
        long startTime = System.currentTimeMillis();
        // Busy-waits on the caller's thread while the new looper starts.
        while (mSocketThread.getSocketMsgHandler() == null) {
            // Integer division: 1999 ms gives 1, which does not time out; 2000 ms gives 2, which
            // times out. The wait therefore lasts at least two seconds before failing.
            if ( (System.currentTimeMillis() - startTime) / 1000 > 1) {
                Log.e(TAG, "[CLIENT] Problem initializing the client socket!!");
                if (mWearableDataListener != null)
                    connectionFailed(51, mSocketId);
                return Integer.MIN_VALUE;
            }
         }
        // The connect runs asynchronously on the socket thread.
        mSocketThread.getSocketMsgHandler().sendMessage(msg);
        return mSocketId;
    }

    /**
     * Queues the payload for the socket thread and returns 0 once queued, or 52 if no socket
     * thread is running. Write errors surface later as onConnectionFailed(52).
     */
    @Override
    public int sendData(byte[] rawData) {
        Log.d(TAG, mSubTag + "receive sendData event");
        mSocketInternalStatus = 17402;
        Message msg = new Message();
        msg.what = 17402;
        msg.obj = rawData;

        int error;
        // A closed or unopened socket has no thread or handler here.
        if (mSocketThread == null || mSocketThread.getSocketMsgHandler() == null) {
            error = 52;
            Log.e(TAG, mSubTag + "socketThread(or MsgHandler) is null");
            return error;
        }
        Log.d(TAG, mSubTag + "sendData " + msg.what);
        mSocketThread.getSocketMsgHandler().sendMessage(msg);
        return 0;
    }

    /**
     * A close the caller asks for uses error code 0.
     */
    @Override
    public void close() {
        closeSocket(0);
    }

    /**
     * Marks the socket disconnected and posts a close message carrying errorCode to each running
     * thread. Once the internal status is 17405, later calls post nothing, so closes from a
     * failure, a disconnect and the caller lead to one close per thread.
     */
    private void closeSocket(int errorCode) {
        try {
            mSocketStatus = 187001;

            Log.d(WearableCommClientSocket.TAG, mSubTag + "receive close event");

            if (mSocketThread != null && mSocketThread.getSocketMsgHandler() != null) {
                // Each thread checks the status separately, and it is set to 17405 only after both
                // checks.
                if (mSocketInternalStatus != 17405) {
                    Message msg = new Message();
                    msg.what = 17405;
                    msg.arg1 = errorCode;
                    mSocketThread.getSocketMsgHandler().sendMessage(msg);
                    Log.d(WearableCommClientSocket.TAG, mSubTag + "Send close message for socketThread");
                }
            }

            if (mReadThread != null && mReadThread.getMsgHandler() != null) {
                if (mSocketInternalStatus != 17405) {
                    Message msg = new Message();
                    msg.what = 17405;
                    msg.arg1 = errorCode;
                    // Set before posting because the read thread may be blocked in read(): the
                    // loop checks this flag after each read.
                    mIsReadHandlerClosedCalled = true;
                    mReadThread.getMsgHandler().sendMessage(msg);
                    Log.d(WearableCommClientSocket.TAG, mSubTag + "Send close message for readThread");
                }
            }
            mSocketInternalStatus = 17405;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the socket thread from connect(). It starts a new read thread, waits for its
     * handler, then posts the message that begins the blocking read loop. A timeout is reported as
     * failure 50.
     */
    private void startReadThread(){
        Log.d(WearableCommClientSocket.TAG, mSubTag + "startReadThread()");
        mReadThread = new ReadThread(this);
        mReadThread.start();

        // wait up to about a second for the thread's handler to be created
        long startTime = System.currentTimeMillis();
        // Same wait as in open(): it gives up only when at least 2000 ms have passed.
        while (mReadThread.getMsgHandler() == null) {
            if ( (System.currentTimeMillis() - startTime ) / 1000 > 1) {
                Log.e(TAG, mSubTag + "Problem initializing the client socket!!");
                if (mWearableDataListener != null)
                    connectionFailed(50, mSocketId);
                return;
            }
        }

        // The check below repeats the null test because the thread and handler are read again.
        Message msg = new Message();
        msg.what = 17403;
        if (mReadThread == null || mReadThread.getMsgHandler() == null) {
            Log.e(TAG, mSubTag + "readThread is null ");
            if(mWearableDataListener != null){
                connectionFailed(51, mSocketId);
            }
        } else {
            mReadThread.getMsgHandler().sendMessage(msg);
        }

    }

    /**
     * Runs on the read thread and hands a chunk to the socket thread so all framing and listener
     * calls happen there. Each caller passes an array of exactly readSize bytes. If the socket
     * thread is gone, the chunk is logged and dropped.
     */
    private int receiveDataOverReadSocket(byte[] receiveData, int readSize){
        Message msg = new Message();
        msg.arg1 = readSize;
        Bundle bundle = new Bundle();
        bundle.putByteArray(RECEIVED_BYTE_DATA, receiveData);
        msg.setData(bundle);
        msg.what = 17403;
        Log.d(TAG, mSubTag +"sendMessage from receiveDataOverReadSocket msg.what : "+ msg.what);
        if(mSocketThread != null && mSocketThread.getSocketMsgHandler() != null) {
            mSocketThread.getSocketMsgHandler().sendMessage(msg);
        }else{
            Log.e(TAG, mSubTag +"error receiveDataOverReadSocket. mSocketThread : "+ mSocketThread);
        }
        return 0;
    }

    /**
     * Runs on the read thread when the server closes or the stream ends. The listener is told
     * first, then closeSocket() closes both threads with the same code.
     */
    private int receiveCloseSocketMessage(int errorCode){
        if(mWearableDataListener != null){
            Log.d(TAG, mSubTag + "receiveCloseSocketMessage() onSocketDisconnected : " + errorCode);
            mWearableDataListener.onSocketDisconnected(errorCode, mSocketId);
        }else{
            Log.e(TAG, mSubTag + "receiveCloseSocketMessage()  mWearableDataListener is null ");
        }

        closeSocket(errorCode);

        return 0;
    }

    /**
     * Shared failure path for both threads: marks the socket disconnected, tells the listener,
     * then closes with the same code.
     */
    private void connectionFailed(int errorCode, int socketId){
        mSocketStatus = 187001;
        // Reads the field once so the null check and the call use the same listener even if
        // close() clears the field meanwhile.
        WearableDataListener listener = mWearableDataListener;
        if(listener != null) {
            listener.onConnectionFailed(errorCode, socketId);
        }
        closeSocket(errorCode);
    }

    /**
     * Linear search for pattern within the first length bytes of data, returning the first match
     * index or -1. length must not exceed data.length. Example: "xxEND_OF_DATA" with length 13
     * gives 2; with length 12 no 11-byte window fits after index 1, so it returns -1.
     */
    static int indexOfBytes(byte[] data, int length, byte[] pattern) {
        // Stops where the pattern would run past length, so a marker split across two chunks is
        // found only after the chunks are joined.
        for (int i = 0; i + pattern.length <= length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSocketType() {
        return mSocketType;
    }

    @Override
    public int getSocketId() {
        return mSocketId;
    }

    @Override
    public long getNonce() {
        return mNonce;
    }

    /**
     * One of the three codes listed at mSocketStatus: set to initializing by open(), connected by
     * connect(), and disconnected by closeSocket() and connectionFailed().
     */
    @Override
    public int getSocketStatus() {
        return mSocketStatus;
    }
}
