package com.samsung.accessory.triathlonmgr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.service.NotificationHandler;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubListener;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubUtil;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubListener;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubUtil;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TriathlonMainActivity extends BaseFragment implements
StubListener, DeviceStubListener {

    private View mView;

    private Context mContext;

    private Activity mActivity;

    private ArrayList<View> mSettingsViewList;
    private TriathlonMainFragmentActivity.OnResumeListener mOnResumeListener;

    private IntentFilter mConnectIntentFilter;

    private String mBTAddress = null;
    private BluetoothAdapter mBtAdapter;

    private RelativeLayout mMusicLayout;
    private RelativeLayout mVoiceNotificationLayout;
    private RelativeLayout mAudioGuideLayout;
    private RelativeLayout mAmbientSoundLayout;
    private RelativeLayout mMenuReadoutLayout;
    private RelativeLayout mVoiceCommandsLayout1;
    private RelativeLayout mMainConnectionDeviceLayout;

    /**
     * Static, so it is shared by every instance. It is copied from the host in onStart and may be
     * null until the host has it, which is why every use checks for null.
     */
    private static IBTRemoteService remoteService;

    /**
     * Rebuilds the list in a fixed order. Clearing first keeps repeated calls from adding
     * duplicates.
     */
    private void initViewList() {
        if (mSettingsViewList == null) {
            mSettingsViewList = new ArrayList<View>();
        }
        mSettingsViewList.clear();
        mSettingsViewList.add(mMusicLayout);
        mSettingsViewList.add(mVoiceNotificationLayout);
        mSettingsViewList.add(mAudioGuideLayout);
        mSettingsViewList.add(mAmbientSoundLayout);
        mSettingsViewList.add(mMenuReadoutLayout);
        mSettingsViewList.add(mVoiceCommandsLayout1);
        mSettingsViewList.add(mMainConnectionDeviceLayout);
    }

    /**
     * Drops the list so that the next initViewList creates a fresh one.
     */
    private void clearViewList() {
        if (mSettingsViewList != null) {
            mSettingsViewList.clear();
            mSettingsViewList = null;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment)-->onCreate(): sdk Version : " + Build.VERSION.SDK_INT);

        mCMHandler.sendEmptyMessage(7102);

        TriathlonMainFragmentActivity.getInstance().addCMHandler(mCMHandler);

        mActivity = getActivity();
        // Receivers and preferences use the application context. Receivers registered on it
        // outlive this fragment unless onPause removes them.
        mContext = getActivity().getApplicationContext();

        // Built once here and registered again on each onResume.
        mConnectIntentFilter = new IntentFilter();
        mConnectIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED");
        mConnectIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED");
        mConnectIntentFilter.addAction("com.sec.samsung.FINISH_DISCONNECTED_BT");
        mConnectIntentFilter.addAction("com.samsung.accessory.triathlon.service.action_start_change_main_device");
        mConnectIntentFilter.addAction("com.samsung.accessory.triathlon.service.action_stop_change_main_device");

        Util.checkVoiceNotificationSupported(mContext);

        // API 23+ can draw dark status bar icons on a light background. API 21–22 can't, so they
        // get a different bar color, and older versions leave the bar as it is.
        if (Build.VERSION.SDK_INT >= 23) {
            mActivity.getWindow().setStatusBarColor(getColor(R.color.background));
            mActivity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mActivity.getWindow().setStatusBarColor(getColor(R.color.indicator_bar_color_los));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment) onStart()");

        // Gives the host a listener that ignores the package name it passes in.
        mOnResumeListener = new TriathlonMainFragmentActivity.OnResumeListener() {
            @Override
            public void onReceived(String packageName) {
            }
        };

        if (TriathlonMainFragmentActivity.getInstance() != null) {

            TriathlonMainFragmentActivity.getInstance();
            remoteService = TriathlonMainFragmentActivity.remoteService;
            Log.d("Triathlon_MainActivity(Fragment)", "load remoteservice = " + remoteService);
            TriathlonMainFragmentActivity.getInstance().setResumeListener(mOnResumeListener);
        }

        // Both update checks run on every start, and only when a network is up.
        checkUpdate();
        checkLatestDeviceVersionUpdate();
    }

    /**
     * Starts the app update check with this fragment as listener. Without a network it only logs.
     */
    public void checkUpdate() {
        boolean isNetworkAvailable = Util.getConnectivityStatus(mContext);
        if (isNetworkAvailable) {
            StubUtil.checkUpdate(this);
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "<<Update>> isNetworkAvailable @@");
        }
    }

    /**
     * Starts the device software version check with this fragment as listener. Without a network
     * it only logs.
     */
    public void checkLatestDeviceVersionUpdate() {
        boolean isNetworkAvailable = Util.getConnectivityStatus(mContext);
        if (isNetworkAvailable) {
            DeviceStubUtil.checkLatestDeviceVersionInfo(this);
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "<<Update>> isNetworkAvailable @@");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment)-->onCreateView()");

        // Not attached here; the container only supplies layout params, and the fragment manager
        // adds the view.
        mView = inflater.inflate(R.layout.activity_main, container, false);

        if (Util.isSamsungDevice()) {
            TextView m;
            // The sub-text id appears in both the connected and the disconnected music rows, so
            // each lookup goes through its parent layout first to reach the right one.
            m = (TextView) mView.findViewById(R.id.menu_list_music_layout)
                    .findViewById(R.id.menu_list_music_sub_txt);
            m.setText(mContext.getString(R.string.menu_music_sub, mContext
                    .getString(R.string.Gear_Triathlon_ABB)));
            m = (TextView) mView.findViewById(R.id.menu_list_disconnected_music_layout)
                    .findViewById(R.id.menu_list_music_sub_txt);
            m.setText(mContext.getString(R.string.menu_music_sub, mContext
                    .getString(R.string.Gear_Triathlon_ABB)));
        } else {
            TextView m;
            m = (TextView) mView.findViewById(R.id.menu_list_music_layout)
                    .findViewById(R.id.menu_list_music_sub_txt);
            m.setText(mContext.getString(R.string.menu_music_sub_non_samsung));
            m = (TextView) mView.findViewById(R.id.menu_list_disconnected_music_layout)
                    .findViewById(R.id.menu_list_music_sub_txt);
            m.setText(mContext.getString(R.string.menu_music_sub_non_samsung));
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment)-->onActivityCreated()");
        super.onActivityCreated(saveInstanceState);

        setInstanceComponent();

        mBTAddress = TriathlonMainFragmentActivity.getInstance().getDeviceId_2();
        SLog.d("Triathlon_MainActivity(Fragment)" , "mBTAddress = " + mBTAddress);

        // Fetched once. It stays null on hardware without Bluetooth, and the delayed check in
        // onResume skips its work in that case.
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // The service is asked to refresh the name before the registry alias is compared with it
        // below.
        try {
            if (remoteService != null) {
                remoteService.updateRename();
            } else {
                SLog.d("Triathlon_MainActivity(Fragment)" , "remoteService is null.");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        /**
         * Update BtDevice name
         */
        DeviceRegistryData data = TriathlonMainFragmentActivity.getInstance().getDeviceRegistryDataByDeviceId(mBTAddress);
        String getAliasName = null;
        if (data != null) {
            getAliasName = data.deviceName;
        }
        String getDeviceName = TriathlonMainFragmentActivity.getInstance().getDeviceName(mBTAddress);
        Log.d("Triathlon_MainActivity(Fragment)", "getAliasName = " + getAliasName);
        Log.d("Triathlon_MainActivity(Fragment)", "getDeviceName = " + getDeviceName);
        // The registry alias is only overwritten when both names are known and differ. A null on
        // either side leaves the registry and the notification as they are.
        if (getAliasName != null && getDeviceName != null){
            if (!getAliasName.equals(getDeviceName)) {
                TriathlonMainFragmentActivity.getInstance().updateDeviceName(mBTAddress, getDeviceName);
                if (remoteService != null) {
                    try {
                        if (remoteService.isConnected(mBTAddress)) { // connect state
                            //refresh the notification with the new device name
                            NotificationHandler.setNotification(mActivity, 0, getDeviceName);
                        } else
                            Log.d("Triathlon_MainActivity(Fragment)", "do not connection");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else
                    Log.d("Triathlon_MainActivity(Fragment)", "remote Service is null");
            } else {
                Log.d("Triathlon_MainActivity(Fragment)", "set AliasName = " + getAliasName);
            }
        } else {
            SLog.d("Triathlon_MainActivity(Fragment)" , "onActivityCreated() set deviceName = " + getDeviceName);
        }

        // This refresh runs whenever the device is connected, even if the name didn't change, so a
        // connected device always shows a notification with its current name.
        if (remoteService != null) {
            try {
                if (remoteService.isConnected(TriathlonMainFragmentActivity.getInstance().getDeviceId_2())) { //connect state
                    NotificationHandler.setNotification(
                            mActivity, 0, TriathlonMainFragmentActivity.getInstance().getDeviceName(
                                    TriathlonMainFragmentActivity.getInstance().getDeviceId_2()));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        initInfoTabMenu();
        initSettingsTabMenu();

        updateHomeMenu();

        initTalkback();

        // The update helper is initialised before it is asked to delete old downloaded APKs.
        StubUtil.init(mContext);
        StubUtil.removeDownloadedApks();
    }

    @Override
    public void onPause() {
        // Both receivers are registered on every onResume, so each pause unregisters both.
        // Unregistering a receiver that isn't registered throws IllegalArgumentException, so these
        // calls depend on onResume having run.
        if (mConnectBroadcastReceiver != null) {
            mContext.unregisterReceiver(mConnectBroadcastReceiver);
        }

        if (mBTStateReceiver != null) {
            mContext.unregisterReceiver(mBTStateReceiver);
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment) --> OnResume()");

        String getAliasName = null;

        super.onResume();

        // Only senders holding this signature permission can deliver these actions. Every resume
        // registers the receiver again, so onPause must undo it each time.
        mContext.registerReceiver(mConnectBroadcastReceiver, mConnectIntentFilter,
                "com.samsung.accessory.triathlonmgr.permission.SIGNATURE", null);
        mBTAddress = TriathlonMainFragmentActivity.getInstance().getDeviceId_2();
        // An empty id from the host falls back to the address saved in preferences.
        // onActivityCreated has no such fallback.
        if (mBTAddress.equals("")) {
            SLog.d("Triathlon_MainActivity(Fragment)", "getDeviceId is : " + mBTAddress);
            mBTAddress = Util.getBTAddressPerf(mContext);
        }
        SLog.d("Triathlon_MainActivity(Fragment)", "mBTAddress = " + mBTAddress);

        IntentFilter iF = new IntentFilter();
        iF.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The system sends the Bluetooth state action, so this receiver is registered without a
        // permission.
        mContext.registerReceiver(mBTStateReceiver, iF);

        /**
         * Update BtDevice name
         */
        DeviceRegistryData data = TriathlonMainFragmentActivity.getInstance().getDeviceRegistryDataByDeviceId(mBTAddress);
        if (data != null) {
            getAliasName = data.deviceName;
        }
        String getDeviceName = TriathlonMainFragmentActivity.getInstance().getDeviceName(mBTAddress);
        Log.d("Triathlon_MainActivity(Fragment)", "getAliasName = " + getAliasName);
        Log.d("Triathlon_MainActivity(Fragment)", "getDeviceName = " + getDeviceName);
        if (getAliasName != null && getDeviceName != null){
            if (!getAliasName.equals(getDeviceName)) {
                TriathlonMainFragmentActivity.getInstance().updateDeviceName(mBTAddress, getDeviceName);
                if (remoteService != null) {
                    try {
                        if (remoteService.isConnected(mBTAddress)) { // connect state
                            //refresh the notification with the new device name
                            NotificationHandler.setNotification(mActivity, 0, getDeviceName);
                        } else
                            Log.d("Triathlon_MainActivity(Fragment)", "do not connection");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else
                    Log.d("Triathlon_MainActivity(Fragment)", "remote Service is null");
            } else {
                Log.d("Triathlon_MainActivity(Fragment)", "onActivityCreated() set AliasName = " + getAliasName);
            }
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "onActivityCreated() set deviceName = " + getDeviceName);
        }

        /**
         * Check the paired state shortly after resuming and leave for the new device screen if not paired
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mBtAdapter == null) {
                    mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                SLog.d("Triathlon_MainActivity(Fragment)", "mBtAdapter = " + mBtAdapter);

                // The check keys on the address saved in preferences, not on mBTAddress, so both
                // branches read and write the same pref key.
                String deviceId = Util.getBTAddressPerf(mContext);

                if (mBtAdapter != null) {
                    boolean isPaired = false;
                    // With Bluetooth off the pairing can't be queried, so the last saved state
                    // decides. An address never saved reads as false and sends the user to the
                    // new-device screen.
                    if (!mBtAdapter.isEnabled()) { // BT off state
                        // check pref value
                        SharedPreferences prefs = mContext.getSharedPreferences("pairedStatePref", 0);

                        boolean lastPairdState = prefs.getBoolean(deviceId, false);
                        Log.d("Triathlon_MainActivity(Fragment)", "mBtAdapter = " + mBtAdapter.isEnabled() + ", lastPairdState = " + lastPairdState);
                        if (!lastPairdState) { // bt was not paired
                            if (TriathlonMainFragmentActivity.getInstance() != null) {
                                try {
                                    String btAddress = Util.getBTAddressPerf(mContext);
                                    if (btAddress != null) {
                                        // With an address but no service, nothing happens and this
                                        // screen stays.
                                        if (remoteService != null) {
                                            TriathlonMainFragmentActivity.getInstance().startNewDeviceActivity(remoteService.isConnected(btAddress));
                                            TriathlonMainFragmentActivity.getInstance().finish();
                                            mActivity.finish();
                                        } else
                                            Log.d("Triathlon_MainActivity(Fragment)", "remoteService is null");
                                    } else {
                                        TriathlonMainFragmentActivity.getInstance().startNewDeviceActivity(false);
                                        TriathlonMainFragmentActivity.getInstance().finish();
                                        mActivity.finish();
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else { // BT on state
                        // check bt paired state and set pref
                        isPaired = Util.isPaired(deviceId);
                        Log.d("Triathlon_MainActivity(Fragment)", "deviceId = " + deviceId + ", isPaired = " + isPaired);
                        // save pref
                        SharedPreferences prefs = mContext.getSharedPreferences("pairedStatePref", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        // clear() wipes every other key first, so this file only ever holds the
                        // paired state of the current device. commit() writes synchronously, so
                        // the value is on disk before a possible finish below.
                        editor.clear();
                        editor.putBoolean(deviceId, isPaired);
                        editor.commit();

                        // if bt is not paired
                        if (!isPaired) {
                            TriathlonMainFragmentActivity.getInstance().startNewDeviceActivity(false);
                            TriathlonMainFragmentActivity.getInstance().finish();
                            mActivity.finish();
                        }
                    }
                }
            }
        }, 1);

        // Resuming rebuilds the info menu and home menu but not the settings menu, which is only
        // built in onActivityCreated.
        initInfoTabMenu();
        updateHomeMenu();

        setOTGmemoryCard();

    }

    /**
     *  finding the state of mobile key board
     *  from the hidden configuration field "mobileKeyboardCovered"
     *
     *  @return true, if the field value is 1,
     *          false, otherwise or if the field cannot be read
     */
    public boolean isMobilKeyBoardCovered() {
        boolean value = false;
        Configuration conf = mContext.getResources().getConfiguration();
        Class c = conf.getClass();
        try {
            // getDeclaredField only sees fields declared on the exact runtime class, so a
            // configuration without this field reports false.
            Field f = c.getDeclaredField("mobileKeyboardCovered");
            int keyValue = f.getInt(conf);
            Log.d("Triathlon_MainActivity(Fragment)", "isMobileKeyBoardCovered() value:" + keyValue);
            if (keyValue == 1) {
                value = true;
            }

        } catch (NoSuchFieldException e) {
            Log.d("Triathlon_MainActivity(Fragment)", "isMobileKeyBoardCovered() NoSuchFieldException");
        } catch (IllegalAccessException e) {
            Log.d("Triathlon_MainActivity(Fragment)", "isMobileKeyBoardCovered() IllegalAccessException");
        }
        Log.d("Triathlon_MainActivity(Fragment)", "isMobileKeyBoardCovered() return :" + value);
        return value;
    }

    /**
     * get left and right battery level and pass them to checkBattery
     */
    private void setBatteryIcon() {
        Log.d("Triathlon_MainActivity(Fragment)", "setBatteryIcon()");

        // -1 means "unknown" all through this method. A side that isn't read, or a read lost to a
        // null service or RemoteException, reaches checkBattery as -1.
        int mLeftBatteryLevel = -1;
        int mRightBetteryLevel = -1;

        // 1. get state coupled or not coupled
        boolean mStatusCoupleConnection = Util.getTWSStatusPrefs(mContext);
        // 1-1. get left and right battery level from preferences
        int mLeftBatteryLevelPref = Util.getBatteryLevelLeftPref(mContext);
        int mRightBatteryLevelPref = Util.getBatteryLevelRightPref(mContext);
        Log.d("Triathlon_MainActivity(Fragment)", "Left Battery Pref : " + mLeftBatteryLevelPref + " , Right Battery Pref : " + mRightBatteryLevelPref);
        // 2. if state is not coupled,
        if (!mStatusCoupleConnection) {
            Log.d("Triathlon_MainActivity(Fragment)", "setBatteryIcon()::not coupled.");
            // get value from service, fall back to preferences
            if (remoteService != null) {
                try {
                    if (Util.getMainConnectionStatusPrefs(mContext) == 0) {
                        mLeftBatteryLevel = remoteService.getBTDeviceBatLvL();
                        Log.d("Triathlon_MainActivity(Fragment)", "only left connected. Left :" + mLeftBatteryLevel);
                        if (mLeftBatteryLevel == -1)
                            mLeftBatteryLevel = mLeftBatteryLevelPref;
                    } else {
                        mRightBetteryLevel = remoteService.getBTDeviceBatLvR();
                        Log.d("Triathlon_MainActivity(Fragment)", "only right connected. Right : " + mRightBetteryLevel);
                        if (mRightBetteryLevel == -1)
                            mRightBetteryLevel = mRightBatteryLevelPref;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("Triathlon_MainActivity(Fragment)", "setBatteryIcon()::remote service is null.");
            }
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "setBatteryIcon()::coupled.");
            // get value from service, fall back to preferences
            if (remoteService != null) {
                try {
                    mLeftBatteryLevel = remoteService.getBTDeviceBatLvL();
                    mRightBetteryLevel = remoteService.getBTDeviceBatLvR();
                    Log.d("Triathlon_MainActivity(Fragment)", "coupled::Left Battery: " + mLeftBatteryLevel + " , Right Battery: " + mRightBetteryLevel);
                    if (mLeftBatteryLevel == -1)
                        mLeftBatteryLevel = mLeftBatteryLevelPref;
                    if (mRightBetteryLevel == -1)
                        mRightBetteryLevel = mRightBatteryLevelPref;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("Triathlon_MainActivity(Fragment)", "setBatteryIcon()::remote service is null.");
            }
        }

        Log.d("Triathlon_MainActivity(Fragment)", "Left Battery : " + mLeftBatteryLevel + " , Right Battery ; " + mRightBetteryLevel);
        checkBattery(mLeftBatteryLevel, mRightBetteryLevel);
    }

}
