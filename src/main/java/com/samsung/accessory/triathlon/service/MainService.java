/*
 * Runs one SPP link at a time on its own thread and turns each decoded frame into cached fields,
 * saved preferences, broadcasts and screen callbacks. connect() starts a thread that opens the
 * socket, hands it to onConnected() and then blocks in readLoop(). Each frame is posted to the
 * main looper, so onMessage() and its helpers run in arrival order on the main thread. Link state
 * is mDevice, mSocket, mSppState and mSppDataTransfer, changed under the service monitor. A thread
 * whose device is no longer mDevice only closes its socket, so an old link cannot overwrite a
 * newer one. Binder calls read the cached values and send requests through whichever
 * SppDataTransfer is current.
 */
package com.samsung.accessory.triathlon.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.accessory.triathlon.spp.SppMessage;
import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.EarJackReceiver;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationCore;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationMessage;
import com.samsung.accessory.triathlonmgr.health.manager.WearableMessageManager;
import com.samsung.accessory.triathlonmgr.health.structure.ExerciseInfo;
import com.samsung.accessory.triathlonmgr.health.structure.LiveDataInfo;
import com.samsung.accessory.triathlonmgr.health.structure.LiveDataInternalInfo;
import com.samsung.accessory.triathlonmgr.health.utils.ParsingException;
import com.samsung.accessory.triathlonmgr.health.utils.SHealthSharedpreferences;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's service: it keeps the RFCOMM (SPP) link to the earbuds, holds what they report,
 * sends them what the screens set, and tells the registered screens through
 * IBTRemoteServiceCallBack. It owns the music, file transfer, voice notification and health
 * parts. Frame payloads are laid out as SppDataTransfer describes.
 */
public class MainService extends Service implements VoiceNotificationSpeakListener {
    private static final String TAG = "Triathlon_MainService";
    /**
     * The well-known Serial Port Profile UUID, which the RFCOMM socket uses to find the earbuds'
     * serial service.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Used both as the permission a sender needs to reach mReceiver and as the permission a
     * receiver needs to get this service's broadcasts.
     */
    private static final String SIGNATURE = "com.samsung.accessory.triathlonmgr.permission.SIGNATURE";
    public static final String ACTION_SPP_STATUS_CHANGED = "com.samsung.accessory.triathlon.service.action.SPP_STATUS_CHANGED";
    public static final String EXTRA_SPP_STATUS = "com.samsung.accessory.triathlon.service.extra.SPP_STATUS";
    private static final String ACTION_START_CHANGE_MAIN = "com.samsung.accessory.triathlon.service.action_start_change_main_device";
    private static final String ACTION_STOP_CHANGE_MAIN = "com.samsung.accessory.triathlon.service.action_stop_change_main_device";
    private static final String ACTION_FAIL_CHANGE_MAIN = "com.samsung.accessory.triathlon.service.action_fail_change_main_device";
    /**
     * 50 000 ms, which is 50 seconds. If no status frame reports the requested main device within
     * this time, mMainChangeTimeout gives up on the request.
     */
    private static final long MAIN_CHANGE_TIMEOUT = 50 * 1000;
    private static final String HEALTH_PACKAGE = "com.sec.android.app.shealth";
    /**
     * Indexed by the low two bits of status byte 4, so 0 gives none, 1 left, 2 right and 3 both;
     * the mask keeps any byte inside 0..3.
     */
    private static final String[] WEARING = {"none_wearing", "left_wearing", "right_wearing", "both_wearing"};

    public static final int STATE_NONE = 0;
    /**
     * Only sent to listeners when a connect attempt ends before reaching STATE_CONNECTED;
     * mSppState itself only holds NONE, CONNECTING or CONNECTED.
     */
    public static final int STATE_FAILED = -1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static boolean mFirstHealthManager = true;
    public static boolean mCheckedSHealthOOBEStatus = false;

    /**
     * Frame handling, screen callbacks and the main-change timeout all run through this
     * main-looper handler, so they never overlap with each other.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final RemoteCallbackList<IBTRemoteServiceCallBack> mCallbacks = new RemoteCallbackList<IBTRemoteServiceCallBack>();
    /**
     * Maps each caller's key to its callback, so a second registration under the same key replaces
     * the first one instead of adding to it.
     */
    private final Map<String, IBTRemoteServiceCallBack> mCallbackKeys = new HashMap<String, IBTRemoteServiceCallBack>();

    /**
     * Volatile because binder threads and isConnectedTo() read it without taking the service lock.
     */
    private volatile int mSppState = STATE_NONE;
    private BluetoothDevice mDevice;
    private BluetoothSocket mSocket;
    /**
     * Never null. It is replaced by one on the new socket's stream in onConnected() and reset to
     * one with no stream when the link ends, so binder calls always have an object to send
     * through.
     */
    private SppDataTransfer mSppDataTransfer = new SppDataTransfer(null);
    /**
     * Set by disconnectSpp() and setConnectionRelease(), and read once the link ends to choose the
     * earType passed to notifyDeviceInfo().
     */
    private boolean mUserDisconnect;

