/*
 * Runs the server end of an Android local-socket link to a wearable client, checks the client's
 * nonce, and exchanges byte messages framed by an END_OF_DATA marker. open() starts
 * ServerSocketThread, whose handler binds the socket and blocks in accept() under a 10-second
 * timer; the accepted client is read on ServerReadThread, which forwards each chunk back to the
 * socket thread. There the first chunk is checked against the nonce, later chunks are joined and
 * split into messages for the listener, and sendData() writes are serialized. close() unblocks a
 * pending accept with a throwaway client and sends close messages to both threads.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.socket;

import android.net.LocalServerSocket;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fields below are shared by the caller's thread, ServerSocketThread, ServerReadThread and the
 * main looper that runs timeOut(); the nested handlers read and write them directly through the
 * outer instance.
 */
public class WearableCommServerSocket implements IWearableServerSocket {

    /**
     * The first chunk read after accept starts with this many bytes of nonce, which
     * WearableCommUtil.byteToLong turns into the long compared with mNonce; any bytes after them
     * are ordinary payload.
     */
    private static final int NONCE_LENGTH = 8;
    private WearableDataListener mWearableDataListener = null;
    private ServerSocketThread mServerSocketThread = null;
    private ServerReadThread mServerReadThread = null;

    private LocalServerSocket mLocalServerSocket;
    private LocalSocket mLocalClientSocket = null;
    private BufferedInputStream mLocalClientSocketInputStream = null;
    private BufferedOutputStream mLocalClientSocketOutputStream = null;

    /**
     * Bytes received after the nonce check and not yet ended by an END_OF_DATA marker; null when
     * nothing is pending. Only the socket thread's handler grows and drains it, and its close
     * clears it.
     */
    private byte[] mCompleteDataBuffer = null;
    /**
     * Scratch buffer for one blocking read on the read thread, so a single chunk is at most 65536
     * bytes; each chunk is copied to an exact-size array before the buffer is reused. The socket
     * thread's close sets it to null.
     */
    private byte[] mReceivedTempDataBuffer = new byte[65536];

    private static final String TAG = "socket2way";
    private static final String RECEIVED_BYTE_DATA = "RECEIVED_BYTE_DATA";
    /**
     * Delay in milliseconds before MyTimerTask fires timeOut() while accept() is still waiting.
     */
    private static final int TIME_OUT = 10 * 1000; // 10 seconds

    /**
     * True from the moment the server socket is bound until initalize() leaves accept(), whether
     * accept succeeded or failed; close() and timeOut() read it to tell whether accept is still
     * pending.
     */
    private boolean mAcceptWaiting = false;
    /**
     * Set by close() just before it connects a throwaway client; while set, the accepted socket
     * gets no input stream or read thread, its data is dropped and listener callbacks are
     * suppressed. readHandlerClose() and the socket thread's close reset it.
     */
    private boolean mIsDummyClient = false;
    /**
     * Stops the read loop between reads and keeps the read failure that follows close from being
     * reported; open() resets it.
     */
    private boolean mIsReadHandlerClosedCalled = false;
    /**
     * Gate for ReceiveDataOverSocket: false until listenConnect() finds the nonce equal to mNonce,
     * so earlier or mismatched data is dropped.
     */
    private boolean mIsNonceMatched = false;

    /**
     * Internal phase, using the same numbers as the message codes in ServerSocketHandler: 17405
     * initially and after close(), 17400 after open(), 17401 once accepted and awaiting the nonce
     * chunk, 17402 after sendData() unless awaiting the nonce, 17403 once the nonce chunk is
     * routed. receiveDataOverReadSocket() and closeSending() branch on it.
     */
    private int mSocketInternalStatus = 17405;

    private String mIpAddress = null;
    private int mSocketId = 0;
    private int mSocketType = 0;
    private long mNonce = 0;
    /**
     * Status returned by getSocketStatus(): 187001 initially and after close() or any
     * connectionFailed(), 187002 after open(), 187000 once the nonce matches.
     */
    private int mSocketStatus = 187001;
    private String mSubTag;
    /**
     * Nonce reduced modulo 1000000000; it becomes the socket id and appears in every log prefix.
     */
    private long mSocketNum = 0;


