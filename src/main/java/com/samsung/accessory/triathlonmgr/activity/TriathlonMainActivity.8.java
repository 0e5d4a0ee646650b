package com.samsung.accessory.triathlonmgr.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.TriathlonMusicActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAboutGearActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAmbientSoundActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAppVersionActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAudioGuideActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsMainConnectionDeviceActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsMenuReadoutActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsVoiceCommandsActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsVoiceFeedbackLangugeActivity;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationActivity;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubListener;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubListener;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.accessory.triathlonmgr.util.TalkbackUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class TriathlonMainActivity extends BaseFragment implements StubListener, DeviceStubListener {
    private Context mContext;
    private ScrollView mScrollView;
    private Handler mConnectHandler = null;

    private boolean IsOTGConnected;
    private CustomDialog mUSBConnecionDialg = null;
    private CustomDialog mConnectDialog = null;
    private CustomDialog mNetworkDisconnedDialog = null;
    private CustomDialog mConnectionProfileFailDialog = null;
    private CustomDialog mProgressDialog = null;
    private CustomDialog mChangeDeviceDialog = null;
    private CustomDialog mNoResponseDialog = null;
    private CustomDialog mNoCoupledDeviceDialog = null;
    public static TextView mDeviceName;
    private RelativeLayout rootview;

    private Activity mActivity;
    private View mView;
    private View mDeviceCardConnectLayout;
    private View mDeviceCardDisconnectLayout;

    private boolean isTablet = Utilities.isTablet();

    private RelativeLayout mVoiceFeedbackLayout;

    private ImageView mMusicIcon;

    private ImageView mNotiIcon;

    private TextView mNotiMainTxt, mNotiSubTxt;

    private ImageView mSelectMainEarbudIcon;

    private RelativeLayout mMenuReadoutLayout;

    private RelativeLayout mMusicLayout, mVoiceNotificationLayout, mAudioGuideLayout, mMainConnectionDeviceLayout,
            mAmbientSoundLayout;

    private RelativeLayout mVoiceCommandsLayout1, mVoiceCommandsLayout2;

    private RelativeLayout mAppVersionLayout1, mAppVersionLayout2;

    private View mSettingsTabConnected, mSettingsTabDisconnected;

    private TextView mMusicMainTxt, mMusicSubTxt;

    private TextView mSelectMainEarbudMainTxt, mSelectMainEarbudSubTxt;

    private TextView mAmbientSoundMainTxt, mAmbientSoundSubTxt;

    private ImageView mAmbientSoundIcon;

    private TalkbackUtils talkback;

    private String mCurVersionStateResource = "LATEST_VERSION_INSTALLED";

    /**
     * Shows the connected settings list. Which rows are live depends on the TWS flag and the
     * wearing state read from prefs each time this runs.
     */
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
        // The voice feedback description is filled with the short product name. The same is done
        // for the row in the disconnected tab, since each tab has its own copy of this row.
        descTv.setText(mContext.getString(R.string.voice_feedback_language_desc, mContext.getString(R.string.Gear_Triathlon_ABB)));

        // With TWS off, the main earbud and ambient sound rows are dimmed and disabled whatever
        // the wearing state is.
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
            // With TWS on, both rows are enabled only when wearing detection reports
            // "both_wearing". Any other value dims and disables both.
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

        // Music and voice notification are gated by clickable rather than enabled, so they must be
        // reset here after the disconnected tab turned clickable off.
        mMusicLayout.setClickable(true);
        mVoiceNotificationLayout.setClickable(true);
        mAudioGuideLayout.setEnabled(true);
        mMenuReadoutLayout.setEnabled(true);
        mVoiceCommandsLayout1.setEnabled(true);
        mVoiceFeedbackLayout.setEnabled(true);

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
        mAppVersionLayout1.setEnabled(true);
        // versionState is read when the row is clicked, not when the listener is set. The screen
        // therefore gets the latest mCurVersionStateResource.
        mAppVersionLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TriathlonSecondFragmentActivity.class);
                intent.putExtra("class", TriathlonSettingsAppVersionActivity.class.getName());
                intent.putExtra("versionState", mCurVersionStateResource);
                startActivity(intent);
            }
        });

        setCardPriority();
    }

    /**
     * Shows the disconnected settings list. Here only music (on Samsung devices), about gear and
     * app version stay usable; every other row is disabled.
     */
    private void setDisconnectedSettingTab() {
        Log.d("Triathlon_MainActivity(Fragment)", "setDisconnectedSettingTab()::OTG=" + IsOTGConnected);
        mSettingsTabConnected.setVisibility(View.GONE);
        mSettingsTabDisconnected.setVisibility(View.VISIBLE);

        // Music stays reachable without a connection only on Samsung devices. Elsewhere it is
        // dimmed and not clickable.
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

    /**
     * Despite the name, this does not return a result. With connectivity it opens a store page for
     * the GUID package; without it, it shows the no-network dialog.
     */
    private void isDataConnected() {
        Log.d("Triathlon_MainActivity(Fragment)", "isDataConnected()");
        if (Util.getConnectivityStatus(mContext) == true) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            // The store opens in a fresh task, clearing anything already in that task.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            String GUID = "com.sec.android.app.shealth";

            // These codes are compared against the result of getTargetAppStorePkg().
            final int SAMSUNGAPPS = 0;
            final int GOOGLEPLAY = 1;
            final int QIHOO = 2;
            final int BAIDU = 3;
            final int TENCENT = 4;

            int result = getTargetAppStorePkg();
            Log.d("Triathlon_MainActivity(Fragment)", "getTargetAppStorePkg() : " + result);

            switch (result) {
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
                // The toast is shown only while the fragment is attached.
                if (getActivity() != null) {
                    Toast.makeText(mActivity, "No Supported Stores .", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // A negative result skips the launch. If the chosen store app is missing,
            // ActivityNotFoundException is caught and only logged.
            if (result >= 0) {
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    Log.d("Triathlon_MainActivity(Fragment)", "ActivityNotFoundException: " + e);
                }
            }
        } else {
            // The dialog needs an attached activity. When detached, the failure is only logged.
            if (getActivity() == null) {
                Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (mNetworkDisconnedDialog)");
            } else {
                mNetworkDisconnedDialog = new CustomDialog(mActivity, 11);
                mNetworkDisconnedDialog
                        .setTitleText(mContext.getString(R.string.no_network_connect));
                // China models get a different description text.
                if (!(TriathlonMainFragmentActivity.getInstance().isChinaModel())) {
                    mNetworkDisconnedDialog.setMessageText(mContext
                       .getString(R.string.no_network_connect_description));
                } else {
                    mNetworkDisconnedDialog.setMessageText(mContext
                            .getString(R.string.no_network_connect_description_chn));
                }
                // The field is cleared after dismissing, so onDestroy does not dismiss the same
                // dialog again.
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

    /**
     * Names longer than 19 characters scroll as a marquee; for example, a 20-character name
     * scrolls while a 19-character one stays static. The view must be selected for the marquee to
     * run, and a repeat limit of -1 makes it repeat forever.
     */
    public void changeDeviceName(String nodeName) {
        SLog.d("Triathlon_MainActivity(Fragment)", "changeDeviceName=" + nodeName);
        if (mDeviceName != null) {
            mDeviceName.setText(nodeName);
            if (nodeName != null && nodeName.length() > 19) {
                mDeviceName.setSelected(true);
                mDeviceName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mDeviceName.setMarqueeRepeatLimit(-1);
            }
        }
    }

    /**
     * The CM handler is removed from the host first, so no more messages reach this torn-down
     * fragment. getInstance() is checked because the host may already be gone.
     */
    @Override
    public void onDestroy() {
        Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment onDestory");
        if (TriathlonMainFragmentActivity.getInstance() != null) {
            TriathlonMainFragmentActivity.getInstance().removeCMHandler(mCMHandler);
        }
        mScrollView = null;
        mConnectHandler = null;
        // The root view's children are removed only on phones, not on tablets.
        if (!isTablet && rootview != null) {
           rootview.removeAllViews();
        }

        // Each dialog is dismissed only if it is showing. A dialog that exists but is hidden keeps
        // its reference.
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
        // super.onDestroy() runs last, after the dialogs and the view list are cleared.
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity(Fragment)-->onStop()");
        super.onStop();
    }

    /**
     * The main screen shows the action bar with no buttons, no up button and no background
     * divider. If the helper is null, the bar is left as it is.
     */
    @Override
    protected void customizeActionBar() {
        Log.i("Triathlon_MainActivity(Fragment)", "customizeActionBar()");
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

    /**
     * Appends the header string to each card title so TalkBack reads it as a heading. It copies
     * the text as it is now, so it must run after those titles are set.
     */
    private void initTalkback() {
        // A single TalkbackUtils instance is reused across calls.
        if (talkback == null) {
            talkback = new TalkbackUtils(mContext);
        }
        TextView mTips = (TextView) mView.findViewById(R.id.tips_card_name);
        mTips.setContentDescription(mTips.getText().toString() + ", " + talkback.tbHeaderString());

        // The device info title exists in both the connected and disconnected card layouts, and
        // each copy is labelled.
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
     * A single progress dialog is created once and reused; each call only replaces its message. It
     * cannot be cancelled by back or an outside touch, so code must dismiss it. When detached,
     * nothing is shown.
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

}