    /**
     * -1 means unknown. It holds this value until the first status frame arrives, and again
     * whenever that frame reports 0xFF for the side.
     */
    private int mBatteryLeft = -1;
    private int mBatteryRight = -1;
    private int mChargingState;
    private int mVolume;
    private int mMainDevice;
    /**
     * -1 means no main-device change is pending. setMainConnChange() sets it, and a matching
     * status frame or the timeout clears it.
     */
    private int mRequestedMainDevice = -1;
    private String mDeviceVersion;
    private String mSerialLeft;
    private String mSerialRight;
    private String mDebug;
    /** The workouts the earbuds are sending, until their sync response closes the sync. */
    private ArrayList<ExerciseInfo> mExercises = new ArrayList<ExerciseInfo>();

    private FileTransferManager mFileTransferManager;
    private MusicListManager mMusicListManager;
    private OTGStorageState mOTGStorageState;
    private VoiceNotificationCore mVoiceNotificationCore;
    private EarJackReceiver mEarJackReceiver;
    private PackageManagerReceiver mPackageManagerReceiver;

    /**
     * Runs when a requested main-device change is not confirmed in time. It drops the request,
     * clears the saved in-progress flag and broadcasts the failure.
     */
    private final Runnable mMainChangeTimeout = new Runnable() {
        @Override
        public void run() {
            mRequestedMainDevice = -1;
            Util.setStatusOfChangeMainDevicePrefs(MainService.this, false);
            sendBroadcast(new Intent(ACTION_FAIL_CHANGE_MAIN), SIGNATURE);
        }
    };

    /**
     * Registered with SIGNATURE, so only senders holding that permission reach this receiver. It
     * runs on the main thread.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            if (Constants.ACTION_CONNECT_TO_SPP.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra("btdevice");
                // With no device extra, the address saved by the last successful connect is used
                // instead.
                connect(device != null ? device.getAddress() : Util.getBTAddressPerf(context));
            } else if (Constants.ACTION_CLOSE_SPP_CONNECTION.equals(action)) {
                // Passing false means the link end that follows is reported with earType 0xFF, as
                // if the link had dropped.
                disconnectSpp(false);
            } else if (Constants.ACTION_CONNECT_FAIL.equals(action)) {
                notifyProfileConnectionFail();
            } else if (Constants.ACTION_UPDATE_VN_MESSAGE.equals(action)) {
                speak(intent);
            } else if (Constants.ACTION_TRIATHLON_SET_INBANDRINGTONE.equals(action)) {
                Util.setInbandSupprotPrefs(context, intent.getBooleanExtra("value", false));
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mOTGStorageState.onUSBDeviceAttached();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mOTGStorageState.onUSBDeviceDetached();
            }
        }
    };

    /**
     * The managers are built before the receivers are registered, because the receivers' USB and
     * voice branches call into mOTGStorageState and mVoiceNotificationCore straight away.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mFileTransferManager = new FileTransferManager(this);
        mMusicListManager = new MusicListManager(this);
        mOTGStorageState = new OTGStorageState(this);
        mVoiceNotificationCore = new VoiceNotificationCore(this, this, 0);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mEarJackReceiver = new EarJackReceiver(this);
        mEarJackReceiver.registerReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_CONNECT_TO_SPP);
        filter.addAction(Constants.ACTION_CLOSE_SPP_CONNECTION);
        filter.addAction(Constants.ACTION_CONNECT_FAIL);
        filter.addAction(Constants.ACTION_UPDATE_VN_MESSAGE);
        filter.addAction(Constants.ACTION_TRIATHLON_SET_INBANDRINGTONE);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mReceiver, filter, SIGNATURE, null);

        mPackageManagerReceiver = new PackageManagerReceiver();
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");
        // Registered without a permission because package broadcasts come from the system. They
        // carry a package: data URI, so the filter needs that scheme to match them.
        registerReceiver(mPackageManagerReceiver, packageFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this sticky service, and the code then only
        // returns START_STICKY.
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand " + action);
        if (FileTransferManager.ACTION_SHOW_SEND_FRAGMENT.equals(action)) {
            mFileTransferManager.showSendFragment();
        } else if (FileTransferManager.ACTION_SHOW_MANAGE_TRACKS.equals(action)) {
            mFileTransferManager.showManageTracks();
        } else if (FileTransferManager.ACTION_ONCLICK_RETRY_POPUP.equals(action)) {
            mFileTransferManager.onClickRetryPopup();
        } else if (intent != null) {
            BluetoothDevice device = intent.getParcelableExtra("btdevice");
            if (device != null) {
                connect(device.getAddress());
            }
            if (intent.hasExtra("vn_extra_msg")) {
                speak(intent);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Closing the socket makes the reader thread fail and end the link. Passing true reports
        // that end as user-initiated.
        disconnectSpp(true);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mPackageManagerReceiver);
        mEarJackReceiver.unRegisterReceiver();
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mVoiceNotificationCore.release();
        mFileTransferManager.destroy();
        // Unregisters every callback, so later broadcastToCallbacks() calls reach no screen.
        mCallbacks.kill();
        super.onDestroy();
    }

    public SppDataTransfer getSppDataTransfer() {
        return mSppDataTransfer;
    }

    public boolean isOTGConnected() {
        return mOTGStorageState.isMounted();
    }

    /**
     * In this file, 2 is written when a link comes up and 1 when a connected link ends.
     */
    public static int updateDeviceRegistryConnectionState(Context context, int state) {
        return RegistryDbManagerWithProvider.updateDeviceRegistryConnectionState(context,
                Util.getBTAddressPerf(context), state);
    }

