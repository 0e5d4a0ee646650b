package com.samsung.accessory.triathlonmgr.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.MusicListActivity;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.TriathlonMusicActivity;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubListener;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubListener;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;
import java.util.ArrayList;

public class TriathlonMainActivity extends BaseFragment implements StubListener, DeviceStubListener{
    /**
     * This is static, so all instances share one service reference. It may be null and is checked
     * before use.
     */
    private static IBTRemoteService remoteService;

    private Context mContext;
    private Drawable mSeekThumb;

    // Info view
    private View mInfoView;
    // Settings view
    private View mSettingsView;

    private LinearLayout mMainConnectionBtnLayout;

    // memory
    private LinearLayout mMemoryInfoLayout;

    private int mDeviceVolume;

    // Card layout
    private TextView mMusicTitle;
    private TextView mMusicNoConnect;
    private TextView mMusicTime;

    private TextView mVolumeTitle;

    // Card view for music
    private View mMusicCardLayout;
    private TextView mMusicCardName;
    private Button mMusicCardOptionBtn;

    // Card view for health
    //New Health Card
    private View mHealthCardLayout;
    private TextView typeOfExercise;
    private TextView startTimeTextview;
    private LinearLayout mHealtCardTextLayout;
    private TextView minsDurationOfExercise;
    private TextView minsDurationOfExerciseUnit;
    private TextView hrsDurationOfExercise;
    private TextView hrsDurationOfExerciseUnit;

    // view for DownloadCard
    private View mHealthDownloadCardLayout;
    private TextView mHealthDownloadDescTxt;
    private Button mHealthCardInstallBtn;

    //view for No data of Shealth
    private View mHealthNodataCardLayout;
    private TextView mHealthNodataDescTxt;
    private Button mHealthCardOpenBtn;

    // view for updatable DownloadCard
    private View mHealthUpdateCardLayout;
    private TextView mHealthUpdateDescTxt;
    private Button mHealthCardUpdateBtn;

    private Button mHealthCardBtn;
    private Button mInfoTabBtn;
    private Button mSettingsTabBtn;

    // Seekbar
    private SeekBar mConnectedDeviceVolumeSeekbar;

    private ImageView mLeftDeviceBatteryImg;
    private ImageView mRightDeviceBatteryImg;
    private ImageView mVolumeIconImg;

    /**
     * Starts disconnected, so the info tab shows the connect button until the state is updated.
     */
    private boolean IsConnected = false;
    private int mPreviousVolume = 1;
    private boolean mIsOnDirectMute = false;

    /**
     * Holds INFO_TAB or SETTINGS_TAB; the default 0 selects the info tab.
     */
    public int TAB_TAG;
    private int INFO_TAB = 0;
    private int SETTINGS_TAB = 1;