    /**
     * @param dataLisenter
     * @param nonce
     * @throws IllegalArgumentException
     *
     * @deprecated
     */
    @Deprecated
    public WearableCommServerSocket(WearableDataListener dataLisenter, long nonce) throws IllegalArgumentException {
        // Uses the fixed socket name and socket type 1; the IllegalArgumentException that
        // initialize() throws for a null listener reaches the caller unchanged.
        try {
            initialize(dataLisenter, "HEALTH_SERVICE_SOCKET", nonce, 1);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * @param dataLisenter
     * @param nonce
     * @param socketType 1 or 2
     * @throws IllegalArgumentException
     */
    public WearableCommServerSocket(WearableDataListener dataLisenter, long nonce,
            int socketType) throws IllegalArgumentException {

        try {
            String ipAddress = "HEALTH_SERVICE_SOCKET";
            // Type 2 sockets listen on a name built from the MD5 of the nonce's decimal text, so
            // the name depends on the nonce; any other type uses the fixed name.
            if (socketType == 2) {
                ipAddress = "HEALTH_SERVICE_SOCKET_2WAY" + WearableCommUtil.getMD5(Long.toString(nonce));
            }

            initialize(dataLisenter, ipAddress, nonce, socketType);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * @param dataLisenter
     * @param ipAddress
     * @param nonce
     * @throws IllegalArgumentException
     *
     * @deprecated
     */
    @Deprecated
    public WearableCommServerSocket(WearableDataListener dataLisenter, String ipAddress, long nonce)
            throws IllegalArgumentException {

        try {
            // Takes the name as given and fixes the type at 2, so the socket thread's close will
            // write the CLOSE_CONNECTION notice.
            initialize(dataLisenter, ipAddress, nonce, 2);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Stores the settings without opening anything; a null listener is rejected before any field
     * changes. Every constructor runs it, so it has always run before open().
     */
    private void initialize(WearableDataListener dataLisenter, String ipAddress, long nonce, int socketType)
            throws IllegalArgumentException {

        if (dataLisenter == null) {
            throw new IllegalArgumentException();
        }

        mWearableDataListener = dataLisenter;
        mIpAddress = ipAddress;
        mSocketType = socketType;
        mNonce = nonce;
        // Java's remainder keeps the sign, so the value lies between -999999999 and 999999999; for
        // example nonce 12345678901 gives 345678901.
        mSocketNum = (long) (nonce % 1000000000);

        try {
            // Any value in that range fits in an int, so the id equals mSocketNum.
            mSocketId = (int) mSocketNum;
        } catch (Exception e) {
            e.printStackTrace();
            mSocketNum = WearableCommUtil.getNewSocketId();
            Log.d(TAG, "Socket Id generated");
        }

        mSubTag = "[SERVER] " + mSocketNum + " ";
        Log.d(TAG, mSubTag + "Tag information : [Socket name] (nonce % 1000000000) (Socket id)");
        Log.d(TAG, mSubTag + "Wearable_SOCKET_LIB_VERSION : " + 160727043);
    }

    /**
     * If you call open() method, a socketId is created.
     *
     * @return SocketId
     */
    @Override
    public int open() {

        // Called after construction and before sendData(); each call starts a fresh
        // ServerSocketThread. The returned id is mSocketId, or Integer.MIN_VALUE when the socket
        // thread's handler does not appear in time, in which case error 51 is reported first.
        Log.d(TAG, mSubTag + "open(). Socket id was created");

        mSocketStatus = 187002;
        mSocketInternalStatus = 17400;
        Message msg = new Message();
        msg.what = 17400;

        // Clears flags left by an earlier session so the new one reads, reports and checks the
        // nonce afresh.
        mIsReadHandlerClosedCalled = false;
        mIsDummyClient = false;
        mIsNonceMatched = false;

        // Step 2.1 Socket thread run
        mServerSocketThread = new ServerSocketThread(this);
        mServerSocketThread.start();

        // Step 2.2 Socket handler creation check
        int MAX_TIMEOUT_HANDLERCREATION = 1;
        long startTime = System.currentTimeMillis();

        // The handler is created inside the thread's run(), so it is null for a short while after
        // start(). Comparing whole seconds with 1 makes the wait last until 2000 ms have passed:
        // at 1999 ms, 1999 / 1000 = 1 still continues; at 2000 ms it fails.
        while (mServerSocketThread.getServerSocketMsgHandler() == null) {
            if (((System.currentTimeMillis() - startTime) / 1000) <= MAX_TIMEOUT_HANDLERCREATION) {
                continue;
            }

            Log.e(TAG, mSubTag + " Problem initializing the server socket!!");
            if (mWearableDataListener != null) {
                connectionFailed(51, mSocketId);
            }

            return Integer.MIN_VALUE;
        }

        // Step 2.3 Request for accept
        mServerSocketThread.getServerSocketMsgHandler().sendMessage(msg);

        return mSocketId;
    }

    /****************************************************************************************************************
     * Method for sending data
     ****************************************************************************************************************/
    @Override
    public int sendData(byte[] byteData) {
        // Keeping 17401 matters: receiveDataOverReadSocket() uses that value to route the next
        // chunk as the nonce, so a send queued before the client's first data must not change it.
        if (mSocketInternalStatus != 17401) {
            mSocketInternalStatus = 17402;
        }

        // The write happens later on the socket thread; 0 only means the request was queued, and
        // write failures arrive as onConnectionFailed(52). 52 is returned here when no socket
        // thread handler exists.
        Message msg = new Message();
        msg.what = 17402;
        msg.obj = byteData;
        int result = 0;

        if (mServerSocketThread != null && mServerSocketThread.getServerSocketMsgHandler() != null) {
            mServerSocketThread.getServerSocketMsgHandler().sendMessage(msg);
        } else {
            Log.e(TAG, mSubTag + " sendData() error");
            result = 52;
        }
        return result;
    }

    /**
     * Starts the read thread for the accepted client
     */
    public void listenToConnect() {
        // Runs on the socket thread right after accept; 17401 marks the next chunk read as the
        // nonce chunk.
        mSocketInternalStatus = 17401;
        startReadThread();
    }

    /**
     * Closes the server socket and asks both threads to close
     */
    @Override
    public void close(int errorCode) {
        // Can be called from any thread, including timeOut() on the main looper. It updates the
        // status and closes the server socket here, and leaves stream cleanup and the disconnect
        // callback to the two threads' handlers.
        mSocketStatus = 187001;
        // Set first, so a read that fails once the socket thread closes the stream is not
        // reported as an error.
        mIsReadHandlerClosedCalled = true;

        if (mLocalServerSocket != null) {
            try {
                // accept() would otherwise keep the socket thread blocked, and the close message
                // below could never be handled; connecting a throwaway client to the same name
                // makes accept() return.
                if (mAcceptWaiting) {
                    Log.d(TAG, mSubTag + "acceptWaiting is true");
                    LocalSocket dummyLocalClientSocket = new LocalSocket();
                    mIsDummyClient = true;
                    dummyLocalClientSocket.connect(new LocalSocketAddress(mIpAddress));
                    dummyLocalClientSocket.close();
                }
                Log.d(TAG, mSubTag + "mLocalServerSocket.Close");
                mLocalServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Handled by the socket thread's close(), which writes the close notice for type 2, closes
        // the streams and reports onSocketDisconnected with errorCode.
        if (mServerSocketThread != null && mServerSocketThread.getServerSocketMsgHandler() != null) {
            Message msg = new Message();
            msg.what = 17405;
            msg.arg1 = errorCode;
            mServerSocketThread.getServerSocketMsgHandler().sendMessage(msg);

            Log.d(TAG, mSubTag + "Send message for socketThread");
        }

        // The read loop runs inside the read handler's own message, so this close message is
        // handled only after that loop has ended.
        if (mServerReadThread != null && mServerReadThread.getServerReadMsgHandler() != null) {
            Message msg = new Message();
            msg.what = 17405;
            msg.arg1 = errorCode;
            mIsReadHandlerClosedCalled = true;
            mServerReadThread.getServerReadMsgHandler().sendMessage(msg);

            Log.d(TAG, mSubTag + "Send message for readThread");
        }

        mSocketInternalStatus = 17405;
    }

    /**
     * startReadThread is called after mSocketInternalStatus is READ_CONNECTION_WAITING.
     *
     * @return readThreadInitResult
     */
    private int startReadThread() {
        // Returns 0 when the read request was queued, or 1 after reporting error 50 because the
        // read thread's handler did not appear within about 2 seconds, measured as in open().
        int result = 0;
        mServerReadThread = new ServerReadThread(this);
        mServerReadThread.start();

        // Step 1.2 Socket handler creation check
        int MAX_TIMEOUT_HANDLERCREATION = 1;
        long startTime = System.currentTimeMillis();
        while (mServerReadThread.getServerReadMsgHandler() == null) {
            if (((System.currentTimeMillis() - startTime) / 1000) <= MAX_TIMEOUT_HANDLERCREATION) {
                continue;
            }

            Log.e(TAG, mSubTag + "Problem initializing the server socket!!");
            if (mWearableDataListener != null) {
                connectionFailed(50, mSocketId);
            }
            result = 1;

            return result;
        }

        // Step 1.3 Request for reading
        Log.d(TAG, mSubTag + "startReadThread()");
        // 17403 makes the read handler enter its blocking read loop, which then occupies the read
        // thread until the stream ends, a read fails or the closed flag is seen.
        Message msg = new Message();
        msg.what = 17403;
        if (mServerReadThread != null && mServerReadThread.getServerReadMsgHandler() != null) {
            mServerReadThread.getServerReadMsgHandler().sendMessage(msg);
        }

        return result;
    }

    /**
     * Runs on the read thread for every chunk and hands it to the socket thread, so nonce checking
     * and reassembly all happen on one thread. arg1 carries the chunk length.
     */
    private int receiveDataOverReadSocket(byte[] receivedData, int dataSize) {
        Message msg = new Message();
        msg.arg1 = dataSize;
        Bundle bundle = new Bundle();
        bundle.putByteArray(RECEIVED_BYTE_DATA, receivedData);
        msg.setData(bundle);

        // The first chunk after accepting carries the nonce
        if (mSocketInternalStatus == 17401) {
            msg.what = 17401;
            // Only the first chunk takes this branch; every later one goes to
            // ReceiveDataOverSocket.
            mSocketInternalStatus = 17403;
        } else {
            msg.what = 17403;
        }

        if (mServerSocketThread != null && mServerSocketThread.getServerSocketMsgHandler() != null) {
            mServerSocketThread.getServerSocketMsgHandler().sendMessage(msg);
        }

        return 0;
    }

    /**
     * Reports a disconnect with the given reason; the read loop passes 1 when the client ends the
     * stream. Nothing is reported for the throwaway client.
     */
    private int receiveCloseSocketMessage(int closeReason) {

        if (mWearableDataListener == null || mIsDummyClient) {
            Log.e(TAG, mSubTag + "receiveCloseSocketMessage()  mWearableDataListener is null ");
        } else {
            mWearableDataListener.onSocketDisconnected(closeReason, mSocketId);
        }

        return 0;
    }

    /**
     * Marks the socket closed in getSocketStatus() even when the callback is suppressed, but does
     * not itself close anything.
     */
    private void connectionFailed(int errorCode, int socketId) {
        mSocketStatus = 187001;
        if (mWearableDataListener == null || mIsDummyClient) {
        } else {
            mWearableDataListener.onConnectionFailed(errorCode, socketId);
        }
    }

    /**
     * While accept() still waits, reports error 51 and closes, so no later client is accepted.
     * Nothing is reported for the dummy from close(), once a client is accepted, or when the
     * listener is gone. Always returns true.
     */
    private boolean timeOut() {
        if (mWearableDataListener == null || mIsDummyClient || !mAcceptWaiting) {
        } else {
            Log.w(TAG, mSubTag + "Time out at connecting.");
            connectionFailed(51, mSocketId);
            close(51);
        }

        return true;
    }

    @Override
    public int getSocketType() {
        return mSocketType;
    }

    public void setNonce(long nonce) {
        mNonce = nonce;
    }

    @Override
    public long getNonce() {
        return mNonce;
    }

    @Override
    public int getSocketStatus() {
        return mSocketStatus;
    }

    @Override
    public int getSocketId() {
        return mSocketId;
    }

    /**
     * Scheduled by initalize() and run once on the Timer's thread; it only posts to a TimerHandler
     * on the given looper, so timeOut() runs there rather than on the Timer thread.
     */
    private static class MyTimerTask extends TimerTask {
        private WeakReference<WearableCommServerSocket> mWeakRef = null;
        private WearableCommServerSocket mSocket = null;
        private Handler mHandler = null;
        private Looper mLooper = null;

        public MyTimerTask(WearableCommServerSocket app, Looper looper) {
            mWeakRef = new WeakReference<WearableCommServerSocket>(app);
            mLooper = looper;
            // The socket is taken from the weak reference at once and kept in a strong field for
            // run().
            mSocket = mWeakRef.get();

            if (mSocket == null) {
                Log.e(TAG, "[SERVER] MyTimerTask mSocket is null");
            }
        }

        @Override
        public void run() {

            if (mSocket == null) {
                Log.e(TAG, "[SERVER] MyTimerTask mSocket is null");
            } else if (mLooper == null) {
                Log.e(TAG, "[SERVER] MyTimerTask mLooper is null");
            } else {
                // A new handler is built on each run, bound to the looper passed in, the main
                // looper from initalize(), and the empty message makes it call timeOut().
                mHandler = new TimerHandler(mSocket, mLooper);
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /****************************************************************************************************************
     * Read Thread
     ****************************************************************************************************************/
    private static class ServerReadHandler extends Handler {
        private final WeakReference<WearableCommServerSocket> mWeakRef;
        private WearableCommServerSocket mSocketServer;
        private String mSubTag;
        private static final String Tag = "[ReadThread]";

        public ServerReadHandler(WearableCommServerSocket activity) {
            mWeakRef = new WeakReference<WearableCommServerSocket>(activity);
            mSocketServer = mWeakRef.get();

            if (mSocketServer == null) {
                Log.e(TAG, "[SERVER] ServerReadHandler mSocket is null");
            } else {
                mSubTag = mSocketServer.mSubTag;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (mSocketServer == null) {
                Log.e(TAG, "[SERVER] ServerReadHandler mSocket is null");
            } else {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 17403: // read data
                        readHandlerReceiveDataOverSocket();
                        break;
                    case 17405: // close
                        readHandlerClose();
                        break;
                }
            }
        }

        /**
         * Reads until end of stream, a read error or mIsReadHandlerClosedCalled, handing each
         * chunk to the socket thread. Returns true when the loop ends normally, false when an
         * exception stops it or the stream was never set up, the latter reporting error 53.
         */
        private boolean readHandlerReceiveDataOverSocket() {
            boolean result = false;

            if (mSocketServer.mLocalClientSocket == null
                    || mSocketServer.mLocalClientSocketInputStream == null
                    || mSocketServer.mReceivedTempDataBuffer == null) {
                Log.e(TAG, mSubTag + Tag
                        + "Check null is false. readHandlerReceiveDataOverSocket()");

                if (mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer.connectionFailed(53, mSocketServer.mSocketId);
                }

                return result;
            }

            result = true;
            int readSize = 0;

            try {
                // The flag is tested only between reads, so a read that is already blocking
                // continues until it returns or throws.
                while (!mSocketServer.mIsReadHandlerClosedCalled) {

                    readSize = mSocketServer.mLocalClientSocketInputStream
                            .read(mSocketServer.mReceivedTempDataBuffer);

                    Log.d(TAG, mSubTag + Tag + "readHandlerReceiveDataOverSocket() readSize : " + readSize);

                    // With a non-empty array, read() blocks until it has at least one byte and
                    // returns -1 only at end of stream, so this branch means the client closed its
                    // side.
                    if (readSize <= 0) {
                        Log.d(TAG, mSubTag + Tag + "ReceiveCloseSocketMessage called" + readSize);
                        // The client closed its end. After close() here, the socket thread
                        // reports the disconnect itself.
                        if (!mSocketServer.mIsReadHandlerClosedCalled) {
                            mSocketServer.receiveCloseSocketMessage(1);
                        }
                        break;
                    }

                    // The scratch buffer is reused on the next read, so the chunk is copied to an
                    // exact-size array before it crosses to the other thread.
                    byte[] receivedData = new byte[readSize];
                    System.arraycopy(mSocketServer.mReceivedTempDataBuffer, 0, receivedData, 0, readSize);

                    if (!mSocketServer.mIsDummyClient) {
                        Log.d(TAG, mSubTag + Tag + "readHandlerReceiveDataOverSocket() wait");
                        mSocketServer.receiveDataOverReadSocket(receivedData, readSize);
                    }

                    Arrays.fill(mSocketServer.mReceivedTempDataBuffer, (byte) 0);
                }
            } catch (IOException ex) {
                Log.e(TAG, mSubTag + Tag + "IOException ocurred while readHandlerReceiveDataOverSocket(");
                result = false;

                // An IOException after close() comes from the closed stream and is not reported;
                // other exceptions below are reported whenever a listener exists and the client is
                // real.
                if (mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient
                        && !mSocketServer.mIsReadHandlerClosedCalled) {
                    mSocketServer
                            .connectionFailed(53, mSocketServer.mSocketId);
                }

                ex.printStackTrace();
            } catch (Exception ex) {
                Log.e(TAG, mSubTag + Tag + "Exception ocurred while readHandlerReceiveDataOverSocket(");
                result = false;

                if (mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer
                            .connectionFailed(53, mSocketServer.mSocketId);
                }
                ex.printStackTrace();
            }

            return result;
        }

        /**
         * Removes pending read requests, quits the read looper and drops the thread reference, so
         * startReadThread() in a later session builds a new thread. Reports error 55 if anything
         * throws. Returns true.
         */
        private boolean readHandlerClose() {

            try {
                Log.d(TAG, mSubTag + Tag + "readHandlerClose");

                if (mSocketServer.mServerReadThread != null) {
                    if (mSocketServer.mServerReadThread.getServerReadMsgHandler() != null) {
                        mSocketServer.mServerReadThread.getServerReadMsgHandler().removeMessages(17403);
                    }

                    if (mSocketServer.mServerReadThread != null) {
                        mSocketServer.mServerReadThread.destroyLooper();
                        mSocketServer.mServerReadThread = null;
                    }

                    mSocketServer.mIsDummyClient = false;
                }
            } catch (Exception e) {
                Log.e(TAG, mSubTag + "Exception ocurred while readHandlerClose()");
                if (mSocketServer.mWearableDataListener != null) {
                    mSocketServer
                            .connectionFailed(55, mSocketServer.mSocketId);
                }
                e.printStackTrace();
            }

            return true;
        }
    }

    /**
     * Owns a looper whose handler is set in run(); getServerReadMsgHandler() returns null before
     * that and after destroyLooper(), and callers check for null.
     */
    public static class ServerReadThread extends Thread {
        private volatile Looper mServerSocketLooper = null;
        private ServerReadHandler mSocketHandler = null;
        private WearableCommServerSocket mSocket = null;

        public ServerReadThread(WearableCommServerSocket socket) {
            super("WearableServerSocket2");
            mSocket = socket;

            if (mSocket == null) {
                Log.e(TAG, "[SERVER] SocketThread mSocket is null");
            }
        }

        @Override
        public void run() {
            Looper.prepare();

            if (mSocket == null) {
                Log.e(TAG, "[SERVER] ReadThread mSocket is null");
            } else {
                mSocketHandler = new ServerReadHandler(mSocket);
                mServerSocketLooper = Looper.myLooper();
                Log.d(TAG, mSocket.mSubTag + "[start] ReadThread.mSocketLooper : " + mServerSocketLooper);
                Looper.loop();
                Log.d(TAG, mSocket.mSubTag + "[end] ServerReadThread run()");
            }
        }

        /**
         * Quitting lets Looper.loop() return once the current message finishes, ending run();
         * nulling the handler makes later getServerReadMsgHandler() calls return null.
         */
        public void destroyLooper() {
            if (mServerSocketLooper != null) {
                mServerSocketLooper.quit();
                mServerSocketLooper = null;
            }

            if (mSocketHandler != null) {
                mSocketHandler = null;
            }
        }

        public Handler getServerReadMsgHandler() {
            return mSocketHandler;
        }
    }

    /****************************************************************************************************************
     * Socket Thread
     ****************************************************************************************************************/

    private static class ServerSocketHandler extends Handler {

        private final WeakReference<WearableCommServerSocket> mWeakRef;
        private WearableCommServerSocket mSocketServer;
        private String mSubTag;
        private static final String Tag = "[SocketThread]";

        public ServerSocketHandler(WearableCommServerSocket activity) {
            mWeakRef = new WeakReference<WearableCommServerSocket>(activity);
            mSocketServer = mWeakRef.get();

            if (mSocketServer == null) {
                Log.e(TAG, "[ServerSocketHandler] ServerSocketHandler mSocket is null");
            } else {
                mSubTag = mSocketServer.mSubTag;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mSocketServer == null) {
                Log.e(TAG, "[ServerSocketHandler] ServerSocketHandler mSocket is null");
            } else {
                switch (msg.what) {

                    case 17400: // accept
                        initalize();
                        break;
                    case 17401: // first data with nonce
                        listenConnect(msg);
                        break;
                    case 17402: // send data
                        sendDataOverSocket(msg);
                        break;
                    case 17403: // received data
                        ReceiveDataOverSocket(msg);
                        break;
                    case 17404: // finish sending
                        finishSending();
                        break;
                    case 17405: // close
                        close(msg.arg1);
                        break;
                }
            }
        }

        /**
         * Binds the server socket under mIpAddress, waits for one client, then sets up the streams
         * and the read thread. Any failure is reported as error 51 unless it concerns the
         * throwaway client. Returns true.
         */
        private boolean initalize() {

            try {
                // Step 2.1 Response for accept
                mSocketServer.mLocalServerSocket = new LocalServerSocket(mSocketServer.mIpAddress);
                mSocketServer.mAcceptWaiting = true;

                // Step 2.2 Start accept
                Log.d(TAG, mSubTag + Tag + "accept start");
                Timer timer = new Timer();
                MyTimerTask task = new MyTimerTask(mSocketServer, Looper.getMainLooper());

                // The task runs on the Timer's own thread and posts to the main looper, because
                // this thread's looper is held inside accept() until a client connects.
                timer.schedule(task, TIME_OUT);
                // Returns for the first client, including the throwaway one from close(); accept
                // runs once per 17400 message, and only open() sends that message.
                mSocketServer.mLocalClientSocket = mSocketServer.mLocalServerSocket.accept();
                // Cancelling stops the timer if it has not fired yet, so a client that connects in
                // time does not trigger timeOut().
                timer.cancel();

                Log.d(TAG, mSubTag + Tag + "accept end");
                // 64 KiB, the same size as the read scratch buffer.
                mSocketServer.mLocalClientSocket.setReceiveBufferSize(65536);
                mSocketServer.mLocalClientSocketOutputStream = new BufferedOutputStream(mSocketServer.mLocalClientSocket
                        .getOutputStream());

                // For the dummy client the input stream stays null, and no read thread is started.
                if (mSocketServer.mWearableDataListener == null || mSocketServer.mIsDummyClient) {
                } else {
                    mSocketServer.mLocalClientSocketInputStream = new BufferedInputStream(
                            mSocketServer.mLocalClientSocket.getInputStream());
                }

                // Step 2.3 Start the read thread for the accepted client
                if (!mSocketServer.mIsDummyClient) {
                    mSocketServer.listenToConnect();
                }
            } catch (Exception ex) {
                Log.e(TAG, mSubTag + Tag + "Exception ocurred while initalize()");

                if (mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer.connectionFailed(51,
                            mSocketServer.mSocketId);
                }

                ex.printStackTrace();
            }

            // Reset on success and on failure alike, so close() no longer connects a throwaway
            // client and timeOut() no longer reports.
            mSocketServer.mAcceptWaiting = false;

            return true;
        }

        /**
         * Handles the first chunk: the leading 8 bytes are the nonce and anything after them is
         * payload. For example a 20-byte chunk gives an 8-byte nonce and 12 payload bytes,
         * re-queued as ordinary data once the nonce matches. A chunk of 8 bytes or fewer goes to
         * byteToLong whole. Returns false only on missing state or an exception.
         */
        private boolean listenConnect(Message msg) {
            Bundle bundleByteData = msg.getData();
            byte[] receivedData = bundleByteData.getByteArray(RECEIVED_BYTE_DATA);

            if (mSocketServer.mLocalClientSocket == null
                    || mSocketServer.mLocalClientSocketInputStream == null
                    || receivedData == null) {
                Log.e(TAG, mSubTag + Tag + "Check null is false in listenConnect(Message msg). ");
                if (mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer.connectionFailed(54, mSocketServer.mSocketId);
                }

                return false;
            }

            try {
                if (mSocketServer.mWearableDataListener == null || mSocketServer.mIsDummyClient) {
                    Log.e(TAG, mSubTag + Tag + "mSocketServer.mWearableDataListener is null : " + mSocketServer.mWearableDataListener);
                } else {
                    byte[] nonce;
                    byte[] dataByteArray = null;
                    int dataLength = 0;

                    if (receivedData.length > NONCE_LENGTH) {
                        nonce = new byte[NONCE_LENGTH];
                        System.arraycopy(receivedData, 0, nonce, 0, NONCE_LENGTH);

                        dataLength = receivedData.length - NONCE_LENGTH;
                        dataByteArray = new byte[dataLength];
                        System.arraycopy(receivedData, NONCE_LENGTH, dataByteArray, 0, dataLength);
                    } else {
                        nonce = receivedData;
                    }
                    long longTemp = 0;

                    longTemp = WearableCommUtil.byteToLong(nonce);
                    // On a match the status becomes 187000 and the listener hears of success
                    // before any payload is delivered.
                    if (longTemp == mSocketServer.mNonce) {
                        Log.d(TAG, mSubTag + Tag + "Nonce is right nonce.");

                        mSocketServer.mIsNonceMatched = true;
                        mSocketServer.mSocketStatus = 187000;

                        // Step 5.1 Connection established.
                        mSocketServer.mWearableDataListener.onConnectionSuccess(mSocketServer.mSocketId);

                        if (dataByteArray != null) {
                            Log.d(TAG, mSubTag + Tag + "Data received with nonce. delete nonce and retry dataReceive. "
                                    + dataLength);
                            sendFirstData(dataByteArray, dataLength);
                        }
                    } else {
                        // On a mismatch mIsNonceMatched stays false, so ReceiveDataOverSocket
                        // drops every later chunk of this session.
                        mSocketServer.mIsNonceMatched = false;
                        Log.e(TAG, mSubTag + Tag + "Nonce is invalid nonce. Disconnect socket. receivedNonce : "
                                + longTemp);
                        mSocketServer.connectionFailed(54, mSocketServer.mSocketId);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, mSubTag + Tag + "Exception ocurred while listenConnect(Message msg)!!");
                if (mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer.connectionFailed(54, mSocketServer.mSocketId);
                }

                e.printStackTrace();
                return false;
            }

            return true;
        }

        private int sendFirstData(byte[] receivedData, int dataSize) {
            // Re-queue the data that followed the nonce ahead of other messages
            Message msg = new Message();
            msg.arg1 = dataSize;
            Bundle bundle2 = new Bundle();
            bundle2.putByteArray(RECEIVED_BYTE_DATA, receivedData);
            msg.setData(bundle2);

            msg.what = 17403;

            Log.d(TAG, mSubTag + Tag + "sendFirstData msg.what : " + msg.what);

            if (mSocketServer.mServerSocketThread != null
                    && mSocketServer.mServerSocketThread.getServerSocketMsgHandler() != null) {
                // Chunks the read thread queued while the nonce was being checked would otherwise
                // be joined before these bytes, and the message would come out in the wrong order.
                mSocketServer.mServerSocketThread.getServerSocketMsgHandler().sendMessageAtFrontOfQueue(msg);
            }

            return 0;
        }

        /**
         * Flushes anything left in the buffered stream and writes the caller's bytes, then
         * finishSending() adds the END_OF_DATA marker, so each sendData() call reaches the client
         * as one framed message. finishSending() also runs when the array is null or the stream is
         * missing, but writes only when the stream exists.
         */
        private boolean sendDataOverSocket(Message msg) {
            LocalSocket localClientSocket = mSocketServer.mLocalClientSocket;

            try {
                // With no client socket nothing is written and nothing is reported; sends queued
                // before accept finishes cannot reach here early, because this thread is busy in
                // accept().
                if (localClientSocket != null) {
                    if (mSocketServer.mLocalClientSocketOutputStream != null) {
                        byte[] byteArray = (byte[]) msg.obj;

                        if (byteArray != null) {
                            mSocketServer.mLocalClientSocketOutputStream.flush();

                            Log.d(TAG, mSubTag + Tag + "sendDataOverSocket() sendSize : " + byteArray.length);
                            mSocketServer.mLocalClientSocketOutputStream.write(byteArray);
                        } else {
                            Log.e(TAG, mSubTag + Tag + "sendDataOverSocket() byteArray is null");
                        }
                    } else {
                        Log.e(TAG, mSubTag + Tag + "socketServer.localClientSocketOutputStream is null");
                    }
                    finishSending();
                }
            } catch (IOException e) {
                Log.e(TAG, mSubTag + Tag + "Exception ocurred while sendDataOverSocket(Message msg)");
                if (mSocketServer.mWearableDataListener != null) {
                    mSocketServer.connectionFailed(52, mSocketServer.mSocketId);
                }
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Runs only after the nonce matched. Joins each chunk onto mCompleteDataBuffer and hands
         * every whole message found to onDataReceived(); returns false for dropped or invalid
         * input and for failures, which report error 53.
         */
        private boolean ReceiveDataOverSocket(Message msg) {
            boolean result = false;

            if (!mSocketServer.mIsNonceMatched) {
                Log.e(TAG, mSubTag + Tag + "Nonce is not matched. received data is dropped");
                return result;
            }

            Bundle bundleByteData = msg.getData();

            if (bundleByteData == null || bundleByteData.size() == 0) {
                Log.e(TAG, mSubTag + Tag + "bundleByteData is null ");
                return result;
            }

            byte[] receivedData = bundleByteData.getByteArray(RECEIVED_BYTE_DATA);

            if (receivedData == null || receivedData.length == 0) {
                Log.e(TAG, mSubTag + Tag + "receivedData is null ");
                return result;
            }

            int byteSize = receivedData.length;

            // Appending builds a larger array holding the old bytes followed by the new chunk; for
            // example 100 buffered bytes and a 30-byte chunk make a 130-byte buffer.
            if (mSocketServer.mCompleteDataBuffer == null) {
                mSocketServer.mCompleteDataBuffer = new byte[byteSize];
                System.arraycopy(receivedData, 0, mSocketServer.mCompleteDataBuffer, 0, byteSize);
            } else {
                byte[] tempDataBuffer = new byte[mSocketServer.mCompleteDataBuffer.length + byteSize];

                System.arraycopy(mSocketServer.mCompleteDataBuffer, 0, tempDataBuffer, 0, mSocketServer.mCompleteDataBuffer.length);
                System.arraycopy(receivedData, 0, tempDataBuffer, mSocketServer.mCompleteDataBuffer.length, byteSize);

                mSocketServer.mCompleteDataBuffer = new byte[tempDataBuffer.length];
                System.arraycopy(tempDataBuffer, 0, mSocketServer.mCompleteDataBuffer, 0, tempDataBuffer.length);
            }

            // initalize() leaves the input stream null for the throwaway client or a missing
            // listener, so data is not reassembled in those cases.
            if (mSocketServer.mLocalClientSocket == null
                    || mSocketServer.mLocalClientSocketInputStream == null
                    || mSocketServer.mCompleteDataBuffer == null) {
                Log.e(TAG, mSubTag + Tag + "Check null is false. ReceiveDataOverSocket()");
                if (mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer
                            .connectionFailed(53, mSocketServer.mSocketId);
                }

                return result;
            }

            result = true;
            byte[] endOfDate = null;
            byte[] startOfDate = null;

            try {
                // arg1 is the chunk length set by receiveDataOverReadSocket() or sendFirstData(),
                // equal to receivedData.length; the marker branch below uses it to find where the
                // chunk begins in the buffer.
                int currentDataSize = msg.arg1;
                int endOfDateStringLength = "END_OF_DATA".length();

                Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() currentDataSize : " + currentDataSize);

                endOfDate = new byte[endOfDateStringLength];
                startOfDate = new byte[endOfDateStringLength];

                // Each copy needs at least 11 bytes. A shorter chunk or buffer leaves its copy
                // zero-filled, so it cannot match the marker and the data waits for more.
                if (receivedData.length >= endOfDateStringLength) {
                    System.arraycopy(receivedData, 0, startOfDate, 0, endOfDateStringLength);
                }
                if (mSocketServer.mCompleteDataBuffer.length >= endOfDateStringLength) {
                    System.arraycopy(mSocketServer.mCompleteDataBuffer, mSocketServer.mCompleteDataBuffer.length
                            - endOfDateStringLength, endOfDate, 0, endOfDateStringLength);
                }

                String strFirst = new String(startOfDate, "UTF-8");
                String strEnd = new String(endOfDate, "UTF-8");

                Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() start : " + strFirst + ", end : "
                        + strEnd);

                byte[] rawData = null;
                int dataLength;

                // Messages are framed by the 11-byte "END_OF_DATA" marker. If the newest chunk
                // starts with it, the buffer already held one whole message. For example, with
                // 100 bytes already buffered and a 30-byte chunk, dataLength is 130 - 30 = 100,
                // and the 19 bytes after the marker are kept as the start of the next message.
                // Otherwise the first marker anywhere in the buffer ends the message, and markers
                // after it are handled in turn once it is delivered.
                byte[] eodBytes = "END_OF_DATA".getBytes("UTF-8");
                if ("END_OF_DATA".equals(strFirst)) {
                    dataLength = mSocketServer.mCompleteDataBuffer.length - currentDataSize;
                } else {
                    // indexOfBytes is given the whole buffer length; a negative result means no
                    // marker has arrived yet.
                    dataLength = WearableCommClientSocket.indexOfBytes(mSocketServer.mCompleteDataBuffer,
                            mSocketServer.mCompleteDataBuffer.length, eodBytes);
                }
                // The buffer is kept as it is, so the next chunk is appended to it.
                if (dataLength < 0) {
                    if (mSocketServer.mWearableDataListener == null || mSocketServer.mIsDummyClient) {
                        Log.d(TAG, mSubTag + Tag + "mWearableDataListener is null");
                    } else {
                        Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() wait");
                    }

                    return true;
                }

                // Without a listener, or for the throwaway client, whole messages stay in the
                // buffer undelivered.
                if (mSocketServer.mWearableDataListener == null || mSocketServer.mIsDummyClient) {
                    Log.d(TAG, mSubTag + Tag + "mWearableDataListener is null");
                } else {
                    // For example a 26-byte buffer holding AB, the marker, CD and the marker
                    // again: dataLength 2 delivers AB; copyLength 26 - 2 - 11 = 13 keeps CD plus
                    // the marker, the marker is found at 2 and CD is delivered; then copyLength 13
                    // - 2 - 11 = 0 empties the buffer.
                    while (dataLength >= 0) {
                        rawData = new byte[dataLength];
                        System.arraycopy(mSocketServer.mCompleteDataBuffer, 0, rawData, 0, dataLength);

                        Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() break. dataLength   : " + dataLength);
                        mSocketServer.mWearableDataListener.onDataReceived(rawData, dataLength, mSocketServer.mSocketId);

                        // Bytes left after the marker start the next message, and may already
                        // hold further whole ones. Otherwise the buffer is emptied.
                        int copyLength = mSocketServer.mCompleteDataBuffer.length - dataLength - endOfDateStringLength;
                        if (copyLength > 0) {
                            byte[] tempDataBuffer = mSocketServer.mCompleteDataBuffer;
                            mSocketServer.mCompleteDataBuffer = new byte[copyLength];
                            System.arraycopy(tempDataBuffer, dataLength + endOfDateStringLength,
                                    mSocketServer.mCompleteDataBuffer, 0, copyLength);
                            Log.d(TAG, mSubTag + Tag + "ReceiveDataOverSocket() copyLength  : " + copyLength);
                            dataLength = WearableCommClientSocket.indexOfBytes(mSocketServer.mCompleteDataBuffer,
                                    copyLength, eodBytes);
                        } else {
                            mSocketServer.mCompleteDataBuffer = null;
                            dataLength = -1;
                        }
                    }
                }
            } catch (IOException ex) {
                Log.e(TAG, mSubTag + Tag + "IOException ocurred while ReceiveDataOverSocket(Message msg)");
                result = false;
                if (mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer
                            .connectionFailed(53, mSocketServer.mSocketId);
                }
                ex.printStackTrace();
            } catch (Exception ex) {
                Log.e(TAG, mSubTag + Tag + "Exception ocurred while ReceiveDataOverSocket(Message msg)");
                result = false;
                if (mSocketServer.mWearableDataListener != null && !mSocketServer.mIsDummyClient) {
                    mSocketServer
                            .connectionFailed(53, mSocketServer.mSocketId);
                }
                ex.printStackTrace();
            }

            return result;
        }

        /**
         * Writes the 11-byte marker that ends one outgoing message and flushes it; it does nothing
         * without a client socket and stream, and a write failure reports error 52. Runs after
         * every sendDataOverSocket() and for message 17404.
         */
        private boolean finishSending() {
            if (mSocketServer.mLocalClientSocket == null
                    || mSocketServer.mLocalClientSocketOutputStream == null) {
            } else {
                try {
                    byte[] endOfDataSign = "END_OF_DATA".getBytes("UTF-8");
                    mSocketServer.mLocalClientSocketOutputStream.write(endOfDataSign);
                    mSocketServer.mLocalClientSocketOutputStream.flush();

                    Log.d(TAG, mSubTag + Tag + "FINISH_SENDING");
                } catch (IOException ex) {
                    Log.e(TAG, mSubTag + Tag + "Exception ocurred while finishSending()");
                    if (mSocketServer.mWearableDataListener != null) {
                        mSocketServer.connectionFailed(52,
                                mSocketServer.mSocketId);
                    }
                    ex.printStackTrace();
                }
            }

            return true;
        }

        /**
         * Tells the client why the link closes by writing CLOSE_CONNECTION followed by the reason
         * in decimal; reason 51 gives the 18-byte text CLOSE_CONNECTION51. Skipped when no client
         * is connected or the phase is still 17400. Returns true.
         */
        private boolean closeSending(int closeReason) {
            if (mSocketServer.mLocalClientSocket == null
                    || mSocketServer.mLocalClientSocketOutputStream == null
                    || mSocketServer.mSocketInternalStatus == 17400) {
                Log.e(TAG, mSubTag + Tag + "check is null. socketServer.mLocalClientSocket : "
                        + mSocketServer.mLocalClientSocket + ", socketServer.localClientSocketOutputStream : "
                        + mSocketServer.mLocalClientSocketOutputStream + ",  socketServer.socketStatus : "
                        + mSocketServer.mSocketInternalStatus);
            } else {
                try {
                    String closeString = "CLOSE_CONNECTION" + closeReason;
                    byte[] closeSign = closeString.getBytes("UTF-8");

                    mSocketServer.mLocalClientSocketOutputStream.write(closeSign);
                    mSocketServer.mLocalClientSocketOutputStream.flush();

                    Log.d(TAG, mSubTag + Tag + "closeSending() : " + closeString + ", ErrorCode : "
                            + closeReason);
                } catch (IOException e) {
                    Log.e(TAG, mSubTag + Tag + "Exception ocurred while closeSending()");
                    if (mSocketServer.mWearableDataListener != null) {
                        mSocketServer.connectionFailed(52,
                                mSocketServer.mSocketId);
                    }
                }
            }

            return true;
        }

        /**
         * Final teardown on the socket thread: type 2 sockets first send the close notice, then
         * pending sends and reads are dropped, the streams and the server socket are closed, this
         * looper is quit, the listener is told closeReason unless the client was the throwaway
         * one, and the listener and buffers are cleared. Returns true.
         */
        private boolean close(int closeReason) {
            if (mSocketServer.mSocketType == 2) {
                Log.d(TAG, mSubTag + Tag + "Socket is two way. call closeSending method.");
                // The notice must be written before the output stream is closed below.
                closeSending(closeReason);
            } else {
                Log.d(TAG, mSubTag + Tag + "Socket is one way. don't call closeSending method.");
            }

            if (mSocketServer.mServerSocketThread == null) {
            } else {
                if (mSocketServer.mServerSocketThread.getServerSocketMsgHandler() != null) {
                    // Dropping queued sends and received chunks keeps them from running against
                    // streams that are about to close.
                    mSocketServer.mServerSocketThread.getServerSocketMsgHandler().removeMessages(17402);
                    mSocketServer.mServerSocketThread.getServerSocketMsgHandler().removeMessages(17403);
                }

                try {
                    if (mSocketServer.mLocalClientSocketOutputStream != null) {
                        mSocketServer.mLocalClientSocketOutputStream.close();
                    }
                    if (mSocketServer.mLocalClientSocketInputStream != null) {
                        Log.d(TAG, mSubTag + Tag + "localClientSocketInputStream.close called");
                        mSocketServer.mLocalClientSocketInputStream.close();
                    }
                } catch (IOException ex) {
                    Log.e(TAG, mSubTag + Tag + "Exception ocurred while close()");
                    if (mSocketServer.mWearableDataListener != null) {
                        mSocketServer.connectionFailed(55,
                                mSocketServer.mSocketId);
                    }
                    ex.printStackTrace();
                }
                try {
                    if (mSocketServer.mLocalServerSocket != null) {
                        mSocketServer.mLocalServerSocket.close();
                    }
                } catch (IOException ex) {
                    Log.e(TAG, mSubTag + Tag + "Exception ocurred while close()");
                    if (mSocketServer.mWearableDataListener != null) {
                        mSocketServer.connectionFailed(55,
                                mSocketServer.mSocketId);
                    }
                    ex.printStackTrace();
                }

                if (mSocketServer.mServerSocketThread != null) {
                    // Quitting the looper from inside its own handler lets this message finish and
                    // then ends ServerSocketThread.run().
                    mSocketServer.mServerSocketThread.destroyLooper();
                    mSocketServer.mServerSocketThread = null;
                }

                if (mSocketServer.mWearableDataListener == null || mSocketServer.mIsDummyClient) {
                    Log.e(TAG, mSubTag + Tag + "receiveCloseSocketMessage()  mWearableDataListener is null ");
                } else {
                    Log.d(TAG, mSubTag + Tag + "receiveCloseSocketMessage()  ");
                    mSocketServer.mWearableDataListener.onSocketDisconnected(closeReason, mSocketServer.mSocketId);
                }
                // Every listener call in this class checks for null first, so no callback fires
                // after this.
                mSocketServer.mWearableDataListener = null;
                mSocketServer.mIsDummyClient = false;
                mSocketServer.mReceivedTempDataBuffer = null;
                mSocketServer.mCompleteDataBuffer = null;
            }

            return true;
        }
    }

    /**
     * Like ServerReadThread: the handler exists only between the start of run() and
     * destroyLooper(), which open() and the other callers allow for by checking for null.
     */
    public static class ServerSocketThread extends Thread {
        private volatile Looper mServerSocketLooper = null;
        private ServerSocketHandler mSocketHandler = null;
        private WearableCommServerSocket mSocket = null;

        public ServerSocketThread(WearableCommServerSocket socket) {
            super("WearableServerSocket1");
            mSocket = socket;

            if (mSocket == null) {
                Log.e(TAG, "[SERVER] SocketThread mSocket is null");
            }
        }

        @Override
        public void run() {
            Looper.prepare();

            if (mSocket == null) {
                Log.e(TAG, "[SERVER] SocketThread mSocket is null");
            } else {
                mSocketHandler = new ServerSocketHandler(mSocket);
                mServerSocketLooper = Looper.myLooper();
                Log.d(TAG, mSocket.mSubTag + " SocketThread.mSocketLooper : " + mServerSocketLooper);
                Looper.loop();
            }
        }

        public void destroyLooper() {
            if (mServerSocketLooper != null) {
                mServerSocketLooper.quit();
                mServerSocketLooper = null;
            }

            if (mSocketHandler != null) {
                mSocketHandler = null;
            }
        }

        public Handler getServerSocketMsgHandler() {
            return mSocketHandler;
        }
    }

    /**
     * Delivers the timeout on the looper it is given, the main looper from initalize(), so
     * timeOut() and the close() it may call run on the main thread while the socket thread is
     * still inside accept().
     */
    private static class TimerHandler extends Handler {

        private WeakReference<WearableCommServerSocket> mWeakRef;
        private WearableCommServerSocket mSocket;

        public TimerHandler(WearableCommServerSocket socket, Looper looper) {
            super(looper);
            mWeakRef = new WeakReference<WearableCommServerSocket>(socket);
            mSocket = mWeakRef.get();

            if (mSocket == null) {
                Log.e(TAG, "[SERVER] TimerHandler mSocket is null");
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mSocket == null) {
                Log.e(TAG, "[SERVER] TimerHandler.handleMessage mSocket is null");
            } else {
                mSocket.timeOut();
            }
        }
    }
}