    public static int deleteDeviceIdRegistry(Context context, String address) {
        return new RegistryDbManagerWithProvider().deleteDeviceIdRegistryData(address, context);
    }

    /* ---------- the SPP link ---------- */

    private synchronized void connect(final String address) {
        // Synchronized with onConnected() and onLinkEnded(), so mDevice, mSppState and the old
        // socket change as one step. The socket work itself runs off this lock on the new thread.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null, malformed or adapter-less address is ignored without changing any state.
        if (address == null || adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.e(TAG, "connect: no device " + address);
            return;
        }
        // Connecting or connected to the same address is a no-op. A different address, or
        // STATE_NONE, starts a new attempt.
        if (mSppState != STATE_NONE && mDevice != null && address.equals(mDevice.getAddress())) {
            Log.d(TAG, "connect: already " + mSppState);
            return;
        }
        // Closes any current socket. The old thread's onLinkEnded() waits for this lock and then
        // sees that mDevice has changed, so it neither resets state nor notifies the screens.
        disconnectSpp(true);
        mDevice = adapter.getRemoteDevice(address);
        mUserDisconnect = false;
        mSppState = STATE_CONNECTING;
        // Captured so that the thread keeps working with this attempt's device even after mDevice
        // is replaced.
        final BluetoothDevice device = mDevice;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Blocks until the link is up or fails. A failure at this point goes to
                    // onLinkEnded() while the state is still CONNECTING, which callers see as
                    // STATE_FAILED.
                    socket.connect();
                    onConnected(device, socket);
                    readLoop(socket);
                } catch (IOException e) {
                    Log.e(TAG, "SPP link: " + e);
                    // socket is null if creating it threw; closeQuietly() accepts that.
                    onLinkEnded(device, socket);
                }
            }
        }, "SppLink").start();
    }

    /**
     * Throwing here when the device was replaced sends this thread into onLinkEnded(), which only
     * closes the unwanted socket.
     */
    private synchronized void onConnected(final BluetoothDevice device, BluetoothSocket socket) throws IOException {
        if (device != mDevice) {
            throw new IOException("link for a device no longer current");
        }
        mSocket = socket;
        // The sender is swapped before the state becomes CONNECTED, so a caller that sees
        // CONNECTED also gets the new stream.
        mSppDataTransfer = new SppDataTransfer(socket.getOutputStream());
        mSppState = STATE_CONNECTED;
        // Saving the address, updating the registry and notifying the screens happen on the main
        // thread, in order with the frame handling.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "SPP connected " + device.getAddress());
                Util.setBTAddressPerf(MainService.this, device.getAddress());
                updateDeviceRegistryConnectionState(MainService.this, 2);
                notifySppStatus(STATE_CONNECTED);
                // earType 0 is what a fresh connection reports.
                notifyDeviceInfo(true, (byte) 0);
                // The health link is set up only when the health app is installed.
                if (Util.IsInstalledPackage(MainService.this, HEALTH_PACKAGE)) {
                    WearableMessageManager.getInstance(getApplicationContext()).init();
                }
            }
        });
    }

    /**
     * Loops until reading throws, for example when the socket is closed. A frame that fails to
     * decode is dropped and does not end the link.
     */
    private void readLoop(BluetoothSocket socket) throws IOException {
        while (true) {
            byte[] frame = SppDataTransfer.readFrame(socket.getInputStream());
            final SppMessage message = new SppMessage(frame, frame.length);
            if (!message.decodeToMessage()) {
                Log.e(TAG, "bad frame dropped");
                continue;
            }
            // The handler queue is first in, first out, so messages are handled in the order they
            // were read.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onMessage(message);
                }
            });
        }
    }

    /**
     * Called from the link thread when connecting or reading fails, for the current or an old
     * device.
     */
    private void onLinkEnded(final BluetoothDevice device, final BluetoothSocket socket) {
        final boolean wasConnected;
        synchronized (this) {
            // A superseded attempt only closes its own socket, because the state now belongs to
            // the newer attempt.
            if (device != mDevice) {
                closeQuietly(socket);
                return;
            }
            // Records whether the link had been up, to tell a failed connect from a dropped link.
            wasConnected = mSppState == STATE_CONNECTED;
            mSppState = STATE_NONE;
            mSocket = null;
            // Later sends go to a transfer with no stream until a new link replaces it.
            mSppDataTransfer = new SppDataTransfer(null);
        }
        closeQuietly(socket);
        // Read after the lock is released; the value taken here is what the posted runnable
        // reports.
        final boolean byUser = mUserDisconnect;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A connect that never succeeded only reports STATE_FAILED; the preferences,
                // registry and health link are left as they are.
                if (!wasConnected) {
                    notifySppStatus(STATE_FAILED);
                    return;
                }
                Log.d(TAG, "SPP disconnected, by user: " + byUser);
                Util.setLastBtDisonnectionTime(MainService.this, System.currentTimeMillis());
                updateDeviceRegistryConnectionState(MainService.this, 1);
                WearableMessageManager.getInstance(getApplicationContext()).deinit();
                notifySppStatus(STATE_NONE);
                // 0 for a user-requested end, 0xFF for any other end.
                notifyDeviceInfo(false, byUser ? (byte) 0 : (byte) 0xFF);
            }
        });
    }

    /**
     * Only records the reason and closes the socket; onLinkEnded() does the state reset once the
     * reader fails. During CONNECTING mSocket is still null, so no socket is closed here.
     */
    private void disconnectSpp(boolean byUser) {
        BluetoothSocket socket;
        synchronized (this) {
            mUserDisconnect = byUser;
            socket = mSocket;
        }
        closeQuietly(socket);
    }

    /**
     * A null socket is skipped, and errors while closing are only logged.
     */
    private static void closeQuietly(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }

    /**
     * A null address matches any device. For example, isConnectedTo(null) is true whenever the
     * state is CONNECTED and mDevice is set.
     */
    private boolean isConnectedTo(String address) {
        BluetoothDevice device = mDevice;
        return mSppState == STATE_CONNECTED && device != null
                && (address == null || address.equals(device.getAddress()));
    }

    /* ---------- frames from the earbuds ---------- */

    private void onMessage(SppMessage message) {
        // Runs on the main thread. p holds the frame's parameter bytes after decoding, and each
        // case reads them in its own layout.
        byte[] p = message.getParameters();
        switch (message.getMessageID()) {
            case SppMessage.spp_triathlon_status_res:
                onStatus(p);
                break;
            case SppMessage.spp_a2dp_vol_status:
                // The byte is signed, so a value above 127 would be stored as a negative number.
                mVolume = p[0];
                Util.setA2DPVolumeLevelPrefs(this, mVolume);
                notifyCommand(ServiceCallBack.CB_VOL_LV, mVolume, 0);
                break;
            case SppMessage.spp_ambientSound_status:
                // the earbuds also report the value the app set; only a change made on them goes
                // to the screens, which take this callback as such
                if ((p[0] == 1) != Util.getAmbientSoundEnablePrefs(this)) {
                    Util.setAmbientSoundEnablePrefs(this, p[0] == 1);
                    notifyCommand(ServiceCallBack.CB_SETTINGS_AMBIENTSOUND_MODE, p[0], 0);
                }
                break;
            case SppMessage.spp_last_played_music:
                onLastPlayedMusic(p);
                break;
            // Layout is an 8-byte total size, an 8-byte free size and a 2-byte track count, all
            // little-endian, so 18 bytes are read in that order.
            case SppMessage.spp_storage_status_rsp: {
                ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
                Util.setLastStorageTotalSize(this, b.getLong());
                Util.setLastStorageAvailSize(this, b.getLong());
                Util.setLastStorageTracks(this, b.getShort());
                notifyCommand(ServiceCallBack.CB_STORAGE_STATUS_RESPONSE, 0, 0);
                break;
            }
            case SppMessage.spp_get_music_count_rsp:
                // A signed little-endian 16-bit count, so values above 32767 would arrive
                // negative.
                mMusicListManager.onReceivedMusicCount(ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN).getShort());
                break;
            case SppMessage.spp_get_music_list_rsp:
                onMusicList(p);
                break;
            case SppMessage.spp_serialnumber_res: {
                // Byte 0 names the side, bytes 1 to 17 hold the 17-character Bluetooth address
                // text (six hex pairs and five colons), and the rest is the serial number.
                String address = new String(p, 1, 17, Charset.forName("US-ASCII"));
                String serial = new String(p, 18, p.length - 18, Charset.forName("US-ASCII"));
                // 0 means left, and any other value means right.
                if (p[0] == 0) {
                    mSerialLeft = serial;
                } else {
                    mSerialRight = serial;
                }
                // the earbud the phone is not linked with is the coupled one
                if (mDevice != null && !address.equals(mDevice.getAddress())) {
                    Util.setCoupledConnectionHeadset(this, address);
                }
                break;
            }
            case SppMessage.spp_debugmode_device_status:
                mDebug = new String(p, Charset.forName("US-ASCII"));
                notifyCommand(ServiceCallBack.CB_DEBUG_STATUS, 0, 0);
                break;
            case SppMessage.spp_sync_exercise_data_total:
                onExerciseTotal(p);
                break;
            case SppMessage.spp_sync_exercise_data_live:
                onExerciseLive(p);
                break;
            case SppMessage.spp_sync_exercise_res:
                // p[0] is the number of workouts the earbuds say they sent. It is only logged and
                // is not checked against the list.
                Log.d(TAG, "exercise sync: " + p[0] + " sent, " + mExercises.size() + " received");
                sendExercises(mExercises);
                // A fresh list, so the next sync starts empty and the list just handed over is
                // never added to again.
                mExercises = new ArrayList<ExerciseInfo>();
                break;
            case SppMessage.spp_triathlon_exercise_status:
                onExerciseStatus(new String(p, Charset.forName("US-ASCII")));
                break;
            default:
                Log.d(TAG, "message " + message.getMessageID() + " not handled");
                break;
        }
    }

    /**
     * Layout is left battery, right battery, charging state, coupled flag, wearing byte, main
     * device, then the ASCII version from byte 6 on. For example, p[4] = 2 saves "right_wearing".
     */
    private void onStatus(byte[] p) {
        mBatteryLeft = p[0] == (byte) 0xFF ? -1 : p[0];
        mBatteryRight = p[1] == (byte) 0xFF ? -1 : p[1];
        mChargingState = p[2];
        boolean coupled = p[3] == 1;
        String wearing = WEARING[p[4] & 3];
        mMainDevice = p[5];
        mDeviceVersion = new String(p, 6, p.length - 6, Charset.forName("US-ASCII"));
        Util.setBatteryLevelLeftPref(this, mBatteryLeft);
        Util.setBatteryLevelRightPref(this, mBatteryRight);
        Util.setLastDeviceSwVersion(this, mDeviceVersion);
        // Both changes are judged against the saved preferences before they are overwritten, so a
        // value left over from an earlier connection also counts.
        boolean coupledChanged = coupled != Util.getTWSStatusPrefs(this);
        boolean wearingChanged = !wearing.equals(Util.getWearingDetectionPrefs(this));
        Util.setTWSStatusPrefs(this, coupled);
        Util.setWearingDetectionPrefs(this, wearing);
        Util.setMainConnectionStatusPrefs(this, mMainDevice);
        // Battery levels go to the screens on every status frame, changed or not.
        notifyCommand(ServiceCallBack.CB_BATT_LV, mBatteryLeft, mBatteryRight);
        if (coupledChanged) {
            notifyCommand(ServiceCallBack.CB_CHANGE_COUPLED_STATUS, coupled ? 1 : 0, 0);
        }
        if (wearingChanged) {
            // The raw wearing byte is passed, not the masked index.
            notifyCommand(ServiceCallBack.CB_WEARING_DETECTION, p[4], 0);
        }
        // Confirms a pending change. For example, if 1 was requested and this frame reports main
        // device 1, the timeout is cancelled, the stop is broadcast and the screens are told.
        if (mRequestedMainDevice >= 0 && mRequestedMainDevice == mMainDevice) {
            mRequestedMainDevice = -1;
            mHandler.removeCallbacks(mMainChangeTimeout);
            Util.setStatusOfChangeMainDevicePrefs(this, false);
            sendBroadcast(new Intent(ACTION_STOP_CHANGE_MAIN), SIGNATURE);
            notifyCommand(ServiceCallBack.CB_CHANGE_DEVICE_ADDRESS, mMainDevice, 0);
        }
    }

    /**
     * Byte 0 is the play status, and the rest is the track name in UTF-16LE. Preferences are saved
     * before the broadcast and the callback so that listeners read the new values.
     */
    private void onLastPlayedMusic(byte[] p) {
        int status = p[0];
        String name = new String(p, 1, p.length - 1, Charset.forName("UTF-16LE"));
        Util.setLastPlayedMusicName(this, name);
        Util.setLastPlayedMusicStatus(this, status);
        Util.setLastPlayedMusicTime(this, System.currentTimeMillis());
        sendBroadcast(new Intent(MusicListManager.ACTION_ON_UPDATED_MUSIC_STATUS), SIGNATURE);
        notifyCommand(ServiceCallBack.CB_LAST_PLAYED_MUSIC, status, 0);
    }

    /**
     * Layout is a start index and an end index as little-endian shorts, then repeated entries of a
     * length byte followed by that many UTF-16LE code units.
     */
    private void onMusicList(byte[] p) {
        ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        int start = b.getShort();
        int end = b.getShort();
        ArrayList<String> names = new ArrayList<String>();
        while (b.hasRemaining()) {
            // The mask makes the length 0 to 255. A length of 3 covers 6 bytes, and the position
            // moves past them before the next entry.
            int length = b.get() & 0xFF;
            names.add(new String(p, b.position(), length * 2, Charset.forName("UTF-16LE")));
            b.position(b.position() + length * 2);
        }
        mMusicListManager.onReceivedMusicList(start, end, names);
    }

    /* ---------- workouts for the health app ---------- */

    private void onExerciseTotal(byte[] p) {
        ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        long start = b.getLong();
        long end = b.getLong();
        long timeOffset = b.getInt();
        float calorie = b.getFloat();
        long duration = b.getLong();
        float distance = b.getFloat();
        int type = b.getShort();
        // The five trailing floats are read in wire order because Java evaluates arguments left to
        // right. Created and updated times are both now, and each workout gets a random UUID.
        mExercises.add(new ExerciseInfo(mDevice != null ? mDevice.getAddress() : null, getPackageName(),
                UUID.randomUUID().toString(), System.currentTimeMillis(), System.currentTimeMillis(), start, end,
                timeOffset, calorie, duration, distance, type, b.getFloat(), b.getFloat(), b.getFloat(), b.getFloat(),
                b.getFloat(), new ArrayList<LiveDataInfo>(), new ArrayList<LiveDataInternalInfo>()));
    }

    /**
     * Live samples belong to the most recent workout frame. Samples that come before any workout
     * are dropped.
     */
    private void onExerciseLive(byte[] p) {
        if (mExercises.isEmpty()) {
            Log.e(TAG, "live data without a workout dropped");
            return;
        }
        ExerciseInfo info = mExercises.get(mExercises.size() - 1);
        ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        // The first byte selects the record type. Internal records take 17 bytes (long, byte,
        // long) and the others 16 bytes (long, float, float), read until the buffer is empty.
        boolean internal = b.get() == 1;
        while (b.hasRemaining()) {
            if (internal) {
                info.getLive_data_internal().add(new LiveDataInternalInfo(b.getLong(), b.get(), b.getLong()));
            } else {
                info.getLive_data().add(new LiveDataInfo(b.getLong(), b.getFloat(), b.getFloat()));
            }
        }
    }

    /** Hands the workouts to the health app in one last chunk, under a new sequence number. */
    private void sendExercises(ArrayList<ExerciseInfo> infos) {
        // The last sync time comes from the saved health preferences. The device name is read from
        // mDevice, which is null with no link.
        WearableMessageManager.getInstance(getApplicationContext()).sendMessageForSyncData(getDeviceName(),
                SHealthSharedpreferences.loadLastSyncTime(this), nextHealthSequenceNumber(), true, infos);
    }

    /** The earbuds started or ended a workout: the health app is asked to do the same. */
    private void onExerciseStatus(String status) {
        // The status is saved before forwarding, and it stays saved even if building the request
        // throws.
        Util.setTriathlonExerciseStatusPref(this, status);
        try {
            WearableMessageManager.getInstance(getApplicationContext()).sendMessageForActionRequest(status, nextHealthSequenceNumber());
        } catch (ParsingException e) {
            Log.e(TAG, "exercise status: " + e);
        }
    }

    private int nextHealthSequenceNumber() {
        // Read, add one, then write back. For example, a stored 41 makes this call return and save
        // 42.
        int sequenceNumber = Util.getSequenceNumberForSyncManager(this) + 1;
        Util.setSequenceNumberForSyncManager(this, sequenceNumber);
        return sequenceNumber;
    }

    /* ---------- callbacks to the screens ---------- */

    private interface CallbackCall {
        void call(IBTRemoteServiceCallBack callback) throws RemoteException;
    }

    /**
     * Synchronized because RemoteCallbackList allows only one broadcast at a time, and each
     * beginBroadcast() must be matched by finishBroadcast().
     */
    private synchronized void broadcastToCallbacks(CallbackCall call) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                call.call(mCallbacks.getBroadcastItem(i));
            } catch (RemoteException e) {
                // A failing callback is logged, and the loop goes on to the rest.
                Log.e(TAG, "callback failed: " + e);
            }
        }
        mCallbacks.finishBroadcast();
    }

    private void notifySppStatus(final int status) {
        Intent intent = new Intent(ACTION_SPP_STATUS_CHANGED).putExtra(EXTRA_SPP_STATUS, status);
        // Receivers also need SIGNATURE, on top of the bound screens' callbacks.
        sendBroadcast(intent, SIGNATURE);
        broadcastToCallbacks(new CallbackCall() {
            @Override
            public void call(IBTRemoteServiceCallBack callback) throws RemoteException {
                callback.sppStatusChange(status);
            }
        });
    }

    private void notifyDeviceInfo(final boolean connected, final byte earType) {
        // Read once, so every screen gets the same name.
        final String name = getDeviceName();
        broadcastToCallbacks(new CallbackCall() {
            @Override
            public void call(IBTRemoteServiceCallBack callback) throws RemoteException {
                callback.updateBtDeviceInfo(connected, name, earType);
            }
        });
    }

    private void notifyCommand(final int cmd, final int arg1, final int arg2) {
        broadcastToCallbacks(new CallbackCall() {
            @Override
            public void call(IBTRemoteServiceCallBack callback) throws RemoteException {
                callback.handleServiceCommand(cmd, arg1, arg2);
            }
        });
    }

    private void notifyProfileConnectionFail() {
        broadcastToCallbacks(new CallbackCall() {
            @Override
            public void call(IBTRemoteServiceCallBack callback) throws RemoteException {
                callback.profileConnectionFail();
            }
        });
    }

    /**
     * Read from the Bluetooth device on each call, and null when there is no device.
     */
    private String getDeviceName() {
        BluetoothDevice device = mDevice;
        return device != null ? device.getName() : null;
    }

    /* ---------- voice notifications ---------- */

    private void speak(Intent intent) {
        // With no message extra, nothing happens. With a type extra, the message is an alarm and
        // plays only when the started flag is true. Otherwise it is queued and read out.
        VoiceNotificationMessage msg = intent.getParcelableExtra("vn_extra_msg");
        if (msg == null) {
            return;
        }
        if (intent.hasExtra("vn_extra_type")) {
            if (intent.getBooleanExtra("vn_extra_started", false)) {
                mVoiceNotificationCore.makeAlarm(this, msg);
            }
            return;
        }
        mVoiceNotificationCore.insert(msg, false);
        mVoiceNotificationCore.makeTTS(this);
    }

    /** A ringing call is announced by name while incoming-call read-out is on. */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String number) {
            // Every call state change is passed on, not only ringing.
            mVoiceNotificationCore.setCallState(state);
            if (state == TelephonyManager.CALL_STATE_RINGING
                    && Util.checkAllStatus(MainService.this, Constants.INCOMING_CALL_NAME)) {
                mVoiceNotificationCore.makeCall(MainService.this, new VoiceNotificationMessage(VoiceNotificationMessage.TYPE_CALL,
                        Constants.INCOMING_CALL_NAME, getString(R.string.notification_incoming_call), number, null, 0));
            }
        }
    };

    @Override
    public void VoiceNotificationSpeakStarted(int notificationID) {
        Log.d(TAG, "speak started " + notificationID);
    }

    @Override
    public void VoiceNotificationSpeakCompleted(int notificationID, boolean notComplete) {
        Log.d(TAG, "speak completed " + notificationID + ", not complete: " + notComplete);
    }

    /**
     * Each int is narrowed to its low 8 bits. For example, 300 becomes 44 and 255 becomes the byte
     * -1 (0xFF).
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /* ---------- IBTRemoteService ---------- */

    private final IBTRemoteService.Stub mBinder = new IBTRemoteService.Stub() {
        @Override
        public boolean registerCallBack(IBTRemoteServiceCallBack cb, String key) {
            synchronized (MainService.this) {
                // For example, registering B under the key that A used unregisters A first, so one
                // key never keeps two callbacks.
                IBTRemoteServiceCallBack old = mCallbackKeys.put(key, cb);
                if (old != null) {
                    mCallbacks.unregister(old);
                }
                return mCallbacks.register(cb);
            }
        }

        @Override
        public boolean unregisterCallBack(IBTRemoteServiceCallBack cb) {
            synchronized (MainService.this) {
                // Removes the first key entry whose value is cb, through the map's live values
                // view.
                mCallbackKeys.values().remove(cb);
                return mCallbacks.unregister(cb);
            }
        }

        @Override
        public boolean isConnected(String btAddress) {
            return isConnectedTo(btAddress);
        }

        @Override
        public boolean connectToHFP(String btAddress) {
            // Starts the SPP connect and returns true even when connect() returns early.
            connect(btAddress);
            return true;
        }

        @Override
        public boolean disconnect(String btAddress) {
            // Returns false unless the link is up. A null address matches whatever device is
            // connected.
            if (!isConnectedTo(btAddress)) {
                return false;
            }
            disconnectSpp(true);
            return true;
        }

        @Override
        public void setConnectionRelease() {
            // Set before the release is sent, so any link end that follows reports earType 0.
            mUserDisconnect = true;
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_connection_release_res);
        }

        @Override
        public void updateDeviceRegistryConnectionState(int state) {
            MainService.updateDeviceRegistryConnectionState(MainService.this, state);
        }

        @Override
        public void updateRename() {
            // the name is read from the Bluetooth device each time, so it is current already
            Log.d(TAG, "updateRename: " + getDeviceName());
        }

        @Override
        public String getBTDeviceName() {
            return getDeviceName();
        }

        @Override
        public int getBTDeviceBatLvL() {
            // -1 while the level is unknown.
            return mBatteryLeft;
        }

        @Override
        public int getBTDeviceBatLvR() {
            return mBatteryRight;
        }

        @Override
        public int getBTChargingState() {
            return mChargingState;
        }

        @Override
        public int getA2DPVolume() {
            return mVolume;
        }

        @Override
        public void setA2DPVolumeSet(int level) {
            // Only the low 8 bits of level are sent.
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_a2dp_vol_set, bytes(level));
        }

        @Override
        public int getMainConnectionDevice() {
            return mMainDevice;
        }

        @Override
        public void setMainConnChange(int device) {
            // The request is recorded, saved and broadcast before it is sent. Removing the old
            // timeout first restarts the 50-second window on every request.
            mRequestedMainDevice = device;
            Util.setStatusOfChangeMainDevicePrefs(MainService.this, true);
            sendBroadcast(new Intent(ACTION_START_CHANGE_MAIN), SIGNATURE);
            mHandler.removeCallbacks(mMainChangeTimeout);
            mHandler.postDelayed(mMainChangeTimeout, MAIN_CHANGE_TIMEOUT);
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_mainconn_change_req, bytes(device));
        }

        @Override
        public String getDeviceVersion() {
            // Returns the text "null" until a status frame has given a version.
            return mDeviceVersion != null ? mDeviceVersion : "null";
        }

        @Override
        public void getSerialNumberRequest() {
            // Answers come back as serial number frames, which fill mSerialLeft or mSerialRight.
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_serialnumber_req);
        }

        @Override
        public String getSerialNumberLeft() {
            return mSerialLeft;
        }

        @Override
        public String getSerialNumberRight() {
            return mSerialRight;
        }

        @Override
        public void setTriathlonReset() {
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_reset_triathlon_req);
        }

        @Override
        public void setAmbientSound(boolean on) {
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_soundthrough_config_req, bytes(on ? 1 : 0));
        }

        @Override
        public void setAudioGuide(boolean on, int intervalIndex, byte infoMask) {
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_audioguide_config_req,
                    bytes(on ? 1 : 0, intervalIndex, infoMask));
        }

        @Override
        public void setMusicControlFeedback(int type) {
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_musiccontrol_change_req, bytes(type));
        }

        @Override
        public void setMenuReadout(boolean on, byte[] order, byte enabledMask) {
            // Payload is the on flag, the order bytes, then the mask, so an order of 4 bytes gives
            // 6 bytes.
            byte[] payload = new byte[order.length + 2];
            payload[0] = (byte) (on ? 1 : 0);
            System.arraycopy(order, 0, payload, 1, order.length);
            payload[payload.length - 1] = enabledMask;
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_readouts_config_req, payload);
        }

        @Override
        public void setUpdateLanguage(int languageIndex) {
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_update_language_req, bytes(languageIndex));
        }

        @Override
        public void getDebugStatus() {
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_debugmode_device_status);
        }

        @Override
        public String getDebug() {
            return mDebug;
        }

        @Override
        public void enableHRsensor(boolean on) {
            Util.setHeartRateSensorPrefs(MainService.this, on);
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_debugmode_enable_hr_req, bytes(on ? 1 : 0));
        }

        @Override
        public void setDebugInit(int mode) {
            WearableMessageManager manager = WearableMessageManager.getInstance(getApplicationContext());
            // 0 sets up the health link, and any other mode tears it down.
            if (mode == 0) {
                manager.init();
            } else {
                manager.deinit();
            }
        }

        @Override
        public void setDebugSync(int startYear, int startMonth, int startDay, int startHour, int startMin,
                int endYear, int endMonth, int endDay, int endHour, int endMin,
                float maxHr, float minHr, float meanHr, float calorie, float distance) {
            // clear() zeroes the fields not set here, such as seconds and milliseconds. Months are
            // zero-based in Calendar, and the default time zone is used.
            Calendar start = Calendar.getInstance();
            start.clear();
            start.set(startYear, startMonth, startDay, startHour, startMin);
            // Cloned from start so end keeps the same cleared fields. For example, 10:00 to 10:30
            // gives a duration of 1 800 000 ms.
            Calendar end = (Calendar) start.clone();
            end.set(endYear, endMonth, endDay, endHour, endMin);
            long duration = end.getTimeInMillis() - start.getTimeInMillis();
            ArrayList<ExerciseInfo> infos = new ArrayList<ExerciseInfo>();
            // This test workout uses the saved address, not mDevice, so it works without a live
            // link.
            infos.add(new ExerciseInfo(Util.getBTAddressPerf(MainService.this), getPackageName(), UUID.randomUUID().toString(),
                    System.currentTimeMillis(), System.currentTimeMillis(), start.getTimeInMillis(), end.getTimeInMillis(), 0,
                    calorie, duration, distance, 1002, 0, 0, maxHr, minHr, meanHr,
                    new ArrayList<LiveDataInfo>(), new ArrayList<LiveDataInternalInfo>()));
            sendExercises(infos);
        }

        @Override
        public void setShelathInstalled(boolean installed) {
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_installed_shealth_req, bytes(installed ? 1 : 0));
        }

        @Override
        public void setUpdatedProfile(int gender, int height, int weight, int distanceUnit, String birthDate) {
            // Four single bytes, then the ASCII birth date. A null birth date leaves a 4-byte
            // payload.
            byte[] head = bytes(gender, height, weight, distanceUnit);
            byte[] birth = birthDate != null ? birthDate.getBytes(Charset.forName("US-ASCII")) : new byte[0];
            byte[] payload = new byte[head.length + birth.length];
            System.arraycopy(head, 0, payload, 0, head.length);
            System.arraycopy(birth, 0, payload, head.length, birth.length);
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_update_profile_req, payload);
        }

        @Override
        public void requestSyncExerciseData() {
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_sync_exercise_req);
        }

        @Override
        public void setShealthExerciseStatus(String status) {
            // The status is sent as ASCII bytes with no length prefix.
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_shealth_exercise_status,
                    status.getBytes(Charset.forName("US-ASCII")));
        }

        @Override
        public void sendSyncDataCheckResult(int result) {
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_sync_data_check_result, bytes(result));
        }

        @Override
        public boolean isOTGConnected() {
            return MainService.this.isOTGConnected();
        }

        @Override
        public boolean isOnSending() {
            return mFileTransferManager.isOnSending();
        }

        @Override
        public void setShuffleEnable(boolean on) {
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_playlist_config_req, bytes(on ? 1 : 0));
        }

        @Override
        public void setMobileMusicControl(boolean fromPhone) {
            mSppDataTransfer.send_SPP_Message(SppMessage.spp_mobile_music_control_req, bytes(fromPhone ? 1 : 0));
        }

        // The music and file transfer calls from here on are passed to their managers unchanged.
        @Override
        public void requestPlayMusic(long id) {
            mMusicListManager.requestPlayMusic(id);
        }

        @Override
        public void requestMusicList() {
            mMusicListManager.requestMusicList();
        }

        @Override
        public void performSend() {
            mFileTransferManager.performSend();
        }

        @Override
        public void cancelSendFiles() {
            mFileTransferManager.cancelSendFiles();
        }

        @Override
        public int getProcessedFileCount() {
            return mFileTransferManager.getProcessedFileCount();
        }

        @Override
        public String getSendingFile() {
            return mFileTransferManager.getSendingFile();
        }

        @Override
        public int getSendFilesState() {
            return mFileTransferManager.getSendFilesState();
        }

        @Override
        public int getCurrentSendingPosition() {
            return mFileTransferManager.getCurrentSendingPosition();
        }
    };
}
