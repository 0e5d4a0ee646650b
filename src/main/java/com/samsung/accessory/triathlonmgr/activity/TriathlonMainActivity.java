package com.samsung.accessory.triathlonmgr.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.TriathlonMusicActivity;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubListener;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubListener;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.accessory.triathlonmgr.util.TalkbackUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;
import java.util.ArrayList;

/**
 * Main screen of the accessory manager, showing device, health, music and tips cards.
 */
public class TriathlonMainActivity extends BaseFragment implements StubListener,
        DeviceStubListener {
    public static final String SHEALTH_PACKAGE_NAME = "com.sec.android.app.shealth";

    public static final String PKG_GALAXY_APPS = "com.sec.android.app.samsungapps";
    public static final String PKG_GALAXY_APPS_MAIN = "com.sec.android.app.samsungapps.Main";
    public static final String PKG_GOOGLE_PLAY = "com.android.vending";
    public static final String PKG_CN_360_STORE = "com.qihoo.appstore";
    public static final String PKG_CN_BAIDU = "com.baidu.appsearch";
    public static final String PKG_CN_QQ = "com.tencent.android.qqdownloader";

    private static final String[] SUPPORTED_APP_STORES = new String[]{
            PKG_GALAXY_APPS,
            PKG_GOOGLE_PLAY,
            PKG_CN_360_STORE,
            PKG_CN_BAIDU,
            PKG_CN_QQ
    };

    private static final String TAG = "Triathlon_MainActivity(Fragment)";
    /**
     * Message codes; each value differs so a handler receiving them can tell them apart.
     */
    private static final int HANDLER_UPDATE_REMOTE_SERVICE = 0x7004;
    private static final int HANDLER_CONNECTION_FAIL_DIALOG = 0x7005;
    private static final int MOBILE_KEYBOARD_COVERED_YES = 1;
    private static final int MAIN_DEVICE_SWITCING_DELAY = 50000;
    private static final int MESSAGE_BT_DEVICE_FIRST_CONNECT = 0x8001;
    /**
     * A SeekBar starts at 0, so a maximum of 15 gives 16 volume positions.
     */
    private static final int SEEKBAR_MAX_VOLUME = 15;
    private static final String BLUETOOTH_HEADSET_INBAND = "bluetooth_hfp_ibr";

    private Context mContext;
    private RelativeLayout rootview;
    private Handler mConnectHandler = null;

    /**
     * Static, so one service reference is shared by every instance of this fragment and stays set
     * after an instance is gone.
     */
    private static IBTRemoteService remoteService;

    private IntentFilter mConnectIntentFilter;
    /**
     * Static and public, so one name view is shared across instances and reachable from other
     * classes.
     */
    public static TextView mDeviceName;
    private View mView;
    private Button mDeviceConnectStateBtn;
    private StringBuffer mDeviceConnectStateDesc;
    private ImageView mConnectionLodingImg;
    private ImageView mLeftDisconnecionLodingImg;
    private ImageView mRightDisconnecionLodingImg;
    private ImageView mLeftDeviceBatteryImg;
    private ImageView mRightDeviceBatteryImg;
    private ImageView mLeftDeviceImg;
    private ImageView mRightDeviceImg;

    private ImageView mVolumeIconImg;
    private TextView mVolumeTitle;

    private Drawable mSeekThumb;

    private CustomDialog mUSBConnecionDialg = null;
    private CustomDialog mConnectDialog = null;
    private CustomDialog mNetworkDisconnedDialog = null;
    private CustomDialog mConnectionProfileFailDialog = null;
    private CustomDialog mProgressDialog = null;

    private CustomDialog mChangeDeviceDialog = null;
    private CustomDialog mMainDeviceDialog = null;
    private CustomDialog mNoResponseDialog = null;
    private CustomDialog mNoCoupledDeviceDialog = null;
    private Activity mActivity;
    private boolean IsConnected = false;
    private String mBTAddress = null;
    private Handler mChangeDeviceHandler;
    private String mCurrentDeviceVersionInfo = "";
    private String mLastestDeviceVersionInfo = "";
    private String infoVersionState;

    /**
     * Compared against INFO_TAB (0) and SETTINGS_TAB (1) to tell which tab is current.
     */
    public int TAB_TAG;
    private int mPreviousVolume = 1;
    private int mDeviceVolume;
    private boolean mIsOnDirectMute = false;

    /**
     * Evaluated once, when each instance is created.
     */
    private boolean isTablet = Utilities.isTablet();
    private int INFO_TAB = 0;
    private int SETTINGS_TAB = 1;

    /**
     * Index values for the left (0) and right (1) device.
     */
    private int LEFT_DEVICE = 0;
    private int RIGHT_DEVICE = 1;
    private String mCurVersionStateResource = "LATEST_VERSION_INSTALLED";
    private boolean mIsSelloutTaskRunning = false;
    private BluetoothAdapter mBtAdapter;
    private TalkbackUtils talkback;

    private boolean IsOTGConnected;
    private TextView hrsDurationOfExercise;
    private TextView hrsDurationOfExerciseUnit;
    private ImageView mAmbientSoundIcon;
    private RelativeLayout mAmbientSoundLayout;
    private TextView mAmbientSoundMainTxt;
    private TextView mAmbientSoundSubTxt;
    private TextView mAppVersion1;
    private TextView mAppVersion2;
    private RelativeLayout mAppVersionLayout1;
    private RelativeLayout mAppVersionLayout2;
    private RelativeLayout mAudioGuideLayout;
    private SeekBar mConnectedDeviceVolumeSeekbar;
    private View mDeviceCardConnectLayout;
    private View mDeviceCardDisconnectLayout;
    private TextView mDeviceConnectState;
    private LinearLayout mHealtCardTextLayout;
    private Button mHealthCardBtn;
    private Button mHealthCardInstallBtn;
    private View mHealthCardLayout;
    private Button mHealthCardOpenBtn;
    private Button mHealthCardUpdateBtn;
    private View mHealthDownloadCardLayout;
    private TextView mHealthDownloadDescTxt;
    private ImageView mHealthIconImg;
    private View mHealthNodataCardLayout;
    private TextView mHealthNodataDescTxt;
    private View mHealthUpdateCardLayout;
    private TextView mHealthUpdateDescTxt;
    private Button mInfoTabBtn;
    private View mInfoView;
    private LinearLayout mMainConnectionBtnLayout;
    private RelativeLayout mMainConnectionDeviceLayout;
    private LinearLayout mMemoryInfoLayout;
    private RelativeLayout mMenuReadoutLayout;
    private View mMusicCardLayout;
    private TextView mMusicCardName;
    private Button mMusicCardOptionBtn;
    private ImageView mMusicIcon;
    private RelativeLayout mMusicLayout;
    private TextView mMusicMainTxt;
    private TextView mMusicNoConnect;
    private TextView mMusicSubTxt;
    private TextView mMusicTime;
    private TextView mMusicTitle;
    private ImageView mNotiIcon;
    private TextView mNotiMainTxt;
    private TextView mNotiSubTxt;
    private TriathlonMainFragmentActivity.OnResumeListener mOnResumeListener;
    private ScrollView mScrollView;
    private ImageView mSelectMainEarbudIcon;
    private TextView mSelectMainEarbudMainTxt;
    private TextView mSelectMainEarbudSubTxt;
    private Button mSettingsTabBtn;
    private View mSettingsTabConnected;
    private View mSettingsTabDisconnected;
    private View mSettingsView;
    private ArrayList<View> mSettingsViewList;
    private ImageView mSwUpdateCardCancelBtn;
    private TextView mSwUpdateCardDescTxt;
    private View mSwUpdateCardLayout;
    private ImageView mTipsCardCancelBtn;
    private TextView mTipsCardDescTxt;
    private View mTipsCardLayout;
    private Button mTipsCardStartBtn;
    private RelativeLayout mVoiceCommandsLayout1;
    private RelativeLayout mVoiceCommandsLayout2;
    private RelativeLayout mVoiceFeedbackLayout;
    private RelativeLayout mVoiceNotificationLayout;
    private View mVolumeCardLayout;
    private TextView memoryGetTimeText;
    private TextView memoryTotalSizeText;
    private TextView memoryUsedSizeText;
    private TextView minsDurationOfExercise;
    private TextView minsDurationOfExerciseUnit;
    private TextView startTimeTextview;
    private TextView typeOfExercise;

    /**
     * Turns Bluetooth on in the background and starts connecting to the device.
     */
    private class BTEnableTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            // enable() only starts the adapter turning on and returns at once; this task always
            // reports true.
            mBtAdapter.enable();
            return true;
        }

            @Override
            protected void onPreExecute() {
                // Any open connect dialog is dismissed and the field cleared, so later null checks
                // treat it as gone.
                if (mConnectDialog != null) {
                    if (mConnectDialog.isShowing()) {
                        mConnectDialog.dismiss();
                    }
                    mConnectDialog = null;
                }

                // onPreExecute runs on the UI thread before doInBackground, so the connection
                // request is issued before enable() is called on the adapter.
                connectDevice(mBTAddress);

                Log.d(TAG, "Showing dialog before enabling bt");
                super.onPreExecute();
            }
    }

    private View.OnClickListener setOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Each branch compares the clicked view's id in turn; the first match wins, so if two
            // views shared an id only the earlier branch would run.
            if (mTipsCardCancelBtn.getId() == id) {
                Log.d(TAG, "Click Tips card cancel button.");
                mTipsCardLayout.setVisibility(View.GONE);
                Util.setHomeTipsDNSValue(mContext, true);
            } else if (mTipsCardStartBtn.getId() == id) {
                Log.d(TAG, "Click Tips card 'Let'go' button.");
                new GcimLoggerUtil.Builder(mContext, "TC01",
                        true).buildAndSend();
                TriathlonMainFragmentActivity.getInstance().addSecondFragment(TriathlonTutorialActivity.class);
            } else if (mMusicCardOptionBtn.getId() == id) {
                Log.d(TAG, "Click Music Card Music options button.");
                // The usage event is sent only when music options are opened from the info tab;
                // from any other tab the music screen opens without it.
                if (TAB_TAG == INFO_TAB) {
                    new GcimLoggerUtil.Builder(mContext, "MC05",
                            true).setExtra(GcimLoggerUtil.ENTERING_PATH[0])
                            .buildAndSend();
                }
                Intent intent = new Intent(mContext, TriathlonMusicActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } else if (mHealthDownloadDescTxt.getId() == id) {
                SLog.d(TAG, "Click dowload health card.");
                isDataConnected();
            } else if (mHealthUpdateDescTxt.getId() == id) {
                SLog.d(TAG, "Click update health card.");
                isDataConnected();
            } else if (mHealthCardBtn.getId() == id) {
                Log.d(TAG, "Click Health card 'S Health' button. ");
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(
                        SHEALTH_PACKAGE_NAME);
                startActivity(intent);
            } else if (mHealtCardTextLayout.getId() == id) {
                Log.d(TAG, "Clic Health Card execise data.");

                try {
                    String recordId = Util.getLastExerciseRecordId(mContext);
                    SLog.d(TAG, "recordId = " + recordId);

                    PackageManager pm = mContext.getPackageManager();
                    ApplicationInfo shealth_app_info = pm.getApplicationInfo(SHEALTH_PACKAGE_NAME,
                            PackageManager.GET_META_DATA);

                    // Open the last workout record in S Health through its launcher activity
                    String class_name = "com.samsung.android.app.shealth.tracker.sport.TrackerSportAfterWorkoutActivity";
                    Intent mIntenta = new Intent();
                    mIntenta.setClassName(shealth_app_info.packageName, class_name);
                    mIntenta.putExtra("calling_package_name", mContext.getPackageName());
                    mIntenta.putExtra("calling_component_name", mActivity.getComponentName());
                    mIntenta.putExtra("target_service_controller_id", "tracker.sport_running");
                    mIntenta.putExtra("destination_menu", "record");
                    mIntenta.putExtra("record_id", recordId);
                    mIntenta.putExtra("sport_tracker_after_workout_caller", "CALLER_ICON_X");
                    Intent launchintent = pm.getLaunchIntentForPackage(shealth_app_info.packageName);
                    // NEW_TASK with CLEAR_TASK starts S Health in a fresh task, clearing any
                    // activities already in that task.
                    launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The record screen intent is handed to the launcher activity as an extra
                    // under "launch_intent", not started directly.
                    launchintent.putExtra("launch_intent", mIntenta);
                    launchintent.putExtra("launch_by_sdk", false);
                    launchintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchintent);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (mDeviceConnectStateBtn.getId() == id) {
                SLog.d(TAG, "connect start");
                // With no Bluetooth adapter the click does nothing. If Bluetooth is off,
                // BTEnableTask turns it on and also starts the connection; otherwise connecting
                // starts at once.
                if (mBtAdapter != null) {
                    if (!mBtAdapter.isEnabled()) {
                        BTEnableTask enableBT = new BTEnableTask();
                        enableBT.execute();
                        Log.d(TAG, "BT off...turn on BT.");
                    } else {
                        Log.d(TAG, "BT on connect start");
                        connectDevice(mBTAddress);
                    }
                }
            } else if (mSwUpdateCardCancelBtn.getId() == id) {
                Log.d(TAG, "Click SW update card cancel button.");
                mSwUpdateCardLayout.setVisibility(View.GONE);
                Util.setHomeSwUpdateDNSValue(mContext, false);
                // Refreshes the tutorial card once the update card is hidden and its setting
                // stored.
                setTutorialCard();
            } else if (mHealthCardOpenBtn.getId() == id) {
                Log.d(TAG, "Click Health card 'Open S Health' button. ");
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(
                        SHEALTH_PACKAGE_NAME);
                startActivity(intent);
            } else if (mHealthCardInstallBtn.getId() == id) {
                Log.d(TAG, "Click Health card 'Install S Health' button. ");
                isDataConnected();
            } else if (mHealthCardUpdateBtn.getId() == id) {
                Log.d(TAG, "Click Health card 'Update S Health' button. ");
                isDataConnected();
            }
        }
    };

    Runnable mMainConnectionTimeOut = new Runnable() {
        @Override
        public void run() {
            SLog.i(TAG, "mMainConnectionTimeOut run");
            // The progress dialog is closed first, so only the no-response dialog remains on
            // screen.
            closeProgressDialog();
            showNoResponseDialog();
        }
    };
}
