/*
 * Exchanges sync and exercise-status messages between this accessory manager and a health app, and
 * relays what it learns to a bound remote service. init binds that service, registers a broadcast
 * receiver, and then either broadcasts a capability request or sends a REQUEST_DATA message; a
 * capability reply leads back to the same data request. Inbound messages reach
 * WearableMessageListener, which routes them by type and message kind to four receive handlers,
 * while the send methods build outbound messages that leave through requestMessage or
 * responseMessage. Handlers and senders each run on a fresh thread and share the static
 * remoteService, the static last-exercise fields, mAssembler and mRetryCnt.
 */
package com.samsung.accessory.triathlonmgr.health.manager;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.service.MainService;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.health.receiver.SHealthReceiver;
import com.samsung.accessory.triathlonmgr.health.structure.ExerciseInfo;
import com.samsung.accessory.triathlonmgr.health.structure.LiveDataInfo;
import com.samsung.accessory.triathlonmgr.health.structure.LiveDataInternalInfo;
import com.samsung.accessory.triathlonmgr.health.structure.MessageInfo;
import com.samsung.accessory.triathlonmgr.health.structure.ProfileInfo;
import com.samsung.accessory.triathlonmgr.health.structure.StatusRequestMessage;
import com.samsung.accessory.triathlonmgr.health.structure.StatusResponseMessage;
import com.samsung.accessory.triathlonmgr.health.structure.WearableMessageBody;
import com.samsung.accessory.triathlonmgr.health.utils.CapabilityAssembler;
import com.samsung.accessory.triathlonmgr.health.utils.ParsingException;
import com.samsung.accessory.triathlonmgr.health.utils.SHealthSharedpreferences;
import com.samsung.accessory.triathlonmgr.health.utils.WearableMessageAssembler;
import com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage.IResultLibListener;
import com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage.WearableMessageLibHeader;
import com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage.WearableMessageLibManager;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class WearableMessageManager {
    private final String TAG = "Triathlon_WearableMessageManager";
    /**
     * Version name of this package, read once in the constructor; it stays null if the lookup
     * fails and is placed into every capability payload.
     */
    private String packageVersion;

    public Context mContext;
    /**
     * Both names are set only inside init's first-run block, so init must run before any
     * capability or data message is built; DEVICE_NAME is the device name written into every
     * device_info section.
     */
    private String MODEL_NAME;
    private String DEVICE_NAME;

    /**
     * Intent extra key under which the capability JSON string travels in both the request and the
     * response broadcast.
     */
    private final String KEY_CAPABILITY_INFO = "CAPABILITY_INFO";

    /**
     * Guards init and deinit so the receiver registration and the first outgoing message happen
     * once per init/deinit cycle; registerListener does nothing while this is false.
     */
    private boolean mIsInit = false;
    /**
     * Counts failed Action replies for the retry rule in the four-argument errorReceived; a
     * successful Action reply resets it to zero.
     */
    private int mRetryCnt = 0;
    /**
     * Last sync check result reported to the remote service: 1 after a SYNC_DATA success reply, 2
     * after a VALIDATION_ERROR.
     */
    private int mResultofSyncData = 0;
    /**
     * Sequence number of the latest outgoing data request, mirrored in persistent storage through
     * Util so numbering continues after a restart.
     */
    private int mSequenceNumber = 0;
    /**
     * These four describe the newest exercise of the last sync batch: sendMessageForSyncData
     * writes them and syncSuccessResponseReceived reads them once the peer confirms the batch.
     * Being static, they are shared by every thread and instance.
     */
    private static int mTypeOfExercise;
    private static long mDurationExercise;
    private static String mRecordId;
    private static long mStartTimeExercise;
    /**
     * Wall-clock time on this device when the last sync success reply arrived; it is also
     * persisted as the last sync time.
     */
    private long mSyncCompletedTime;

    /**
     * Receiver registered dynamically by init; it stays null when getBroadcast returned a
     * PendingIntent, and deinit then has nothing to unregister.
     */
    private SHealthReceiver mReceiver;
    /**
     * Builds and parses message bodies. init creates it, and the listener and several send methods
     * replace it on their own threads; the sync, request-data and error response builders use
     * whatever instance is current and never create one.
     */
    public WearableMessageAssembler mAssembler;
    static WearableMessageManager mInstance;

    /**
     * Binder proxy to the remote service, static so every handler thread sees the same one. It is
     * null until onServiceConnected and again after a disconnect, so callers test it before each
     * call.
     */
    public static IBTRemoteService remoteService = null;

    /**
     * Connection passed to bindService in initBind; its two callbacks are the only places that set
     * or clear remoteService.
     */
    public ServiceConnection remoteConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.d(TAG, "onServiceConnected()");

            // Wraps the raw binder in the AIDL proxy; calls through it can throw RemoteException,
            // which every caller in this class catches and prints.
            remoteService = IBTRemoteService.Stub.asInterface(service);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected()");
            remoteService = null;
        }

    };

    /**
     * Lazily creates the single instance under a class-level lock, so concurrent first calls still
     * produce one object; later calls ignore the context they pass and return the first instance.
     */
    public static WearableMessageManager getInstance(Context context) {
        synchronized (WearableMessageManager.class) {
            if (mInstance == null) {
                mInstance = new WearableMessageManager(context);
            }
        }
        return mInstance;
    }
    /**
     * Returns the existing instance without creating one, so it yields null until
     * getInstance(Context) has run at least once.
     */
    public static WearableMessageManager getInstance() {
        return mInstance;
    }

    /**
     * Only stores the context and reads the package version; binding, receiver registration and
     * messaging all start in init.
     */
    public WearableMessageManager(Context context) {
        mContext = context;

        try {
            packageVersion = mContext.getPackageManager().getPackageInfo("com.samsung.accessory.triathlonmgr", PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the session once per init/deinit cycle and recreates mAssembler on every call, even a
     * repeated one. The first run in a process, with MainService.mFirstHealthManager true, begins
     * with a capability exchange; later runs skip it and request data directly.
     */
    public void init()  {
        if (!mIsInit) {
            SLog.d(TAG, "Init SHealthSyncManager");
            initBind();
            Intent intentReceiver = new Intent(mContext, SHealthReceiver.class);
            // When getBroadcast returns null for this intent and flag value, a receiver is
            // registered here for the four listed actions; otherwise none is registered and
            // mReceiver stays null.
            PendingIntent pintentReceiver = PendingIntent.getBroadcast(mContext, 0, intentReceiver, 536870912);
            if(pintentReceiver == null) {
                mReceiver = new SHealthReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.samsung.shealth.REQUEST_CAPABILITY");
                filter.addAction("com.samsung.shealth.RESPONSE_CAPABILITY");
                filter.addAction("com.samsung.android.shealth.REMOTE_RESP_NONCE");
                filter.addAction("com.samsung.android.shealth.ERROR");
                // Registered on the application context, and deinit unregisters it from the same
                // application context, which Android requires for the registration to be found.
                mContext.getApplicationContext().registerReceiver(mReceiver, filter);
            }
            MODEL_NAME = "SM-R150";
            DEVICE_NAME = "Gear IconX";
            // First start: exchange capability before requesting data
            if (MainService.mFirstHealthManager) {
                // The stored Bluetooth address goes into the capability payload; the data request
                // then follows from receiveResponseCapabilityExchange instead of from here.
                String bt_address = Util.getBTAddressPerf(mContext);
                SLog.d(TAG, "connection - " + bt_address);

                sendRequestCapabilityExchange(bt_address);

                // Cleared after the first capability broadcast, so any later init in the same
                // process goes straight to the data request.
                MainService.mFirstHealthManager = false;
            } else {
                SLog.d(TAG, "sendMessageForRequestData : request profile");
                // Bumps the persisted counter before use: with 41 stored, 42 is saved back and
                // sent, so each request carries a number one higher than the previous one.
                mSequenceNumber = Util.getSequenceNumberForSyncManager(mContext) + 1;
                Util.setSequenceNumberForSyncManager(mContext, mSequenceNumber);

                try {
                    // The last sync time comes from syncSuccessResponseReceived's saved value. The
                    // call only starts a thread, and run cannot throw a checked exception, so
                    // nothing raised while building the message reaches this catch.
                    sendMessageForRequestData(DEVICE_NAME, SHealthSharedpreferences.loadLastSyncTime(mContext), mSequenceNumber);
                } catch (ParsingException e) {
                    e.printStackTrace();
                }
            }

            mIsInit = true;
        }

        // Runs on every init call, including when already initialised, so the response builders
        // always have a fresh assembler afterwards.
        mAssembler = new WearableMessageAssembler();
    }

    /**
     * Binds by explicit intent to IBTRemoteService inside this package. BIND_AUTO_CREATE starts
     * the service if needed, but remoteService becomes usable only once onServiceConnected fires
     * asynchronously, so code running right after init can still see null.
     */
    private void initBind() {
        Log.d(TAG, "initBind()");
        Intent intent2 = new Intent(IBTRemoteService.class.getName());
        intent2.setPackage("com.samsung.accessory.triathlonmgr");
        mContext.getApplicationContext().bindService(intent2, remoteConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    /**
     * Reverses only the receiver registration and the init flag; the service binding,
     * remoteService and any registered listener remain. An IllegalArgumentException for a receiver
     * that is not registered is caught and printed.
     */
    public void deinit() {
        if (mIsInit) {
            SLog.d(TAG, "deinit SHealthSyncManager");
            try {
                if(mReceiver != null)
                    mContext.getApplicationContext().unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mIsInit = false;
        }
    }

    /**
     * Registers a fresh WearableMessageListener with the messaging library for the given nonce and
     * device id "10034"; the call is ignored before init or after deinit, so the nonce must arrive
     * while initialised.
     */
    public void registerListener(long nonce){
        if (mIsInit) {
            Log.e(TAG, "[Health -> Phone] === receive nonce ===" + nonce);
            WearableMessageLibManager.getInstance().registerListener(mContext, nonce, "10034", new WearableMessageListener());
        }
    }

    /**
     * Entry point for inbound messages. It accepts only two receiver names, decodes DATA bodies
     * into WearableMessageBody, passes MESSAGE bodies on as raw text, and dispatches on REQUEST or
     * RESPONSE; a message for any other receiver is logged and dropped.
     */
    class WearableMessageListener implements IResultLibListener {
        @Override
        public void onResult(WearableMessageLibHeader result) {
            Log.e(TAG, "[Health -> Phone] === onResult() : [" + result.getMessage() + "] : " + result.getReceiver() + " ===");
            Log.e(TAG, "[Health -> Phone] === getSequence_num : " + result.getSequence_num());

            try {
                // Both receiver names lead into the same dispatch; which handler runs depends only
                // on the header's type and message fields.
                if (result.getReceiver() != null && (result.getReceiver().equals("com.samsung.triathlonmgr.app.shealth.wearable.syncmanager") || result.getReceiver().equals("com.samsung.triathlonmgr.app.shealth.sport"))) {
                    // A new assembler for each message, replacing the shared field that the
                    // response builders read afterwards.
                    mAssembler = new WearableMessageAssembler();

                    if (result.getType().equals("DATA")) {
                        // The assembler decodes DATA bodies; a ParsingException here aborts the
                        // whole dispatch and is only printed, so the peer gets no reply.
                        WearableMessageBody body = mAssembler.convertToWearableMessageBody(result.getBody());
                        if (result.getMessage().equals("REQUEST")) {
                            receiveRequestFromSHealth(body.getMessageInfo(), body.getProfileInfo(), result.getSequence_num());
                        } else if (result.getMessage().equals("RESPONSE")) {
                            receiveResponseFromSHealth(body.getMessageInfo(), result.getSequence_num());
                        } else if (result.getMessage().equals("ERROR")) {
                        }
                    }  else if (result.getType().equals("MESSAGE")) {
                        if (result.getMessage().equals("REQUEST")) {
                            // MESSAGE bodies stay raw JSON and are parsed with Gson by the String
                            // overloads.
                            receiveRequestFromSHealth(result.getBody(), result.getSequence_num());
                        } else if (result.getMessage().equals("RESPONSE")) {
                            receiveResponseFromSHealth(result.getBody(), result.getSequence_num());
                        }
                    }

                    Log.e(TAG, "[Health -> Phone] === getType : " + result.getType());
                } else {
                    SLog.d(TAG, "Receiver is wrong");
                }
            } catch (ParsingException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * Receive Message Information and Profile Information from SHealth
     */
    public void receiveRequestFromSHealth(final MessageInfo messageInfo, final ProfileInfo profileInfo, final int sequenceNumber) {

        // Handles a DATA request on a new thread. SYNC_DATA stores and forwards the profile, marks
        // the health app as set up and answers SUCCESS; REQUEST_DATA answers SUCCESS and then asks
        // the remote service to sync exercise data. Any other action gets no reply.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A null messageInfo ends the thread without any reply or state change.
                if(messageInfo == null) {
                    SLog.e(TAG, "Message info are null");
                    return;
                }

                String action = messageInfo.getAction();
                SLog.d(TAG, "action is " + action);

                if (action.equalsIgnoreCase("SYNC_DATA")) {
                    // Profile fields are handled only when that section is present; a SYNC_DATA
                    // without a profile still gets the set-up status update and the reply below.
                    if (profileInfo != null) {
                        int gender = profileInfo.getGender();
                        int height = profileInfo.getHeight();
                        int weight = profileInfo.getWeight();
                        int distance_unit = profileInfo.getDistanceUnit();
                        String birth_date = profileInfo.getBirthDate();

                        // A non-negative value is saved; a negative one is replaced by the stored
                        // value, or by 170 when nothing is stored. For example, height -1 with 180
                        // stored sends 180 on. The fields below follow the same rule with defaults
                        // 65, 1, 0 and "19800101", and the birth date checks for null instead of a
                        // negative value.
                        if (height >= 0) {
                            SHealthSharedpreferences.saveProfileHeigth(mContext, height);
                        } else {
                            height = SHealthSharedpreferences.loadProfileHeight(mContext, 170);
                        }

                        if (weight >= 0) {
                            SHealthSharedpreferences.saveProfileWeigth(mContext, weight);
                        } else {
                            weight = SHealthSharedpreferences.loadProfileWeight(mContext, 65);
                        }

                        if (gender >= 0) {
                            SHealthSharedpreferences.saveProfileGender(mContext, gender);
                        } else {
                            gender = SHealthSharedpreferences.loadProfileGender(mContext, 1);
                        }

                        if (distance_unit >= 0) {
                            SHealthSharedpreferences.saveProfileDistanceUnit(mContext, distance_unit);
                        } else {
                            distance_unit = SHealthSharedpreferences.loadProfileDistanceUnit(mContext, 0);
                        }

                        if (birth_date != null) {
                            SHealthSharedpreferences.saveProfileBirthDate(mContext, birth_date);
                        } else {
                            birth_date = SHealthSharedpreferences.loadProfileBirthDate(mContext, "19800101");
                        }

                        try {
                            SLog.d(TAG, "remoteService" + remoteService);
                            // The merged profile is pushed only if the service is bound at this
                            // moment; otherwise it exists only in preferences until a later sync.
                            if (remoteService != null) {
                                remoteService.setUpdatedProfile(gender, height, weight, distance_unit, birth_date);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    // Marks the health app as set up: once per process through the MainService
                    // flag, and again afterwards whenever the stored status has gone false, for
                    // example after an OOBE_ERROR or the error handler cleared it. The same block
                    // recurs in the other receive handlers.
                    if (!MainService.mCheckedSHealthOOBEStatus) {
                        MainService.mCheckedSHealthOOBEStatus = true;
                        Util.setShelathOOBEStatus(mContext, true);
                        try {
                            if (remoteService != null)
                                remoteService.setShelathInstalled(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else if (!Util.getShelathOOBEStatus(mContext)) {
                        Util.setShelathOOBEStatus(mContext, true);
                        try {
                            if (remoteService != null)
                                remoteService.setShelathInstalled(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // Replies with the request's own sequence number so the peer can match the
                        // answer; start and end times go out as 0.
                        sendResponseForSyncData(DEVICE_NAME, SHealthSharedpreferences.loadLastSyncTime(mContext), sequenceNumber, "SUCCESS", 0, 0);
                    } catch (ParsingException e) {
                        sendMessageForError(DEVICE_NAME, SHealthSharedpreferences.loadLastSyncTime(mContext), e.getAction(), "UNKNOWN_ERROR", e.getSequenceNumber());
                    }
                } else if (action.equalsIgnoreCase("REQUEST_DATA")) {
                    try {
                        // The reply thread starts first and the remote sync request follows at
                        // once, without waiting for the reply to be sent.
                        sendResponseForRequestData(DEVICE_NAME, SHealthSharedpreferences.loadLastSyncTime(mContext), sequenceNumber, "SUCCESS");
                        try {
                            if (remoteService != null) {
                                remoteService.requestSyncExerciseData();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } catch (ParsingException e) {
                        sendResponseForError(DEVICE_NAME, SHealthSharedpreferences.loadLastSyncTime(mContext), e.getAction(), "UNKNOWN_ERROR", sequenceNumber);
                    }
                }
            } // run end
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /***
     * Receive response for Sync Data and Request Data from SHealth
     */
    public void receiveResponseFromSHealth(final MessageInfo messageInfo, final int sequenceNumber) {
        // Handles the peer's DATA answer on a new thread. A SYNC_DATA success confirms the last
        // batch through syncSuccessResponseReceived, a REQUEST_DATA success marks the app as set
        // up, and any other result goes to the three-argument errorReceived together with the
        // detailed result.
        Log.e(TAG, "[Health -> Phone] receive Response - - type : DATA");

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if(messageInfo == null) {
                    SLog.e(TAG, "Message info are null");
                    return;
                }

                String action = messageInfo.getAction();
                String result = messageInfo.getResult();
                String detailedResult = messageInfo.getDetailedResult();
                SLog.d(TAG, "action is " + action + " , result is " + result + ", detailed result is " + detailedResult);

                if (action.equalsIgnoreCase("SYNC_DATA")) {
                    if (result.equalsIgnoreCase("SUCCESS")) {
                        // The sequence number is only logged there; the confirmation applies to
                        // whatever batch sendMessageForSyncData recorded last.
                        syncSuccessResponseReceived(sequenceNumber);
                    } else {
                        errorReceived(action, result, detailedResult);
                    }
                } else if (action.equalsIgnoreCase("REQUEST_DATA")) {
                    if (result.equalsIgnoreCase("SUCCESS")) {
                        SLog.d(TAG, "receive SUCCESS");

                        if (!MainService.mCheckedSHealthOOBEStatus) {
                            MainService.mCheckedSHealthOOBEStatus = true;
                            Util.setShelathOOBEStatus(mContext, true);
                            try {
                                if (remoteService != null)
                                    remoteService.setShelathInstalled(true);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else if (!Util.getShelathOOBEStatus(mContext)) {
                            Util.setShelathOOBEStatus(mContext, true);
                            try {
                                if (remoteService != null)
                                    remoteService.setShelathInstalled(true);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        errorReceived(action, result, detailedResult);
                    }
                }
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /***
     * Receive Action Request And Exercising Status Request from SHealth
     */
    public void receiveRequestFromSHealth(final String body, final int sequenceNumber) {
        // Handles Action and Exercising_Status requests from the sport channel on a new thread,
        // parsing the trimmed body with Gson into StatusRequestMessage.
        final String _body = body.trim();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (_body == null) {
                    SLog.e(TAG, "body are null");
                    return;
                }

                Gson gson = new Gson();
                StatusRequestMessage statusRequestMessage = gson.fromJson(_body, StatusRequestMessage.class);
                SLog.d(TAG, "onReceive - message :  " + statusRequestMessage.getMessage());

                // An Action request is first acknowledged with "success"; the action is then
                // stored as the health app's exercise status and forwarded to the remote service.
                if (statusRequestMessage.getMessage().equals("Action")) {
                    // Action
                    try {
                        sendMessageForActionResponse(statusRequestMessage.getAction(), "success", sequenceNumber);
                    } catch (ParsingException e) {
                        e.printStackTrace();
                    }
                    Util.setShealthExerciseStatusPref(mContext, statusRequestMessage.getAction());
                    try {
                        if(remoteService != null) {
                            remoteService.setShealthExerciseStatus(statusRequestMessage.getAction());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                } else if (statusRequestMessage.getMessage().equals("Exercising_Status")) {
                    // Only logged; the status is stored below whatever its value.
                    if (statusRequestMessage.getStatus().equalsIgnoreCase("running")) {
                        SLog.d(TAG, "received status :  running ");
                    } else if (statusRequestMessage.getStatus().equalsIgnoreCase("stopped")) {
                        SLog.d(TAG, "received status :  stopped ");
                    }

                    if (!MainService.mCheckedSHealthOOBEStatus) {
                        MainService.mCheckedSHealthOOBEStatus = true;
                        Util.setShelathOOBEStatus(mContext, true);
                        try {
                            if(remoteService != null) {
                                remoteService.setShelathInstalled(true);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else if (!Util.getShelathOOBEStatus(mContext)) {
                        Util.setShelathOOBEStatus(mContext, true);
                        try {
                            if(remoteService != null) {
                                remoteService.setShelathInstalled(true);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    // Stores the peer's status, then answers with this device's own status in the
                    // peer's words: "start" becomes "running", "end" becomes "stopped", and
                    // anything else is sent unchanged. For example, an own status of "end" answers
                    // "stopped" even if the peer reported "running".
                    Util.setShealthExerciseStatusPref(mContext, statusRequestMessage.getStatus());
                    String status = Util.getTriathlonExerciseStatusPref(mContext);

                    if (status.equalsIgnoreCase("start")) {
                        status = "running";
                    } else if (status.equalsIgnoreCase("end")) {
                        status = "stopped";
                    } else {
                        SLog.d(TAG, "exercising_status others : " + status);
                    }

                    try {
                        sendMessageForExercisingStatusResponse(status, sequenceNumber);
                    } catch (ParsingException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /***
     * Receive response for Action And Exercising Status Response from SHealth
     */
    public void receiveResponseFromSHealth(final String body, final int sequenceNumber) {
        // Handles replies to our Action and Exercising_Status messages on a new thread. A
        // successful Action reply resets mRetryCnt, while a failed one goes to the four-argument
        // errorReceived, which may resend; an Exercising_Status reply updates the stored and
        // remote health-app status.
        Log.e(TAG, "[Health -> Phone] receive Response - type : MESSAGE");

        final String _body = body.trim();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if(_body == null) {
                    SLog.e(TAG, "body are null");
                    return;
                }

                Gson gson = new Gson();
                StatusResponseMessage statusResponseMessage = gson.fromJson(_body, StatusResponseMessage.class);
                SLog.d(TAG, "onReceive - message :  " + statusResponseMessage.getMessage());

                if (statusResponseMessage.getMessage().equals("Action")) {
                    if (statusResponseMessage.getResult().equalsIgnoreCase("success")) {
                        SLog.d(TAG, "received SUCCESS");

                        mRetryCnt = 0;
                    } else {
                        errorReceived(statusResponseMessage.getDatauuid(), statusResponseMessage.getAction(), statusResponseMessage.getResult(), sequenceNumber);
                    }

                } else if (statusResponseMessage.getMessage().equalsIgnoreCase("Exercising_Status")) {
                    if (statusResponseMessage.getStatus().equalsIgnoreCase("running")) {
                        SLog.d(TAG, "received status :  running, Datauuid : " + statusResponseMessage.getDatauuid());
                    } else if (statusResponseMessage.getStatus().equalsIgnoreCase("stopped")) {
                        SLog.d(TAG, "received status :  stopped, Datauuid : " + statusResponseMessage.getDatauuid());
                    }
                    Util.setShealthExerciseStatusPref(mContext, statusResponseMessage.getStatus());
                    try {
                        if(remoteService != null) {
                            remoteService.setShealthExerciseStatus(statusResponseMessage.getStatus());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Responses with Result Header
     */
    public void responseMessage(WearableMessageLibHeader messageHeader) {
        // Forwards a header to the library's responseMessage only when its message field is
        // "RESPONSE"; any other header is dropped without a log. The call runs on the caller's
        // thread, unlike requestMessage.
        Log.d(TAG, "responseMessage()");
        if(messageHeader.getMessage().equals("RESPONSE")) {
            WearableMessageLibManager.getInstance().responseMessage(mContext, messageHeader.getSequence_num(),
                    messageHeader.getSender(), messageHeader.getReceiver(), messageHeader.getDevice(),
                    messageHeader.getVersion(), messageHeader.getType(), messageHeader.getBody());
        }
    }

    /**
     * Request Message with Result Header
     */
    public void requestMessage(final WearableMessageLibHeader messageHeader) {
        // Sends only headers whose message is "REQUEST". The library call is posted to the main
        // looper with zero delay, so it runs on the main thread after the work already queued
        // there, not on the worker thread that built the body.
        Log.e(TAG, "[Phone -> Health] === requestMessage() ===");
        Log.e(TAG, "[Phone -> Health] === getSequence_num ===" + messageHeader.getSequence_num());
        if (messageHeader.getMessage().equals("REQUEST")) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WearableMessageLibManager.getInstance().requestMessage(mContext, messageHeader.getSequence_num(),
                            messageHeader.getSender(), messageHeader.getReceiver(), messageHeader.getDevice(),
                            messageHeader.getVersion(), messageHeader.getType(), messageHeader.getBody());
                }
            }, 0);
        }
    }

    /**
     * Exchange capability data with SHealth
     */
    public void sendRequestCapabilityExchange(String address) {
        // Broadcasts the capability request to the health app's package alone, with JSON built
        // from the model name, device name, the given Bluetooth address and the package version.
        // errorReceived also calls this on CAPABILITY_ERROR to restart the exchange.
        SLog.d(TAG, "sendRequestCapabilityExchange()");

        CapabilityAssembler Assembler = new CapabilityAssembler();
        Intent i = new Intent("com.samsung.shealth.REQUEST_CAPABILITY");
        i.setPackage("com.sec.android.app.shealth");
        i.putExtra(KEY_CAPABILITY_INFO, Assembler.getCapabilityData("com.samsung.shealth.REQUEST_CAPABILITY", MODEL_NAME, DEVICE_NAME, address, packageVersion).toString());
        mContext.sendBroadcast(i);
    }

    /**
     * Same payload as the request but tagged with the response action, and it always reads the
     * stored Bluetooth address rather than taking one as an argument.
     */
    public void sendResponseCapabilityExchange() {
        SLog.d(TAG, "sendResponseCapabilityExchange()");

        CapabilityAssembler Assembler = new CapabilityAssembler();
        Intent i = new Intent("com.samsung.shealth.RESPONSE_CAPABILITY");
        String address = Util.getBTAddressPerf(mContext);
        SLog.d(TAG, "send BT Address : " + address);

        i.setPackage("com.sec.android.app.shealth");
        i.putExtra(KEY_CAPABILITY_INFO, Assembler.getCapabilityData("com.samsung.shealth.RESPONSE_CAPABILITY", MODEL_NAME, DEVICE_NAME, address, packageVersion).toString());
        mContext.sendBroadcast(i);
    }

    /**
     * Send Request Data after the capability response
     */
    public void receiveResponseCapabilityExchange() {
        // Continues after the capability exchange: it issues the next persisted sequence number
        // and sends REQUEST_DATA, the same step init takes on a later start.
        Log.e(TAG, "[Health -> Phone] === receive Response Capability ===");
        mSequenceNumber = Util.getSequenceNumberForSyncManager(mContext) + 1;
        Util.setSequenceNumberForSyncManager(mContext, mSequenceNumber);

        try {
            sendMessageForRequestData(DEVICE_NAME, SHealthSharedpreferences.loadLastSyncTime(mContext), mSequenceNumber);
        } catch (ParsingException e) {
            sendMessageForError(DEVICE_NAME, SHealthSharedpreferences.loadLastSyncTime(mContext), e.getAction(), "UNKNOWN_ERROR", e.getSequenceNumber());
        }
    }

    /**
     * Clears the stored set-up status and tells the remote service the health app is not
     * installed; the next successful request or status message sets it back to true.
     */
    public void receiveErrorFromShealth() {
        Log.e(TAG, "[Health -> Phone] === receive error from SHealth ===");
        Util.setShelathOOBEStatus(mContext, false);
        try {
            if (remoteService != null)
                remoteService.setShelathInstalled(false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendMessageForError(final String deviceName, final long lastSyncTime, final String action, final String result, final int sequenceNumber) {
    }

    /**
     * Builds a header with message ERROR on the sync channel. Its body holds message_info with the
     * action and result and device_info with zero start and end times, wrapped as SYNC_RESPONSE
     * and compressed, and is then handed to responseMessage. It relies on mAssembler already
     * existing.
     */
    public void sendResponseForError(final String deviceName, final long lastSyncTime, final String action, final String result, final int sequenceNumber) {
        SLog.d(TAG, "sendResponseForError() - " + sequenceNumber);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                WearableMessageLibHeader messageHeader = new WearableMessageLibHeader();
                messageHeader.setMessage("ERROR");
                messageHeader.setSender("com.samsung.triathlonmgr.app.shealth.wearable.syncmanager");
                messageHeader.setReceiver("com.samsung.android.app.shealth.wearable.syncmanager");
                messageHeader.setVersion(4.51);
                messageHeader.setDevice("10034");
                messageHeader.setSequence_num(sequenceNumber);
                messageHeader.setType("DATA");

                // 1) MessageInfo
                ArrayList<JSONObject> bodyObject = new ArrayList<JSONObject>();
                JSONObject messageInfo = mAssembler.getMessageInfoJSONObject(action, result);
                JSONArray messageInfoArr = mAssembler.putJSONObjectToArray(messageInfo);
                JSONObject setMessageInfo = mAssembler.putJSONArrayToObjcet("message_info", messageInfoArr);
                SLog.d(TAG, "1) Message info = " + setMessageInfo.toString());
                bodyObject.add(setMessageInfo);

                // 2) DeviceInfo
                JSONObject deviceInfo = mAssembler.getDeviceInfoJSONObject(deviceName, 0, 0, lastSyncTime, true);
                JSONArray deviceInfoArr = mAssembler.putJSONObjectToArray(deviceInfo);
                JSONObject setDeviceInfo = mAssembler.putJSONArrayToObjcet("device_info", deviceInfoArr);
                SLog.d(TAG, "2) Device info = " + setDeviceInfo.toString());
                bodyObject.add(setDeviceInfo);

                JSONArray sendData = mAssembler.putJSONObjectToArray(bodyObject);
                SLog.d(TAG, "3) Put all data to JSONARRAY : " + sendData.toString());

                // 3) Put Wearable Message
                JSONObject wearableMessage = null;
                wearableMessage = mAssembler.getBodyJSONObject("SYNC_RESPONSE", sendData);
                SLog.d(TAG, "4) Put wearable message to JSONObect : " + wearableMessage.toString());

                String bodyMessage = mAssembler.getBodyCompress(wearableMessage);
                SLog.d(TAG, "5) Compressed Wearable message" + bodyMessage.toString());
                messageHeader.setBody(bodyMessage);

                responseMessage(messageHeader);
            }
        };

        Thread thread = new Thread(r);
        thread.start();

    }

    /**
     * Receive Error Code
     */
    public void errorReceived(final String action, final String result, String detailedResult) {
        // Dispatches on the result code of a failed SYNC_DATA or REQUEST_DATA reply: OOBE_ERROR
        // clears the set-up status, CAPABILITY_ERROR restarts the capability exchange, and
        // VALIDATION_ERROR reports check result 2 to the remote service. Other codes are only
        // logged.
        SLog.d(TAG, "Receive error code");

        if(result.equalsIgnoreCase("OOBE_ERROR")) {
            // For REQUEST_DATA the status is cleared unconditionally; for other actions only while
            // it is true, so the remote service is told once per change.
            if(action.equals("REQUEST_DATA")) {
                Util.setShelathOOBEStatus(mContext, false);
                try {
                    if (remoteService != null)
                        remoteService.setShelathInstalled(false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                if(Util.getShelathOOBEStatus(mContext) == true) {
                    Util.setShelathOOBEStatus(mContext, false);
                    try {
                        remoteService.setShelathInstalled(false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }  else if(result.equalsIgnoreCase("CAPABILITY_ERROR")) {
            String bt_address = Util.getBTAddressPerf(mContext);
            SLog.d(TAG, "send BT Address : " + bt_address);

            sendRequestCapabilityExchange(bt_address);
        } else if(result.equalsIgnoreCase("VALIDATION_ERROR")) {
            SLog.d(TAG, "Validation error received ");
            mResultofSyncData = 2;

            if (detailedResult != null) {
                // The detailed result is a '#'-separated list of UUIDs, so "a1#b2" yields a1 and
                // b2. StringTokenizer skips empty pieces, so "a1##b2" gives the same two, and the
                // collected list is only logged.
                StringTokenizer token = new StringTokenizer(detailedResult, "#");
                ArrayList<String> invalidatedUuid = new ArrayList<>();

                while (token.hasMoreTokens()) {
                    String uuid = token.nextToken();
                    invalidatedUuid.add(uuid);
                    SLog.d(TAG, "Received list of UUID for invalidate data - " + uuid);
                }
            } else {
                SLog.e(TAG, "Detailed result is null");
            }

            // Reported even when detailedResult is null, so the remote service learns of the
            // failed check in both cases.
            try {
                if (remoteService != null)
                    remoteService.sendSyncDataCheckResult(mResultofSyncData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            SLog.e(TAG, "Error received - " + result);
        }
    }

    /**
     * Retry rule for failed Action replies: while mRetryCnt is below 2, the same action is resent
     * with the same sequence number. The counter rises on every call. With three failures in a
     * row, counts 0 and 1 resend and count 2 does not, so there are at most two resends until a
     * success reply resets it.
     */
    public void errorReceived(final String data_uuid, final String action, final String result, final int sequenceNumber) {
        SLog.d(TAG, "Receive error code - status sync");

        if(result.equalsIgnoreCase("error")) {
            if(mRetryCnt < 2) {
                try {
                    sendMessageForActionRequest(action, sequenceNumber);
                } catch (ParsingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SLog.e(TAG, "Error received - " + result);
        }

        mRetryCnt ++;
    }


    /**
     * sync data, check data when receive success from SHealth Message Manager
     */
    public void syncSuccessResponseReceived(int sequenceNumber) {
        // Confirms the last sync batch. It sets result 1 and, if the service is bound and a batch
        // with non-zero type, non-zero duration and a record id was sent, stores that exercise as
        // the latest when its start time is newer, then reports the result. The last sync time is
        // saved in every case.
        SLog.d(TAG, "syncSuccessResponseReceived() sequenceNumber : "+ sequenceNumber);

        try {
            SLog.d(TAG, "remoteService" + remoteService);
            SLog.d(TAG, "mTypeOfExercise: " + mTypeOfExercise);
            SLog.d(TAG, "mDurationExercise: " + mDurationExercise);
            SLog.d(TAG, "mRecordId: " + mRecordId);
            SLog.d(TAG, "mStartTimeExercise: " + mStartTimeExercise);

            mResultofSyncData = 1;
            if(remoteService != null
                && mTypeOfExercise != 0
                && mDurationExercise != 0
                && mRecordId != null ) {

                long preStartTimeExercise = Util.getLastExerciseTime(mContext);
                SLog.d(TAG, "preStartTimeExercise:" + preStartTimeExercise);
                // Keeps only the newest exercise: with start 1000 stored and a batch start of 900,
                // the stored record is left untouched, though the result is still reported.
                if(mStartTimeExercise > preStartTimeExercise) {
                    Util.setLastExerciseData(mContext, mTypeOfExercise, mDurationExercise, mRecordId);
                    Util.setLastExerciseTime(mContext, mStartTimeExercise);
                }
                remoteService.sendSyncDataCheckResult(mResultofSyncData);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // save last sync time to share preference
        mSyncCompletedTime = System.currentTimeMillis();
        SLog.d(TAG, "Receive sync success response, sava Last Sync Time : " + mSyncCompletedTime);
        SHealthSharedpreferences.saveLastSyncTime(mContext, mSyncCompletedTime);
    }

    /**
     * Instance Send functions, Send the data by each Exchanging messages to SHealth
     */

    public void sendMessageForRequestData(final String deviceName, final long lastSyncTime, final int sequenceNum) throws ParsingException {
        // Builds a REQUEST header of type DATA on the sync channel and its body on a new thread.
        // The layout shared by the DATA senders puts each section object in a one-item array under
        // its key, collects all sections in one array, tags that array SYNC_REQUEST or
        // SYNC_RESPONSE through getBodyJSONObject, and uses the compressed string as the header
        // body.
        Log.e(TAG, "[Phone -> Health] === send Message Request Data ===");

        Runnable r = new Runnable() {
            @Override
            public void run() {
                WearableMessageLibHeader messageHeader = new WearableMessageLibHeader();
                messageHeader.setMessage("REQUEST");
                messageHeader.setSender("com.samsung.triathlonmgr.app.shealth.wearable.syncmanager");
                messageHeader.setReceiver("com.samsung.android.app.shealth.wearable.syncmanager");
                messageHeader.setVersion(4.51);
                messageHeader.setDevice("10034");
                messageHeader.setSequence_num(sequenceNum);
                messageHeader.setType("DATA");

                // 1) MessageInfo
                ArrayList<JSONObject> bodyObject = new ArrayList<JSONObject>();
                mAssembler = new WearableMessageAssembler();
                JSONObject messageInfo = mAssembler.getMessageInfoJSONObject("REQUEST_DATA");
                JSONArray messageInfoArr = mAssembler.putJSONObjectToArray(messageInfo);
                JSONObject setMessageInfo = mAssembler.putJSONArrayToObjcet("message_info", messageInfoArr);
                SLog.d(TAG,  "1) Message Info : " + setMessageInfo.toString());
                bodyObject.add(setMessageInfo);

                // 2) DeviceInfo
                JSONObject deviceInfo = mAssembler.getDeviceInfoJSONObject(deviceName, 0, 0, lastSyncTime, true);
                JSONArray deviceInfoArr = mAssembler.putJSONObjectToArray(deviceInfo);
                JSONObject setDeviceInfo = mAssembler.putJSONArrayToObjcet("device_info", deviceInfoArr);
                SLog.d(TAG,  "2) Device Info : " + setDeviceInfo.toString());
                bodyObject.add(setDeviceInfo);

                JSONArray sendData = mAssembler.putJSONObjectToArray(bodyObject);
                SLog.d(TAG,  "3) Put all data to JSONARRAY : " + sendData.toString());

                // 3) Wearable Message
                JSONObject wearableMessage = mAssembler.getBodyJSONObject("SYNC_REQUEST", sendData);
                SLog.d(TAG,  "4) Wearable message to JSONObect : " + wearableMessage.toString());

                String bodyMessage = mAssembler.getBodyCompress(wearableMessage);
                SLog.d(TAG,  "5) Compressed Wearable message" + bodyMessage.toString());
                messageHeader.setBody(bodyMessage);

                requestMessage(messageHeader);
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Sends one chunk of exercise records as a SYNC_DATA request. The device_info range runs from
     * the first record's start to the last record's end, so the list is read in time order, and
     * isLastChunk is passed into device_info.
     */
    public void sendMessageForSyncData(final String deviceName, final long lastSyncTime, final int sequenceNumber, final boolean isLastChunk, final ArrayList<ExerciseInfo> infos) {
        Log.e(TAG, "[Phone -> Health] send Message : SyncData");

        Runnable r = new Runnable() {
            @Override
            public void run() {
                WearableMessageLibHeader messageHeader = new WearableMessageLibHeader();
                messageHeader.setMessage("REQUEST");
                messageHeader.setSender("com.samsung.triathlonmgr.app.shealth.wearable.syncmanager");
                messageHeader.setReceiver("com.samsung.android.app.shealth.wearable.syncmanager");
                messageHeader.setVersion(4.51);
                messageHeader.setDevice("10034");
                messageHeader.setSequence_num(sequenceNumber);
                messageHeader.setType("DATA");

                // 1) MessageInfo
                ArrayList<JSONObject> bodyObject = new ArrayList<JSONObject>();
                mAssembler = new WearableMessageAssembler();
                JSONObject messageInfo = mAssembler.getMessageInfoJSONObject("SYNC_DATA");
                JSONArray messageInfoArr = mAssembler.putJSONObjectToArray(messageInfo);
                JSONObject setMessageInfo = mAssembler.putJSONArrayToObjcet("message_info", messageInfoArr);
                SLog.d(TAG, "1) Message Info : " + setMessageInfo.toString());
                bodyObject.add(setMessageInfo);

                long startTime = 0, endTime = 0;
                // A null or empty list still sends message_info and device_info, with times 0 to 0
                // and no exercise section.
                if(infos != null && infos.size() > 0) {
                    startTime = infos.get(0).getStartTime();
                    endTime = infos.get(infos.size() -1).getEndTime();
                }

                // 2) DeviceInfo
                JSONObject deviceInfo = mAssembler.getDeviceInfoJSONObject(deviceName, startTime, endTime, lastSyncTime, isLastChunk);
                JSONArray deviceInfoArr = mAssembler.putJSONObjectToArray(deviceInfo);
                JSONObject setDeviceInfo = mAssembler.putJSONArrayToObjcet("device_info", deviceInfoArr);
                SLog.d(TAG, "2) Device Info : " + setDeviceInfo.toString());
                bodyObject.add(setDeviceInfo);

                // 3) Exercise Data
                if (infos == null || infos.size() == 0) {
                    SLog.d(TAG, "3) No data for sync, Exercise data is empty");
                } else {
                    ArrayList<JSONObject> exerciseInfos = new ArrayList<JSONObject>();
                    int exerciseCount = 0;
                    exerciseCount = infos.size();

                    for (int i = 0; i < exerciseCount; i++) {
                        ExerciseInfo info = infos.get(i);
                        exerciseInfos.add(mAssembler.getExerciseInfoJSONObject(info));
                    }

                    JSONArray exerciseInfoArr = new JSONArray();

                    for (int i = 0; i < exerciseCount; i++) {
                        exerciseInfoArr.put(exerciseInfos.get(i));
                        SLog.d(TAG, "3-" + (i + 1) + ") Exercise info(s) : " + exerciseInfos.get(i).toString());
                    }

                    // The last record in the list becomes the candidate latest exercise, which
                    // syncSuccessResponseReceived stores only after the peer confirms the batch.
                    mTypeOfExercise = infos.get(exerciseCount - 1).getExercise_type();
                    mDurationExercise = infos.get(exerciseCount - 1).getDuration();
                    mRecordId = infos.get(exerciseCount - 1).getDataUuid();
                    mStartTimeExercise = infos.get(exerciseCount - 1).getStartTime();

                    // All records go under one key as a single array, in list order.
                    JSONObject setExercise = mAssembler.putJSONArrayToObjcet("com.samsung.shealth.exercise", exerciseInfoArr);
                    bodyObject.add(setExercise);
                }

                JSONArray sendData = mAssembler.putJSONObjectToArray(bodyObject);
                SLog.d(TAG, "4) Put all data to JSONARRAY : " + sendData.toString());

                // 4) Wearable Message
                JSONObject wearableMessage = mAssembler.getBodyJSONObject("SYNC_REQUEST", sendData);
                SLog.d(TAG, "5) Wearable message to JSONObect : " + wearableMessage.toString());

                String bodyMessage = mAssembler.getBodyCompress(wearableMessage);
                SLog.d(TAG, "6) Compressed Wearable message" + bodyMessage.toString());
                messageHeader.setBody(bodyMessage);

                requestMessage(messageHeader);
                // The caller's list is cleared after the request is handed off, so a list passed
                // in must not be reused for its content afterwards.
                if(infos != null)
                    infos.clear();
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Answers the peer's SYNC_DATA with the given result on the sync channel, putting startTime
     * and endTime into device_info. It uses the shared mAssembler and creates none, so init or the
     * listener must have set it first.
     */
    public void sendResponseForSyncData(final String deviceName, final long lastSyncTime, final int sequenceNumber, final String result, final long startTime, final long endTime) throws ParsingException {
        Log.e(TAG, "[Phone -> Health] === send response Sync Data === : " + sequenceNumber);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                WearableMessageLibHeader messageHeader = new WearableMessageLibHeader();
                messageHeader.setMessage("RESPONSE");
                messageHeader.setSender("com.samsung.triathlonmgr.app.shealth.wearable.syncmanager");
                messageHeader.setReceiver("com.samsung.android.app.shealth.wearable.syncmanager");
                messageHeader.setVersion(4.51);
                messageHeader.setDevice("10034");
                messageHeader.setSequence_num(sequenceNumber);
                messageHeader.setType("DATA");

                // 1) MessageInfo
                ArrayList<JSONObject> bodyObject = new ArrayList<JSONObject>();
                JSONObject messageInfo = mAssembler.getMessageInfoJSONObject("SYNC_DATA", result);
                JSONArray messageInfoArr = mAssembler.putJSONObjectToArray(messageInfo);
                JSONObject setMessageInfo = mAssembler.putJSONArrayToObjcet("message_info", messageInfoArr);
                SLog.d(TAG, "1) Message info = " + setMessageInfo.toString());
                bodyObject.add(setMessageInfo);

                // 2) DeviceInfo
                JSONObject deviceInfo = mAssembler.getDeviceInfoJSONObject(deviceName, startTime, endTime, lastSyncTime, true);
                JSONArray deviceInfoArr = mAssembler.putJSONObjectToArray(deviceInfo);
                JSONObject setDeviceInfo = mAssembler.putJSONArrayToObjcet("device_info", deviceInfoArr);
                SLog.d(TAG, "2) Device info = " + setDeviceInfo.toString());
                bodyObject.add(setDeviceInfo);

                JSONArray sendData = mAssembler.putJSONObjectToArray(bodyObject);
                SLog.d(TAG, "3) Put all data to JSONARRAY : " + sendData.toString());

                // 3) Wearbale Message
                JSONObject wearableMessage = mAssembler.getBodyJSONObject("SYNC_RESPONSE", sendData);
                SLog.d(TAG, "4) Put wearable message to JSONObect : " + wearableMessage.toString());

                String bodyMessage = mAssembler.getBodyCompress(wearableMessage);
                SLog.d(TAG, "5) Compressed Wearable message" + bodyMessage.toString());

                messageHeader.setBody(bodyMessage);
                responseMessage(messageHeader);
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Answers REQUEST_DATA with the given result and a device_info without an exercise range; it
     * follows the same body layout and the same assembler rule as the sync-data response.
     */
    public void sendResponseForRequestData(final String deviceName, final long lastSyncTime, final int sequenceNumber, final String result) throws ParsingException {
        SLog.d(TAG, "sendResponseForRequestData");

        Runnable r = new Runnable() {
            @Override
            public void run() {
                WearableMessageLibHeader messageHeader = new WearableMessageLibHeader();
                messageHeader.setMessage("RESPONSE");
                messageHeader.setSender("com.samsung.triathlonmgr.app.shealth.wearable.syncmanager");
                messageHeader.setReceiver("com.samsung.android.app.shealth.wearable.syncmanager");
                messageHeader.setVersion(4.51);
                messageHeader.setDevice("10034");
                messageHeader.setSequence_num(sequenceNumber);
                messageHeader.setType("DATA");

                // 1) MessageInfo
                ArrayList<JSONObject> bodyObject = new ArrayList<JSONObject>();
                JSONObject messageInfo = mAssembler.getMessageInfoJSONObject("REQUEST_DATA", result);
                JSONArray messageInfoArr = mAssembler.putJSONObjectToArray(messageInfo);
                JSONObject setMessageInfo = mAssembler.putJSONArrayToObjcet("message_info", messageInfoArr);
                SLog.d(TAG, "1) Message Info : " + setMessageInfo.toString());
                bodyObject.add(setMessageInfo);

                // 2) DeviceInfo
                JSONObject deviceInfo = mAssembler.getDeviceInfoJSONObject(deviceName, 0, 0, lastSyncTime, true);
                JSONArray deviceInfoArr = mAssembler.putJSONObjectToArray(deviceInfo);
                JSONObject setDeviceInfo = mAssembler.putJSONArrayToObjcet("device_info", deviceInfoArr);
                SLog.d(TAG, "2) Device Info : " + setDeviceInfo.toString());
                bodyObject.add(setDeviceInfo);

                JSONArray sendData = mAssembler.putJSONObjectToArray(bodyObject);
                SLog.d(TAG, "3) Put all data to JSONARRAY : " + sendData.toString());

                // 3) Wearable Message
                JSONObject wearableMessage = mAssembler.getBodyJSONObject("SYNC_RESPONSE", sendData);
                SLog.d(TAG, "4) Wearable message to JSONObect : " + wearableMessage.toString());

                String bodyMessage = mAssembler.getBodyCompress(wearableMessage);
                SLog.d(TAG, "5) Compressed Wearable message" + bodyMessage.toString());

                messageHeader.setBody(bodyMessage);
                responseMessage(messageHeader);
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }


    /**
     * Sport-channel messages use type MESSAGE and an uncompressed JSON body, unlike the compressed
     * DATA bodies of the sync channel. errorReceived calls this to resend a failed action.
     */
    public void sendMessageForActionRequest(final String action, final int sequenceNum) throws ParsingException {
        Log.e(TAG, "[Phone -> Health] === send Message Action Request ===");

        Runnable r = new Runnable() {
            @Override
            public void run() {

                WearableMessageLibHeader messageHeader = new WearableMessageLibHeader();
                messageHeader.setMessage("REQUEST");
                messageHeader.setSender("com.samsung.triathlonmgr.app.shealth.sport");
                messageHeader.setReceiver("com.samsung.mobile.app.shealth.sport");
                messageHeader.setVersion(4.51);
                messageHeader.setDevice("10034");
                messageHeader.setSequence_num(sequenceNum);
                messageHeader.setType("MESSAGE");

                mAssembler = new WearableMessageAssembler();
                JSONObject bodyMessage = null;

                bodyMessage = mAssembler.getActionRequestBodyJSONObject(action);
                SLog.d(TAG, "1) body : " + bodyMessage.toString());

                messageHeader.setBody(bodyMessage.toString());

                requestMessage(messageHeader);
            }
        };

        Thread thread = new Thread(r);
        thread.start();

    }

    /**
     * Acknowledges the peer's Action request with the given result on the sport channel, reusing
     * the peer's sequence number.
     */
    public void sendMessageForActionResponse(final String action, final String result, final int sequenceNum) throws ParsingException {
        SLog.d(TAG, "sendMessageForActionResponse");

        Runnable r = new Runnable() {
            @Override
            public void run() {
                WearableMessageLibHeader messageHeader = new WearableMessageLibHeader();
                messageHeader.setMessage("RESPONSE");
                messageHeader.setSender("com.samsung.triathlonmgr.app.shealth.sport");
                messageHeader.setReceiver("com.samsung.mobile.app.shealth.sport");
                messageHeader.setVersion(4.51);
                messageHeader.setDevice("10034");
                messageHeader.setSequence_num(sequenceNum);
                messageHeader.setType("MESSAGE");

                mAssembler = new WearableMessageAssembler();
                JSONObject bodyMessage = null;

                bodyMessage = mAssembler.getActionResponseBodyJSONObject(action, result);
                SLog.d(TAG, "1) body : " + bodyMessage.toString());

                messageHeader.setBody(bodyMessage.toString());

                responseMessage(messageHeader);
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }


    /**
     * Asks the peer for its exercising status; a reply comes back through the listener to the
     * String-body response handler.
     */
    public void sendMessageForExercisingStatusRequest(final String status, final int sequenceNum) throws ParsingException {
        Log.e(TAG, "[Phone -> Health] === send Message Exercising Status Request ===");

        Runnable r = new Runnable() {
            @Override
            public void run() {
                WearableMessageLibHeader messageHeader = new WearableMessageLibHeader();
                messageHeader.setMessage("REQUEST");
                messageHeader.setSender("com.samsung.triathlonmgr.app.shealth.sport");
                messageHeader.setReceiver("com.samsung.mobile.app.shealth.sport");
                messageHeader.setVersion(4.51);
                messageHeader.setDevice("10034");
                messageHeader.setSequence_num(sequenceNum);
                messageHeader.setType("MESSAGE");

                mAssembler = new WearableMessageAssembler();
                JSONObject bodyMessage = null;

                bodyMessage = mAssembler.getExerciseStatusRequestBodyJSONObject(status);
                SLog.d(TAG, "1) body : " + bodyMessage.toString());

                messageHeader.setBody(bodyMessage.toString());

                requestMessage(messageHeader);
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Answers the peer's Exercising_Status request with the mapped status computed in the
     * String-body request handler.
     */
    public void sendMessageForExercisingStatusResponse(final String status, final int sequenceNum) throws ParsingException {
        SLog.d(TAG, "sendMessageForExercisingStatusResponse");

        Runnable r = new Runnable() {
            @Override
            public void run() {
                WearableMessageLibHeader messageHeader = new WearableMessageLibHeader();
                messageHeader.setMessage("RESPONSE");
                messageHeader.setSender("com.samsung.triathlonmgr.app.shealth.sport");
                messageHeader.setReceiver("com.samsung.mobile.app.shealth.sport");
                messageHeader.setVersion(4.51);
                messageHeader.setDevice("10034");
                messageHeader.setSequence_num(sequenceNum);
                messageHeader.setType("MESSAGE");

                mAssembler = new WearableMessageAssembler();
                JSONObject bodyMessage = null;

                bodyMessage = mAssembler.getExerciseStatusResponseBodyJSONObject(status);
                SLog.d(TAG, "1) body : " + bodyMessage.toString());

                messageHeader.setBody(bodyMessage.toString());

                responseMessage(messageHeader);
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Builds one exercise record holding six references to the same live-data entry and one
     * internal entry, then sends it as a single last chunk with sequence 0 and last sync time 0.
     * As with any sync send, the list is cleared afterwards and the static last-exercise fields
     * are overwritten with this record.
     */
    public void testmethod() {
        ArrayList<ExerciseInfo> a = new ArrayList<ExerciseInfo>();
        ArrayList<LiveDataInfo> b = new ArrayList<LiveDataInfo>();
        ArrayList<LiveDataInternalInfo> c = new ArrayList<LiveDataInternalInfo>();
        LiveDataInfo bb = new LiveDataInfo(0, 0, 0);
        b.add(bb);
        b.add(bb);
        b.add(bb);
        b.add(bb);
        b.add(bb);
        b.add(bb);
        LiveDataInternalInfo cc = new LiveDataInternalInfo(0, 0, 0);
        c.add(cc);

        ExerciseInfo aa = new ExerciseInfo(DEVICE_NAME, "a","asd", 1,1,1,1,1,(float)1.0, 1, (float) 1.0, 0, 0, 0, 0, 0, 0, b, c);
        a.add(aa);

        sendMessageForSyncData("Asd", 0, 0, true, a);
    }
}
