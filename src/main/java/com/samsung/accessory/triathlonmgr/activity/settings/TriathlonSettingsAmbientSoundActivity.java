/*
 * Runs a settings screen with one switch that turns ambient sound on or off, kept in step with a
 * stored preference and the remote service. The user flips the switch directly or by tapping its
 * row, and the change listener sends the new state to the remote service, saves it to the
 * preference and updates the On/Off label. A handler registered with the main activity takes
 * device callbacks: a wearing-detection callback can close the screen, and an ambient-sound
 * callback re-reads the preference into the switch. The shared mIsSendDevice flag marks changes
 * that came from the device so the listener does not send them back.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.accessory.triathlon.service.ServiceCallBack;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;

public class TriathlonSettingsAmbientSoundActivity extends SettingsBaseFragment{

    private static final String TAG = "TriathlonSettingsAmbientSoundActivity";
    private Switch mAmbientSoundSwitch;
    private boolean mAmbientSoundEnable = false;
    private TextView mOnOffText;
    private LinearLayout mOnOffSwitchLayout;
    /**
     * Set true only while the handler applies a device-side change, so the change listener skips
     * its remote call for that one change.
     */
    private boolean mIsSendDevice = false;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated()::" + Util.getAmbientSoundEnablePrefs(getActivity()));
        // Registers the handler for device callbacks, and onDestroy removes it again.
        TriathlonMainFragmentActivity.getInstance().addCMHandler(mCMHandler);

        mOnOffText = (TextView)getActivity().findViewById(R.id.on_off_text);
        mAmbientSoundSwitch = (Switch)getActivity().findViewById(R.id.ambient_sound_switch);
        Drawable dw = getResources().getDrawable(R.drawable.manager_switch_custom_thumb);
        dw.clearColorFilter();
        mAmbientSoundSwitch.setThumbDrawable(dw);
        // Runs before the change listener is attached below, so showing the saved state here sends
        // nothing to the device.
        mAmbientSoundSwitch.setChecked(Util.getAmbientSoundEnablePrefs(getActivity()));
        mOnOffText.setText(mAmbientSoundSwitch.isChecked() ? R.string.on : R.string.off);
        mOnOffSwitchLayout = (LinearLayout)getView().findViewById(R.id.on_off_layout);

        mOnOffSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isChecked = mAmbientSoundSwitch.isChecked();
                // Flipping the switch here fires the change listener below, which does the remote
                // call and saves the preference; the row click itself only logs an event, and only
                // for an off-to-on turn.
                mAmbientSoundSwitch.setChecked(!isChecked);
                if (!isChecked) {
                    /* turn on */
                    new GcimLoggerUtil.Builder(getActivity(), "MC08", true).buildAndSend();
                }
            }
        });

        mAmbientSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean button) {
                Log.d(TAG, "Ambient Switch button change : " + button + ",  mIsSendDevice : " + mIsSendDevice);
                if (getRemoteService() != null) {
                    try {
                        // When the flag is false, the change came from the user and is forwarded;
                        // when true, it came from a device callback and is only saved and shown.
                        // The flag is then cleared so the next user change is sent.
                        if (!mIsSendDevice) {
                            getRemoteService().setAmbientSound(button);
                        }
                        mIsSendDevice = false;
                    } catch (final RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Saved even when no remote service is available, so the preference always follows
                // the switch.
                Util.setAmbientSoundEnablePrefs(getActivity(), button);
                if (button) {
                    mOnOffText.setText(R.string.on);
                } else {
                    mOnOffText.setText(R.string.off);
                }
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_settings_ambient_sound, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.settings_ambient_sound);
    }

    @Override
    public void onDestroy() {
        // Removes the handler registered in onActivityCreated, and is skipped when getInstance()
        // returns null.
        if (TriathlonMainFragmentActivity.getInstance() != null) {
            TriathlonMainFragmentActivity.getInstance().removeCMHandler(mCMHandler);
        }
        super.onDestroy();
    }

    private void updateAmbientSound() {
        // Takes the new state from the stored preference, not from the message.
        mAmbientSoundEnable = Util.getAmbientSoundEnablePrefs(getActivity());
        Log.d(TAG, "updateAmbientSound():mAmbientSoundEnable " + mAmbientSoundEnable);
        // CompoundButton calls its listener only when the checked state really changes, so an
        // unchanged state leaves the flag set; the reset after this call in the handler covers
        // that case.
        mAmbientSoundSwitch.setChecked(mAmbientSoundEnable);
    }

    private final Handler mCMHandler = new Handler() {

        public void handleMessage(final Message msg) {

            Log.d(TAG, "TriathlonSettingsAmbientSoundActivity, mCMHandler, msg=" + msg.what);
            switch (msg.what) {
                case ServiceCallBack.CB_WEARING_DETECTION: // wearing detection
                    SLog.d(TAG, "mCMHandler CB_WEARING_DETECTION");
                    try {
                        // Closes the screen when either side reports a battery level other than
                        // -1; if both are -1 the screen stays open.
                        if (getRemoteService().getBTDeviceBatLvL() != -1 ||
                                getRemoteService().getBTDeviceBatLvR() != -1) {
                            getActivity().finish();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case ServiceCallBack.CB_SETTINGS_AMBIENTSOUND_MODE: // ambient sound mode changed on the device
                    SLog.d(TAG, "mCMHandler CB_SETTINGS_AMBIENTSOUND_MODE");
                    mIsSendDevice = true;
                    updateAmbientSound();
                    mIsSendDevice = false;
                    break;
                default:
                    break;
            }
        }
    };

}
