package com.samsung.accessory.triathlonmgr.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubData;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubListener;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubListener;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;
import java.util.ArrayList;

/**
 * A fragment (through BaseFragment) holding the info and settings tabs. It also receives app and
 * device update callbacks through StubListener and DeviceStubListener.
 */
public class TriathlonMainActivity extends BaseFragment implements StubListener, DeviceStubListener {

    /**
     * Static, so every instance shares one service binding. It must be set before connectDevice
     * runs, because that method calls it without a null check.
     */
    private static IBTRemoteService remoteService;

    // Tab item
    private View mInfoView;
    private View mSettingsView;
    private Button mInfoTabBtn;
    private Button mSettingsTabBtn;
    private SeekBar mConnectedDeviceVolumeSeekbar;
    private View mSettingsTabConnected;
    private View mSettingsTabDisconnected;

    private LinearLayout mMainConnectionBtnLayout;
    private RelativeLayout mMainConnectionDeviceLayout;

    private Handler mConnectHandler = null;

    // Main layout item
    private View mView;
    private View mDeviceCardConnectLayout;
    private View mDeviceCardDisconnectLayout;
    private View mMusicCardLayout;
    private View mHealthCardLayout;
    private View mVolumeCardLayout;
    private View mTipsCardLayout;
    private View mSwUpdateCardLayout;

    private View mHealthNodataCardLayout;
    private View mHealthUpdateCardLayout;
    private View mHealthDownloadCardLayout;

    private TextView mHealthDownloadDescTxt;
    private TextView mHealthNodataDescTxt;
    private TextView mHealthUpdateDescTxt;

    private ImageView mSwUpdateCardCancelBtn;
    private ImageView mTipsCardCancelBtn;

    private String infoVersionState;

    private TextView mAppVersion1;
    private TextView mAppVersion2;

    private RelativeLayout mVoiceFeedbackLayout;
    private RelativeLayout mMusicLayout;
    private RelativeLayout mVoiceNotificationLayout;
    private RelativeLayout mAudioGuideLayout;
    private RelativeLayout mAmbientSoundLayout;
    private RelativeLayout mMenuReadoutLayout;
    private RelativeLayout mVoiceCommandsLayout1;
    private RelativeLayout mVoiceCommandsLayout2;
    private RelativeLayout mAppVersionLayout1;
    private RelativeLayout mAppVersionLayout2;

    private ImageView mMusicIcon;
    private ImageView mNotiIcon;
    private ImageView mSelectMainEarbudIcon;
    private ImageView mAmbientSoundIcon;

    private TextView mMusicMainTxt;
    private TextView mNotiMainTxt;
    private TextView mMusicSubTxt;
    private TextView mNotiSubTxt;
    private TextView mSelectMainEarbudMainTxt;
    private TextView mSelectMainEarbudSubTxt;
    private TextView mAmbientSoundMainTxt;
    private TextView mAmbientSoundSubTxt;
    private TextView mMusicCardName;
    private TextView mMusicTitle;
    private TextView mMusicTime;
    private TextView mMusicNoConnect;
    private Button mMusicCardOptionBtn;
    private ImageView mLeftDeviceImg;
    private ImageView mRightDeviceImg;
    private ImageView mLeftDeviceBatteryImg;
    private ImageView mRightDeviceBatteryImg;
    private LinearLayout mMemoryInfoLayout;
    private TextView memoryUsedSizeText;
    private TextView memoryTotalSizeText;
    private TextView memoryGetTimeText;

    private LinearLayout mHealtCardTextLayout;
    private TextView typeOfExercise;
    private TextView startTimeTextview;
    private TextView hrsDurationOfExerciseUnit;
    private TextView minsDurationOfExerciseUnit;
    private TextView hrsDurationOfExercise;
    private TextView minsDurationOfExercise;
    private TextView mTipsCardDescTxt;
    private ImageView mHealthIconImg;
    private ImageView mConnectionLodingImg;
    private ImageView mLeftDisconnecionLodingImg;
    private ImageView mRightDisconnecionLodingImg;

    private CustomDialog mConnectDialog = null;

    private ImageView mVolumeIconImg;

