/*
 * Runs the voice-notification settings screen: a master switch, a second switch whose value is
 * stored through Util.setVnIgnoreEnable, and a row that opens the per-app management screen.
 * onActivityCreated finds the views in the host activity, makes each row toggle its switch, and
 * sends switch changes to isVnSwitchOn or onClickIgnoreEnable; initDisplay then applies the
 * starting master state. isVnSwitchOn is the hub: it greys out dependent rows, stores the flag,
 * sets in-band ringtone and may ask for notification access. Dialogs live in fields so repeat
 * requests reuse or replace them, and onDestroy dismisses them. initDisplay must run after the
 * second-switch views are bound, since isVnSwitchOn touches them.
 */
package com.samsung.accessory.triathlonmgr.activity.voicenotification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.TriathlonSecondFragmentActivity;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.accessory.triathlonmgr.util.TalkbackUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class VoiceNotificationActivity extends BaseFragment {
    private static final String TAG = "Triathlon_VoiceNotificationActivity";

    /**
     * Set from getActivity() in onActivityCreated and null before then.
     */
    protected Context mContext;
    /**
     * True between onPause and the next onResume, so a return from the background keeps the scroll
     * position while the first resume scrolls to the top.
     */
    private boolean mPause = false;
    /**
     * Last state reported by the notice dialog's checkbox; it is written to preferences only when
     * the OK handler runs.
     */
    private boolean isOKButtonClick = false;
    /**
     * Notice shown before opening the management screen; kept so a second click while it shows
     * does not stack another copy.
     */
    private CustomDialog mNotice = null;
    /**
     * Non-null while the access request exists; the null check in
     * showEnableNotificationAccessDialog relies on this to avoid duplicates.
     */
    private CustomDialog mNotificationAccessDialog = null;
    /**
     * Kept so limitNotiDialog can dismiss a showing copy before replacing it, and onDestroy can
     * dismiss it.
     */
    private CustomDialog mlimitNotiDialog = null;
    private TalkbackUtils talkback;
    private Switch mSwitch = null;
    private RelativeLayout mSwitchLayout;
    private TextView onOffTextView;
    private ScrollView mScrollView;
    private TextView mIgnoreText;
    private Switch mIgnoreSwitch;
    private TextView mIgnoreTextDesc;
    private LinearLayout mIgnoreEnableLayout;

    private LinearLayout mManagerNoticiationLayout;
    private TextView mManagerNotificaitonTitle;
    private TextView mManagerNotificationDesc;

    /**
     * Views are looked up through getActivity() rather than the fragment view; this works here
     * because the view from onCreateView is attached by now.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onCreate()::savedInstanceState =" + savedInstanceState);

        mContext = getActivity();
        mPause = false;

        mSwitchLayout = (RelativeLayout) getActivity().findViewById(R.id.Linear_MSwitch);
        mSwitch = (Switch) getActivity().findViewById(R.id.masterSwitch);
        Drawable dw = getActivity().getResources().getDrawable(R.drawable.manager_switch_custom_thumb);
        dw.clearColorFilter();
        mSwitch.setThumbDrawable(dw);
        // Tapping anywhere on the row flips the switch, which then runs the change listener below.
        mSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = mSwitch.isChecked();

                mSwitch.setChecked(!isChecked);
            }
        });
        // isVnSwitchOn itself calls setChecked; that fires this listener again only if the state
        // changed, and the second pass sets the same value, so the recursion stops after one step.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean on) {
                isVnSwitchOn(on);
            }
        });

        mIgnoreText = (TextView) getActivity().findViewById(R.id.ignore_enable_text);
        mIgnoreSwitch = (Switch) getActivity().findViewById(R.id.ignore_enable_switch);
        Drawable dw1 = getActivity().getResources().getDrawable(R.drawable.manager_switch_custom_thumb);
        dw.clearColorFilter();
        mIgnoreSwitch.setThumbDrawable(dw1);
		
        // With no screen lock a stored ignore option is cleared and the user is told why. The
        // ignore listener is not registered yet, so setChecked alone would store nothing, hence
        // the direct setVnIgnoreEnable call.
        if (Util.isLockNone(getActivity()) && Util.isVnIgnoreEnable(mContext)) {
            Log.d(TAG, "no lock screen");
            limitNotiDialog();
            mIgnoreSwitch.setChecked(false);
            Util.setVnIgnoreEnable(mContext, false);
        } else {
            mIgnoreSwitch.setChecked(Util.isVnIgnoreEnable(mContext));		
        }
		
        // Follows the stored master flag for now; initDisplay applies the final state through
        // isVnSwitchOn.
        mIgnoreSwitch.setEnabled(Util.getVoiceNotifcationEnable(mContext));

        onOffTextView = (TextView) getActivity().findViewById(R.id.TextView_switch);

        mIgnoreTextDesc = (TextView) getActivity().findViewById(R.id.ignore_enable_text_desc);
        // The description wording depends on whether in-band ringtone is currently set.
        if (Util.isInbandRingtone(mContext)) {
            mIgnoreTextDesc.setText(getString(R.string.voice_notification_ignore_screen_on_desc_incoming, getString(R.string.Gear_Triathlon_ABB)));
        } else {
            mIgnoreTextDesc.setText(getString(R.string.voice_notification_ignore_screen_on_desc, getString(R.string.Gear_Triathlon_ABB)));
        }

        mIgnoreEnableLayout = (LinearLayout) getActivity().findViewById(R.id.ignore_notification_settingLayout);
        mIgnoreEnableLayout.setEnabled(Util.getVoiceNotifcationEnable(mContext));
        mIgnoreEnableLayout.setFocusable(true);

        mIgnoreEnableLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "mIgnoreEnablePanel.onClick");

                boolean isChecked = mIgnoreSwitch.isChecked();

                mIgnoreSwitch.setChecked(!isChecked);
            }
        });
        // Turning on without a screen lock is refused: setChecked(false) re-enters this listener
        // with false, which stores false through onClickIgnoreEnable, and the dialog then explains
        // the limit.
        mIgnoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean on) {
                if (Util.isLockNone(getActivity()) && on) {
                    mIgnoreSwitch.setChecked(false);
                    limitNotiDialog();
                } else {
                    onClickIgnoreEnable(on);
                }
            }
        });

        talkback = new TalkbackUtils(getActivity());
        // Spoken description for accessibility services; onClickIgnoreEnable rebuilds it on every
        // later change.
        if (mIgnoreSwitch.isChecked()) {
            mIgnoreEnableLayout.setContentDescription(mIgnoreText.getText().toString() + ", " + mIgnoreTextDesc.getText().toString() + " , " + talkback.tbTick_box_String() + " , " + talkback.tbTickedString());
        } else {
            mIgnoreEnableLayout.setContentDescription(mIgnoreText.getText().toString() + ", " + mIgnoreTextDesc.getText().toString() + " , " + talkback.tbTick_box_String() + " , " + talkback.tbNot_ticked_String());
        }
		
        mScrollView = (ScrollView) getActivity().findViewById(R.id.notification_scrollview);

        // Must come last, because isVnSwitchOn, reached from initDisplay, touches every view bound
        // above.
        initDisplay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        return inflater.inflate(R.layout.activity_triathlonmanager_voicenotification, container, false);
    }

    @Override
    public void onStart () {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    private void initDisplay() {
        mManagerNoticiationLayout = (LinearLayout) getActivity().findViewById(R.id.manager_notification_layout);
        mManagerNotificaitonTitle = (TextView) getActivity().findViewById(R.id.manage_notification_text);
        mManagerNotificationDesc = (TextView) getActivity().findViewById(R.id.manage_notification_desc);

        // The master starts on only when both the accessibility check and the stored flag are
        // true; for example a stored true with access revoked gives false, which also writes false
        // back.
        if(Util.isAccessibilityON(mContext) && Util.getVoiceNotifcationEnable(getActivity())){
            isVnSwitchOn(true);
        } else {
            isVnSwitchOn(false);
        }

        // The notice dialog is shown until the user confirms it with its checkbox ticked; after
        // that the row opens the management screen directly. The default of false means the first
        // click always shows the dialog.
        mManagerNoticiationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "ManagerNoticiationLayout is clicked.");

                SharedPreferences pref = getActivity().getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
                boolean isCheckBoxTrue = pref.getBoolean("preference_voice_notification.dialog", false);

                if (!isCheckBoxTrue) {
                    showDialog();
                } else {
                    // The management fragment is hosted by TriathlonSecondFragmentActivity, which
                    // is told which class to show through the "class" extra.
                    Intent intent = new Intent( mContext, TriathlonSecondFragmentActivity.class);
                    intent.putExtra("class", VoiceNotificationManageActivity.class.getName());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(getString(R.string.notifications));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        if (!mPause) {
            mScrollView.smoothScrollTo(0, 0);
        }
        mPause = false;

        // Refreshes the count in the description, which may have changed on the management screen.
        if (mManagerNotificationDesc != null) {
            mManagerNotificationDesc.setText(getActivity().getResources().getString(R.string.manage_notification_description,
                    Util.getNotiCheckCountPrefs(mContext)));
        }
		
        // Access may have been revoked in system settings while the screen was hidden; the master
        // switch is then turned off and stored off.
        if (mSwitch.isChecked() && !Util.isAccessibilityON(mContext)) {
            isVnSwitchOn(false);
        }
	
        // A screen lock removed while away also clears the ignore option; the listener is
        // registered now, so setChecked(false) stores false and sends the event through
        // onClickIgnoreEnable.
        if ( Util.isLockNone(getActivity()) && mIgnoreSwitch.isChecked() ) {
            Log.d(TAG, "onResume - no lock screen");
            limitNotiDialog();
            mIgnoreSwitch.setChecked(false);
        }	
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        mPause = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Any dialog still showing is dismissed here.
        if (mNotice !=  null && mNotice.isShowing()) {
            mNotice.dismiss();
            mNotice = null;
        }
        if (mNotificationAccessDialog != null && mNotificationAccessDialog.isShowing()) {
            mNotificationAccessDialog.dismiss();
            mNotificationAccessDialog = null;
        }
        if (mlimitNotiDialog != null && mlimitNotiDialog.isShowing()) {
            mlimitNotiDialog.dismiss();
            mlimitNotiDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing while the notice is already showing; otherwise builds a new one and resets the
     * checkbox state to false.
     */
    private void showDialog() {
        Log.d(TAG, "showDialog()");

        if (mNotice !=  null && mNotice.isShowing()) {
            Log.d(TAG, "Dialog is showing.");
        } else {
            isOKButtonClick = false;
            mNotice = new CustomDialog(getActivity(), 9);
            mNotice.setTitleText(getResources().getString(R.string.notification_mode));
            mNotice.setMessageText(getResources().getString(R.string.notification_mode_description, getResources().getString(R.string.Gear_Triathlon_ABB)));

            mNotice.setShowCheckBoxOkHandler(new Handler() {
                public void handleMessage(Message msg) {
                    // Code 0 means the checkbox was ticked and 1 that it was cleared; other codes
                    // leave isOKButtonClick unchanged.
                    switch (msg.what) {
                    case 0:
                        isOKButtonClick = true;
                        Log.d(TAG, "check box is true");
                        break;
                    case 1:
                        isOKButtonClick = false;
                        Log.d(TAG, "check box is false");
                        break;
                    }
                }
            });
		
            mNotice.setOkHandler(new Handler() {
                public void handleMessage(Message msg) {

                    // Stores the checkbox state so a ticked box makes later row clicks skip this
                    // dialog. commit writes synchronously before the screen starts, and if
                    // starting it throws, the error is logged and the dialog stays open.
                    SharedPreferences pref = getActivity().getSharedPreferences("preference_voice_notification", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = pref.edit();
	
                    editor.putBoolean("preference_voice_notification.dialog", isOKButtonClick);
                    editor.commit();

                    try {
                        Log.d(TAG, "ManagerNoticiationLayout is clicked.");
                        Intent intent = new Intent( mContext, TriathlonSecondFragmentActivity.class);
                        intent.putExtra("class", VoiceNotificationManageActivity.class.getName());
                        startActivity(intent);
                        mNotice.dismiss();
                    }
                    catch(Exception e) {
                        Log.e(TAG, "Exception e = " + e);
                    }
                }
            });
		
            mNotice.setCancelHandler(new Handler() {
                public void handleMessage(Message msg) {
                    // Only code -1 dismisses; other codes are ignored.
                    if (msg.what == -1) {
                        mNotice.dismiss();
                    }
                }
            });
            mNotice.show();
        }
    }

    /**
     * Applies a master state to the dependent rows, to storage and to the switch itself; it is
     * reached from the switch listener, initDisplay, onResume and the access dialog's cancel
     * paths.
     */
    private void isVnSwitchOn(boolean isOn) {
        Log.d(TAG, "isVnSwitchOn::" + isOn);
        mIgnoreText.setEnabled(isOn);
        mIgnoreTextDesc.setEnabled(isOn);
        mIgnoreEnableLayout.setEnabled(isOn);
        mIgnoreSwitch.setEnabled(isOn);

        mManagerNoticiationLayout.setEnabled(isOn);
        mManagerNotificaitonTitle.setEnabled(isOn);
        mManagerNotificationDesc.setEnabled(isOn);

        // The old value is read before storing, so the NC01 event is sent only on a real change:
        // stored false with isOn true sends one event, and a repeat call with true sends none.
        boolean before = Util.getVoiceNotifcationEnable(getActivity());
        if (before != isOn) {
            new GcimLoggerUtil.Builder(getActivity(), "NC01", false).setOnOffValue(isOn).buildAndSend();
        }

        Util.setVoiceNotificationEnable(getActivity(), isOn);
        // In-band ringtone for the stored Bluetooth address is set only when the master is on and
        // notifications for the package named here are enabled; every other case clears it.
        if ( Util.isAppNotificationEnabled(mContext, "com.android.incoming") && isOn ) {
            Util.setInbandRingtone(mContext, Util.getBTAddressPerf(mContext), true);
        } else {
            Util.setInbandRingtone(mContext, Util.getBTAddressPerf(mContext), false);
        }

        if (isOn == false) {
            mSwitch.setChecked(false);
            onOffTextView.setText(R.string.off);
        } else {
            // Access is missing: where the device check passes and the SDK level is below 27 the
            // service is enabled directly, otherwise the user is asked through a dialog.
            if (!Util.isAccessibilityON(mContext)) {
                if (Util.isSamsungDevice() && Util.getSDKVer() < 27)	  {
                    Util.EnableNotificationService(mContext, true);
                } else {
                    showEnableNotificationAccessDialog();
                }
            }
            // When the state changes, setChecked re-runs this method through the listener; the
            // access dialog's null check keeps a second copy from appearing.
            mSwitch.setChecked(true);
            onOffTextView.setText(R.string.on);
        }
    }

    /**
     * Stores the option, refreshes the spoken description and sends an NC02 event on every call,
     * including the forced false from the no-lock paths.
     */
    public void onClickIgnoreEnable(boolean isVnIgnoreEnable) {
        SLog.d(TAG, "onClickIgnoreEnable" + isVnIgnoreEnable);
        Util.setVnIgnoreEnable(mContext, isVnIgnoreEnable);

        if (isVnIgnoreEnable) {
            mIgnoreEnableLayout.setContentDescription(mIgnoreText.getText().toString() + ", " + mIgnoreTextDesc.getText().toString() + " , " + talkback.tbTick_box_String() + ", " + talkback.tbTickedString());
        } else {
            mIgnoreEnableLayout.setContentDescription(mIgnoreText.getText().toString() + ", " + mIgnoreTextDesc.getText().toString() + " , " + talkback.tbTick_box_String() + ", " + talkback.tbNot_ticked_String());
        }

        new GcimLoggerUtil.Builder(getActivity(), "NC02", false).setOnOffValue(isVnIgnoreEnable).buildAndSend();
    }

    /**
     * Builds and shows the dialog only when none exists; the field is cleared on enable, on the
     * cancel button and on back-key cancel, so a later request can build a fresh one.
     */
    private void showEnableNotificationAccessDialog() {
        Log.d(TAG, "showEnableNotificationAccessDialog()");
        if (mNotificationAccessDialog == null) {
            mNotificationAccessDialog = new CustomDialog(getActivity(), 15);
            mNotificationAccessDialog.setTitleText(getString(R.string.manage_notification_title, getString(R.string.app_name)));
            mNotificationAccessDialog.setMessageText(getString(R.string.manage_notification_popup_description, getString(R.string.app_name)));
            mNotificationAccessDialog.setEnableHandler(new Handler() {
                public void handleMessage(Message msg) {
                if (mNotificationAccessDialog != null && mNotificationAccessDialog.isShowing()) {
                    mNotificationAccessDialog.dismiss();
                    mNotificationAccessDialog = null;
                }

                /* open the settings page, to enable the notification service. */
                Intent intent = new Intent();
                // API level 17 opens accessibility settings; other levels open the notification
                // listener settings page by its action string.
                if (Util.getSDKVer() == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                } else {
                    intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                }
                // The settings page starts in a new task; if no activity handles the action, the
                // exception is printed and nothing else happens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            });
            mNotificationAccessDialog.setCancelHandler(new Handler() {
                public void handleMessage(Message msg) {
                    // Declining leaves access off, so the master switch reverts to off if it is
                    // still checked.
                    if (mSwitch.isChecked() && !Util.isAccessibilityON(mContext)) {
                        isVnSwitchOn(false);
                    }
                    mNotificationAccessDialog.dismiss();
                    mNotificationAccessDialog = null;
                }
            });
            mNotificationAccessDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            	@Override
            	public void onCancel(DialogInterface dialogInterface) {
                    if (mSwitch.isChecked() && !Util.isAccessibilityON(mContext)) {
                        isVnSwitchOn(false);
                    }
                    mNotificationAccessDialog = null;
                }
            });	// for OnTouch back key cancel
            mNotificationAccessDialog.show();
        }
    }
	
    /**
     * A limit dialog already showing is dismissed before a new one replaces it, so repeated
     * triggers from onActivityCreated, onResume and the listener leave only one on screen.
     */
    private void limitNotiDialog() {
        if (mlimitNotiDialog != null && mlimitNotiDialog.isShowing()) {
            mlimitNotiDialog.dismiss();
        }
        mlimitNotiDialog = new CustomDialog(getActivity(), 8);
        mlimitNotiDialog.setTitleText(getResources().getString(R.string.voice_notification_ignore_screen_on));
        mlimitNotiDialog.setMessageText(getResources().getString(R.string.limit_notification_dialog_desc));
        mlimitNotiDialog.setOkHandler(new Handler() {
            public void handleMessage(Message msg) {
                mlimitNotiDialog.dismiss();
            }
        });
        mlimitNotiDialog.show();
    }
	
}
