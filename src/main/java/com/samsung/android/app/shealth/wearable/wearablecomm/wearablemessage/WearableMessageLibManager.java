/*
 * Public entry point of the library. A caller registers once with a context, nonce, device type
 * and listener, then sends requests, responses or errors. Each send is validated, wrapped in a
 * WearableMessageLibHeader and handed to the communicator for socket transmission. Every send also
 * overwrites the shared context, device type and version in WearableMessageLibVariables. Incoming
 * JSON enters through onResult, which rebuilds a header, sets its result and forwards it to the
 * stored listener; onResultInternalError reports local failures through the same listener. Without
 * a prior registerListener, both callbacks drop what they receive.
 */
package com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class WearableMessageLibManager implements IWearableLibMessage {

    private static final String TAG = "WMLibManager";
    private static WearableMessageLibManager mWearableMessageManager = null;
    /**
     * Static listener shared by every caller; each registerListener call replaces it.
     */
    private static IResultLibListener mResultListener = null;
    private static int sequenceNumberInternal = 0;

    private WearableMessageLibManager() {

    }

    public static WearableMessageLibManager getInstance() {
        if (mWearableMessageManager == null) {
            mWearableMessageManager = new WearableMessageLibManager();
        }
        return mWearableMessageManager;
    }

    @Override
    public void registerListener(Context context, long nonceNumber, String deviceType,
                                 IResultLibListener listener) throws IllegalArgumentException {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW]registerListener : " +
                deviceType + " lib version : " + WearableMessageLibVariables.getmLibVersion());
        // All arguments are checked before any shared state is written, so a rejected call leaves
        // the earlier registration in place.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Only zero is rejected; any other value, including a negative one, is accepted as a
        // nonce.
        if (nonceNumber == 0) {
            throw new IllegalArgumentException("nonce is zero");
        }
        if (deviceType == null) {
            throw new IllegalArgumentException("deviceType is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // Listener and shared variables are stored before the socket is initialized.
        mResultListener = listener;
        WearableMessageLibVariables.setAppContext(context);
        WearableMessageLibVariables.setNonceNumber(nonceNumber);
        WearableMessageLibVariables.setDeviceType(deviceType);

        WearableMessageLibCommunicator.getInstance().registeredListener();
    }

    @Override
    public void requestMessage(Context context, int sequenceNumber, String sender, String receiver,
                               String deviceType, double version, String type, String requestBody) throws IllegalArgumentException {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] requestMessage, sequence : " + sequenceNumber + " lib version : " + WearableMessageLibVariables.getmLibVersion());
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // The sequence number must be at least 1; errorMessage is the path that sends 0.
        if (sequenceNumber <= 0) {
            throw new IllegalArgumentException("sequence less than 0 or same as 0");
        }
        if (sender == null) {
            throw new IllegalArgumentException("sender is null");
        }
        if (receiver == null) {
            throw new IllegalArgumentException("receiver is null");
        }
        if (deviceType == null) {
            throw new IllegalArgumentException("deviceType is null");
        }
        // Version 0 passes; only negative values are rejected.
        if (version < 0) {
            throw new IllegalArgumentException("version less than 0");
        }
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }
        if (requestBody == null) {
            throw new IllegalArgumentException("requestBody is null");
        }

        // The shared variables are updated before the version check below, so they keep these
        // values even when that check throws.
        WearableMessageLibVariables.setAppContext(context);
        WearableMessageLibVariables.setDeviceType(deviceType);
        WearableMessageLibVariables.setVersion(version);
        WearableMessageLibHeader mWearableMessageHeader = new WearableMessageLibHeader();
        int mVersionCode = WearableMessageLibUtil.getAppVersionCode();
        // A result of -1 means no version name was found. Here it becomes an
        // IllegalArgumentException, and nothing is sent.
        if (mVersionCode == -1) {
            throw new IllegalArgumentException("SHealth version name is empty");
        }

        // Example: a code of 4500000 is below 4600000, so the long TYPE_REQUEST_WEARABLE action is
        // used; 4600000 or above gives the plain REQUEST value.
        if (mVersionCode < WearableMessageLibConstants.SHEALTH_VERSION.SHEALTH_4_6) {
            mWearableMessageHeader.setMessage(WearableMessageLibConstants.MESSAGE_TYPE.TYPE_REQUEST_WEARABLE);
        } else {
            mWearableMessageHeader.setMessage(WearableMessageLibConstants.MESSAGE_TYPE.TYPE_REQUEST);
        }
        mWearableMessageHeader.setSequence_num(sequenceNumber);
        mWearableMessageHeader.setSender(sender);
        mWearableMessageHeader.setReceiver(receiver);
        mWearableMessageHeader.setVersion(version);
        mWearableMessageHeader.setDevice(deviceType);
        mWearableMessageHeader.setType(type);
        mWearableMessageHeader.setBody(requestBody);
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] requestMessage : " + mWearableMessageHeader.toString());
        WearableMessageLibCommunicator.getInstance().sendData(mWearableMessageHeader);

    }

    @Override
    public void responseMessage(Context context, int sequenceNumber, String sender, String receiver,
                                String deviceType, double version, String type, String body) throws IllegalArgumentException {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] responseMessage, sequence : " + sequenceNumber + " lib version : " + WearableMessageLibVariables.getmLibVersion());
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (sequenceNumber <= 0) {
            throw new IllegalArgumentException("sequenceNumber less than 0");
        }
        if (sender == null) {
            throw new IllegalArgumentException("sender is null");
        }
        if (receiver == null) {
            throw new IllegalArgumentException("receiver is null");
        }
        if (deviceType == null) {
            throw new IllegalArgumentException("deviceType is null");
        }
        if (version < 0) {
            throw new IllegalArgumentException("version less than 0");
        }
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }
        if (body == null) {
            throw new IllegalArgumentException("body is null");
        }

        WearableMessageLibVariables.setAppContext(context);
        WearableMessageLibVariables.setDeviceType(deviceType);
        WearableMessageLibVariables.setVersion(version);
        WearableMessageLibHeader mWearableMessageHeader = new WearableMessageLibHeader();

        int mVersionCode = WearableMessageLibUtil.getAppVersionCode();
        // Unlike requestMessage, a missing version name makes this method return without sending
        // and without throwing.
        if (mVersionCode == -1) {
            return;
        }

        // Same 4600000 threshold as requests, choosing between TYPE_RESPONSE_WEARABLE and
        // TYPE_RESPONSE.
        if (mVersionCode < WearableMessageLibConstants.SHEALTH_VERSION.SHEALTH_4_6) {
            mWearableMessageHeader.setMessage(WearableMessageLibConstants.MESSAGE_TYPE.TYPE_RESPONSE_WEARABLE);
        } else {
            mWearableMessageHeader.setMessage(WearableMessageLibConstants.MESSAGE_TYPE.TYPE_RESPONSE);
        }
        mWearableMessageHeader.setSequence_num(sequenceNumber);
        mWearableMessageHeader.setSender(sender);
        mWearableMessageHeader.setReceiver(receiver);
        mWearableMessageHeader.setVersion(version);
        mWearableMessageHeader.setDevice(deviceType);
        mWearableMessageHeader.setType(type);
        mWearableMessageHeader.setBody(body);
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] responseMessage : " + mWearableMessageHeader.toString());
        WearableMessageLibCommunicator.getInstance().sendData(mWearableMessageHeader);
    }

    @Override
    public void errorMessage(Context context, String sender, String receiver, String deviceType,
                             double version, String errorReason) throws IllegalArgumentException {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] errorMessage, error : " + errorReason + " lib version : " + WearableMessageLibVariables.getmLibVersion());
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (sender == null) {
            throw new IllegalArgumentException("sender is null");
        }
        if (receiver == null) {
            throw new IllegalArgumentException("receiver is null");
        }
        if (deviceType == null) {
            throw new IllegalArgumentException("deviceType is null");
        }
        if (version < 0) {
            throw new IllegalArgumentException("version less than 0");
        }
        if (errorReason == null) {
            throw new IllegalArgumentException("errorReason is null");
        }

        WearableMessageLibVariables.setAppContext(context);
        WearableMessageLibVariables.setDeviceType(deviceType);
        WearableMessageLibVariables.setVersion(version);
        // Error messages skip the version lookup. They always carry the ERROR message value,
        // sequence number 0 and type "DATA", with the reason in the body.
        WearableMessageLibHeader mWearableMessageHeader = new WearableMessageLibHeader();
        mWearableMessageHeader.setMessage(WearableMessageLibConstants.MESSAGE_TYPE.TYPE_ERROR);
        mWearableMessageHeader.setSender(sender);
        mWearableMessageHeader.setReceiver(receiver);
        mWearableMessageHeader.setVersion(version);
        mWearableMessageHeader.setDevice(deviceType);
        mWearableMessageHeader.setSequence_num(0);
        mWearableMessageHeader.setType("DATA");
        mWearableMessageHeader.setBody(errorReason);
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] errorMessage : " + mWearableMessageHeader.toString());
        WearableMessageLibCommunicator.getInstance().sendData(mWearableMessageHeader);
    }

    /**
     * Turns a JSON reply into a header and delivers it to the registered listener. Malformed JSON,
     * an empty parse or a missing listener ends the call quietly.
     */
    protected void onResult(String data) {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] onResult lib version : " + WearableMessageLibVariables.getmLibVersion());
        if (mResultListener == null) {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] mResultListener is null in onResult");
            return;
        }

        // The TypeToken gives Gson the target type. A JsonSyntaxException is printed and the reply
        // is dropped.
        Type typeWearableMessage = new TypeToken<WearableMessageLibHeader>() {
        }.getType();
        WearableMessageLibHeader mWearableMessageHeader;
        try {
            Gson gson = new Gson();
            mWearableMessageHeader = gson.fromJson(data, typeWearableMessage);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }

        // Gson returns null for null or empty input, and such a reply stops here.
        if (mWearableMessageHeader == null) {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] mWearableMessageHeader is null in onResult");
            return;
        }

        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] Message : " + mWearableMessageHeader.toString());

        // The result defaults to SUCCESS. For either error action the body becomes the result:
        // message "ERROR" with body "EXCEPTION_TIMEOUT_FAIL" gives result
        // "EXCEPTION_TIMEOUT_FAIL".
        String result = "SUCCESS";
        if (mWearableMessageHeader.getMessage().equals(WearableMessageLibConstants.TYPE_ERROR_PROVIDER) ||
                mWearableMessageHeader.getMessage().equals(WearableMessageLibConstants.MESSAGE_TYPE.TYPE_ERROR)) {
            result = mWearableMessageHeader.getBody();
        }

        mWearableMessageHeader.setResult(result);
        // Any exception thrown by the listener is caught and printed, so it never reaches whoever
        // called onResult.
        try {
            mResultListener.onResult(mWearableMessageHeader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a local failure as a header whose message is ERROR and whose result is the given
     * reason. No other header field is set here.
     */
    protected void onResultInternalError(String reason) {
        Log.d(TAG, "[WEARABLEMSGLIB_FLOW] onResultError lib version : " + WearableMessageLibVariables.getmLibVersion());
        if (mResultListener == null) {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW]mResultListener is null in onResultError");
            return;
        }
        WearableMessageLibHeader mWearableMessageHeader = new WearableMessageLibHeader();
        mWearableMessageHeader.setMessage(WearableMessageLibConstants.MESSAGE_TYPE.TYPE_ERROR);
        mWearableMessageHeader.setResult(reason);
        try {
            mResultListener.onResult(mWearableMessageHeader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
