package com.samsung.accessory.triathlonmgr.activity;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.DeviceStorageUtil;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubListener;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubListener;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Fragment for the main screen. It turns connection callbacks on mCMHandler into the connect,
 * profile-fail and no-response dialogs, and refreshes the info, settings and home menus after each
 * change.
 */
public class TriathlonMainActivity extends BaseFragment implements StubListener, DeviceStubListener {
    private ScrollView mScrollView;
    private Handler mConnectHandler = null;
    private CustomDialog mConnectDialog = null;
    private CustomDialog mConnectionProfileFailDialog = null;
    private CustomDialog mNoResponseDialog = null;
    private boolean IsConnected = false;
    private boolean IsOTGConnected;
    private String mBTAddress = null;
    private Handler mChangeDeviceHandler;
    private Activity mActivity;
    private Context mContext;
    private BluetoothAdapter mBtAdapter;
    /**
     * Posted on mChangeDeviceHandler and removed when 40983 (device address changed) arrives. It
     * only runs if that callback is late, and then swaps the progress dialog for the no-response
     * dialog.
     */
    Runnable mMainConnectionTimeOut = new Runnable() {
        @Override
        public void run() {
            SLog.i("Triathlon_MainActivity(Fragment)", "mMainConnectionTimeOut run");
            closeProgressDialog();
            showNoResponseDialog();
        }
    };
    /**
     * Static, so it outlives this fragment instance. It is filled only by message 28676, and only
     * while it is still null.
     */
    private static IBTRemoteService remoteService;
    private final Handler mCMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment), mCMHandler, msg=" + msg.what);

            switch (msg.what) {
                case 32769:
                    Log.d("Triathlon_MainActivity(Fragment)", "MESSAGE_BT_DEVICE_FIRST_CONNECT");

                    // The connect dialog is skipped when Bluetooth is off, when the device is
                    // already connected, or when OTG is connected.
                    if (mBtAdapter != null && mBtAdapter.isEnabled()) {
                        if (remoteService != null) {
                            try {
                                if (remoteService.isConnected(TriathlonMainFragmentActivity.getInstance().getDeviceId_2())) {
                                    Log.d("Triathlon_MainActivity(Fragment)", "mCMHandler : MESSAGE_BT_DEVICE_FIRST_CONNECT was skipped by already connection completed");
                                    break;
                                } else if (remoteService.isOTGConnected()) {
                                    Log.d("Triathlon_MainActivity(Fragment)", "mCMHandler : MESSAGE_BT_DEVICE_FIRST_CONNECT was skipped by OTG connected");
                                    break;
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("Triathlon_MainActivity(Fragment)", "remote Service is null");
                        }

                        // The dialog needs an attached activity, so a detached fragment stops
                        // handling the message here.
                        if (getActivity() == null) {
                            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (mConnectDialog)");
                            return;
                        }


                        mConnectDialog = new CustomDialog(mActivity, 1);
                        mConnectDialog.setTitleText(mContext.getString(R.string.wearable_connection));
                        String DeviceName = TriathlonMainFragmentActivity.getInstance().getDeviceName(mBTAddress);
                        // U+202A is the Unicode left-to-right embedding mark. It keeps the device
                        // name in left-to-right order inside right-to-left text.
                        mConnectDialog.setMessageText(mContext.getString(R.string.connect_popup_content, '\u202a' + DeviceName));

                        mConnectDialog.setCanceledOnTouchOutside(false);
                        mConnectDialog.setCancelable(true);
                        // A new handler is created for each first-connect prompt and replaces the
                        // old one. Message 3 means connected and 4 means failed; 40976, 40977 and
                        // 28677 feed it.
                        mConnectHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 3:
                                        SLog.d("Triathlon_MainActivity(Fragment)", "CMListener:: Device is Connected ");
                                        Util.setUserConnectionState(mContext, true);
                                        // Drops any failure report still queued, so no fail toast
                                        // follows a success.
                                        removeMessages(4);

                                        if (mConnectDialog != null && mConnectDialog.isShowing()) {
                                            mConnectDialog.dismiss();
                                            mConnectDialog = null;
                                        }
                                        break;
                                    case 4:
                                        SLog.d("Triathlon_MainActivity(Fragment)", "connection fail");
                                        removeMessages(4);

                                        try {
                                            // The failure is ignored while the service reports the
                                            // address as connected, so the dialog stays up. A
                                            // RemoteException falls through to the failure
                                            // handling.
                                            if (mBTAddress != null && remoteService.isConnected(mBTAddress)) {
                                                return;
                                            }
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        // The toast appears only while the dialog is still
                                        // showing. A prompt the user already cancelled or that was
                                        // already dismissed ends quietly.
                                        if (mConnectDialog != null && mConnectDialog.isShowing()) {
                                            mConnectDialog.dismiss();
                                            mConnectDialog = null;
                                            if (getActivity() != null) {
                                                Toast.makeText(mActivity, mContext.getString(R.string.connect_fail_toast_content, '\u202a' + TriathlonMainFragmentActivity.getInstance().getDeviceName(mBTAddress)), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        
                                        break;
                                }
                            }
                        };
                        // Cancelling records that the user chose not to connect, so
                        // Util.setUserConnectionState ends up false.
                        mConnectDialog.setCancelHandler(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                try {
                                    Log.d("Triathlon_MainActivity(Fragment)", "Connection cancle button is clicked.");
                                    Util.setUserConnectionState(mContext, false);
                                    mConnectDialog.dismiss();
                                    mConnectDialog = null;
                                    removeMessages(4);
                                } catch (Exception e) {
                                    Log.e("Triathlon_MainActivity(Fragment)", "Exception e = " + e);
                                }
                            }
                        });

                        // Shown before the HFP request, so a fast connect or fail callback finds
                        // the dialog showing and dismisses it.
                        mConnectDialog.show();

                        // connect HFP profile.
                        try {
                            Log.d("Triathlon_MainActivity(Fragment)", "HFP connection Request start");
                            // A false result is only logged. The dialog then stays until a
                            // callback, message 28677 or a cancel closes it.
                            if (remoteService != null && remoteService.connectToHFP(mBTAddress)) {
                                Log.d("Triathlon_MainActivity(Fragment)", "HFP connection Request SUCESS");
                            } else {
                                Log.d("Triathlon_MainActivity(Fragment)", "HFP connection Request FAIL");
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d("Triathlon_MainActivity(Fragment)", "mCMHandler : MESSAGE_BT_DEVICE_FIRST_CONNECT - BT is not available");
                    }
                    break;
                // 40977 is a connection and 40976 a failure. Both end by recomputing IsConnected
                // and refreshing all three menus.
                case 40976:
                case 40977:
                    Log.d("Triathlon_MainActivity(Fragment)", " +++ SPP Connection is " + msg.what);
                    SLog.d("Triathlon_MainActivity(Fragment)", "mConnectHandler : " + mConnectHandler);
                    if (msg.what == 40977) {
                        closeProgressDialog();
                    }


                    // Message 3 is handled later, so every open dialog is also dismissed right
                    // here. None of this runs unless a first-connect prompt created
                    // mConnectHandler.
                    if (mConnectHandler != null && msg.what == 40977) {
                        mConnectHandler.sendEmptyMessage(3);
                        if (mConnectionProfileFailDialog != null && mConnectionProfileFailDialog.isShowing()) {
                            mConnectionProfileFailDialog.dismiss();
                            mConnectionProfileFailDialog = null;
                        }

                        if (mConnectDialog != null && mConnectDialog.isShowing()) {
                            mConnectDialog.dismiss();
                            mConnectDialog = null;
                        }
                        if (mNoResponseDialog != null && mNoResponseDialog.isShowing()) {
                            mNoResponseDialog.dismiss();
                            mNoResponseDialog = null;
                        }

                    } else if (mConnectHandler != null && msg.what == 40976) {
                        mConnectHandler.sendEmptyMessage(4);
                    }
                    // Only 40977 marks the device connected; 40976 clears the flag.
                    IsConnected = msg.what == 40977 ? true : false;
                    Log.d("Triathlon_MainActivity(Fragment)", " +++ IsConnected = " + IsConnected);

                    initInfoTabMenu();
                    initSettingsTabMenu();
                    updateHomeMenu();
                    break;
                case 28676:
                    SLog.d("Triathlon_MainActivity(Fragment)", "mCMHandler HANDLER_UPDATE_REMOTE_SERVICE");
                    // If the host activity has no instance yet, the field stays null until another
                    // 28676 arrives.
                    if (TriathlonMainFragmentActivity.getInstance() != null && remoteService == null) {
                        SLog.d("Triathlon_MainActivity(Fragment)", "load remoteservice");
                        remoteService = TriathlonMainFragmentActivity.getInstance().remoteService;
                        SLog.d("Triathlon_MainActivity(Fragment)", "load remoteservice = " + remoteService);
                    }
                    break;
                // Only logged; nothing else happens for this message.
                case 7100:
                    SLog.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment), mCMHandler - MESSAGE_APP_CLEAN_SECOND_DEPTH");
                    break;
                case 7102:
                    SLog.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment), mCMHandler - MESSAGE_APP_SCROLL_TOP");
                    if (mScrollView != null) {
                        mScrollView.smoothScrollTo(0, 0);
                    }
                    break;
                // Uses the cached IsConnected flag and does not query the service.
                case 40966:
                    updateA2DPVolume(IsConnected);
                    break;
                case 40979:
                    updateLastPlayMusic(IsConnected);
                    break;
                case 40980:
                    Log.d("Triathlon_MainActivity(Fragment)", "CB_HEALTH_DATA_RECEIVE");
                    initInfoTabMenu();
                    break;
                case 40983:
                    SLog.d("Triathlon_MainActivity(Fragment)", "mCMHandler CB_CHANGE_DEVICE_ADDRESS");
                    // The address is reread from preferences before the action bar name is looked
                    // up, so the new device's name is shown.
                    mBTAddress = Util.getBTAddressPerf(mContext);
                    TriathlonMainFragmentActivity.getInstance().changeActionBarName(TriathlonMainFragmentActivity.getInstance().getDeviceName(mBTAddress));

                    if (mChangeDeviceHandler != null) {
                        // The address change counts as the awaited reply, so the pending
                        // no-response timeout is cancelled.
                        mChangeDeviceHandler.removeCallbacks(mMainConnectionTimeOut);
                    }
                    break;
                case 40982:
                    Log.d("Triathlon_MainActivity(Fragment)", "CB_STORAGE_STATUS_RESPONSE");
                    setOTGmemoryCard();
                    break;
                case 40978:
                    Log.d("Triathlon_MainActivity(Fragment)", "CB PROFILE FAIL");
                    if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
                        Log.d("Triathlon_MainActivity(Fragment)", "mCMHandler : HANDLER_CONNECTION_FAIL_DIALOG - BT is not available");
                        break;
                    }
                    if (getActivity() == null) {
                        Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (mConnectionProfileFailDialog)");
                        return;
                    }

                    // The dialog appears only when the recorded activity class name contains
                    // "TriathlonMainFragmentActivity"; otherwise the message is dropped.
                    final String activityClass = Util.getActivityClass(mContext);
                    if (activityClass.contains("TriathlonMainFragmentActivity")) {
                        Log.d("Triathlon_MainActivity(Fragment)", "CB PROFILE FAIL : TriathlonMainActivity(Fragment)");
                        // An existing dialog is reused and shown again rather than stacked.
                        if (mConnectionProfileFailDialog == null) {
                            mConnectionProfileFailDialog = new CustomDialog(mActivity, 3);
                            mConnectionProfileFailDialog.setTitleText(mContext.getString(R.string.audio_profile_disconnect_title));
                            mConnectionProfileFailDialog.setMessageText(mContext.getString(R.string.media_disabled));
                            mConnectionProfileFailDialog.setOkHandler(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    SLog.d("Triathlon_MainActivity(Fragment)", "Go to the BT Setting");
                                    // Create intent to Bluetooth setting
                                    Intent inte = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                                    // SINGLE_TOP reuses the Bluetooth settings screen when it is
                                    // already on top.
                                    inte.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(inte);

                                    mConnectionProfileFailDialog.dismiss();
                                    mConnectionProfileFailDialog = null;
                                }
                            });
                            mConnectionProfileFailDialog.setCancelHandler(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Log.d("Triathlon_MainActivity(Fragment)", "cancel");
                                    mConnectionProfileFailDialog.dismiss();
                                    mConnectionProfileFailDialog = null;
                                }
                            });
                        } else {
                            Log.d("Triathlon_MainActivity(Fragment)", "mConnectionProfileFailDialog is not null");
                        }
                        mConnectionProfileFailDialog.show();
                    }
                    break;
                case 40964:
                    updateHomeMenu();
                    break;
                case 40984:
                    Log.d("Triathlon_MainActivity(Fragment)", "CB_WEARTING_DETECTION");
                    initInfoTabMenu();
                    initSettingsTabMenu();
                    updateHomeMenu();
                    break;
                case 28677:
                    SLog.d("Triathlon_MainActivity(Fragment)", "HANDLER_CONNECTION_FAIL_DIALOG");
                    if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
                        Log.d("Triathlon_MainActivity(Fragment)", "mCMHandler : HANDLER_CONNECTION_FAIL_DIALOG - BT is not available");
                        break;
                    }
                    // Nothing is reported when no first-connect prompt exists or when
                    // remoteService is null.
                    if (mConnectHandler != null) {
                        // Report the failure only while the device is still not connected.
                        try {
                            if (remoteService != null) {
                                if (!remoteService.isConnected(mBTAddress)) {
                                    mConnectHandler.sendEmptyMessage(4);
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Broadcast receiver for OTG mount, BT disconnection and main device change actions.
     */
    private BroadcastReceiver mConnectBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // In DEVELOP_MODE every action is ignored, including the menu refresh.
            if (!DeviceStorageUtil.DEVELOP_MODE) {
                if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED")) {
                    Log.d("Triathlon_MainActivity(Fragment)", "action: " + intent.getAction());
                    IsOTGConnected = true;
                } else if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED")) {
                    Log.d("Triathlon_MainActivity(Fragment)", "action: " + intent.getAction());
                    IsOTGConnected = false;
                } else if (intent.getAction().equals("com.sec.samsung.FINISH_DISCONNECTED_BT")) {
                    IsConnected = false;

                }else if(intent.getAction().equals("com.samsung.accessory.triathlon.service.action_stop_change_main_device")){						
					int currentDevice = Util.getMainConnectionStatusPrefs(mContext);
					Log.d("Triathlon_MainActivity(Fragment)", "onMainConnectionDeviceChanged : "+currentDevice);
	
					// Only statuses 0 and 1 are logged: 0 selects SELECT_MAIN_EARBUD[0] and 1
					// selects SELECT_MAIN_EARBUD[1]. Any other value sends nothing.
					if(currentDevice >= 0 && currentDevice < 2){
					    new GcimLoggerUtil.Builder(mContext, "SE01", false)
						    .setExtra(currentDevice == 0 ? GcimLoggerUtil.SELECT_MAIN_EARBUD[0] : GcimLoggerUtil.SELECT_MAIN_EARBUD[1])
						    .buildAndSend();
					}
				}

                // Runs for every action this receiver gets, not only the ones matched above.
                updateHomeMenu();
                setDisconnectedSettingTab();
            }
        }
    };
    /**
     * BroadcastReceiver for BT state changes
     */
    private final BroadcastReceiver mBTStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            if (arg1.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields ERROR, which matches no case and is ignored.
                int state = arg1.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Log.d("Triathlon_MainActivity(Fragment)", "Now BT is on. Try to connect");
                        // A connect dialog that still exists means a prompt was in progress, so
                        // only HFP is requested again. Otherwise a full connectDevice runs. Both
                        // run one second after STATE_ON.
                        if (mConnectDialog != null) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        remoteService.connectToHFP(mBTAddress);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, 1000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        connectDevice(mBTAddress);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                        }
                        break;

                    // Clearing mConnectDialog here makes the next STATE_ON take the connectDevice
                    // path instead of the HFP-only one. STATE_OFF itself is not handled.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("Triathlon_MainActivity(Fragment)", "BT is turning off or off");

                        if (mConnectDialog != null) {
                            if (mConnectDialog.isShowing()) {
                                mConnectDialog.dismiss();
                            }
                            mConnectDialog = null;
                            Log.d("Triathlon_MainActivity(Fragment)", "Dismiss the dialog due to BT off");
                        }
                        break;
                }
            }
        }
    };
}
