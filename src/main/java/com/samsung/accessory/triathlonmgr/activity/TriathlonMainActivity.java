/*
 * Builds the home screen fragment for a pair of earbuds, with an info tab of cards (device and
 * battery, volume, music and storage, health, tips, software update) and a settings tab that has a
 * connected and a disconnected variant. State arrives through mCMHandler, which the host
 * TriathlonMainFragmentActivity receives in onCreate and gives up in onDestroy; it turns service
 * callbacks into calls to initInfoTabMenu, initSettingsTabMenu and updateHomeMenu. Two broadcast
 * receivers are registered in onResume and unregistered in onPause, and they add OTG, disconnect
 * and Bluetooth radio changes. The IsConnected flag is set by those callbacks and decides which
 * layout each refresh draws, while the static remoteService binder is copied from the host in
 * onStart. setInstanceComponent must bind the view fields in onActivityCreated before any refresh
 * runs, and the fragment also acts as StubListener and DeviceStubListener so app and firmware
 * update results reach the version rows and the home cards.
 */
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
import com.samsung.accessory.triathlon.service.ServiceCallBack;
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
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;
import com.samsung.accessory.triathlon.service.NotificationHandler;
import com.samsung.accessory.triathlon.utils.soagent.SOAgentService;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.MusicListActivity;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.DeviceStorageUtil;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileListItem;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileSizeNotation;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAboutGearActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAmbientSoundActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAppVersionActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAudioGuideActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsMainConnectionDeviceActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsMenuReadoutActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsVoiceCommandsActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsVoiceFeedbackLangugeActivity;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationActivity;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubData;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubUtil;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubData;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubUtil;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import java.lang.reflect.Field;

/**
 * Main screen of the accessory manager, showing device, health, music and tips cards.
 */