    /** Check A2DP volume and update. */
    private void updateA2DPVolume(boolean mIsConnected) {
        // The stored level is the fallback. It stays when disconnected, when the service is null,
        // or when the remote call throws, and in those cases it is the value logged.
        mDeviceVolume = Util.getA2DPVolumeLevelPrefs(mContext);

        // Icon, thumb and seek bar change only while connected; when disconnected they keep
        // whatever they showed last.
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

            // A level of zero counts as muted and switches both the icon and the seek bar thumb to
            // their off drawables; any other level uses the on drawables.
            if (mDeviceVolume == 0) {
                mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_mute);
                mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
                mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
            } else {
                mVolumeIconImg.setImageResource(R.drawable.gm_info_volume);
                mSeekThumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_on);
                mConnectedDeviceVolumeSeekbar.setThumb(mSeekThumb);
            }

            // initInfoTabMenu caps the seek bar at 15, so SeekBar clamps a level outside 0 to 15
            // instead of showing it as is.
            mConnectedDeviceVolumeSeekbar.setProgress(mDeviceVolume);
        }

        Log.d("Triathlon_MainActivity(Fragment)", "updateA2DPVolume(): mDeviceVolume=" + mDeviceVolume + ", mIsConnected=" + mIsConnected);
    }

    private void updateLastPlayMusic(boolean mIsConnected) {
        Log.d("Triathlon_MainActivity(Fragment)", "updateLastPlayMusic(): ");
        String LastMusicName = Util.getLastPlayedMusicName(mContext);
        long LastUpdatedTime = Util.getLastPlayedMusicTime(mContext);
        int LastMusicStatus = Util.getLastPlayedMusicStatus(mContext);
        // No track is known when the name is null, empty or a single space, or when the stored
        // time is -1. The card then shows a prompt instead of the title and time.
        if (LastMusicName == null || LastMusicName.equals("") || LastMusicName.equals(" ") || LastUpdatedTime == -1) {
            mMusicTitle.setVisibility(View.GONE);
            mMusicTime.setVisibility(View.GONE);
            mMusicNoConnect.setVisibility(View.VISIBLE);
            mMemoryInfoLayout.setVisibility(View.GONE);
            mMusicNoConnect.setText(mContext.getString(R.string.music_card_play_up_to, "3.5", mContext.getString(R.string.Gear_Triathlon_ABB)));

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
                // The listener is cleared because the card view outlives this call and would
                // otherwise keep a listener set by an earlier call.
                mMusicCardLayout.setOnClickListener(null);
            }
        } else {
            mMusicTitle.setVisibility(View.VISIBLE);
            mMusicTime.setVisibility(View.VISIBLE);

            mMusicNoConnect.setVisibility(View.GONE);
            mMemoryInfoLayout.setVisibility(View.VISIBLE);

            mMusicTitle.setText(LastMusicName);
            // Now playing appears only while connected and when the stored status is 0; otherwise
            // the stored time is shown as the last played date.
            if (IsConnected && LastMusicStatus == 0) {
                mMusicTime.setText(mContext.getString(R.string.music_card_now_playing));
            } else {
                String timeText = DateUtils.formatDateTime(mContext, LastUpdatedTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                mMusicTime.setText(mContext.getString(R.string.music_card_last_played_track) + " " + timeText);
            }

            // The track list opens only while connected and when the last reported device software
            // version is supported; in every other case the card is not clickable.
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
     * Levels 1 to 5 map to increasing battery icons for each side. Any other value, including 0 or
     * a negative one, shows the empty background icon.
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

        // Volume, previous volume and direct mute are reloaded from preferences on each call,
        // replacing the field defaults.
        mDeviceVolume = Util.getA2DPVolumeLevelPrefs(mContext);
        mPreviousVolume = Util.getPreviousVolume(mContext);
        mIsOnDirectMute = Util.getIsOnDirectMute(mContext);

        // Only the selected state follows TAB_TAG here; view visibility and typeface change only
        // in the click listeners below. A TAB_TAG other than 0 or 1 leaves both buttons as they
        // were.
        if (TAB_TAG == INFO_TAB) {
            mInfoTabBtn.setSelected(true);
            mSettingsTabBtn.setSelected(false);

        } else if (TAB_TAG == SETTINGS_TAB) {
            mInfoTabBtn.setSelected(false);
            mSettingsTabBtn.setSelected(true);
        }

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
                // The settings content is rebuilt and an update check is started on every click of
                // the Settings tab, not just the first.
                initSettingsTabMenu();
                checkUpdate();
            }
        });

        // The connect button layout is shown only while disconnected.
        if (IsConnected) {
            mMainConnectionBtnLayout.setVisibility(View.GONE);
        } else {
            mMainConnectionBtnLayout.setVisibility(View.VISIBLE);
        }
        // Only on non Samsung devices does the option button follow the connection state; on
        // Samsung devices its enabled state and color are left untouched here.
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
        // Seek bar positions run from 0 to 15, the range updateA2DPVolume writes into it.
        mConnectedDeviceVolumeSeekbar.setMax(15);

        setCardPriority();

        String samsungHealth;

        // For SHealth Card
        Intent isInstallSHealth = mContext.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.shealth");

        // For Health Card
        if (Utilities.isJapanModel()) {
            // Japan models use a different name for the health app in all the card texts below.
            samsungHealth = mContext.getString(R.string.s_health);
        } else {
            samsungHealth = mContext.getString(R.string.samsung_health);
        }
        // The four health layouts are mutually exclusive. Download shows when the app has no
        // launch intent, update when its version is not available, no data when the last duration
        // is 0, and the full card otherwise. Each branch hides the other three.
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
            if (Util.isAvailableShealthVersion(mContext)) {

                mHealthDownloadCardLayout.setVisibility(View.GONE);
                mHealthUpdateCardLayout.setVisibility(View.GONE);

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

        updateLastPlayMusic(IsConnected);        
    }

    /**
     * Fills the health card with the exercise type, the start time and the last duration, showing
     * at most two value and unit pairs.
     */
    private void setHealthCard() {
        SLog.d("Triathlon_MainActivity(Fragment)", "++++setHealthCard() ");
        SLog.d("Triathlon_MainActivity(Fragment)", "++++typeOfExercise ===> " + typeOfExercise());
        typeOfExercise.setText(typeOfExercise());
        SLog.d("Triathlon_MainActivity(Fragment)", "++++getLastExerciseTime ===> " + Util.getLastExerciseTime(mContext));
        String exer_time = DateUtils.formatDateTime(mContext,Util.getLastExerciseTime(mContext)
            , DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        startTimeTextview.setText(" " + exer_time);

        // Everything is reset first because each branch below only turns on the fields it fills.
        // If hours, minutes and seconds are all zero, no branch matches and no duration field
        // stays visible.
        minsDurationOfExerciseUnit.setText("");
        hrsDurationOfExercise.setVisibility(View.GONE);
        hrsDurationOfExerciseUnit.setVisibility(View.GONE);
        minsDurationOfExercise.setText("");
        minsDurationOfExercise.setVisibility(View.GONE);

        // durationData holds hours, minutes and seconds in that order
        ArrayList<Integer> durationData = durationOfExercise();

        // With seconds only, the count goes into the minutes field pair with the seconds unit, so
        // 0 h 0 min 45 s reads 45 secs.
        if (durationData.get(0) == 0 && durationData.get(1) == 0 && durationData.get(2) != 0) {
            SLog.d("Triathlon_MainActivity(Fragment)", "++++Sec ===> "+ String.valueOf(durationData.get(2)));
            hrsDurationOfExerciseUnit.setVisibility(View.GONE);
            minsDurationOfExercise.setVisibility(View.VISIBLE);
            minsDurationOfExercise.setText("" + String.valueOf(durationData.get(2)));
            minsDurationOfExerciseUnit.setVisibility(View.VISIBLE);
            minsDurationOfExerciseUnit.setText(R.string.health_card_secs);
        } else {
            // With no hours, minutes go into the hours field pair and any seconds go into the
            // minutes field pair. So 0 h 12 min 30 s reads 12 mins 30 secs, and 0 h 12 min 0 s
            // reads just 12 mins.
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
            // This branch cannot overlap the one above, which needs zero hours. Once hours are
            // nonzero, seconds are never shown: 2 h 5 min 40 s reads 2 hrs 5 mins, and 1 h 0 min
            // 40 s reads 1 hrs.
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
}