    private TextView mVolumeTitle;
    private TextView mDeviceConnectState;

    private Button mDeviceConnectStateBtn;
    private Button mTipsCardStartBtn;
    private Button mHealthCardBtn;
    private Button mHealthCardUpdateBtn;
    private Button mHealthCardInstallBtn;
    private Button mHealthCardOpenBtn;
    private TextView mSwUpdateCardDescTxt;

    private Context mContext;
    private String mBTAddress = null;
    /**
     * Key for the version state on display. It starts as the latest-installed state, matching the
     * text that setInstanceComponent sets.
     */
    private String mCurVersionStateResource = "LATEST_VERSION_INSTALLED";
    private Activity mActivity;

    /**
     * To check status before connecting to HFP.
     * Returns 1 if already connected, 4 if the activity is detached, 0 otherwise.
     */
    private int connectDevice(String address) {
        // Return codes: 1 already connected, 4 fragment detached, 0 in every other case. The other
        // cases include a refused request, a device that is not paired, and a dialog already open.
        int ret = 1;

        Log.d("Triathlon_MainActivity(Fragment)", "connectDevice");
        try {
            // The check uses the stored mBTAddress, not the address argument. A RemoteException
            // here falls through to the connection attempt.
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
        // A non-null mConnectDialog means an attempt is already on screen. Only one attempt runs
        // at a time, and a second call takes the else branch and returns 0.
        if (Util.isPaired(address) && mConnectDialog == null) {
            mConnectDialog = new CustomDialog(mActivity, 1);
            mConnectDialog.setTitleText(mContext.getString(R.string.wearable_connection));
            mConnectDialog.setMessageText(mContext.getString(R.string.connect_popup_content,
                    "\u202a" + TriathlonMainFragmentActivity.getInstance().getDeviceName(address)));
            mConnectDialog.setCanceledOnTouchOutside(false);
            mConnectDialog.setCancelable(true);

            // The no-argument Handler binds to the calling thread's Looper, so connectDevice must
            // run on a thread that has one, normally the main thread.
            mConnectHandler  = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {

                        // What 3 reports a finished connection. It records that the user chose to
                        // connect, then closes the progress dialog.
                        case 3:
                            Log.d("Triathlon_MainActivity(Fragment)", "CMListener:: Device is Connected ");

                            Util.setUserConnectionState(mContext, true);
                            closeProgressDialog();
                            break;
                        // What 4 is the connection timeout. It is posted 25 s after a successful
                        // request (25 * 1000 = 25000 ms).
                        case 4:
                            Log.d("Triathlon_MainActivity(Fragment)", "CM::connection fail : connectDevice()");
                            // Drops any other queued 4 so one attempt reports failure only once.
                            removeMessages(4);

                            try {
                                // A connection that arrived just before the timeout is not a
                                // failure. The dialog is closed with no toast.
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

                            // The toast only appears while the dialog is still showing. After a
                            // cancel, mConnectDialog is null, so a later timeout stays silent.
                            if (mConnectDialog != null && mConnectDialog.isShowing()) {
                                mConnectDialog.dismiss();
                                mConnectDialog = null;
                                // A toast needs an attached activity, so a detached fragment skips
                                // it.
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

            // Cancelling clears the user connection flag and the dialog reference, so the next
            // connectDevice call can open a new dialog.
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
            // The dialog is shown before the request so the user can cancel while the request is
            // in flight.
            mConnectDialog.show();
            try {
                Log.d("Triathlon_MainActivity(Fragment)", "HFP conection Request start");
                if(remoteService.connectToHFP(address)){
                    Log.d("Triathlon_MainActivity(Fragment)", "HFP conection Request SUCESS");
                    SLog.d("Triathlon_MainActivity(Fragment)", "mConnectHandler:" + mConnectHandler);
                    // The timeout is armed only when connectToHFP returns true. A refused request
                    // or a RemoteException queues no timeout.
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
     * Maps the stored type: 1001 gives the walking label and icon, 1002 the running ones. Any
     * other value gives an empty string and leaves the icon unchanged. mHealthIconImg must already
     * be set, so setInstanceComponent has to run first.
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
    /**
     * Returns [hour, minute, second] in that order, split from milliseconds. Example: 5,025,000 ms
     * gives 1 h 23 min 45 s.
     */
    private ArrayList<Integer> durationOfExercise(){
        ArrayList<Integer> durationStrList = new ArrayList<>();
        long lastExerciseDuration = Util.getLastExerciseDuration(mContext);
        int second = (int) (lastExerciseDuration / 1000) % 60 ;
        int minute = (int) ((lastExerciseDuration / (1000*60)) % 60);
        // Hours wrap at 24, so 90,000,000 ms (25 h) yields hour 1. Java's % keeps the sign, so a
        // negative duration gives negative fields.
        int hour = (int) ((lastExerciseDuration / (1000*60*60)) % 24);
        durationStrList.add(hour);
        durationStrList.add(minute);
        durationStrList.add(second);

        return durationStrList;
    }

    /**
     * Requires mView and mContext. Two lookups use getView(), so this must run after the
     * fragment's view exists.
     */
    public void  setInstanceComponent() {
        //area assign
        mInfoView = (View) mView.findViewById(R.id.infoPage);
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


        // Looked up from getView() rather than mView. Both return the first view with that id in
        // their tree.
        mAudioGuideLayout = (RelativeLayout) getView().findViewById(R.id.menu_list_exercise_layout);
        // The settings tab has a connected and a disconnected subtree that reuse the same ids.
        // Searching each subtree picks the intended copy, where mView.findViewById would always
        // return the first match.
        mAmbientSoundLayout = (RelativeLayout) mSettingsTabConnected.findViewById(R.id.menu_list_ambient_sound_layout);
        mMenuReadoutLayout = (RelativeLayout) getView().findViewById(R.id.menu_list_menu_readout_layout);
        mVoiceCommandsLayout1 = (RelativeLayout) mSettingsTabConnected.findViewById(R.id.menu_list_voice_commands_layout);
        // Same id as the line above, but taken from the disconnected subtree, giving the second of
        // two distinct views.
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
        // Both version texts are filled together so either settings subtree shows the same state.
        mAppVersion2 = (TextView) mSettingsTabDisconnected.findViewById(R.id.menu_list_app_version_sub_txt);


        mHealthCardBtn = (Button) mHealthCardLayout.findViewById(R.id.home_health_card_button);
        mHealthCardUpdateBtn = (Button) mHealthUpdateCardLayout.findViewById(R.id.home_health_card_update_button);
        mHealthCardInstallBtn = (Button) mHealthDownloadCardLayout.findViewById(R.id.home_health_card_install_button);
        mHealthCardOpenBtn = (Button) mHealthNodataCardLayout.findViewById(R.id.home_health_card_open_button);

        // Both tabs start by showing the latest-installed text until an update callback changes
        // it.
        infoVersionState = mContext.getString(R.string.latest_version_installed);

        mAppVersion1.setText(infoVersionState);
        mAppVersion2.setText(infoVersionState);
    }

    /**
     * Copies infoVersionState to both tabs. It needs setInstanceComponent to have run, because the
     * text views are used without null checks.
     */
    public void onUpdateVersionText() {
        mAppVersion1.setText(infoVersionState);
        mAppVersion2.setText(infoVersionState);
    }

    /**
     * The version text keeps its current value when the update check fails.
     */
    @Override
    public void onUpdateCheckFail(StubData stubData) {

    }

    /**
     * The version text keeps its current value when no matching application is found.
     */
    @Override
    public void onNoMatchingApplication(StubData stubData) {

    }

    @Override
    public void onUpdateNotNecessary(StubData stubData) {
        Log.d("Triathlon_MainActivity(Fragment)", "<<onUpdateNotNecessary>>");
        // mContext can be null if the callback arrives while the fragment has no context. In that
        // case the state is left unchanged and only a log line is written.
        if (mContext != null) {
            infoVersionState = mContext.getString(R.string.latest_version_installed);
            // The text and its key are updated together so they describe the same state.
            mCurVersionStateResource = "LATEST_VERSION_INSTALLED";
            onUpdateVersionText();
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "<<onUpdateNotNecessary>> cannot get mContext");
        }
    }

}