public class TriathlonMainActivity extends BaseFragment implements StubListener,
        DeviceStubListener {
    /**
     * Package of the health app this screen links to. initInfoTabMenu checks for its launch intent
     * to pick which health card variant to show, and the health card click handlers either launch
     * it or send the workout deep link to it.
     */
    public static final String SHEALTH_PACKAGE_NAME = "com.sec.android.app.shealth";

    public static final String PKG_GALAXY_APPS = "com.sec.android.app.samsungapps";
    public static final String PKG_GALAXY_APPS_MAIN = "com.sec.android.app.samsungapps.Main";
    public static final String PKG_GOOGLE_PLAY = "com.android.vending";
    public static final String PKG_CN_360_STORE = "com.qihoo.appstore";
    public static final String PKG_CN_BAIDU = "com.baidu.appsearch";
    public static final String PKG_CN_QQ = "com.tencent.android.qqdownloader";

    /**
     * The order matters: getTargetAppStorePkg returns the index of the first entry that is both
     * installed and enabled, and isDataConnected maps indexes 0 to 4 onto its own switch cases in
     * this same order. Reordering the array therefore changes which store intent is built for a
     * given phone.
     */
    private static final String[] SUPPORTED_APP_STORES = new String[]{
            PKG_GALAXY_APPS,
            PKG_GOOGLE_PLAY,
            PKG_CN_360_STORE,
            PKG_CN_BAIDU,
            PKG_CN_QQ
    };

    private static final String TAG = "Triathlon_MainActivity(Fragment)";
    /**
     * These codes are written in hex here, but mCMHandler matches their decimal forms: 0x7004 is
     * the case 28676 that loads the binder, and 0x7005 is the case 28677 that reports a connection
     * failure.
     */
    private static final int HANDLER_UPDATE_REMOTE_SERVICE = 0x7004;
    private static final int HANDLER_CONNECTION_FAIL_DIALOG = 0x7005;
    private static final int MOBILE_KEYBOARD_COVERED_YES = 1;
    /**
     * Same value, 50,000 ms, as the 50 * 1000 literal that showChangeDeviceProgressDialog uses
     * when it schedules mMainConnectionTimeOut for a main earbud switch.
     */
    private static final int MAIN_DEVICE_SWITCING_DELAY = 50000;
    /**
     * 0x8001 equals 32769, which is the first case in mCMHandler. That case shows the connect
     * prompt and asks the service for an HFP connection.
     */
    private static final int MESSAGE_BT_DEVICE_FIRST_CONNECT = 0x8001;
    /**
     * Matches the literal 15 that initInfoTabMenu passes to setMax, so the seekbar progress runs
     * from 0, drawn as muted, up to 15.
     */
    private static final int SEEKBAR_MAX_VOLUME = 15;
    /**
     * Same key as the literal that initSettingsTabMenu passes to Util.isSupportVoiceControl when
     * it decides whether the voice command rows are shown.
     */
    private static final String BLUETOOTH_HEADSET_INBAND = "bluetooth_hfp_ibr";

    private Context mContext;
    private RelativeLayout rootview;
    private Handler mConnectHandler = null;

    /**
     * Static, so every instance of this fragment shares one binder. onStart copies it from the
     * host's static field, and message 28676 fills it only while it is still null. connectDevice
     * and the volume listeners call it without checking for null, so it must be loaded before
     * those paths run.
     */
    private static IBTRemoteService remoteService;

    private IntentFilter mConnectIntentFilter;
    /**
     * Public and static. changeDeviceName writes the name into it only while it holds a view and
     * skips the update while it is null.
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
    /**
     * Becomes true only on a CB_SPP_CONNECTED callback; CB_SPP_NONE and the FINISH_DISCONNECTED_BT
     * broadcast set it to false. Every refresh method reads it to choose between the connected and
     * disconnected layouts. It starts false, so the first draw in onActivityCreated shows the
     * disconnected variant unless a connection callback was handled before it.
     */
    private boolean IsConnected = false;
    /**
     * Address of the device this screen connects to. onActivityCreated and onResume load it from
     * the host's getDeviceId_2(), and onResume falls back to the stored address when that is
     * empty. After a main earbud switch, CB_CHANGE_DEVICE_ADDRESS reloads it from the stored
     * address.
     */
    private String mBTAddress = null;
    /**
     * Created lazily by showChangeDeviceProgressDialog to carry the 50 s mMainConnectionTimeOut.
     * It is set back to null when the progress dialog is dismissed, so any code that removes the
     * callback must check it for null first.
     */
    private Handler mChangeDeviceHandler;
    /**
     * Firmware version the device reports through remoteService.getDeviceVersion(). A null result
     * or the literal text "null" is stored as an empty string, which the version checks treat as
     * unknown.
     */
    private String mCurrentDeviceVersionInfo = "";
    /**
     * Latest firmware version from the update server, set in onGetDeviceVersion. It stays empty
     * until that callback arrives, and isLatestDeviceSWUpdated can overwrite it with the device's
     * own version in its repair branch.
     */
    private String mLastestDeviceVersionInfo = "";
    /**
     * Text shown in both app version rows. setInstanceComponent starts it at the latest-installed
     * string, and onUpdateAvailable or onUpdateNotNecessary replace it.
     */
    private String infoVersionState;

    /**
     * Selected tab, compared with INFO_TAB (0) and SETTINGS_TAB (1). It starts at 0, so the info
     * tab counts as selected until the settings tab button is tapped.
     */
    public int TAB_TAG;
    /**
     * Volume that a second tap on the mute icon restores. It starts at 1 and initInfoTabMenu
     * reloads it from preferences.
     */
    private int mPreviousVolume = 1;
    private int mDeviceVolume;
    /**
     * True while the current mute came from tapping the volume icon. It tells the icon listener to
     * restore mPreviousVolume rather than jump to 1, and starting to drag the seekbar clears it.
     */
    private boolean mIsOnDirectMute = false;

    /**
     * Read once when the fragment is constructed. onDestroy uses it to clear rootview only on
     * devices that are not tablets.
     */
    private boolean isTablet = Utilities.isTablet();
    private int INFO_TAB = 0;
    private int SETTINGS_TAB = 1;

    private int LEFT_DEVICE = 0;
    private int RIGHT_DEVICE = 1;
    /**
     * Sent as the "versionState" extra when either app version row is tapped. The StubListener
     * callbacks switch it between "LATEST_VERSION_INSTALLED" and "UPDATE_AVAILABLE".
     */
    private String mCurVersionStateResource = "LATEST_VERSION_INSTALLED";
    /**
     * Stops setConnectedMainScreen from starting a second serial number check while one is
     * pending. Each exit of checkSellOutInfoUpdate, its delayed runnable and
     * SOAgentServiceTask.onPostExecute set it back to false.
     */
    private boolean mIsSelloutTaskRunning = false;
    /**
     * Filled lazily from BluetoothAdapter.getDefaultAdapter(), which returns null on hardware
     * without Bluetooth, so each user of this field checks it for null first.
     */
    private BluetoothAdapter mBtAdapter;
    private TalkbackUtils talkback;

    /**
     * Whether removable storage is attached. updateHomeMenu recomputes it on every refresh, from
     * the service or from the USB storage path list, and setOTGmemoryCard reads it to choose
     * between live and stored storage figures.
     */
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
    /**
     * Settings rows that initViewList rebuilds at the end of each initSettingsTabMenu call and
     * that clearViewList releases in onDestroy.
     */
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
            // enable() only starts switching the radio on and returns at once. The ON state
            // arrives later through mBTStateReceiver, which schedules the connection attempt one
            // second after that broadcast.
            mBtAdapter.enable();
            return true;
        }

            /**
             * Runs on the main thread before doInBackground. The old dialog has to go first
             * because connectDevice builds its prompt only while mConnectDialog is null.
             */
            @Override
            protected void onPreExecute() {
                if (mConnectDialog != null) {
                    if (mConnectDialog.isShowing()) {
                        mConnectDialog.dismiss();
                    }
                    mConnectDialog = null;
                }

                // Called while the radio may still be off. If the device is paired, connectDevice
                // still shows its prompt, and because mConnectDialog is then non-null, the
                // receiver's STATE_ON branch repeats only the HFP request.
                connectDevice(mBTAddress);

                Log.d(TAG, "Showing dialog before enabling bt");
                super.onPreExecute();
            }
    }

    /**
     * One listener shared by the home card buttons. It tells the views apart by comparing ids with
     * the bound fields in order, so every field compared before the matching branch must already
     * be bound by setInstanceComponent. It is attached in initInfoTabMenu, setTutorialCard,
     * setSWUpdateCard and setDisconnectedMainScreen.
     */
    private View.OnClickListener setOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (mTipsCardCancelBtn.getId() == id) {
                Log.d(TAG, "Click Tips card cancel button.");
                mTipsCardLayout.setVisibility(View.GONE);
                // Storing true makes setTutorialCard keep the tips card hidden on later refreshes,
                // so the dismissal lasts beyond this tap.
                Util.setHomeTipsDNSValue(mContext, true);
            } else if (mTipsCardStartBtn.getId() == id) {
                Log.d(TAG, "Click Tips card 'Let'go' button.");
                // Sends a usage log event with the code shown, then opens the tutorial as a
                // second-level fragment inside the host.
                new GcimLoggerUtil.Builder(mContext, "TC01",
                        true).buildAndSend();
                TriathlonMainFragmentActivity.getInstance().addSecondFragment(TriathlonTutorialActivity.class);
            } else if (mMusicCardOptionBtn.getId() == id) {
                Log.d(TAG, "Click Music Card Music options button.");
                // The same event code is sent with ENTERING_PATH[1] when
                // setOnclickListenerMenuItem opens music from the settings tab, so the extra tells
                // the two entry paths apart.
                if (TAB_TAG == INFO_TAB) {
                    new GcimLoggerUtil.Builder(mContext, "MC05",
                            true).setExtra(GcimLoggerUtil.ENTERING_PATH[0])
                            .buildAndSend();
                }
                Intent intent = new Intent(mContext, TriathlonMusicActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } else if (mHealthDownloadDescTxt.getId() == id) {
                // Both the download description and the update description lead to the store page
                // through isDataConnected, which checks connectivity first and shows a dialog when
                // offline.
                SLog.d(TAG, "Click dowload health card.");
                isDataConnected();
            } else if (mHealthUpdateDescTxt.getId() == id) {
                SLog.d(TAG, "Click update health card.");
                isDataConnected();
            } else if (mHealthCardBtn.getId() == id) {
                Log.d(TAG, "Click Health card 'S Health' button. ");
                // getLaunchIntentForPackage returns null when the package has no launcher entry.
                // This button receives the listener in the initInfoTabMenu branch where that
                // intent was found.
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(
                        SHEALTH_PACKAGE_NAME);
                startActivity(intent);
            } else if (mHealtCardTextLayout.getId() == id) {
                Log.d(TAG, "Clic Health Card execise data.");

                try {
                    // Id of the last workout, read from stored preferences and passed on as the
                    // "record_id" extra.
                    String recordId = Util.getLastExerciseRecordId(mContext);
                    SLog.d(TAG, "recordId = " + recordId);

                    PackageManager pm = mContext.getPackageManager();
                    // Throws NameNotFoundException when the health app is not installed. The catch
                    // below then skips the launch entirely and prints the trace.
                    ApplicationInfo shealth_app_info = pm.getApplicationInfo(SHEALTH_PACKAGE_NAME,
                            PackageManager.GET_META_DATA);

                    // Open the last workout record in S Health through its launcher activity
                    String class_name = "com.samsung.android.app.shealth.tracker.sport.TrackerSportAfterWorkoutActivity";
                    // The inner intent names the workout activity by class and carries the caller,
                    // tracker, menu and record extras. It is not started itself; it is attached
                    // under "launch_intent" to the app's launcher intent, and that launcher intent
                    // is what starts.
                    Intent mIntenta = new Intent();
                    mIntenta.setClassName(shealth_app_info.packageName, class_name);
                    mIntenta.putExtra("calling_package_name", mContext.getPackageName());
                    mIntenta.putExtra("calling_component_name", mActivity.getComponentName());
                    mIntenta.putExtra("target_service_controller_id", "tracker.sport_running");
                    mIntenta.putExtra("destination_menu", "record");
                    mIntenta.putExtra("record_id", recordId);
                    mIntenta.putExtra("sport_tracker_after_workout_caller", "CALLER_ICON_X");
                    Intent launchintent = pm.getLaunchIntentForPackage(shealth_app_info.packageName);
                    // NEW_TASK together with CLEAR_TASK starts the target in a fresh task. The
                    // later addFlags call adds NEW_TASK again, which leaves the flags unchanged.
                    launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    launchintent.putExtra("launch_intent", mIntenta);
                    launchintent.putExtra("launch_by_sdk", false);
                    launchintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchintent);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (mDeviceConnectStateBtn.getId() == id) {
                SLog.d(TAG, "connect start");
                // With the radio off, BTEnableTask turns it on and shows the prompt. With the
                // radio on, connectDevice shows the prompt and sends the HFP request at once.
                // Without an adapter the tap does nothing.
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
                // Hiding the software update card and clearing its flag lets setTutorialCard run,
                // because setCardPriority hides the tips card while that flag is true.
                mSwUpdateCardLayout.setVisibility(View.GONE);
                Util.setHomeSwUpdateDNSValue(mContext, false);
                setTutorialCard();
            } else if (mHealthCardOpenBtn.getId() == id) {
                Log.d(TAG, "Click Health card 'Open S Health' button. ");
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(
                        SHEALTH_PACKAGE_NAME);
                startActivity(intent);
            } else if (mHealthCardInstallBtn.getId() == id) {
                Log.d(TAG, "Click Health card 'Install S Health' button. ");
                // The Install and Update buttons take the same store path as the description
                // texts.
                isDataConnected();
            } else if (mHealthCardUpdateBtn.getId() == id) {
                Log.d(TAG, "Click Health card 'Update S Health' button. ");
                isDataConnected();
            }
        }
    };

    /**
     * showChangeDeviceProgressDialog posts this for 50 s when a main earbud switch starts.
     * CB_CHANGE_DEVICE_ADDRESS and the progress dialog's dismiss listener remove it, so it runs
     * only if neither happens in time; it then swaps the progress dialog for the no-response
     * dialog.
     */
    Runnable mMainConnectionTimeOut = new Runnable() {
        @Override
        public void run() {
            SLog.i(TAG, "mMainConnectionTimeOut run");
            closeProgressDialog();
            showNoResponseDialog();
        }
    };

    /**
     * Receives the service callbacks the host forwards after addCMHandler in onCreate, and stops
     * receiving them after removeCMHandler in onDestroy. A Handler built without a looper argument
     * uses the constructing thread's looper, so these cases run on the thread that created the
     * fragment.
     */
    private final Handler mCMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment), mCMHandler, msg=" + msg.what);

            switch (msg.what) {
                // 32769 is MESSAGE_BT_DEVICE_FIRST_CONNECT (0x8001). It shows a connect prompt and
                // asks the service for an HFP connection, but only while the adapter exists and is
                // enabled.
                case 32769:
                    Log.d("Triathlon_MainActivity(Fragment)", "MESSAGE_BT_DEVICE_FIRST_CONNECT");

                    if (mBtAdapter != null && mBtAdapter.isEnabled()) {
                        if (remoteService != null) {
                            try {
                                // A break inside these branches leaves the whole switch. The
                                // prompt is skipped when the device is already connected or
                                // storage is attached over OTG. A RemoteException falls through,
                                // and the prompt is shown.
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

                        // The dialog is built on mActivity, so a detached fragment stops here
                        // rather than creating a dialog with no window.
                        if (getActivity() == null) {
                            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (mConnectDialog)");
                            return;
                        }


                        mConnectDialog = new CustomDialog(mActivity, 1);
                        mConnectDialog.setTitleText(mContext.getString(R.string.wearable_connection));
                        String DeviceName = TriathlonMainFragmentActivity.getInstance().getDeviceName(mBTAddress);
                        mConnectDialog.setMessageText(mContext.getString(R.string.connect_popup_content, '\u202a' + DeviceName));

                        mConnectDialog.setCanceledOnTouchOutside(false);
                        mConnectDialog.setCancelable(true);
                        // A new handler is created for each first-connect prompt and replaces the
                        // old one. Message 3 means connected and 4 means failed; CB_SPP_NONE,
                        // CB_SPP_CONNECTED and 28677 feed it.
                        mConnectHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    // Message 3 records that the user wanted the connection, drops
                                    // any failure message still queued on this handler and closes
                                    // the prompt if it is showing.
                                    case 3:
                                        SLog.d("Triathlon_MainActivity(Fragment)", "CMListener:: Device is Connected ");
                                        Util.setUserConnectionState(mContext, true);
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
                                            // A failure that arrives after the device connected is
                                            // stale, so the handler returns without closing
                                            // anything or showing a toast.
                                            if (mBTAddress != null && remoteService.isConnected(mBTAddress)) {
                                                return;
                                            }
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        // The toast appears only while the prompt is still
                                        // showing. A failure after the user cancelled, or after
                                        // the prompt closed on connection, passes silently.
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
                        // Cancel stores the user's choice as not connected and releases the
                        // prompt. Any exception from these steps is caught and logged.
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

                        // The prompt is shown before the HFP request, so a failure reported later
                        // through message 4 finds it showing and can raise the toast.
                        mConnectDialog.show();

                        // connect HFP profile.
                        try {
                            Log.d("Triathlon_MainActivity(Fragment)", "HFP connection Request start");
                            // The result is only logged here. Unlike connectDevice, no 25 s
                            // failure message is queued, so a failure reaches mConnectHandler
                            // through CB_SPP_NONE or message 28677.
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
                // CB_SPP_CONNECTED is a connection and CB_SPP_NONE a failure. Both end by
                // recomputing IsConnected and refreshing all three menus.
                case ServiceCallBack.CB_SPP_NONE:
                case ServiceCallBack.CB_SPP_CONNECTED:
                    Log.d("Triathlon_MainActivity(Fragment)", " +++ SPP Connection is " + msg.what);
                    SLog.d("Triathlon_MainActivity(Fragment)", "mConnectHandler : " + mConnectHandler);
                    // Only a successful connection closes the progress dialog. When that dialog
                    // came from showChangeDeviceProgressDialog, its dismiss listener also cancels
                    // the main switch timeout.
                    if (msg.what == ServiceCallBack.CB_SPP_CONNECTED) {
                        closeProgressDialog();
                    }


                    // On connection, the current prompt handler gets message 3, and the profile
                    // failure, connect and no-response dialogs are all closed so none stays over
                    // the connected screen. On failure it gets message 4. With no prompt handler,
                    // nothing is forwarded, but the flag and menus below are still updated.
                    if (mConnectHandler != null && msg.what == ServiceCallBack.CB_SPP_CONNECTED) {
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

                    } else if (mConnectHandler != null && msg.what == ServiceCallBack.CB_SPP_NONE) {
                        mConnectHandler.sendEmptyMessage(4);
                    }
                    // Only CB_SPP_CONNECTED marks the device connected; CB_SPP_NONE clears the
                    // flag.
                    IsConnected = msg.what == ServiceCallBack.CB_SPP_CONNECTED ? true : false;
                    Log.d("Triathlon_MainActivity(Fragment)", " +++ IsConnected = " + IsConnected);

                    // Order of the refresh: the info tab first, then the settings tab, then
                    // updateHomeMenu, which redraws the device card, battery and storage and runs
                    // initSettingsTabMenu a second time.
                    initInfoTabMenu();
                    initSettingsTabMenu();
                    updateHomeMenu();
                    break;
                case 28676:
                    SLog.d("Triathlon_MainActivity(Fragment)", "mCMHandler HANDLER_UPDATE_REMOTE_SERVICE");
                    // Fills the binder only while it is null, so a reference already loaded in
                    // onStart is kept rather than replaced.
                    if (TriathlonMainFragmentActivity.getInstance() != null && remoteService == null) {
                        SLog.d("Triathlon_MainActivity(Fragment)", "load remoteservice");
                        remoteService = TriathlonMainFragmentActivity.getInstance().remoteService;
                        SLog.d("Triathlon_MainActivity(Fragment)", "load remoteservice = " + remoteService);
                    }
                    break;
                // Code 7100 is only logged; its log text labels it MESSAGE_APP_CLEAN_SECOND_DEPTH.
                case 7100:
                    SLog.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment), mCMHandler - MESSAGE_APP_CLEAN_SECOND_DEPTH");
                    break;
                // Code 7102 scrolls the page to the top. onCreate sends it, and the scroll happens
                // only when mScrollView holds a view.
                case 7102:
                    SLog.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment), mCMHandler - MESSAGE_APP_SCROLL_TOP");
                    if (mScrollView != null) {
                        mScrollView.smoothScrollTo(0, 0);
                    }
                    break;
                // The volume and last-played callbacks pass the current IsConnected. While
                // disconnected, updateA2DPVolume only reloads the stored level and leaves the
                // seekbar unchanged.
                case ServiceCallBack.CB_VOL_LV:
                    updateA2DPVolume(IsConnected);
                    break;
                case ServiceCallBack.CB_LAST_PLAYED_MUSIC:
                    updateLastPlayMusic(IsConnected);
                    break;
                case ServiceCallBack.CB_HEALTH_DATA_RECEIVE:
                    // New health data affects only the info tab, so only initInfoTabMenu runs, and
                    // it redraws the health and music cards.
                    Log.d("Triathlon_MainActivity(Fragment)", "CB_HEALTH_DATA_RECEIVE");
                    initInfoTabMenu();
                    break;
                case ServiceCallBack.CB_CHANGE_DEVICE_ADDRESS:
                    SLog.d("Triathlon_MainActivity(Fragment)", "mCMHandler CB_CHANGE_DEVICE_ADDRESS");
                    // After a main earbud switch the stored address is read again and the action
                    // bar shows the new device name. Removing the timeout here keeps the
                    // no-response dialog from appearing after a switch that succeeded.
                    mBTAddress = Util.getBTAddressPerf(mContext);
                    TriathlonMainFragmentActivity.getInstance().changeActionBarName(TriathlonMainFragmentActivity.getInstance().getDeviceName(mBTAddress));

                    if (mChangeDeviceHandler != null) {
                        mChangeDeviceHandler.removeCallbacks(mMainConnectionTimeOut);
                    }
                    break;
                case ServiceCallBack.CB_STORAGE_STATUS_RESPONSE:
                    Log.d("Triathlon_MainActivity(Fragment)", "CB_STORAGE_STATUS_RESPONSE");
                    setOTGmemoryCard();
                    break;
                // Profile failure: nothing is shown when Bluetooth is off or missing, and a
                // detached fragment returns before building a dialog.
                case ServiceCallBack.CB_PROFILE_FAIL:
                    Log.d("Triathlon_MainActivity(Fragment)", "CB PROFILE FAIL");
                    if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
                        Log.d("Triathlon_MainActivity(Fragment)", "mCMHandler : HANDLER_CONNECTION_FAIL_DIALOG - BT is not available");
                        break;
                    }
                    if (getActivity() == null) {
                        Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (mConnectionProfileFailDialog)");
                        return;
                    }

                    // The dialog appears only when the class name from Util.getActivityClass
                    // contains TriathlonMainFragmentActivity; for any other name the callback is
                    // ignored.
                    final String activityClass = Util.getActivityClass(mContext);
                    if (activityClass.contains("TriathlonMainFragmentActivity")) {
                        Log.d("Triathlon_MainActivity(Fragment)", "CB PROFILE FAIL : TriathlonMainActivity(Fragment)");
                        // An existing dialog is kept and shown again rather than rebuilt, so
                        // repeated callbacks reuse one instance. Its OK handler opens the system
                        // Bluetooth settings, and both handlers dismiss it and clear the field.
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
                // Battery changes are drawn through updateHomeMenu, whose setBatteryIcon call
                // reads fresh levels from the service.
                case ServiceCallBack.CB_BATT_LV:
                    updateHomeMenu();
                    break;
                // Wearing state feeds setConnectedSettingTab, where the ambient sound and main
                // earbud rows are enabled only when the stored state equals "both_wearing". That
                // is why all three refreshes run here.
                case ServiceCallBack.CB_WEARING_DETECTION:
                    Log.d("Triathlon_MainActivity(Fragment)", "CB_WEARTING_DETECTION");
                    initInfoTabMenu();
                    initSettingsTabMenu();
                    updateHomeMenu();
                    break;
                // 28677 is HANDLER_CONNECTION_FAIL_DIALOG (0x7005). Without a prompt handler or a
                // binder it does nothing, and a RemoteException from the connection check also
                // suppresses the failure message.
                case 28677:
                    SLog.d("Triathlon_MainActivity(Fragment)", "HANDLER_CONNECTION_FAIL_DIALOG");
                    if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
                        Log.d("Triathlon_MainActivity(Fragment)", "mCMHandler : HANDLER_CONNECTION_FAIL_DIALOG - BT is not available");
                        break;
                    }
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
            if (!DeviceStorageUtil.DEVELOP_MODE) {
                if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED")) {
                    Log.d("Triathlon_MainActivity(Fragment)", "action: " + intent.getAction());
                    // updateHomeMenu, called at the end, recomputes IsOTGConnected from the
                    // service or the storage paths. The values these two branches set therefore
                    // last only until that call.
                    IsOTGConnected = true;
                } else if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED")) {
                    Log.d("Triathlon_MainActivity(Fragment)", "action: " + intent.getAction());
                    IsOTGConnected = false;
                } else if (intent.getAction().equals("com.sec.samsung.FINISH_DISCONNECTED_BT")) {
                    // Clears the connection flag without a CB_SPP callback, so updateHomeMenu
                    // below draws the disconnected home layout.
                    IsConnected = false;

                }else if(intent.getAction().equals("com.samsung.accessory.triathlon.service.action_stop_change_main_device")){						
					// The stored main connection value is expected to be 0 or 1. Values outside
					// that range skip the log event, but the refresh below still runs.
					int currentDevice = Util.getMainConnectionStatusPrefs(mContext);
					Log.d("Triathlon_MainActivity(Fragment)", "onMainConnectionDeviceChanged : "+currentDevice);
	
					if(currentDevice >= 0 && currentDevice < 2){
					    // A value of 0 sends SELECT_MAIN_EARBUD[0] as the event extra and 1 sends
					    // SELECT_MAIN_EARBUD[1].
					    new GcimLoggerUtil.Builder(mContext, "SE01", false)
						    .setExtra(currentDevice == 0 ? GcimLoggerUtil.SELECT_MAIN_EARBUD[0] : GcimLoggerUtil.SELECT_MAIN_EARBUD[1])
						    .buildAndSend();
					}
				}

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
                int state = arg1.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Log.d("Triathlon_MainActivity(Fragment)", "Now BT is on. Try to connect");
                        // If a prompt is already up, from BTEnableTask or the connect button, only
                        // the HFP request is repeated. Otherwise connectDevice builds a prompt and
                        // sends the request. The NullPointerException catches cover a binder that
                        // has not been loaded.
                        if (mConnectDialog != null) {
                            // Broadcast receivers registered without a scheduler run on the main
                            // thread, so this Handler posts to the main looper, and the runnable
                            // runs one second after the ON broadcast.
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

    /**
     * The list is reused and cleared before it is refilled, so calling this on every
     * initSettingsTabMenu does not pile up duplicates. It holds seven settings rows in a fixed
     * order.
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
     * Clears and drops the list in onDestroy. If initViewList is called again, it creates a new
     * list.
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

        // Queued, not run now. The handler processes it after onCreate returns, when it scrolls to
        // the top if mScrollView has been assigned.
        mCMHandler.sendEmptyMessage(7102);

        // From here on the host forwards service callbacks to mCMHandler. onDestroy removes the
        // handler again, so the two calls must stay paired.
        TriathlonMainFragmentActivity.getInstance().addCMHandler(mCMHandler);

        mActivity = getActivity();
        // The application context is used for strings, preferences and receivers, while dialogs
        // and toasts use mActivity, because a dialog needs an activity window.
        mContext = getActivity().getApplicationContext();

        // Built once and reused for every onResume registration. It lists both the start and stop
        // actions for a main earbud change, although the receiver names only the stop action.
        mConnectIntentFilter = new IntentFilter();
        mConnectIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED");
        mConnectIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED");
        mConnectIntentFilter.addAction("com.sec.samsung.FINISH_DISCONNECTED_BT");
        mConnectIntentFilter.addAction("com.samsung.accessory.triathlon.service.action_start_change_main_device");
        mConnectIntentFilter.addAction("com.samsung.accessory.triathlon.service.action_stop_change_main_device");

        Util.checkVoiceNotificationSupported(mContext);

        // API 23 and later get the background status bar color with dark status icons. API 21 and
        // 22 get a separate color without that flag, and older versions keep the default.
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

        // Empty callback registered with the host below; any package name the host reports through
        // it is ignored.
        mOnResumeListener = new TriathlonMainFragmentActivity.OnResumeListener() {
            @Override
            public void onReceived(String packageName) {
            }
        };

        if (TriathlonMainFragmentActivity.getInstance() != null) {

            // The returned instance is not used. The binder is read on the next line from the host
            // class's static field.
            TriathlonMainFragmentActivity.getInstance();
            remoteService = TriathlonMainFragmentActivity.remoteService;
            Log.d("Triathlon_MainActivity(Fragment)", "load remoteservice = " + remoteService);
            TriathlonMainFragmentActivity.getInstance().setResumeListener(mOnResumeListener);
        }

        // Both update checks run on every start and do nothing while offline. Their results arrive
        // through the StubListener and DeviceStubListener callbacks further down.
        checkUpdate();
        checkLatestDeviceVersionUpdate();
    }

    /**
     * App update check. onUpdateAvailable or onUpdateNotNecessary then set the version row text.
     * Selecting the settings tab also calls this.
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
     * Firmware update check. Its result arrives in onGetDeviceVersion, which may reorder the home
     * cards through setCardPriority.
     */
    public void checkLatestDeviceVersionUpdate() {
        boolean isNetworkAvailable = Util.getConnectivityStatus(mContext);
        if (isNetworkAvailable) {
            DeviceStubUtil.checkLatestDeviceVersionInfo(this);
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "<<Update>> isNetworkAvailable @@");
        }
    }

    /**
     * The inflated root is kept in mView, which setInstanceComponent reads later. mContext is
     * already set because onCreate runs before onCreateView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment)-->onCreateView()");

        mView = inflater.inflate(R.layout.activity_main, container, false);

        // The music row exists in both settings variants, so its subtitle is set in each. When
        // Util.isSamsungDevice() is true, the string is formatted with the device abbreviation;
        // otherwise a separate string without it is used.
        if (Util.isSamsungDevice()) {
            TextView m;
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

        // Binds every view field. All later steps read those fields, so this call has to come
        // first.
        setInstanceComponent();

        // Initial device address from the host. onResume reloads it and adds the fallback to the
        // stored address.
        mBTAddress = TriathlonMainFragmentActivity.getInstance().getDeviceId_2();
        SLog.d("Triathlon_MainActivity(Fragment)" , "mBTAddress = " + mBTAddress);

        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        try {
            if (remoteService != null) {
                // Asks the service to refresh the device name. Without a binder this step is only
                // logged.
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
        // The registry keeps an alias name. When it differs from the current Bluetooth name, the
        // registry is updated to the current name and, while connected, the notification is
        // redrawn with it. If either name is null, nothing changes.
        String getAliasName = null;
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
                Log.d("Triathlon_MainActivity(Fragment)", "set AliasName = " + getAliasName);
            }
        } else {
            SLog.d("Triathlon_MainActivity(Fragment)" , "onActivityCreated() set deviceName = " + getDeviceName);
        }

        // Apart from any rename, a connected device gets its notification redrawn with the host's
        // current device name.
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

        // First draw of the page. initInfoTabMenu runs before initTalkback, so the volume card
        // title that initTalkback reads already holds its formatted text.
        initInfoTabMenu();
        initSettingsTabMenu();

        updateHomeMenu();

        initTalkback();

        // Prepares StubUtil and deletes downloaded APK files each time the activity is created.
        StubUtil.init(mContext);
        StubUtil.removeDownloadedApks();
    }

    @Override
    public void onPause() {
        // Undoes the two registrations made in onResume. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so these calls must stay
        // paired with the ones in onResume.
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

        // Because of the permission argument, only senders that hold that permission can deliver
        // these actions to the receiver.
        mContext.registerReceiver(mConnectBroadcastReceiver, mConnectIntentFilter,
                "com.samsung.accessory.triathlonmgr.permission.SIGNATURE", null);
        // If the host returns an empty id, the stored address is used instead.
        mBTAddress = TriathlonMainFragmentActivity.getInstance().getDeviceId_2();
        if (mBTAddress.equals("")) {
            SLog.d("Triathlon_MainActivity(Fragment)", "getDeviceId is : " + mBTAddress);
            mBTAddress = Util.getBTAddressPerf(mContext);
        }
        SLog.d("Triathlon_MainActivity(Fragment)", "mBTAddress = " + mBTAddress);

        IntentFilter iF = new IntentFilter();
        iF.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered without a permission, because ACTION_STATE_CHANGED is sent by the system.
        mContext.registerReceiver(mBTStateReceiver, iF);

        /**
         * Update BtDevice name
         */
        DeviceRegistryData data = TriathlonMainFragmentActivity.getInstance().getDeviceRegistryDataByDeviceId(mBTAddress);
        // Repeats the alias check from onActivityCreated on every resume, using the address just
        // loaded.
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
            // Posted with a 1 ms delay, so this check runs after onResume has finished. If the
            // device is found unpaired, the host and the activity are finished and the new-device
            // screen opens.
            @Override
            public void run() {

                if (mBtAdapter == null) {
                    mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                SLog.d("Triathlon_MainActivity(Fragment)", "mBtAdapter = " + mBtAdapter);

                String deviceId = Util.getBTAddressPerf(mContext);

                if (mBtAdapter != null) {
                    boolean isPaired = false;
                    // With the radio off, pairing cannot be queried, so the result stored the last
                    // time the radio was on decides. A missing entry counts as not paired.
                    if (!mBtAdapter.isEnabled()) { // BT off state
                        // check pref value
                        SharedPreferences prefs = mContext.getSharedPreferences("pairedStatePref", 0);

                        boolean lastPairdState = prefs.getBoolean(deviceId, false);
                        Log.d("Triathlon_MainActivity(Fragment)", "mBtAdapter = " + mBtAdapter.isEnabled() + ", lastPairdState = " + lastPairdState);
                        if (!lastPairdState) { // bt was not paired
                            if (TriathlonMainFragmentActivity.getInstance() != null) {
                                try {
                                    // With a stored address and a binder, the new-device screen
                                    // receives the current connection state. Without a binder
                                    // nothing happens, and a null address opens the screen with
                                    // false.
                                    String btAddress = Util.getBTAddressPerf(mContext);
                                    if (btAddress != null) {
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
                        // With the radio on, pairing is read directly and then stored under the
                        // device id for later resumes.
                        Log.d("Triathlon_MainActivity(Fragment)", "deviceId = " + deviceId + ", isPaired = " + isPaired);
                        // save pref
                        SharedPreferences prefs = mContext.getSharedPreferences("pairedStatePref", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        // clear() removes entries for other addresses first, so the file holds
                        // only the current device's result.
                        editor.clear();
                        editor.putBoolean(deviceId, isPaired);
                        // commit writes synchronously, so the value is saved before a later resume
                        // with the radio off reads it.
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

        // Refreshes the info tab, the device card and the storage card. The settings tab is
        // refreshed inside updateHomeMenu.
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
            // The field is looked up on the runtime class of the Configuration object. On a
            // platform without it, NoSuchFieldException is raised and the method returns false.
            Field f = c.getDeclaredField("mobileKeyboardCovered");
            int keyValue = f.getInt(conf);
            Log.d("Triathlon_MainActivity(Fragment)", "isMobileKeyBoardCovered() value:" + keyValue);
            // 1 is the value that the constant MOBILE_KEYBOARD_COVERED_YES also holds.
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

        // -1 marks an unknown level, and checkBattery shows the empty battery image for it. When
        // the stored TWS status is false, only one side is read: main connection value 0 reads the
        // left and any other value reads the right, so the other side stays -1.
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
                        // If the service returns -1, the stored level is used instead. A
                        // RemoteException leaves the level at -1.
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
                    // Example: the service returns left 4 and right -1, and the stored right level
                    // is 3, so checkBattery(4, 3) draws the high and moderate images.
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


    /** Check A2DP volume and update. */
    private void updateA2DPVolume(boolean mIsConnected) {
        // The stored level is the default. While connected, the service value replaces it, and the
        // icon, thumb and progress are redrawn; a level of 0 gives the mute icon and the off
        // thumb.
        mDeviceVolume = Util.getA2DPVolumeLevelPrefs(mContext);

        if (mIsConnected) {
            if (remoteService != null) {
                try {
                    mDeviceVolume = remoteService.getA2DPVolume();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("Triathlon_MainActivity(Fragment)", "updateA2DPVolume(): remote service is null.");
            }

            if (mDeviceVolume == 0) {
                mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_mute);
                mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
                mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
            } else {
                mVolumeIconImg.setImageResource(R.drawable.gm_info_volume);
                mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_on);
                mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
            }

            // Once setConnectedMainScreen has attached its seekbar listener, this setProgress also
            // triggers onProgressChanged when the value changes, which saves the level and sends
            // it again.
            mConnectedDeviceVolumeSeekbar.setProgress(mDeviceVolume);
        }

        Log.d("Triathlon_MainActivity(Fragment)", "updateA2DPVolume(): mDeviceVolume=" + mDeviceVolume + ", mIsConnected=" + mIsConnected);
    }

    private void updateLastPlayMusic(boolean mIsConnected) {
        Log.d("Triathlon_MainActivity(Fragment)", "updateLastPlayMusic(): ");
        String LastMusicName = Util.getLastPlayedMusicName(mContext);
        long LastUpdatedTime = Util.getLastPlayedMusicTime(mContext);
        int LastMusicStatus = Util.getLastPlayedMusicStatus(mContext);
        // A null, empty or single-space name, or a time of -1, means there is no last track. The
        // card then shows the placeholder text and hides the title, time and storage info.
        if (LastMusicName == null || LastMusicName.equals("") || LastMusicName.equals(" ") || LastUpdatedTime == -1) {
            mMusicTitle.setVisibility(View.GONE);
            mMusicTime.setVisibility(View.GONE);
            mMusicNoConnect.setVisibility(View.VISIBLE);
            mMemoryInfoLayout.setVisibility(View.GONE);
            // The figure here is a fixed literal, the same one setOTGmemoryCard writes as the
            // total size.
            mMusicNoConnect.setText(mContext.getString(R.string.music_card_play_up_to, "3.5", mContext.getString(R.string.Gear_Triathlon_ABB)));

            // Util.isSamsungDevice() decides whether tapping the placeholder card opens
            // TriathlonMusicActivity; otherwise the click listener is removed.
            if (Util.isSamsungDevice() == true) {
                mMusicCardLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mContext, TriathlonMusicActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                });
            } else {
                mMusicCardLayout.setOnClickListener(null);
            }
        } else {
            mMusicTitle.setVisibility(View.VISIBLE);
            mMusicTime.setVisibility(View.VISIBLE);

            mMusicNoConnect.setVisibility(View.GONE);
            mMemoryInfoLayout.setVisibility(View.VISIBLE);

            mMusicTitle.setText(LastMusicName);
            // Status 0 while connected shows the now-playing text. Any other case shows the
            // last-played time, formatted with time, date and abbreviated month.
            if (IsConnected && LastMusicStatus == 0) {
                mMusicTime.setText(mContext.getString(R.string.music_card_now_playing));
            } else {
                String timeText = DateUtils.formatDateTime(mContext, LastUpdatedTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                mMusicTime.setText(mContext.getString(R.string.music_card_last_played_track) + " " + timeText);
            }

            // The card opens the track list only while connected and when
            // MusicListActivity.isSupportedDevice accepts the stored device software version;
            // otherwise the listener is removed.
            if (IsConnected && MusicListActivity.isSupportedDevice(Util.getLastDeviceSwVersion(mContext))) {
                mMusicCardLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mContext, TriathlonSecondFragmentActivity.class);
                        intent.putExtra("class", MusicListActivity.class.getName());
                        startActivity(intent);
                    }
                });
            } else {
                mMusicCardLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Levels 1 to 5 pick the five battery images, from very low to full. Any other value,
     * including 0 and -1, shows the empty background image.
     */
    private void checkBattery(int left, int right) {
        Log.d("Triathlon_MainActivity(Fragment)", "checkBattery() :: " + left + "," + right);
        switch (left) {
            case 1:
                mLeftDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_verylow);
                break;
            case 2:
                mLeftDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_low);
                break;
            case 3:
                mLeftDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_moderate);
                break;
            case 4:
                mLeftDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_high);
                break;
            case 5:
                mLeftDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_full);
                break;
            default:
                mLeftDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_bg);
                break;
        }

        switch (right) {
            case 1:
                mRightDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_verylow);
                break;
            case 2:
                mRightDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_low);
                break;
            case 3:
                mRightDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_moderate);
                break;
            case 4:
                mRightDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_high);
                break;
            case 5:
                mRightDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_full);
                break;
            default:
                mRightDeviceBatteryImg.setImageResource(R.drawable.gm_info_gear_battery_bg);
                break;
        }
    }

    private void initInfoTabMenu() {
        SLog.d("Triathlon_MainActivity(Fragment)", "initInfoTabMenu() : " + IsConnected + " / which tab?" + TAB_TAG);

        // Volume and mute state are reloaded from preferences here. After that,
        // setConnectedMainScreen and the volume listeners keep the fields and preferences in step.
        mDeviceVolume = Util.getA2DPVolumeLevelPrefs(mContext);
        mPreviousVolume = Util.getPreviousVolume(mContext);
        mIsOnDirectMute = Util.getIsOnDirectMute(mContext);

        if (TAB_TAG == INFO_TAB) {
            mInfoTabBtn.setSelected(true);
            mSettingsTabBtn.setSelected(false);

        } else if (TAB_TAG == SETTINGS_TAB) {
            mInfoTabBtn.setSelected(false);
            mSettingsTabBtn.setSelected(true);
        }

        // The tab listeners are replaced on every call, not stacked. The settings tab click also
        // redraws the settings menu and reruns the app update check.
        mInfoTabBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d("Triathlon_MainActivity(Fragment)", "initMenu() : Info tab click.");
                TAB_TAG = INFO_TAB;
                mInfoView.setVisibility(View.VISIBLE);
                mSettingsView.setVisibility(View.GONE);
                mInfoTabBtn.setTypeface(null, Typeface.BOLD);
                mSettingsTabBtn.setTypeface(null, Typeface.NORMAL);
                mInfoTabBtn.setSelected(true);
                mSettingsTabBtn.setSelected(false);
            }
        });

        mSettingsTabBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d("Triathlon_MainActivity(Fragment)", "initMenu() : Settings tab click.");
                TAB_TAG = SETTINGS_TAB;
                mInfoView.setVisibility(View.GONE);
                mSettingsView.setVisibility(View.VISIBLE);
                mInfoTabBtn.setTypeface(null, Typeface.NORMAL);
                mSettingsTabBtn.setTypeface(null, Typeface.BOLD);
                mSettingsTabBtn.setSelected(true);
                mInfoTabBtn.setSelected(false);
                initSettingsTabMenu();
                checkUpdate();
            }
        });

        // The connect button layout is visible only while disconnected.
        if (IsConnected) {
            mMainConnectionBtnLayout.setVisibility(View.GONE);
        } else {
            mMainConnectionBtnLayout.setVisibility(View.VISIBLE);
        }
        // When the vendor check fails, the music option button works only while connected and gets
        // the dimmed color when disabled. When the check passes, its enabled state is left as it
        // is.
        if (Util.isSamsungDevice() != true) {
            if (IsConnected) {
                mMusicCardOptionBtn.setEnabled(true);
                mMusicCardOptionBtn.setTextColor(getColor(R.color.card_button));
            } else {
                mMusicCardOptionBtn.setEnabled(false);
                mMusicCardOptionBtn.setTextColor(getColor(R.color.card_button_opacity_40));
            }
        }
        mMusicCardName.setText(mContext.getString(R.string.music_card_name, mContext.getString(R.string.Gear_Triathlon_ABB)));
        mMusicCardOptionBtn.setOnClickListener(setOnclickListener);

        mVolumeTitle.setText(mContext.getString(R.string.status_Volume, mContext.getString(R.string.Gear)));
        // A maximum of 15 matches SEEKBAR_MAX_VOLUME, the range the service volume calls use here.
        mConnectedDeviceVolumeSeekbar.setMax(15);

        // Decides between the software update card and the tips card before the health card is
        // drawn.
        setCardPriority();

        String samsungHealth;

        // For SHealth Card
        Intent isInstallSHealth = mContext.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.shealth");

        // For Health Card
        if (Utilities.isJapanModel()) {
            // Utilities.isJapanModel() selects a different app-name string for the health card
            // labels.
            samsungHealth = mContext.getString(R.string.s_health);
        } else {
            samsungHealth = mContext.getString(R.string.samsung_health);
        }
        // Exactly one of the four health layouts ends up visible. Download shows when the app is
        // not installed, and no-data when it is supported but the last duration is 0. The full
        // card shows for a nonzero duration, and update shows when the installed version is not
        // supported.
        if (isInstallSHealth == null) {
            SLog.d("Triathlon_MainActivity(Fragment)", "SHealth is not installed.");

            mHealthDownloadDescTxt.setText(mContext.getString(R.string.health_download_card_description, mContext.getString(R.string.Gear_Triathlon_ABB)));

            mHealthCardInstallBtn.setText(mContext.getString(R.string.health_shealth_install_text, samsungHealth));

            mHealthDownloadCardLayout.setVisibility(View.VISIBLE);
            mHealthNodataCardLayout.setVisibility(View.GONE);
            mHealthCardLayout.setVisibility(View.GONE);
            mHealthUpdateCardLayout.setVisibility(View.GONE);

            mHealthDownloadDescTxt.setOnClickListener(setOnclickListener);
            mHealthCardInstallBtn.setOnClickListener(setOnclickListener);
        } else {
            SLog.d("Triathlon_MainActivity(Fragment)", "(health) SHealth is installed.");
            // Util.isAvailableShealthVersion decides whether the installed version is supported or
            // needs the update card.
            if (Util.isAvailableShealthVersion(mContext)) {

                mHealthDownloadCardLayout.setVisibility(View.GONE);
                mHealthUpdateCardLayout.setVisibility(View.GONE);

                // A last duration of 0 means there is no stored workout, so the no-data card
                // offers to open the app instead of showing figures.
                if (Util.getLastExerciseDuration(mContext) == 0) {
                    mHealthCardLayout.setVisibility(View.GONE);
                    mHealthNodataCardLayout.setVisibility(View.VISIBLE);

                    mHealthNodataDescTxt.setText(mContext.getString(R.string.health_no_health_card_description, mContext.getString(R.string.Gear_Triathlon_ABB)));

                    mHealthCardOpenBtn.setText(mContext.getString(R.string.health_shealth_open_text, samsungHealth));
                    mHealthCardOpenBtn.setOnClickListener(setOnclickListener);
                    Log.d("Triathlon_MainActivity(Fragment)", "(health) mHealthNodataCardLayout");
                } else {
                    mHealthCardLayout.setVisibility(View.VISIBLE);
                    mHealthNodataCardLayout.setVisibility(View.GONE);

                    setHealthCard();
                    SLog.d("Triathlon_MainActivity(Fragment)", "(health) Visible mHealthCardLayout");
                    mHealthCardBtn.setText(mContext.getString(R.string.health_shealth_open_text, samsungHealth));
                    mHealtCardTextLayout.setOnClickListener(setOnclickListener);
                    mHealthCardBtn.setOnClickListener(setOnclickListener);
                }
            } else {
                SLog.d("Triathlon_MainActivity(Fragment)", "SHealth is not available version.");
                mHealthUpdateDescTxt.setText(mContext.getString(
                        R.string.health_update_card_description, samsungHealth, mContext.getString(R.string.Gear_Triathlon_ABB)));
                mHealthCardUpdateBtn.setText(mContext.getString(R.string.health_shealth_update_text, samsungHealth));
                mHealthUpdateCardLayout.setVisibility(View.VISIBLE);

                mHealthDownloadCardLayout.setVisibility(View.GONE);
                mHealthNodataCardLayout.setVisibility(View.GONE);
                mHealthCardLayout.setVisibility(View.GONE);
                mHealthUpdateDescTxt.setOnClickListener(setOnclickListener);
                mHealthCardUpdateBtn.setOnClickListener(setOnclickListener);
            }
        }

        // The music card is redrawn last, using the current connection flag.
        updateLastPlayMusic(IsConnected);        
    }

    private void setHealthCard() {
        SLog.d("Triathlon_MainActivity(Fragment)", "++++setHealthCard() ");
        SLog.d("Triathlon_MainActivity(Fragment)", "++++typeOfExercise ===> " + typeOfExercise());
        // typeOfExercise() also sets the health icon as a side effect. It is called twice here,
        // once for the log and once for the text, and both calls give the same result.
        typeOfExercise.setText(typeOfExercise());
        SLog.d("Triathlon_MainActivity(Fragment)", "++++getLastExerciseTime ===> " + Util.getLastExerciseTime(mContext));
        String exer_time = DateUtils.formatDateTime(mContext,Util.getLastExerciseTime(mContext)
            , DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        startTimeTextview.setText(" " + exer_time);

        // Every duration view is reset first, so nothing from the previous draw remains before one
        // layout is chosen below.
        minsDurationOfExerciseUnit.setText("");
        hrsDurationOfExercise.setVisibility(View.GONE);
        hrsDurationOfExerciseUnit.setVisibility(View.GONE);
        minsDurationOfExercise.setText("");
        minsDurationOfExercise.setVisibility(View.GONE);

        // durationData holds hours, minutes and seconds in that order
        ArrayList<Integer> durationData = durationOfExercise();

        // Examples as [h, m, s]: [0, 0, 45] shows "45" with the seconds unit in the second slot,
        // [0, 30, 0] shows "30" with the minutes unit in the first slot, and [0, 30, 15] shows 30
        // minutes and 15 seconds. The views named hrs act as the first slot and those named mins
        // as the second. [0, 0, 0] leaves every duration view hidden.
        if (durationData.get(0) == 0 && durationData.get(1) == 0 && durationData.get(2) != 0) {
            SLog.d("Triathlon_MainActivity(Fragment)", "++++Sec ===> "+ String.valueOf(durationData.get(2)));
            hrsDurationOfExerciseUnit.setVisibility(View.GONE);
            minsDurationOfExercise.setVisibility(View.VISIBLE);
            minsDurationOfExercise.setText("" + String.valueOf(durationData.get(2)));
            minsDurationOfExerciseUnit.setVisibility(View.VISIBLE);
            minsDurationOfExerciseUnit.setText(R.string.health_card_secs);
        } else {
            if (durationData.get(1) != 0 && durationData.get(0) == 0) {
                SLog.d("Triathlon_MainActivity(Fragment)", "++++Mins ===> "+ String.valueOf(durationData.get(1)) + "++++ sec===> "
                    + String.valueOf(durationData.get(2)));
                if (durationData.get(2) == 0) {
                    hrsDurationOfExerciseUnit.setVisibility(View.VISIBLE);
                    hrsDurationOfExercise.setVisibility(View.VISIBLE);
                    hrsDurationOfExercise.setText("" + String.valueOf(durationData.get(1)));
                    hrsDurationOfExerciseUnit.setText(R.string.health_card_mins);
                    minsDurationOfExercise.setVisibility(View.GONE);
                    minsDurationOfExerciseUnit.setVisibility(View.GONE);
                } else {
                    hrsDurationOfExerciseUnit.setVisibility(View.VISIBLE);
                    hrsDurationOfExercise.setVisibility(View.VISIBLE);
                    minsDurationOfExerciseUnit.setVisibility(View.VISIBLE);
                    minsDurationOfExercise.setVisibility(View.VISIBLE);
                    hrsDurationOfExercise.setText("" + String.valueOf(durationData.get(1)));
                    hrsDurationOfExerciseUnit.setText(R.string.health_card_mins);
                    minsDurationOfExercise.setText("" + String.valueOf(durationData.get(2)));
                    minsDurationOfExerciseUnit.setText(R.string.health_card_secs);
                }
            }
            // Once hours are nonzero, seconds are dropped: [1, 0, 12] shows only "1" with the
            // hours unit, and [1, 23, 45] shows 1 hour and 23 minutes.
            if (durationData.get(0) != 0) {
                SLog.d("Triathlon_MainActivity(Fragment)", "++++Hour ===> "+ String.valueOf(durationData.get(0)) + "++++ min ===>"
                    + String.valueOf(durationData.get(1)));
                if (durationData.get(1) == 0) {
                    hrsDurationOfExerciseUnit.setVisibility(View.VISIBLE);
                    hrsDurationOfExerciseUnit.setText(R.string.health_card_hrs);
                    hrsDurationOfExercise.setVisibility(View.VISIBLE);
                    hrsDurationOfExercise.setText("" + String.valueOf(durationData.get(0)));
                    minsDurationOfExerciseUnit.setVisibility(View.GONE);
                    minsDurationOfExerciseUnit.setText(R.string.health_card_mins);
                    minsDurationOfExercise.setVisibility(View.GONE);
                } else {
                    hrsDurationOfExerciseUnit.setVisibility(View.VISIBLE);
                    hrsDurationOfExerciseUnit.setText(R.string.health_card_hrs);
                    hrsDurationOfExercise.setVisibility(View.VISIBLE);
                    hrsDurationOfExercise.setText("" + String.valueOf(durationData.get(0)));
                    minsDurationOfExerciseUnit.setVisibility(View.VISIBLE);
                    minsDurationOfExerciseUnit.setText(R.string.health_card_mins);
                    minsDurationOfExercise.setVisibility(View.VISIBLE);
                    minsDurationOfExercise.setText("" + String.valueOf(durationData.get(1)));
                }
            }
        }
    }

	private void setOTGmemoryCard() {
		Log.d("Triathlon_MainActivity(Fragment)", "setOTGmemoryCard(): IsOTGConnected="+IsOTGConnected+", IsConnected="+IsConnected);

		// Util.getLastStorageInfoLog runs first on every call, before the stored figures are read.
		Util.getLastStorageInfoLog(mContext);
		long totalSize = Util.getLastStorageTotalSize(mContext);
		long availSize = Util.getLastStorageAvailSize(mContext);
		int tracks = Util.getLastStorageTracks(mContext);
		TextView usedUnitTextView = (TextView) mMusicCardLayout.findViewById(R.id.memory_used_size_unit_text);

		String numOfTrack = mContext.getResources().getQuantityString(R.plurals.NNNtrack, tracks, tracks);
		if (IsOTGConnected) {
			// While storage is attached, the live total, free space and synced track count replace
			// the stored values and are saved, so a later connected draw without OTG can reuse
			// them.
			ArrayList<FileListItem> result = DeviceStorageUtil.createSyncedFileListArray();
			totalSize = DeviceStorageUtil.getOTGTotalSize();
			availSize = DeviceStorageUtil.getOTGAvailableSize();
			tracks = result.size();

			Util.setLastStorageTotalSize(mContext, totalSize);
			Util.setLastStorageAvailSize(mContext, availSize);
			Util.setLastStorageTracks(mContext, tracks);

			// Used space is the total minus the available space. A total of 3,000,000 and
			// 1,000,000 available give FileSizeNotation(2,000,000), which is split into a number
			// string and a unit string.
			FileSizeNotation usedSizeNotation = new FileSizeNotation(totalSize-availSize);
			memoryUsedSizeText.setText(usedSizeNotation.getNumberString());
			usedUnitTextView.setText(usedSizeNotation.getUnitString());
			memoryTotalSizeText.setText("3.5");
			mMemoryInfoLayout.setVisibility(View.VISIBLE);
			memoryGetTimeText.setText(numOfTrack);
			memoryGetTimeText.setVisibility(View.VISIBLE);

		} else if (IsConnected && totalSize != -1L && availSize != -1L && tracks != -1) {
			// Not on OTG: show the last stored storage info
			Log.d("Triathlon_MainActivity(Fragment)", "setOTGmemoryCard(): IsConnected: totalSize= "+totalSize+", availSize="+availSize+", "+tracks);
			// Without OTG, the stored figures are shown only while connected. A -1 in any of the
			// three values takes the else branch and hides the storage info.
			FileSizeNotation usedSizeNotation = new FileSizeNotation(totalSize-availSize);
			memoryUsedSizeText.setText(usedSizeNotation.getNumberString());
			usedUnitTextView.setText(usedSizeNotation.getUnitString());
			memoryTotalSizeText.setText("3.5");
			mMemoryInfoLayout.setVisibility(View.VISIBLE);
			memoryGetTimeText.setText(numOfTrack);
			memoryGetTimeText.setVisibility(View.VISIBLE);
		}else{
			// Hides both the storage layout and the track count line.
			mMemoryInfoLayout.setVisibility(View.GONE);
			memoryGetTimeText.setVisibility(View.GONE);
		}


	}

	private void initSettingsTabMenu() {
		Log.d("Triathlon_MainActivity(Fragment)", "onActivityCreated()");

		// The row is hidden when Util.getVoiceNotificationSupported returns false and shown
		// otherwise, in both variants, because the row is found through mView.
		if(!Util.getVoiceNotificationSupported(mContext)) {
			Log.d("Triathlon_MainActivity(Fragment)", "voice notification disabled!");
			mVoiceNotificationLayout.setVisibility(View.GONE);
		} else {
			mVoiceNotificationLayout.setVisibility(View.VISIBLE);
		}

		// Picks one variant. setConnectedSettingTab and setDisconnectedSettingTab each show their
		// own container and hide the other.
		if(IsConnected) {
			setConnectedSettingTab();
		} else {
			setDisconnectedSettingTab();

		}
		// The voice command rows appear only when the vendor check passes and the in-band key is
		// supported. Their subtitle is then formatted with the Answer and Reject words in both
		// variants.
		if(Util.isSamsungDevice() &&
				Util.isSupportVoiceControl(mContext,"bluetooth_hfp_ibr")) {
			SLog.d("Triathlon_MainActivity(Fragment)","isInbandRingtoneSupproted true");
			showVoiceCommandsSettingsTab(true);
			((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_voice_commands_sub_txt))
					.setText(mContext.getString(R.string.settings_answer_calls_by_expl,
							mContext.getString(R.string.settings_answer_calls_Answer),
							mContext.getString(R.string.settings_answer_calls_Reject)));
			((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_voice_commands_sub_txt))
					.setText(mContext.getString(R.string.settings_answer_calls_by_expl,
							mContext.getString(R.string.settings_answer_calls_Answer),
							mContext.getString(R.string.settings_answer_calls_Reject)));
		} else {
			Log.d("Triathlon_MainActivity(Fragment)", "isInbandRingtoneSupproted false");
			showVoiceCommandsSettingsTab(false);

		}

		((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_about_gear_txt))
			.setText(mContext.getString(R.string.settings_about_gear,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_about_gear_txt))
			.setText(mContext.getString(R.string.settings_about_gear,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_notification_sub_txt))
			.setText(mContext.getString(R.string.menu_noti_sub_txt,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_notification_sub_txt))
			.setText(mContext.getString(R.string.menu_noti_sub_txt,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_ambient_sound_sub_txt))
			.setText(mContext.getString(R.string.settings_ambient_sound_expl,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_ambient_sound_sub_txt))
			.setText(mContext.getString(R.string.settings_ambient_sound_expl,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_menu_readout_sub_txt))
			.setText(mContext.getString(R.string.settings_menu_readout_explain,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_menu_readout_sub_txt))
			.setText(mContext.getString(R.string.settings_menu_readout_explain,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_select_device_sub_txt))
			.setText(mContext.getString(R.string.tutorial_tips_select_main_device_description1,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_select_device_sub_txt))
			.setText(mContext.getString(R.string.tutorial_tips_select_main_device_description1,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		// The subtitles above are set on both containers because each holds its own copy of the
		// same row ids. The row list is rebuilt last, after visibility has been decided.
		initViewList();
	}

	private void showVoiceCommandsSettingsTab(boolean show) {
		Log.d("Triathlon_MainActivity(Fragment)", "showVoiceCommandsSettingsTab()::"+ show);

		// One flag controls both copies of the row, so the connected and disconnected variants
		// always agree.
		int visivility = show?View.VISIBLE:View.GONE;
		mVoiceCommandsLayout1.setVisibility(visivility);
		mVoiceCommandsLayout2.setVisibility(visivility);
	}

	/**
	 * Replaces any listener on the view with the given id, so repeated refreshes do not stack
	 * handlers. Activity classes start through an intent without animation, and other classes open
	 * as fragments through the host's addSecondFragment.
	 */
	private void setOnclickListenerMenuItem(int id, final int num, final Class<?> cls) {
		mView.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Triathlon_MainActivity(Fragment)", "UI::TriathlonMainActivity(Fragment) --> addSecondFragment(" + cls.getName() + ")");
				// Any open connect prompt is closed first, so it does not stay on top of the
				// screen being opened.
				if (mConnectDialog != null && mConnectDialog.isShowing()) {
					mConnectDialog.dismiss();
					mConnectDialog = null;
				}
				if (Activity.class.isAssignableFrom(cls)) {
					Intent intent = new Intent(mContext, cls);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				} else {
					TriathlonMainFragmentActivity.getInstance().addSecondFragment(cls);
				}
				// Music opened from the settings tab sends the MC05 event with ENTERING_PATH[1].
				// The info tab path in setOnclickListener sends ENTERING_PATH[0].
				if (cls.equals(TriathlonMusicActivity.class) && TAB_TAG == SETTINGS_TAB) {
					new GcimLoggerUtil.
							Builder(mContext, "MC05", true).
							setExtra(GcimLoggerUtil.ENTERING_PATH[1]).
							buildAndSend();
				}

			}
		});
	}

	/**
	 * Returns 2 when the connected layout was drawn and 1 otherwise. That includes the case where
	 * views are not bound yet and mDeviceConnectState is null, when only the storage card is
	 * touched.
	 */
	public int updateHomeMenu() {
		int stage = 1;
		// Without a binder, OTG is inferred from the storage paths: two or more paths count as
		// attached. With a binder the service answers, and a RemoteException keeps the previous
		// value.
		if(remoteService == null) {
			ArrayList<String> result = DeviceStorageUtil.getUsbStoragePaths();
			// A second storage path means an OTG storage is attached
			if(result.size() >= 2) {
				IsOTGConnected = true;
			} else {
				IsOTGConnected = false;
			}
			Log.d("Triathlon_MainActivity(Fragment)", "storage size = "+result.size());
		} else {
			try {
				IsOTGConnected = remoteService.isOTGConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// DEVELOP_MODE forces OTG on, overriding both sources above.
		if (DeviceStorageUtil.DEVELOP_MODE) {
			IsOTGConnected = true;	// for test
		}

		if (mDeviceConnectState != null) {
			if (IsConnected) {
				Log.d("Triathlon_MainActivity(Fragment)", "updateHomeMenu()::only BT connected/ "+IsConnected+ " "+IsOTGConnected);
				setConnectedMainScreen();
				stage = 2;
			} else {
				Log.d("Triathlon_MainActivity(Fragment)", "updateHomeMenu()::BT and OTG all disconnected/ "+IsConnected+IsOTGConnected);
				setDisconnectedMainScreen();
				stage = 1;
			}
			// Battery and settings are redrawn in both branches, after the layout has been chosen.
			setBatteryIcon();
			initSettingsTabMenu();
		}

		setOTGmemoryCard();

		return stage;
	}

    private void setConnectedMainScreen() {
        Log.d("Triathlon_MainActivity(Fragment)", "setConnectedMainScreen()");

        // Stored TWS status. When it is false, the log texts in that branch mark only one side as
        // connected, and the stored main connection value (0 or 1) says which side that is.
        boolean mStatusCoupleConnection = Util.getTWSStatusPrefs(mContext);

        mMainConnectionBtnLayout.setVisibility(View.GONE);

        mDeviceCardConnectLayout.setVisibility(View.VISIBLE);
        mDeviceCardDisconnectLayout.setVisibility(View.GONE);

        if (mStatusCoupleConnection == false) {
            mConnectionLodingImg.setVisibility(View.GONE);
            if (remoteService != null) {
                // With value 0, the right earbud gets the disconnected overlay and only the right
                // image stays enabled; tapping it shows the not-coupled dialog for RIGHT_DEVICE.
                // Value 1 mirrors this for the left side.
                if (Util.getMainConnectionStatusPrefs(mContext) == 0) {
                    mRightDisconnecionLodingImg.setImageResource(R.drawable.gm_info_gear_triathlon_disconnection);
                    mLeftDisconnecionLodingImg.setVisibility(View.GONE);
                    mRightDisconnecionLodingImg.setVisibility(View.VISIBLE);

                    try {
                        Log.i("Triathlon_MainActivity(Fragment)", "[only left connected.] Main device : " + remoteService.getMainConnectionDevice());
                        // The call icon marks the side the service reports as main.
                        // getMainConnectionDevice is queried again for each comparison, so the log
                        // and the branch each make their own call.
                        if(remoteService.getMainConnectionDevice() == 0) {
                            mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left_call);
                            mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right_dim);
                        } 
                        else if(remoteService.getMainConnectionDevice() == 1) {
                            mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left_dim);
                            mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right_call);
                        }
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                    
                    mLeftDeviceImg.setEnabled(false);
                    mRightDeviceImg.setEnabled(true);

                    mRightDeviceImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Log.i("Triathlon_MainActivity(Fragment)", "right device click :: disconnected");
                            showNoCoupledDevice(RIGHT_DEVICE);
                        }
                    });
                } else if (Util.getMainConnectionStatusPrefs(mContext) == 1) {

                    mLeftDisconnecionLodingImg.setImageResource(R.drawable.gm_info_gear_triathlon_disconnection);
                    mLeftDisconnecionLodingImg.setVisibility(View.VISIBLE);
                    mRightDisconnecionLodingImg.setVisibility(View.GONE);

                    try {
                        Log.i("Triathlon_MainActivity(Fragment)", "[only right connected.] Main device : " + remoteService.getMainConnectionDevice());
                        // In this branch any main value other than 0 gives the right call icon,
                        // and the left image always appears dimmed.
                        if(remoteService.getMainConnectionDevice() == 0) {
                            mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left_dim);
                            mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right);
                        } else {
                            mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left_dim);
                            mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right_call);
                        }
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                    
                    mLeftDeviceImg.setEnabled(true);
                    mRightDeviceImg.setEnabled(false);


                    mLeftDeviceImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Log.i("Triathlon_MainActivity(Fragment)", "left device click :: disconnected");
                            showNoCoupledDevice(LEFT_DEVICE);
                        }
                    });
                }
            } else {
                Log.d("Triathlon_MainActivity(Fragment)", "setConnectedMainScreen::remote service is null.");
            }
        } else {
            // Both sides are connected. The main side's image opens an informational dialog, and
            // the other side's image offers to make it main. A main value other than 0 or 1 shows
            // plain images and leaves the earlier click listeners in place.
            mConnectionLodingImg.setVisibility(View.VISIBLE);
            mLeftDisconnecionLodingImg.setVisibility(View.GONE);
            mRightDisconnecionLodingImg.setVisibility(View.GONE);

            mLeftDeviceImg.setEnabled(true);
            mRightDeviceImg.setEnabled(true);

            if (remoteService != null) {
                try {
                    Log.i("Triathlon_MainActivity(Fragment)", "[Coupled.] Main device : " + remoteService.getMainConnectionDevice());
                    if(remoteService.getMainConnectionDevice() == 0) {
                        mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right);
                        mRightDeviceImg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Log.i("Triathlon_MainActivity(Fragment)", "Left device click :: not master");
                                showChangeDeviceDialog(RIGHT_DEVICE);
                            }
                        });
        
                        mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left_call);
                        mLeftDeviceImg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Log.i("Triathlon_MainActivity(Fragment)", "Left Master device click.");
                                showMainDeviceDialog(LEFT_DEVICE);
                            }
                        });
    
                    }
                    else if(remoteService.getMainConnectionDevice() == 1) {
                        mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left);
                        mLeftDeviceImg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Log.i("Triathlon_MainActivity(Fragment)", "Right device click :: not master");
                                showChangeDeviceDialog(LEFT_DEVICE);
                            }
                        });
        
                        mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right_call);
                        mRightDeviceImg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Log.i("Triathlon_MainActivity(Fragment)", "Right Master device click.");
                                showMainDeviceDialog(RIGHT_DEVICE);
                            }
                        });
                    } 
                    else {
                        mLeftDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_left);
                        mRightDeviceImg.setImageResource(R.drawable.gm_info_gear_triathlon_right);
                    }

                    // A pressed image dims to alpha 127 and returns to 255 on release or any other
                    // action. Returning false passes the touch on, so the click listeners still
                    // receive the tap.
                    mLeftDeviceImg.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            Log.i("Triathlon_MainActivity(Fragment)", "Left device image pressed.");

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_MOVE:
                                    mLeftDeviceImg.setImageAlpha(127);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    mLeftDeviceImg.setImageAlpha(255);
                                    break;
                                default:
                                    mLeftDeviceImg.setImageAlpha(255);
                                    break;
                            }
                            return false;
                        }
                    });

                    mRightDeviceImg.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            Log.i("Triathlon_MainActivity(Fragment)", "Right device image pressed.");

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_MOVE:
                                    mRightDeviceImg.setImageAlpha(127);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    mRightDeviceImg.setImageAlpha(255);
                                    break;
                                default:
                                    mRightDeviceImg.setImageAlpha(255);
                                    break;
                            }
                            return false;
                        }
                    });
                    
                    
                    // The serial number check for sell-out logging starts only here, in the
                    // coupled branch, and only when no check is already pending.
                    if(!mIsSelloutTaskRunning){
                        checkSellOutInfoUpdate();
                    }
                    
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            } else {
                Log.d("Triathlon_MainActivity(Fragment)", "setConnectedMainScreen::remote service is null.");
            }
        }

        mVolumeTitle.setTextColor(getColor(R.color.list_item_main_text_color));

        mConnectedDeviceVolumeSeekbar.setEnabled(true);

        // The seekbar shows the stored level. On later calls, the listener attached on the
        // previous call fires for this setProgress if the value differs.
        mDeviceVolume = Util.getA2DPVolumeLevelPrefs(mContext);
        mConnectedDeviceVolumeSeekbar.setProgress(mDeviceVolume);

        if (mDeviceVolume == 0) {
            mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_mute);

            mConnectedDeviceVolumeSeekbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_color));
            mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
            mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
        } else {
            mVolumeIconImg.setImageResource(R.drawable.gm_info_volume);

            mConnectedDeviceVolumeSeekbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_color));
            mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_on);
            mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
            
        }

        // Tapping the icon toggles mute. At level 7, a tap stores 7 as the previous level, sets
        // direct mute and sends 0; the next tap restores 7 and clears the flag. If the level
        // reached 0 by dragging, the flag is false and a tap sets the level to 1.
        mVolumeIconImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d("Triathlon_MainActivity(Fragment)", "mVolumeIconImg.onClick(): mDeviceVolume: " + mDeviceVolume);

                if (mDeviceVolume == 0) {
                    if (mIsOnDirectMute) {
                        mIsOnDirectMute = false;
                        Util.setIsOnDirectMute(mContext, mIsOnDirectMute);

                        mDeviceVolume = mPreviousVolume;
                    } else {
                        mDeviceVolume = 1;
                    }

                    Util.setA2DPVolumeLevelPrefs(mContext, mDeviceVolume);

                    mVolumeIconImg.setImageResource(R.drawable.gm_info_volume);
                    mConnectedDeviceVolumeSeekbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_color));
                    mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_on);
                    mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
                    // This setProgress also triggers onProgressChanged, which saves and sends the
                    // same level a second time.
                    mConnectedDeviceVolumeSeekbar.setProgress(mDeviceVolume);
                    
                    try {
                        remoteService.setA2DPVolumeSet(mDeviceVolume);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    mIsOnDirectMute = true;                    
                    Util.setIsOnDirectMute(mContext, mIsOnDirectMute);

                    mPreviousVolume = mDeviceVolume;
                    Util.setPreviousVolume(mContext, mPreviousVolume);

                    mDeviceVolume = 0;
                    Util.setA2DPVolumeLevelPrefs(mContext, mDeviceVolume);

                    mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_mute);
                    mConnectedDeviceVolumeSeekbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_color));
                    mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
                    mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
                    mConnectedDeviceVolumeSeekbar.setProgress(mDeviceVolume);
                    
                    try {
                        remoteService.setA2DPVolumeSet(mDeviceVolume);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mConnectedDeviceVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                Log.d("Triathlon_MainActivity(Fragment)", "onStartTrackingTouch()");

                // Dragging ends any icon mute, so a later icon tap at level 0 goes to 1 instead of
                // the remembered level.
                if (mIsOnDirectMute) {
                    mIsOnDirectMute = false;
                    Util.setIsOnDirectMute(mContext, mIsOnDirectMute);
                }
                mConnectedDeviceVolumeSeekbar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_color));
                mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_on);
                mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                Log.d("Triathlon_MainActivity(Fragment)", "onProgressChanged()");

                // Every change, whether from the user or from a setProgress call, is saved to
                // preferences and sent to the device. The icon and thumb switch to the mute look
                // at 0 and to the on look otherwise.
                mDeviceVolume = mConnectedDeviceVolumeSeekbar.getProgress();
                Util.setA2DPVolumeLevelPrefs(mContext, mDeviceVolume);

                if (mDeviceVolume == 0) {
                    mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_mute);


                    mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
                    mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
                    
                } else {
                    mVolumeIconImg.setImageResource(R.drawable.gm_info_volume);


                    mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_on);
                    mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
                }
                
                try {
                    remoteService.setA2DPVolumeSet(mDeviceVolume);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                Log.d("Triathlon_MainActivity(Fragment)", "onStopTrackingTouch() : " + mDeviceVolume);

                // Final redraw of the mute look for a drag that ended at 0.
                if (mDeviceVolume == 0) {
                    mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_mute);

                    mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
                    mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
                }
            }
        });

        // The connected settings variant is drawn last, after the home card.
        setConnectedSettingTab();
    }

    private void showChangeDeviceDialog(final int device) {
        Log.d("Triathlon_MainActivity(Fragment)", "showChangeDeviceDialog()::" + device);
        if (getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (showChangeDeviceDialog)");
            return;
        }
        String mMasterStringTextLeft = mContext.getString(R.string.settings_main_connection_device_left_gear_triathlon);
        String mMasterStringTextRight = mContext.getString(R.string.settings_main_connection_device_right_gear_triathlon);
        // Returns while an earlier instance is still showing, so repeated taps open only one
        // dialog.
        if (mChangeDeviceDialog != null && mChangeDeviceDialog.isShowing()) {
            Log.d("Triathlon_MainActivity(Fragment)", "ChangeDevice dialog is showing.");
            return;
        }
        mChangeDeviceDialog = new CustomDialog(mActivity, 13);
        mChangeDeviceDialog.setTitleText(mContext.getString(R.string.settings_main_connection_device_dialog_title));
        // The label argument is the left string when device is nonzero and the right string when
        // it is 0, while the image shows the left earbud for 0 and the right for any other value.
        mChangeDeviceDialog.setMessageText(mContext.getString(R.string.settings_main_connection_device_dialog_message2,
                (device != 0) ? mMasterStringTextLeft : mMasterStringTextRight,
                mContext.getString(R.string.Gear_Triathlon_ABB), mContext.getString(R.string.Gear_Triathlon_ABB)));
        mChangeDeviceDialog.setMessageImage((device == 0) ? R.drawable.gm_info_master_device_left : R.drawable.gm_info_master_device_right);
        mChangeDeviceDialog.setOkHandler(new Handler() {
            public void handleMessage(Message message2) {
                if (remoteService != null) {
                    try {
                        // Switching the main earbud needs enough battery on both sides
                        if (remoteService.getBTDeviceBatLvL() >= 2 && remoteService.getBTDeviceBatLvR() >= 2) {
                            // Levels use checkBattery's 1-to-5 scale. For example, left 3 and
                            // right 1 fails the test, so a toast appears and no switch is
                            // requested.
                            showChangeDeviceProgressDialog();
                            // The binder call runs on a new thread, off the main thread. Meanwhile
                            // the progress dialog and its 50 s timeout wait for
                            // CB_CHANGE_DEVICE_ADDRESS or a connection callback.
                            new Thread(new Runnable() {
                                public void run() {
                                    if (remoteService != null) {
                                        try {
                                            Log.d("Triathlon_MainActivity(Fragment)", " main device: " + device);
                                            remoteService.setMainConnChange(device);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                        } else if (TriathlonMainActivity.this.getActivity() != null) {

                            Toast toast = Toast.makeText(mActivity,
                                    mContext.getString(R.string.unable_to_switch_main_device), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } catch (RemoteException e2) {
                        e2.printStackTrace();
                    }
                }
                // The dialog is dismissed after either outcome, and also after a RemoteException
                // from the battery query.
                TriathlonMainActivity.this.mChangeDeviceDialog.dismiss();
            }
        });
        mChangeDeviceDialog.setCancelHandler(new Handler() {
            public void handleMessage(Message message) {
                // Only cancel codes -1 and 0 dismiss the dialog; other codes leave it open.
                if (message.what == -1) {
                    TriathlonMainActivity.this.mChangeDeviceDialog.dismiss();
                } else if (message.what == 0) {
                    TriathlonMainActivity.this.mChangeDeviceDialog.dismiss();
                }
            }
        });
        mChangeDeviceDialog.show();
    }

    private void showChangeDeviceProgressDialog() {
        SLog.i("Triathlon_MainActivity(Fragment)", "showProgressDialog");
        if (getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (showChangeDeviceProgressDialog)");
            return;
        }
        // Any timeout left from an earlier switch is removed before the new one is posted, so at
        // most one is pending on this handler.
        if (null == mChangeDeviceHandler) {
            mChangeDeviceHandler = new Handler();
        } else {
            try {
                mChangeDeviceHandler.removeCallbacks(mMainConnectionTimeOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If nothing cancels it, mMainConnectionTimeOut runs after 50 s.
        mChangeDeviceHandler.postDelayed(mMainConnectionTimeOut, 50 * 1000);

        // The progress dialog is reused across calls and rebuilt only after closeProgressDialog
        // has cleared the field.
        if (null == mProgressDialog) {
            mProgressDialog = new CustomDialog(mActivity, 10);
        }
        mProgressDialog.setMessageText(mContext.getString(R.string.settings_main_connection_device_dialog_processing));

        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Dismissal from any path cancels the timeout and drops the handler, including
        // closeProgressDialog after a connection or after the timeout itself. The next switch then
        // builds a fresh handler.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                SLog.i("Triathlon_MainActivity(Fragment)", "ProgressDialog onDismiss");
                try {
                    mChangeDeviceHandler
                            .removeCallbacks(mMainConnectionTimeOut);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mChangeDeviceHandler = null;
                }

            }
        });

        mProgressDialog.show();
    }

    /**
     * Informational dialog for the earbud that is already main. Both OK and cancel only close it
     * and clear the field.
     */
    private void showMainDeviceDialog(final int device) {
        Log.d("Triathlon_MainActivity(Fragment)", "showMainDeviceDialog()");
        if (getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (showMainDeviceDialog)");
            return;
        }
        String mMasterStringTextLeft = mContext.getString(R.string.settings_main_connection_device_left_gear_triathlon);
        String mMasterStringTextRight = mContext.getString(R.string.settings_main_connection_device_right_gear_triathlon);
        if (mMainDeviceDialog != null && mMainDeviceDialog.isShowing()) {
            Log.d("Triathlon_MainActivity(Fragment)", "MainDevice dialog is showing.");
            return;
        }
        mMainDeviceDialog = new CustomDialog(mActivity, 13, 0);
        mMainDeviceDialog.setTitleText(mContext.getString(R.string.settings_main_connection_device_dialog_title));
        // Here the label follows device directly: the right string for a nonzero value and the
        // left string for 0.
        mMainDeviceDialog.setMessageText(mContext.getString(R.string.settings_main_connection_device_dialog_message3,
                (device != 0) ? mMasterStringTextRight : mMasterStringTextLeft, mContext.getString(R.string.Gear_Triathlon_ABB)));
        mMainDeviceDialog.setMessageImage((device == 0) ? R.drawable.gm_info_master_device_left : R.drawable.gm_info_master_device_right);
        mMainDeviceDialog.setOkHandler(new Handler() {
            public void handleMessage(Message message) {
                if (mMainDeviceDialog != null && mMainDeviceDialog.isShowing()) {
                    mMainDeviceDialog.dismiss();
                    mMainDeviceDialog = null;
                }
            }
        });
        mMainDeviceDialog.setCancelHandler(new Handler() {
            public void handleMessage(Message message) {
                if (mMainDeviceDialog != null) {
                    mMainDeviceDialog.dismiss();
                    mMainDeviceDialog = null;
                }
            }
        });
        mMainDeviceDialog.show();
    }

    private void showNoCoupledDevice(int device) {
        Log.d("Triathlon_MainActivity(Fragment)", "showNoCoupledDevice()");
        if (getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (showNoCoupledDevice)");
            return;
        }
        String masterStringTextLeft = mContext.getString(R.string.settings_main_connection_device_left_gear_triathlon);
        String masterStringTextRight = mContext.getString(R.string.settings_main_connection_device_right_gear_triathlon);
        // Built anew on every call, without first checking for an open instance.
        mNoCoupledDeviceDialog = new CustomDialog(mActivity, 8);
        mNoCoupledDeviceDialog.setTitleText(mContext.getString(R.string.earbud_not_coupled_title));
        mNoCoupledDeviceDialog.setMessageText(mContext.getString(R.string.earbud_not_coupled_body,
                (device != 0) ? masterStringTextRight : masterStringTextLeft));
        mNoCoupledDeviceDialog.setOkHandler(new Handler() {
            public void handleMessage(Message message) {
                TriathlonMainActivity.this.mNoCoupledDeviceDialog.dismiss();
            }
        });
        mNoCoupledDeviceDialog.show();
    }

    private void showNoResponseDialog() {
        Log.d("Triathlon_MainActivity(Fragment)", "showNoResponseDialog()");
        if (getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (showNoResponseDialog)");
            return;
        }
        if (mNoResponseDialog != null && mNoResponseDialog.isShowing()) {
            Log.d("Triathlon_MainActivity(Fragment)", "No response Dialog is showing.");
            return;
        }
        mNoResponseDialog = new CustomDialog(mActivity, 8);
        mNoResponseDialog.setTitleText(mContext.getString(R.string.settings_main_connection_device_no_response_dialog_title));
        mNoResponseDialog.setMessageText(mContext.getString(
                R.string.settings_main_connection_device_dialog_message4,
                mContext.getString(R.string.Gear_Triathlon_ABB), mContext.getString(R.string.Gear_Triathlon_ABB)));
        // OK opens the new-device screen through the host and then closes the dialog. The current
        // screen is not finished here.
        mNoResponseDialog.setOkHandler(new Handler() {
            public void handleMessage(Message message) {
                TriathlonMainFragmentActivity.getInstance().startNewDeviceActivity(false);
                TriathlonMainActivity.this.mNoResponseDialog.dismiss();
            }
        });
        mNoResponseDialog.show();
    }

    private void closeProgressDialog() {
        SLog.d("Triathlon_MainActivity(Fragment)", "closeProgressDialog()");

        // Dismissal is skipped once the activity is destroyed, but the field is cleared either
        // way, so the next show builds a new dialog.
        if (mActivity != null && !mActivity.isDestroyed()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        mProgressDialog = null;
    }

    private void setDisconnectedMainScreen() {
        Log.d("Triathlon_MainActivity(Fragment)", "setDisconnectedMainScreen()");
        mMainConnectionBtnLayout.setVisibility(View.VISIBLE);


        mDeviceConnectStateBtn.setText(mContext.getString(R.string.wearable_connection));


        // The description joins two strings with a space, each formatted with the device
        // abbreviation.
        mDeviceConnectStateDesc = new StringBuffer()
                .append(mContext.getString(R.string.main_disconnected_txt1, mContext.getString(R.string.Gear_Triathlon_ABB)))
                .append(" ")
                .append(mContext.getString(R.string.main_disconnected_txt2, mContext.getString(R.string.Gear_Triathlon_ABB)));
        mDeviceConnectState.setText(mDeviceConnectStateDesc);
        mDeviceConnectStateBtn.setVisibility(View.VISIBLE);
        mDeviceConnectStateBtn.setOnClickListener(setOnclickListener);
        mDeviceCardConnectLayout.setVisibility(View.GONE);
        mDeviceCardDisconnectLayout.setVisibility(View.VISIBLE);

        mVolumeTitle.setTextColor(getColor(R.color.list_item_main_text_color_dim));
        // The seekbar is disabled and the icon shows volume off, but the bar still shows the
        // stored level with the off thumb.
        mConnectedDeviceVolumeSeekbar.setEnabled(false);
        mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_off);

        mConnectedDeviceVolumeSeekbar.setProgress(Util.getA2DPVolumeLevelPrefs(mContext));
        Drawable thumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
        mConnectedDeviceVolumeSeekbar.setThumb(thumb);

        setDisconnectedSettingTab();
    }

    private void setConnectedSettingTab() {
        Log.d("Triathlon_MainActivity(Fragment)", "setConnectedSettingTab()::" + Util.getTWSStatusPrefs(mContext));
        mSettingsTabConnected.setVisibility(View.VISIBLE);
        mSettingsTabDisconnected.setVisibility(View.GONE);

        mMusicMainTxt.setTextColor(getColor(R.color.list_item_main_text_color));
        mMusicSubTxt.setTextColor(getColor(R.color.list_item_sub_text_color));
        mNotiIcon.setImageResource(R.drawable.gm_settings_list_ic_notifications);
        mNotiMainTxt.setTextColor(getColor(R.color.list_item_main_text_color));
        mNotiSubTxt.setTextColor(getColor(R.color.list_item_sub_text_color));

        TextView descTv = (TextView) mSettingsTabConnected.findViewById(R.id.menu_list_voice_feedback_sub_txt);
        descTv.setText(mContext.getString(R.string.voice_feedback_language_desc, mContext.getString(R.string.Gear_Triathlon_ABB)));

        // When the TWS status is false, the main earbud and ambient sound rows are dimmed and
        // disabled. When it is true, both are enabled only while the stored wearing state equals
        // "both_wearing" and dimmed otherwise.
        if (Util.getTWSStatusPrefs(mContext) == false) {
            mSelectMainEarbudIcon.setImageResource(R.drawable.gm_settings_list_ic_mainearbud_dim);
            mSelectMainEarbudMainTxt.setTextColor(getColor(R.color.list_item_main_text_color_dim));
            mSelectMainEarbudSubTxt.setTextColor(getColor(R.color.list_item_main_text_color_dim));
            mMainConnectionDeviceLayout.setEnabled(false);
            mAmbientSoundIcon.setImageResource(R.drawable.gm_settings_list_ic_ambientsound_dim);
            mAmbientSoundMainTxt.setTextColor(getColor(R.color.list_item_main_text_color_dim));
            mAmbientSoundSubTxt.setTextColor(getColor(R.color.list_item_main_text_color_dim));
            mAmbientSoundLayout.setEnabled(false);
        } else {
            mSelectMainEarbudIcon.setImageResource(R.drawable.gm_settings_list_ic_mainearbud);
            mSelectMainEarbudMainTxt.setTextColor(getColor(R.color.list_item_main_text_color));
            mSelectMainEarbudSubTxt.setTextColor(getColor(R.color.list_item_sub_text_color));
            mMainConnectionDeviceLayout.setEnabled(true);
            if (Util.getWearingDetectionPrefs(mContext).equals("both_wearing")) {
                mAmbientSoundIcon.setImageResource(R.drawable.gm_settings_list_ic_ambientsound);
                mAmbientSoundMainTxt.setTextColor(getColor(R.color.list_item_main_text_color));
                mAmbientSoundSubTxt.setTextColor(getColor(R.color.list_item_sub_text_color));
                mAmbientSoundLayout.setEnabled(true);
                mSelectMainEarbudIcon.setImageResource(R.drawable.gm_settings_list_ic_mainearbud);
                mSelectMainEarbudMainTxt.setTextColor(getColor(R.color.list_item_main_text_color));
                mSelectMainEarbudSubTxt.setTextColor(getColor(R.color.list_item_sub_text_color));
                mMainConnectionDeviceLayout.setEnabled(true);
            } else {
                mAmbientSoundIcon.setImageResource(R.drawable.gm_settings_list_ic_ambientsound_dim);
                mAmbientSoundMainTxt.setTextColor(getColor(R.color.list_item_main_text_color_dim));
                mAmbientSoundSubTxt.setTextColor(getColor(R.color.list_item_main_text_color_dim));
                mAmbientSoundLayout.setEnabled(false);
                mSelectMainEarbudIcon.setImageResource(R.drawable.gm_settings_list_ic_mainearbud_dim);
                mSelectMainEarbudMainTxt.setTextColor(getColor(R.color.list_item_main_text_color_dim));
                mSelectMainEarbudSubTxt.setTextColor(getColor(R.color.list_item_main_text_color_dim));
                mMainConnectionDeviceLayout.setEnabled(false);
            }
        }

        mMusicLayout.setClickable(true);
        mVoiceNotificationLayout.setClickable(true);
        mAudioGuideLayout.setEnabled(true);
        mMenuReadoutLayout.setEnabled(true);
        mVoiceCommandsLayout1.setEnabled(true);
        mVoiceFeedbackLayout.setEnabled(true);

        // Each row opens its screen through setOnclickListenerMenuItem, which replaces the row's
        // listener. Rows disabled above keep their listeners, but a disabled view does not deliver
        // clicks.
        setOnclickListenerMenuItem(R.id.menu_list_music_layout, 257,
                TriathlonMusicActivity.class);
        setOnclickListenerMenuItem(R.id.menu_list_notification_layout, 258,
                VoiceNotificationActivity.class);
        setOnclickListenerMenuItem(R.id.menu_list_exercise_layout, 259,
                TriathlonSettingsAudioGuideActivity.class);
        setOnclickListenerMenuItem(R.id.menu_list_ambient_sound_layout, 260,
                TriathlonSettingsAmbientSoundActivity.class);
        setOnclickListenerMenuItem(R.id.menu_list_menu_readout_layout, 261,
                TriathlonSettingsMenuReadoutActivity.class);
        setOnclickListenerMenuItem(R.id.menu_list_voice_commands_layout, 262,
                TriathlonSettingsVoiceCommandsActivity.class);
        setOnclickListenerMenuItem(R.id.menu_list_voice_feedback_layout, 273,
                TriathlonSettingsVoiceFeedbackLangugeActivity.class);
        setOnclickListenerMenuItem(R.id.menu_list_select_device_layout, 264,
                TriathlonSettingsMainConnectionDeviceActivity.class);
        setOnclickListenerMenuItem(R.id.menu_list_about_gear_layout, 265,
                TriathlonSettingsAboutGearActivity.class);
        // The version row sends the current state string as "versionState", so the version screen
        // reflects the last StubListener result.
        mAppVersionLayout1.setEnabled(true);
        mAppVersionLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TriathlonSecondFragmentActivity.class);
                intent.putExtra("class", TriathlonSettingsAppVersionActivity.class.getName());
                intent.putExtra("versionState", mCurVersionStateResource);
                startActivity(intent);
            }
        });

        // Card priority is recomputed after every connected settings draw.
        setCardPriority();
    }

    private void setDisconnectedSettingTab() {
        Log.d("Triathlon_MainActivity(Fragment)", "setDisconnectedSettingTab()::OTG=" + IsOTGConnected);
        mSettingsTabConnected.setVisibility(View.GONE);
        mSettingsTabDisconnected.setVisibility(View.VISIBLE);

        // When the vendor check passes, the music row stays usable while disconnected; otherwise
        // it is dimmed and not clickable.
        if (Util.isSamsungDevice()) {
            mMusicIcon.setImageResource(R.drawable.gm_settings_list_ic_music);
            mMusicMainTxt.setTextColor(getColor(R.color.list_item_main_text_color));
            mMusicSubTxt.setTextColor(getColor(R.color.list_item_sub_text_color));
            mMusicLayout.setClickable(true);
            setOnclickListenerMenuItem(R.id.menu_list_disconnected_music_layout, 257, TriathlonMusicActivity.class);
        } else {
            mMusicIcon.setImageResource(R.drawable.gm_settings_list_ic_music_dim);
            mMusicMainTxt.setTextColor(getColor(R.color.list_item_main_text_color_dim));
            mMusicSubTxt.setTextColor(getColor(R.color.list_item_sub_text_color_dim));
            mMusicLayout.setClickable(false);
        }
        TextView descTv = (TextView) mSettingsTabDisconnected.findViewById(R.id.menu_list_voice_feedback_sub_txt);
        descTv.setText(mContext.getString(R.string.voice_feedback_language_desc, mContext.getString(R.string.Gear_Triathlon_ABB)));
        // The remaining rows are dimmed or disabled. Only the about row and the version row get
        // listeners in this variant.
        mNotiIcon.setImageResource(R.drawable.gm_settings_list_ic_notifications_dim);
        mNotiMainTxt.setTextColor(getColor(R.color.list_item_main_text_color_dim));
        mNotiSubTxt.setTextColor(getColor(R.color.list_item_sub_text_color_dim));
        mVoiceNotificationLayout.setClickable(false);
        mAudioGuideLayout.setEnabled(false);
        mAmbientSoundLayout.setEnabled(false);
        mMenuReadoutLayout.setEnabled(false);
        mVoiceCommandsLayout2.setEnabled(false);
        mMainConnectionDeviceLayout.setEnabled(false);
        mVoiceFeedbackLayout.setEnabled(false);
        setOnclickListenerMenuItem(R.id.menu_list_disconnected_about_gear_layout, 265, TriathlonSettingsAboutGearActivity.class);
        mAppVersionLayout2.setEnabled(true);
        mAppVersionLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TriathlonSecondFragmentActivity.class);
                intent.putExtra("class", TriathlonSettingsAppVersionActivity.class.getName());
                intent.putExtra("versionState", mCurVersionStateResource);
                startActivity(intent);
            }
        });
    }

    private void isDataConnected() {
        Log.d("Triathlon_MainActivity(Fragment)", "isDataConnected()");
        if (Util.getConnectivityStatus(mContext) == true) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            String GUID = "com.sec.android.app.shealth";

            // These indexes match the positions in SUPPORTED_APP_STORES, which
            // getTargetAppStorePkg returns.
            final int SAMSUNGAPPS = 0;
            final int GOOGLEPLAY = 1;
            final int QIHOO = 2;
            final int BAIDU = 3;
            final int TENCENT = 4;

            int result = getTargetAppStorePkg();
            Log.d("Triathlon_MainActivity(Fragment)", "getTargetAppStorePkg() : " + result);

            switch (result) {
            // Index 0 uses an explicit component with the directcall, CallerType and GUID extras.
            // Indexes 1 to 4 use a market details URI limited to that store's package.
            case SAMSUNGAPPS:
                marketIntent.setComponent(new ComponentName(
                        "com.sec.android.app.samsungapps",
                        "com.sec.android.app.samsungapps.Main"));
                marketIntent.setPackage("com.sec.android.app.samsungapps");
                marketIntent.putExtra("directcall", true);
                marketIntent.putExtra("CallerType", 1);
                marketIntent.putExtra("GUID", GUID);
                break;
            case GOOGLEPLAY:
                marketIntent.setData(Uri.parse("market://details?id=" + GUID));
                marketIntent.setPackage("com.android.vending"); // Google PlayStore Pkgname
                break;
            case QIHOO:
                marketIntent.setData(Uri.parse("market://details?id=" + GUID));
                marketIntent.setPackage("com.qihoo.appstore"); // QIHOO360 Application Store Pkgname
                break;
            case BAIDU:
                marketIntent.setData(Uri.parse("market://details?id=" + GUID));
                marketIntent.setPackage("com.baidu.appsearch"); // BAIDU Application Store Pkgname
                break;
            case TENCENT:
                marketIntent.setData(Uri.parse("market://details?id=" + GUID));
                marketIntent.setPackage("com.tencent.android.qqdownloader"); // TENCENT Application Store Pkgname
                break;
            default:
                if (getActivity() != null) {
                    Toast.makeText(mActivity, "No Supported Stores .", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // A result of -1 shows only the "No Supported Stores" toast. Otherwise the intent
            // starts, and a missing target activity is logged rather than thrown.
            if (result >= 0) {
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    Log.d("Triathlon_MainActivity(Fragment)", "ActivityNotFoundException: " + e);
                }
            }
        } else {
            if (getActivity() == null) {
                Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (mNetworkDisconnedDialog)");
            } else {
                // Offline, a dialog is shown instead, with a separate message when isChinaModel()
                // is true. OK dismisses it and clears the field.
                mNetworkDisconnedDialog = new CustomDialog(mActivity, 11);
                mNetworkDisconnedDialog
                        .setTitleText(mContext.getString(R.string.no_network_connect));
                if (!(TriathlonMainFragmentActivity.getInstance().isChinaModel())) {
                    mNetworkDisconnedDialog.setMessageText(mContext
                       .getString(R.string.no_network_connect_description));
                } else {
                    mNetworkDisconnedDialog.setMessageText(mContext
                            .getString(R.string.no_network_connect_description_chn));
                }
                mNetworkDisconnedDialog.setOkHandler(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (mNetworkDisconnedDialog != null && mNetworkDisconnedDialog.isShowing()) {
                            mNetworkDisconnedDialog.dismiss();
                            mNetworkDisconnedDialog = null;
                        }
                    }
                });
                mNetworkDisconnedDialog.show();
            }
        }
    }

    public void changeDeviceName(String nodeName) {
        SLog.d("Triathlon_MainActivity(Fragment)", "changeDeviceName=" + nodeName);
        if (mDeviceName != null) {
            mDeviceName.setText(nodeName);
            // Names longer than 19 characters scroll as a marquee. setSelected(true) is needed for
            // a marquee to run, and -1 repeats it without limit. Shorter names keep whatever
            // ellipsize setting the view already had.
            if (nodeName != null && nodeName.length() > 19) {
                mDeviceName.setSelected(true);
                mDeviceName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mDeviceName.setMarqueeRepeatLimit(-1);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment onDestory");
        if (TriathlonMainFragmentActivity.getInstance() != null) {
            // The handler is removed first, so the host stops delivering callbacks before the
            // fields are cleared. Each dialog still showing is then dismissed so none is left over
            // the finished window.
            TriathlonMainFragmentActivity.getInstance().removeCMHandler(mCMHandler);
        }
        mScrollView = null;
        mConnectHandler = null;
        if (!isTablet && rootview != null) {
           rootview.removeAllViews();
        }

        if (mConnectDialog != null && mConnectDialog.isShowing()) {
            mConnectDialog.dismiss();
            mConnectDialog = null;
        }
        if (mConnectionProfileFailDialog != null && mConnectionProfileFailDialog.isShowing()) {
            mConnectionProfileFailDialog.dismiss();
            mConnectionProfileFailDialog = null;
        }
        if (mNetworkDisconnedDialog != null && mNetworkDisconnedDialog.isShowing()) {
            mNetworkDisconnedDialog.dismiss();
            mNetworkDisconnedDialog = null;
        }
        if (mUSBConnecionDialg != null && mUSBConnecionDialg.isShowing()) {
            mUSBConnecionDialg.dismiss();
            mUSBConnecionDialg = null;
        }
        if (mChangeDeviceDialog != null && mChangeDeviceDialog.isShowing()) {
            mChangeDeviceDialog.dismiss();
            mChangeDeviceDialog = null;
        }
        if (mNoResponseDialog != null && mNoResponseDialog.isShowing()) {
            mNoResponseDialog.dismiss();
            mNoResponseDialog = null;
        }
        if (mNoCoupledDeviceDialog != null && mNoCoupledDeviceDialog.isShowing()) {
            mNoCoupledDeviceDialog.dismiss();
            mNoCoupledDeviceDialog = null;
        }
        clearViewList();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment)-->onStop()");
        super.onStop();
    }

    @Override
    protected void customizeActionBar() {
        Log.i("Triathlon_MainActivity(Fragment)", "customizeActionBar()");
        // mActionBarHelper comes from BaseFragment, and without it nothing changes. The home
        // screen shows the bar with no buttons, no up button, default buttons disabled and no
        // background divider.
        if (mActionBarHelper == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "customizeActionBar::mActionBarHelper is null.. return.");
        } else {
            mActionBarHelper.showActionBar();
            mActionBarHelper.removeAllActionBarButtons();
            mActionBarHelper.hideActionBarUpButton();
            mActionBarHelper.setDisabelDefaultButton(true);
            mActionBarHelper.setDisableBgDivider(true);
        }
    }

    private void initTalkback() {
        if (talkback == null) {
            talkback = new TalkbackUtils(mContext);
        }
        TextView mTips = (TextView) mView.findViewById(R.id.tips_card_name);
        // TalkBack reads each card title followed by the header phrase. The text is read once
        // here, so later title changes are not reflected in the description.
        mTips.setContentDescription(mTips.getText().toString() + ", " + talkback.tbHeaderString());

        TextView mDeviceInfo1 = (TextView) mDeviceCardConnectLayout.findViewById(R.id.device_info_txt);
        mDeviceInfo1.setContentDescription(mDeviceInfo1.getText().toString() + ", " + talkback.tbHeaderString());
        TextView mDeviceInfo2 = (TextView) mDeviceCardDisconnectLayout.findViewById(R.id.device_info_txt);
        mDeviceInfo2.setContentDescription(mDeviceInfo2.getText().toString() + ", " + talkback.tbHeaderString());

        TextView mVolume = (TextView) mView.findViewById(R.id.volume_card_name);
        mVolume.setContentDescription(mVolume.getText().toString() + ", " + talkback.tbHeaderString());

        TextView mMusic = (TextView) mView.findViewById(R.id.music_card_name);
        mMusic.setContentDescription(mMusic.getText().toString() + ", " + talkback.tbHeaderString());

        TextView mExercise = (TextView) mView.findViewById(R.id.health_card_name);
        mExercise.setContentDescription(mExercise.getText().toString() + ", " + talkback.tbHeaderString());
    }

    /**
     * Detached fragments only log. Otherwise the dialog is reused or created and shown with the
     * given string, with no way to cancel it by touch or back key.
     */
    private void showProgressDialog(int resourceId) {
        if (getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (showProgressDialog)");
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new CustomDialog(mActivity, 10);
            }
            mProgressDialog.setMessageText(mContext.getString(resourceId));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    /**
     * To check status before connecting to HFP.
     * Returns 1 if already connected, 4 if the activity is detached, 0 otherwise.
     */
    private int connectDevice(String address) {
        // Starts at 1, the already-connected result; it is set to 0 only at the end.
        int ret = 1;

        Log.d("Triathlon_MainActivity(Fragment)", "connectDevice");
        try {
            // remoteService is used here without a null check. A RemoteException from the check
            // falls through to the prompt.
            if (remoteService.isConnected(mBTAddress)) {
                SLog.d("Triathlon_MainActivity(Fragment)", " already connected");
                return ret;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if(getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (connectDevice)");
            return 4;
        }
        // A new prompt is built only for a paired device with no prompt already open. Otherwise
        // nothing is requested and the method still returns 0.
        if (Util.isPaired(address) && mConnectDialog == null) {
            mConnectDialog = new CustomDialog(mActivity, 1);
            mConnectDialog.setTitleText(mContext.getString(R.string.wearable_connection));
            mConnectDialog.setMessageText(mContext.getString(R.string.connect_popup_content,
                    "\u202a" + TriathlonMainFragmentActivity.getInstance().getDeviceName(address)));
            mConnectDialog.setCanceledOnTouchOutside(false);
            mConnectDialog.setCancelable(true);

            mConnectHandler  = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {

                        // Unlike the first-connect handler, message 3 here closes the progress
                        // dialog and leaves the connect prompt to the CB_SPP_CONNECTED branch of
                        // mCMHandler, which dismisses it.
                        case 3:
                            Log.d("Triathlon_MainActivity(Fragment)", "CMListener:: Device is Connected ");

                            Util.setUserConnectionState(mContext, true);
                            closeProgressDialog();
                            break;
                        case 4:
                            Log.d("Triathlon_MainActivity(Fragment)", "CM::connection fail : connectDevice()");
                            removeMessages(4);

                            try {
                                // A failure that arrives after the device connected just closes
                                // the prompt, without a toast.
                                if (mBTAddress != null && remoteService.isConnected(mBTAddress)) {
                                    if (mConnectDialog != null && mConnectDialog.isShowing()) {
                                        mConnectDialog.dismiss();
                                        mConnectDialog = null;
                                    }

                                    break;
                                }

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            if (mConnectDialog != null && mConnectDialog.isShowing()) {
                                mConnectDialog.dismiss();
                                mConnectDialog = null;
                                if(getActivity() != null) {
                                    Toast.makeText(mActivity,
                                            mContext.getString(R.string.connect_fail_toast_content, "\u202a" + TriathlonMainFragmentActivity.getInstance().getDeviceName(mBTAddress)), Toast.LENGTH_SHORT).show();
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
            };

            mConnectDialog.setCancelHandler(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    try {
                        Log.d("Triathlon_MainActivity(Fragment)", "Connection cancle button is clicked.");
                        Util.setUserConnectionState(mContext, false);
                        mConnectDialog.dismiss();
                        mConnectDialog = null;
                        removeMessages(4);

                    } catch(Exception e) {
                        Log.e("Triathlon_MainActivity(Fragment)","Exception e = " + e);
                    }
                }

            });
            mConnectDialog.show();
            try {
                Log.d("Triathlon_MainActivity(Fragment)", "HFP conection Request start");
                if(remoteService.connectToHFP(address)){
                    Log.d("Triathlon_MainActivity(Fragment)", "HFP conection Request SUCESS");
                    SLog.d("Triathlon_MainActivity(Fragment)", "mConnectHandler:" + mConnectHandler);
                    // Message 3 in this handler does not remove the delayed failure, so it still
                    // arrives after a success. Case 4 then finds the device connected and only
                    // closes the prompt.
                    if (mConnectHandler != null) {
                        // Treat the request as failed if no connection arrives within 25 seconds
                        mConnectHandler.sendEmptyMessageDelayed(4, 25 * 1000);
                    }
                }else{
                    Log.d("Triathlon_MainActivity(Fragment)", "HFP conection Request FAIL");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "I'm here.");
        }

        ret = 0;
        return ret;
    }

    /**
     * Exercise type 1001 gives the walking string and icon, and 1002 the running string and icon.
     * Any other value gives empty text and leaves the icon as it was.
     */
    private String typeOfExercise() {
        String exerciseType;
        int exerciseTypeVal = Util.getLastExerciseType(mContext);
        SLog.d("Triathlon_MainActivity(Fragment)","******exerciseType value"+exerciseTypeVal);
        if(exerciseTypeVal == 1001){
            exerciseType = mContext.getString(R.string.health_card_walking);
            mHealthIconImg.setImageResource(R.drawable.gm_info_ic_shealth_walking);
        }else if(exerciseTypeVal == 1002){
            exerciseType = mContext.getString(R.string.health_card_running);
            mHealthIconImg.setImageResource(R.drawable.gm_info_ic_shealth_running);
        }else{
            exerciseType = String.format("");
        }
        return exerciseType;
    }
    private ArrayList<Integer> durationOfExercise(){
        ArrayList<Integer> durationStrList = new ArrayList<>();
        long lastExerciseDuration = Util.getLastExerciseDuration(mContext);
        // Durations are in milliseconds. For example, 5,025,000 ms gives 45 seconds, 23 minutes
        // and 1 hour, returned as [1, 23, 45]. Hours wrap at 24, so 25 hours read as 1.
        int second = (int) (lastExerciseDuration / 1000) % 60 ;
        int minute = (int) ((lastExerciseDuration / (1000*60)) % 60);
        int hour = (int) ((lastExerciseDuration / (1000*60*60)) % 24);
        durationStrList.add(hour);
        durationStrList.add(minute);
        durationStrList.add(second);

        return durationStrList;
    }

    public void  setInstanceComponent() {
        //area assign
        mInfoView = (View) mView.findViewById(R.id.infoPage);
        // Runs in onActivityCreated, after onCreateView, so mView and getView() are the same
        // inflated root. Some rows are looked up inside the connected or disconnected container
        // because both hold views with the same ids, and a lookup from mView returns the first
        // match.
        mSettingsView = (View) mView.findViewById(R.id.settingsPage);
        //tab assign
        mInfoTabBtn = (Button) mView.findViewById(R.id.tabInfoBtn);
        mSettingsTabBtn = (Button) mView.findViewById(R.id.tabSettingsBtn);


        //main item assign
        mMainConnectionBtnLayout = (LinearLayout) mView.findViewById(R.id.main_connection_layout);
        mDeviceCardConnectLayout = (View) mView.findViewById(R.id.home_connect_device_card_layout);
        mDeviceCardDisconnectLayout = (View) mView.findViewById(R.id.home_disconnect_device_card_layout);
        mDeviceConnectState =(TextView) mView.findViewById(R.id.connection_txt);
        mDeviceConnectStateBtn = (Button) mView.findViewById(R.id.connection_btn);

        //Loding img
        mConnectionLodingImg = (ImageView) mDeviceCardConnectLayout.findViewById(R.id.main_connetion_img);
        mLeftDisconnecionLodingImg = (ImageView) mDeviceCardConnectLayout.findViewById(R.id.main_device_left_img_disconnected);
        mRightDisconnecionLodingImg = (ImageView) mDeviceCardConnectLayout.findViewById(R.id.main_device_right_img_disconnected);

        mLeftDeviceImg = (ImageView) mDeviceCardConnectLayout.findViewById(R.id.main_device_left_img);
        mRightDeviceImg = (ImageView) mDeviceCardConnectLayout.findViewById(R.id.main_device_right_img);
        mLeftDeviceBatteryImg = (ImageView) mDeviceCardConnectLayout.findViewById(R.id.main_battery_left_img_level);
        mRightDeviceBatteryImg = (ImageView) mDeviceCardConnectLayout.findViewById(R.id.main_battery_right_img_level);
        mMusicCardLayout = (View) mView.findViewById(R.id.home_music_card_layout);
        mMusicCardName = (TextView) mView.findViewById(R.id.music_card_name);
        mMusicTitle = (TextView) mView.findViewById(R.id.music_card_text1);
        mMusicTime = (TextView) mView.findViewById(R.id.music_card_text2);
        mMusicNoConnect = (TextView) mView.findViewById(R.id.music_card_text3);
        mMusicCardOptionBtn = (Button) mView.findViewById(R.id.music_card_button);


        mMemoryInfoLayout = (LinearLayout) mMusicCardLayout.findViewById(R.id.memory_info_text_layout);
        memoryUsedSizeText = (TextView) mView.findViewById(R.id.memory_used_size_text);
        memoryTotalSizeText = (TextView) mView.findViewById(R.id.memory_total_size_text);
        memoryGetTimeText =(TextView) mView.findViewById(R.id.memory_current_count_text);

        mTipsCardLayout = (View) mView.findViewById(R.id.home_tutorial_card_layout);
        mTipsCardCancelBtn = (ImageView) mView.findViewById(R.id.tips_card_cancel_btn);
        mTipsCardDescTxt = (TextView) mView.findViewById(R.id.tips_card_description);
        mTipsCardStartBtn = (Button) mView.findViewById(R.id.tips_card_button);

        mSwUpdateCardLayout = (View) mView.findViewById(R.id.home_sw_update_card_layout);
        mSwUpdateCardCancelBtn = (ImageView) mView.findViewById(R.id.sw_update_card_cancel_btn);
        mSwUpdateCardDescTxt = (TextView) mView.findViewById(R.id.sw_update_card_description);

        mVolumeCardLayout = (View) mView.findViewById(R.id.home_volume_card_layout);
        mConnectedDeviceVolumeSeekbar = (SeekBar) mVolumeCardLayout.findViewById(R.id.main_connect_volume_progressbar);
        mVolumeIconImg = (ImageView) mVolumeCardLayout.findViewById(R.id.main_volume_img);
        mVolumeTitle = (TextView) mView.findViewById(R.id.volume_card_name);

        mHealthDownloadDescTxt = (TextView) mView.findViewById(R.id.health_card_download_description);
        mHealthNodataDescTxt = (TextView) mView.findViewById(R.id.health_card_nodata_description);
        mHealthUpdateDescTxt = (TextView) mView.findViewById(R.id.health_card_update_description);

        mHealthCardLayout = (View) mView.findViewById(R.id.home_health_card_layout);
        mHealthDownloadCardLayout = (View) mView.findViewById(R.id.home_health_download_card_layout);
        mHealthNodataCardLayout = (View) mView.findViewById(R.id.home_health_card_nodata_layout);
        mHealthUpdateCardLayout = (View) mView.findViewById(R.id.home_health_update_card_layout);
        typeOfExercise = (TextView)mView.findViewById(R.id.health_card_exercise_type);
        startTimeTextview =(TextView)mView.findViewById(R.id.health_card_time);
        hrsDurationOfExerciseUnit =(TextView)mView.findViewById(R.id.health_card_hrs_text);
        minsDurationOfExerciseUnit =(TextView)mView.findViewById(R.id.health_card_mins_text);
        hrsDurationOfExercise  =(TextView)mView.findViewById(R.id.health_card_hrs_data);
        minsDurationOfExercise =(TextView)mView.findViewById(R.id.health_card_mins_data);
        mHealtCardTextLayout = (LinearLayout) mView.findViewById(R.id.home_health_card_text_layout);
        mHealthIconImg = (ImageView) mView.findViewById(R.id.health_card_img);
        //settings item assign
        mSettingsTabConnected = (View) mView.findViewById(R.id.settings_tab_connected);
        mSettingsTabDisconnected = (View) mView.findViewById(R.id.settings_tab_disconnected);

        mMusicLayout = (RelativeLayout) mView.findViewById(R.id.menu_list_music_layout);
        mVoiceNotificationLayout  = (RelativeLayout) mView.findViewById(R.id.menu_list_notification_layout);


        mAudioGuideLayout = (RelativeLayout) getView().findViewById(R.id.menu_list_exercise_layout);
        mAmbientSoundLayout = (RelativeLayout) mSettingsTabConnected.findViewById(R.id.menu_list_ambient_sound_layout);
        mMenuReadoutLayout = (RelativeLayout) getView().findViewById(R.id.menu_list_menu_readout_layout);
        mVoiceCommandsLayout1 = (RelativeLayout) mSettingsTabConnected.findViewById(R.id.menu_list_voice_commands_layout);
        mVoiceCommandsLayout2 = (RelativeLayout) mSettingsTabDisconnected.findViewById(R.id.menu_list_voice_commands_layout);


        mMainConnectionDeviceLayout = (RelativeLayout) mSettingsTabConnected.findViewById(R.id.menu_list_select_device_layout);
        mAppVersionLayout1 = (RelativeLayout) mSettingsTabConnected.findViewById(R.id.menu_list_app_version_layout);
        mAppVersionLayout2 = (RelativeLayout) mSettingsTabDisconnected.findViewById(R.id.menu_list_app_version_layout);
        mVoiceFeedbackLayout = (RelativeLayout) mSettingsTabDisconnected.findViewById(R.id.menu_list_voice_feedback_layout);


        mMusicIcon = (ImageView) mSettingsTabDisconnected.findViewById(R.id.menu_list_music_icon);
        mNotiIcon = (ImageView) mView.findViewById(R.id.menu_list_notification_icon);


        mMusicMainTxt = (TextView) mSettingsTabDisconnected.findViewById(R.id.menu_list_music_txt);
        mNotiMainTxt = (TextView) mView.findViewById(R.id.menu_list_notification_txt);
        mMusicSubTxt = (TextView) mSettingsTabDisconnected.findViewById(R.id.menu_list_music_sub_txt);
        mNotiSubTxt = (TextView) mView.findViewById(R.id.menu_list_notification_sub_txt);
        mSelectMainEarbudIcon = (ImageView) mSettingsTabConnected.findViewById(R.id.menu_list_select_device_icon);
        mSelectMainEarbudMainTxt = (TextView) mSettingsTabConnected.findViewById(R.id.menu_list_select_device_txt);
        mSelectMainEarbudSubTxt = (TextView) mSettingsTabConnected.findViewById(R.id.menu_list_select_device_sub_txt);
        mAmbientSoundIcon = (ImageView) mSettingsTabConnected.findViewById(R.id.menu_list_ambient_sound_icon);
        mAmbientSoundMainTxt = (TextView) mSettingsTabConnected.findViewById(R.id.menu_list_ambient_sound_txt);
        mAmbientSoundSubTxt = (TextView) mSettingsTabConnected.findViewById(R.id.menu_list_ambient_sound_sub_txt);

        mAppVersion1 = (TextView) mSettingsTabConnected.findViewById(R.id.menu_list_app_version_sub_txt);
        mAppVersion2 = (TextView) mSettingsTabDisconnected.findViewById(R.id.menu_list_app_version_sub_txt);


        mHealthCardBtn = (Button) mHealthCardLayout.findViewById(R.id.home_health_card_button);
        mHealthCardUpdateBtn = (Button) mHealthUpdateCardLayout.findViewById(R.id.home_health_card_update_button);
        mHealthCardInstallBtn = (Button) mHealthDownloadCardLayout.findViewById(R.id.home_health_card_install_button);
        mHealthCardOpenBtn = (Button) mHealthNodataCardLayout.findViewById(R.id.home_health_card_open_button);

        // Both version rows start with the latest-installed text until an update callback replaces
        // it.
        infoVersionState = mContext.getString(R.string.latest_version_installed);

        mAppVersion1.setText(infoVersionState);
        mAppVersion2.setText(infoVersionState);
    }

    /**
     * Copies the current infoVersionState into both app version rows.
     */
    public void onUpdateVersionText() {
        mAppVersion1.setText(infoVersionState);
        mAppVersion2.setText(infoVersionState);
    }

    @Override
    public void onUpdateCheckFail(StubData stubData) {

    }

    @Override
    public void onNoMatchingApplication(StubData stubData) {

    }

    /**
     * Called when no app update is needed: the text and state return to latest-installed. Without
     * a context, only a log line is written.
     */
    @Override
    public void onUpdateNotNecessary(StubData stubData) {
        Log.d("Triathlon_MainActivity(Fragment)", "<<onUpdateNotNecessary>>");
        if (mContext != null) {
            infoVersionState = mContext.getString(R.string.latest_version_installed);
            mCurVersionStateResource = "LATEST_VERSION_INSTALLED";
            onUpdateVersionText();
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "<<onUpdateNotNecessary>> cannot get mContext");
        }
    }

    /**
     * Expects four strings in this order: right serial, right address, left serial, left address,
     * as built in checkSellOutInfoUpdate.
     */
    private class SOAgentServiceTask extends AsyncTask<String, Void, Boolean> {

        String[] mDeviceSerialNumber = new String[2];
        String[] mDeviceBTAdress = new String[2];

        @Override
        protected Boolean doInBackground(String... deviceInfo) {
            boolean bResult = false;
            String model_name = "SM-R150";
            int retryCount = 3;

            // Each earbud gets up to three attempts. The second earbud is tried only after the
            // first succeeds, and the result is the second earbud's outcome; if the first fails
            // all three times, the task returns false without trying the second.
            for (int i = 0; i < retryCount; i++) {
                bResult = SOAgentService.getInstance().SendAccessoryInfo(model_name, deviceInfo[0], deviceInfo[1]);
                if (bResult)
                    break;
            }
            if (bResult) {
                for (int i = 0; i < retryCount; i++) {
                    bResult = SOAgentService.getInstance().SendAccessoryInfo(model_name, deviceInfo[2], deviceInfo[3]);
                    if (bResult)
                        break;
                }
                // The arrays are filled once the first earbud has succeeded. onPostExecute saves
                // them only when the second earbud succeeded too.
                mDeviceSerialNumber[0] = deviceInfo[0]; // right earbud
                mDeviceSerialNumber[1] = deviceInfo[2]; // left earbud
                mDeviceBTAdress[0] = deviceInfo[1]; // right earbud
                mDeviceBTAdress[1] = deviceInfo[3]; // left earbud
            } else {
                return false;
            }

            return bResult;
        }

        @Override
        protected void onPreExecute() {
            Log.d("Triathlon_MainActivity(Fragment)", "SOAgentServiceTask Start");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("Triathlon_MainActivity(Fragment)", "SOAgentServiceTask End" + " - result: " + result);

            // On success, the logging status, addresses and serials are saved, so later checks
            // resend only when the serials change.
            if (result) {
                Util.setSellOutLoggingStatus(mContext, true);
                Util.setBTAddressForSO(mContext, mDeviceBTAdress);
                Util.setSerialNumberForSO(mContext, mDeviceSerialNumber);
            }
            super.onPostExecute(result);
            // Clears the guard after either outcome, which allows the next check to start.
            mIsSelloutTaskRunning = false;
        }
    }

    @Override
    public void onGetDownloadUrlSuccess(StubData data) {
    }

    @Override
    public void onGetDownloadUrlFail(StubData data) {
    }

    @Override
    public void onUpdateAvailable(StubData data) {
        Log.d("Triathlon_MainActivity(Fragment)", "<<onUpdateAvailable>>");
        if (mContext != null) {
            infoVersionState = mContext.getString(R.string.update_available);
            mCurVersionStateResource = "UPDATE_AVAILABLE";
            onUpdateVersionText();
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "<<onUpdateAvailable>> cannot get mContext");
        }
    }

    @Override
    public void onDownloadApkSuccess(String result) {
    }

    @Override
    public void onDownloadApkFail() {
    }

    /**
     * preLatestDeviceVersion is read before mLastestDeviceVersionInfo is replaced by the server
     * value, so the comparison below sees the old stored value and the new one.
     */
    @Override
    public void onGetDeviceVersion(DeviceStubData data) {
        Log.d("Triathlon_MainActivity(Fragment)", "<<onGetDeviceVersion>>");
        String preLatestDeviceVersion = Util.getLatestDeviceSWVersionInfo(mContext);
        mLastestDeviceVersionInfo = data.getSWVersion();

        if (remoteService != null) {
            try {
                mCurrentDeviceVersionInfo = remoteService.getDeviceVersion();
                if (mCurrentDeviceVersionInfo != null) {
                    if (mCurrentDeviceVersionInfo.equals("null"))
                        mCurrentDeviceVersionInfo = "";
                } else
                    mCurrentDeviceVersionInfo = "";
                Log.d("Triathlon_MainActivity(Fragment)", "mCurrentDeviceVersionInfo: " + mCurrentDeviceVersionInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (isAdded()) {
            // The cards are reordered when the server's latest version differs from the stored one
            // or the update card flag is set. isAdded() guards this because the views may already
            // be gone.
            if (!preLatestDeviceVersion.equals(mLastestDeviceVersionInfo)) {
                setCardPriority();
            } else if (Util.getHomeSwUpdateDNSValue(mContext)) {
                setCardPriority();
            }
        } else {
            Log.e("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity was already detached!!");
        }
    }

    @Override
    public void onCheckDeviceVersionFailed() {
    }

    private void setCardPriority() {
        // The software update card is decided first, because its flag controls whether the tips
        // card may show.
        setSWUpdateCard();
        // 1. Do not display other card
        // 2. if No Card exist, display tutorial card
        if (!Util.getHomeSwUpdateDNSValue(mContext)) {
            setTutorialCard();
        } else if (mTipsCardLayout != null && mTipsCardLayout.getVisibility() != View.GONE) // Tips card

        {
            mTipsCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the card when isLatestDeviceSWUpdated reports an update or the flag is already set,
     * and saves the flag as true. The card therefore stays through later refreshes until the
     * cancel button or the version checks clear the flag. The listener and text are set only when
     * the card first becomes visible.
     */
    private void setSWUpdateCard() {
        if (isLatestDeviceSWUpdated() || Util.getHomeSwUpdateDNSValue(mContext)) {
            if (mSwUpdateCardLayout.getVisibility() != View.VISIBLE) {
                mSwUpdateCardLayout.setVisibility(View.VISIBLE);
                mSwUpdateCardCancelBtn.setOnClickListener(setOnclickListener);
                mSwUpdateCardDescTxt.setText(mContext.getString(R.string.device_sw_version_card));
                Util.setHomeSwUpdateDNSValue(mContext, true);
            }
        } else if (Util.getHomeSwUpdateDNSValue(mContext) == false) {
            if (mSwUpdateCardLayout != null && mSwUpdateCardLayout.getVisibility() != View.GONE) // SW Update card
            {
                mSwUpdateCardLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A true value means the user dismissed the tips card.
     */
    private void setTutorialCard() {
        boolean isTutorialCardEnalbe = Util.getHomeTipsDNSValue(mContext);
        if (isTutorialCardEnalbe) {
            if (mTipsCardLayout != null && mTipsCardLayout.getVisibility() != View.GONE) // Tips card
            {
                mTipsCardLayout.setVisibility(View.GONE);
            }
        } else {
            mTipsCardLayout.setVisibility(View.VISIBLE);
            mTipsCardCancelBtn.setOnClickListener(setOnclickListener);
            mTipsCardStartBtn.setOnClickListener(setOnclickListener);

            // Two-part text: the first part is formatted with the device abbreviation and ends in
            // a newline, and the second part is appended after it.
            String tutorialString = mContext.getString(R.string.tutorial_card_description1, mContext.getString(R.string.Gear_Triathlon_ABB)) + "\n";

            mTipsCardDescTxt.setText(tutorialString);
            tutorialString = mContext.getString(R.string.tutorial_card_description2);
            mTipsCardDescTxt.append(tutorialString);
        }
    }

    /**
     * Returns true when the checks below decide the server has firmware the device should be
     * offered, which makes setSWUpdateCard show the card. Along the way it can save new version
     * strings and clear the card flag.
     */
    private boolean isLatestDeviceSWUpdated() {
        boolean isLatest = false;
        String preLatestDeviceVersionInfo = Util.getLatestDeviceSWVersionInfo(mContext);
        String curDeviceVersionInfo = Util.getCurrentDeviceSWVersionInfo(mContext); //The only differences with mCurrentDeviceVersionInfo is it is not updated immediately.

        boolean isFirstCheck = false;
        boolean isSWUpdateCardEnable = false;

        isSWUpdateCardEnable = Util.getHomeSwUpdateDNSValue(mContext);

        // An empty stored latest or current version marks the first check, which later branches
        // treat more loosely.
        if (preLatestDeviceVersionInfo.equals("") || curDeviceVersionInfo.equals(""))
            isFirstCheck = true;
        Log.d("Triathlon_MainActivity(Fragment)", "isFirstCheck: " + isFirstCheck + " preLatestDeviceVersionInfo: " + preLatestDeviceVersionInfo + " curDeviceVersionInfo: " + curDeviceVersionInfo);
        Log.d("Triathlon_MainActivity(Fragment)", "SWUpdateCard - " + isSWUpdateCardEnable);

        // The live version from the device is normalized and, when it differs from the stored
        // current version, replaces it in storage.
        if (remoteService != null) {
            try {
                mCurrentDeviceVersionInfo = remoteService.getDeviceVersion();
                if (mCurrentDeviceVersionInfo != null) {
                    if (mCurrentDeviceVersionInfo.equals("null"))
                        mCurrentDeviceVersionInfo = "";
                } else
                    mCurrentDeviceVersionInfo = "";
                Log.d("Triathlon_MainActivity(Fragment)", "mCurrentDeviceVersionInfo: " + mCurrentDeviceVersionInfo + " curDeviceVersionInfo: " + curDeviceVersionInfo);

                // If current version is changed, update curDeviceVersionInfo
                if (!mCurrentDeviceVersionInfo.equals("") && (curDeviceVersionInfo.equals("") || !mCurrentDeviceVersionInfo.equals(curDeviceVersionInfo))) {
                    // Example: stored "A" and live "B" from the service give curDeviceVersionInfo
                    // "B", which is saved for later calls.
                    Log.d("Triathlon_MainActivity(Fragment)", "Device FW version is changed from " + curDeviceVersionInfo + " to " + mCurrentDeviceVersionInfo);
                    curDeviceVersionInfo = mCurrentDeviceVersionInfo;
                    Util.setCurrentDeviceSWVersionInfo(mContext, curDeviceVersionInfo);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        //1. We did not get server DB for latest version (first time check: preLatestDeviceVersionInfo, curDeviceVersionInfo)
        if (preLatestDeviceVersionInfo.equals("") && !mLastestDeviceVersionInfo.equals("")) {
            Log.d("Triathlon_MainActivity(Fragment)", "First time check: Latest SW Ver - " + mLastestDeviceVersionInfo + "(" + preLatestDeviceVersionInfo + ")");
            preLatestDeviceVersionInfo = mLastestDeviceVersionInfo;
            Util.setLatestDeviceSWVersionInfo(mContext, preLatestDeviceVersionInfo);
        }
        //2. Abnormal case: we failed to update latest firmware version information
        else if (isSWUpdateCardEnable && mLastestDeviceVersionInfo.equals("")) {
            if (DeviceStubUtil.isLatestSWVersion(preLatestDeviceVersionInfo, mCurrentDeviceVersionInfo)) {
                mLastestDeviceVersionInfo = mCurrentDeviceVersionInfo; //repair
                Log.d("Triathlon_MainActivity(Fragment)", "Exceptional Case: mLastestDeviceVersionInfo is not updated from server");
            }
        }

        // All further decisions need connectivity. Example: stored latest "A", server "B", device
        // "A", and isLatestSWVersion("A", "B") true; then "B" is stored and the method returns
        // true. If the device already reports "B", the card flag is cleared instead.
        if (Util.getConnectivityStatus(mContext)) {
            Log.d("Triathlon_MainActivity(Fragment)", "Latest SW Ver - " + mLastestDeviceVersionInfo + "(" + preLatestDeviceVersionInfo + ") , Device SW ver - " + mCurrentDeviceVersionInfo + "(" + curDeviceVersionInfo + ")");

            if (!mLastestDeviceVersionInfo.equals("") && !mCurrentDeviceVersionInfo.equals("")) {
                //3. stored latest version and server latest version are different
                if (!preLatestDeviceVersionInfo.equals(mLastestDeviceVersionInfo)) {
                    Util.setLatestDeviceSWVersionInfo(mContext, mLastestDeviceVersionInfo); //update firmware version information
                    if (DeviceStubUtil.isLatestSWVersion(preLatestDeviceVersionInfo, mLastestDeviceVersionInfo)) { //new firmware version is released
                        Log.d("Triathlon_MainActivity(Fragment)", "Latest version is released in server");
                        if (mLastestDeviceVersionInfo.equals(mCurrentDeviceVersionInfo)) //completed update(took some time to update version)
                        {
                            if (isSWUpdateCardEnable) {
                                Util.setHomeSwUpdateDNSValue(mContext, false);
                                Log.d("Triathlon_MainActivity(Fragment)", "software update popup will be closed automatically");
                            }
                        } else
                            isLatest = true;
                    } else //you already receive new version inforamtion in server, but the devce fw version is not updatd yet
                    { //Exceptional case
                        Log.d("Triathlon_MainActivity(Fragment)", "Exceptional Case: Already updated latest version info from server");
                        if (isSWUpdateCardEnable) {
                            Util.setHomeSwUpdateDNSValue(mContext, false);
                        }
                    }
                }
                //4. stored latest version and server latest version are same
                else {
                    // [Case #1] update request was previously completed, so that we need to close the popup
                    if (mLastestDeviceVersionInfo.equals(mCurrentDeviceVersionInfo)) {
                        if (isSWUpdateCardEnable) {
                            Util.setHomeSwUpdateDNSValue(mContext, false);
                            Log.d("Triathlon_MainActivity(Fragment)", "software update popup will be closed automatically");
                        }
                    }
                    // [Case #2] first check: device version differs from the latest version in server
                    else if (isFirstCheck) {
                        if (!mLastestDeviceVersionInfo.equals(mCurrentDeviceVersionInfo)) { //exceptional case
                            if (DeviceStubUtil.isLatestSWVersion(mCurrentDeviceVersionInfo, mLastestDeviceVersionInfo)) {
                                Util.setLatestDeviceSWVersionInfo(mContext, mLastestDeviceVersionInfo); //update latest firmware version information
                                Log.d("Triathlon_MainActivity(Fragment)", "first time sw update check - Latest version is released in server");
                                isLatest = true;
                            } else {
                                Log.d("Triathlon_MainActivity(Fragment)", "first time sw update check - Already used latest version on your device");
                            }
                        }
                    }
                    // [Case #3] update card is shown, but the device may already run a newer version than the server's
                    else if (isSWUpdateCardEnable) {
                        if (DeviceStubUtil.isLatestSWVersion(mLastestDeviceVersionInfo, mCurrentDeviceVersionInfo)) //just in case, check device's current version is more recent than received latest version
                        {
                            Util.setHomeSwUpdateDNSValue(mContext, false);
                            Log.d("Triathlon_MainActivity(Fragment)", "Exceptional Case: Device FW version is higher than Server");
                        }
                    }
                }
            } else
            //Exceptional Case: we did not update current firmware information, try again with received information
            {
                // When either version is still missing, only a first check compares the best
                // available pair: server or stored latest against live or stored current.
                if (isFirstCheck) {
                    String tempLatestVersion = (!mLastestDeviceVersionInfo.equals("")) ? mLastestDeviceVersionInfo : preLatestDeviceVersionInfo;
                    String tempCurrentVersion = (!mCurrentDeviceVersionInfo.equals("")) ? mCurrentDeviceVersionInfo : curDeviceVersionInfo;
                    if (DeviceStubUtil.isLatestSWVersion(tempCurrentVersion, tempLatestVersion)) {
                        Log.d("Triathlon_MainActivity(Fragment)", "isFirstCheck=true, Latest version is released in server");
                        isLatest = true;
                    } else {
                        Log.d("Triathlon_MainActivity(Fragment)", "isFirstCheck=true, Already used latest version on your device");
                    }
                }
            }
        }
        return isLatest;
    }

    /**
     * get Target App store ( OTA/Search)
     */
    public int getTargetAppStorePkg() {
        // The loop bound 5 is the length of SUPPORTED_APP_STORES. A store that is installed but
        // disabled is skipped, and the search moves on to the next entry.
        for (int i = 0; i < 5; i++) {
            if (Util.IsInstalledPackage(mContext, SUPPORTED_APP_STORES[i])) {
                Log.d("Triathlon_MainActivity(Fragment)", "getTargetAppStorePkg() targetAppStore:" + SUPPORTED_APP_STORES[i]);
                if (Util.IsEnabledPackage(mContext, SUPPORTED_APP_STORES[i]))
                    return i;
            }
        }
        Log.d("Triathlon_MainActivity(Fragment)", "getTargetAppStorePkg() targetAppStore:" + null);
        return -1;
    }

    /**
     * Context.getColor exists from API 23 onward; older versions go through Resources.getColor.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private int getColor(int clr) {
        int versionCode = Build.VERSION.SDK_INT;
        if (versionCode >= Build.VERSION_CODES.M) {
            return mContext.getColor(clr);
        } else {
            return mContext.getResources().getColor(clr);
        }
    }

    /**
     * Synchronized and guarded by mIsSelloutTaskRunning. It asks the device for serial numbers and
     * reads them 1.5 s later, without checking whether they arrived.
     */
    private synchronized void checkSellOutInfoUpdate() {
        if (Util.getConnectivityStatus(mContext)) {
            mIsSelloutTaskRunning = true;
            if (remoteService != null) {
                try {
                    Log.d("Triathlon_MainActivity(Fragment)", "request device serial numbers");
                    remoteService.getSerialNumberRequest();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // The delayed runnable reads whatever serials the service holds after 1.5 s.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String leftSN = remoteService.getSerialNumberLeft(); // left earbud
                            String rightSN = remoteService.getSerialNumberRight(); // right earbud
                            String testDeviceSN = "00000000000";
                            // A null serial ends the runnable early, and the finally block still
                            // clears the guard.
                            if (leftSN == null || rightSN == null) {
                                Log.d("Triathlon_MainActivity(Fragment)", "SN is null");
                                return;
                            }
                            if (leftSN.equals(testDeviceSN) || rightSN.equals(testDeviceSN)) {
                                mIsSelloutTaskRunning = false;
                                Log.d("Triathlon_MainActivity(Fragment)", "You are using test devices!!");
                            } else // update information for sell-out
                            {
                                String rightBTAddress = Util.getBTAddressPerf(mContext); // right earbud
                                String leftBTAddress = Util.getCoupledconnectionHeadset(mContext); // left earbud
                                String mBTAdressSO[] = Util.getBTAddressForSO(mContext);
                                String mDeviceSerialNumberSO[] = Util.getSerialNumberForSO(mContext);

                                String temp;
                                // When getMainConnectionDevice() returns 0, the two addresses
                                // swap, so the address from getBTAddressPerf pairs with the left
                                // serial.
                                if (remoteService.getMainConnectionDevice() == 0) {
                                    temp = leftBTAddress;
                                    leftBTAddress = rightBTAddress;
                                    rightBTAddress = temp;
                                }
                                Log.d("Triathlon_MainActivity(Fragment)", "Device - leftSN: " + leftSN + " , rightSN: " + rightSN + "\nDevice - leftBTAddress: " + leftBTAddress + " , rightBTAddress: " + rightBTAddress);
                                Log.d("Triathlon_MainActivity(Fragment)", "SO - leftSN: " + mDeviceSerialNumberSO[1] + " , rightSN: " + mDeviceSerialNumberSO[0] + "\nSO - leftBTAddress: " + mBTAdressSO[1] + " , rightBTAddress: " + mBTAdressSO[0]);
                                Log.d("Triathlon_MainActivity(Fragment)", "SellOutLoggingStatus: " + Util.getSellOutLoggingStatus(mContext));

                                // Both addresses must be non-empty; otherwise nothing is sent and
                                // the guard is cleared.
                                if (!leftBTAddress.equals("") && !rightBTAddress.equals("")) {
                                    String[] deviceInfo = new String[]{rightSN, rightBTAddress, leftSN, leftBTAddress};
                                    // The first send happens when no sell-out logging was
                                    // recorded. After that, the task runs again only when a stored
                                    // serial differs from the current one.
                                    if (!Util.getSellOutLoggingStatus(mContext)) // this means first sell out
                                    {
                                        new SOAgentServiceTask().execute(deviceInfo);
                                    } else // send again only when the earbuds have changed
                                    {
                                        // Index 0 holds the right serial and index 1 the left,
                                        // matching the order SOAgentServiceTask saves.
                                        if (mDeviceSerialNumberSO[0].equals(rightSN) && mDeviceSerialNumberSO[1].equals(leftSN)) {
                                            mIsSelloutTaskRunning = false;
                                        } else {
                                            Log.d("Triathlon_MainActivity(Fragment)", "Earbuds are changed!");
                                            new SOAgentServiceTask().execute(deviceInfo);
                                        }
                                    }
                                } else {
                                    mIsSelloutTaskRunning = false;
                                    Log.d("Triathlon_MainActivity(Fragment)", "Device information is not complite!");
                                }
                            }
                        } catch (NullPointerException e) {
                            Log.d("Triathlon_MainActivity(Fragment)", "NullPointerException: " + e);
                            e.printStackTrace();
                        } catch (RemoteException e) {
                            Log.d("Triathlon_MainActivity(Fragment)", "RemoteException: " + e);
                            e.printStackTrace();
                        } finally {
                            Log.d("Triathlon_MainActivity(Fragment)", "Task is finished!!");
                            // The finally block clears the guard on every exit from this runnable.
                            mIsSelloutTaskRunning = false;
                        }
                    }
                }, 1500);
            } else {
                mIsSelloutTaskRunning = false;
            }
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "<<checkSellOutInfoUpdate>> Network is not available");
            mIsSelloutTaskRunning = false;
        }
    }
}
