/*
 * A settings screen with one switch that turns voice answering of incoming calls on or off. The
 * state is read in onResume and written on each switch change. Below API 23 it is stored as a
 * system setting; from API 23 on it goes through ContentResolver.call on the provider at
 * VOICE_CMD_URI. Each read and each write also passes through saveInbandRingEnablePrefs, which
 * keeps the in-band ringtone preference for the current device in step. Tapping the row flips the
 * switch, which runs the same listener.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;

public class TriathlonSettingsVoiceCommandsActivity extends SettingsBaseFragment {
    private static final String TAG = "TriathlonSettingsVoiceCommandsActivity";

    /**
     * Setting name used on API levels below 23, where 1 means on and 0 means off.
     */
    private static final String VOICE_CMD_INCOMING_CALL = "voice_input_control_incomming_calls";
    private static final String VOICE_CMD_URI = "content://com.android.phone.callsettings";

    /**
     * Method names passed to ContentResolver.call on API 23 and above, one for each direction.
     */
    private static final String SET_VOICE_CMD_INCOMING_ENABLE = "set_voice_control_incoming_enable";
    private static final String SET_VOICE_CMD_INCOMING_DISABLE = "set_voice_control_incoming_disable";

    /**
     * The bundle this method returns carries the state as an int under "voice_control_incoming".
     */
    private static final String GET_VOICE_CMD_INCOMING = "get_voice_control_incoming";

    private Switch mVoiceCommandsSwitch;
    private TextView mOnOffTxt;
    private TextView mVoiceCommandsDescTxt;
    private LinearLayout mOnOffLayout;

    /**
     * Views are wired before super.onActivityCreated is called. Because the listener is attached
     * here, the later setChecked calls in onResume fire it only when the loaded value differs from
     * the switch's current state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d(TAG, "onActivityCreated()::");

        mOnOffTxt = (TextView) getActivity().findViewById(R.id.on_off_text);
        mVoiceCommandsSwitch = (Switch) getActivity().findViewById(R.id.voice_commands_switch);
        Drawable dw = getActivity().getResources().getDrawable(R.drawable.manager_switch_custom_thumb);
        dw.clearColorFilter();
        mVoiceCommandsSwitch.setThumbDrawable(dw);

        mOnOffLayout = (LinearLayout) getActivity().findViewById(R.id.on_off_layout);

        mVoiceCommandsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                Log.d(TAG, "Voice Commands Switch button change :" + isChecked);
                // Both branches choose storage by API level and then update the on/off label to
                // match.
                if (isChecked) {
                    Log.d(TAG, "incoming calls ON");
                    if(Build.VERSION.SDK_INT < 23) {
                        Settings.System.putInt(getActivity().getContentResolver(),
                            VOICE_CMD_INCOMING_CALL, 1);
                    } else {
                        ContentResolver resolver = getActivity().getContentResolver();
                        Uri uri = Uri.parse(VOICE_CMD_URI);
                        resolver.call(uri, SET_VOICE_CMD_INCOMING_ENABLE, null, null);
                    }
                    mOnOffTxt.setText(getString(R.string.on));
                } else {
                    if(Build.VERSION.SDK_INT < 23) {
                        Settings.System.putInt(getActivity().getContentResolver(),
                            VOICE_CMD_INCOMING_CALL, 0);
                    } else {
                        ContentResolver resolver = getActivity().getContentResolver();
                        Uri uri = Uri.parse(VOICE_CMD_URI);
                        resolver.call(uri, SET_VOICE_CMD_INCOMING_DISABLE, null, null);
                    }
                    mOnOffTxt.setText(getString(R.string.off));
                }
                // Runs after the setting is written, for both the on and off cases.
                saveInbandRingEnablePrefs(isChecked);
            }
        });

        mOnOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping the switch goes through the change listener, so a tap on the row also
                // writes the setting.
                mVoiceCommandsSwitch.setChecked(!mVoiceCommandsSwitch.isChecked());
            }
        });

        mVoiceCommandsDescTxt = (TextView) getActivity().findViewById(R.id.voice_commands_desc_txt);
        mVoiceCommandsDescTxt.setText(getString(R.string.settings_answer_calls_by_expl,
                getString(R.string.settings_answer_calls_Answer), getString(R.string.settings_answer_calls_Reject)));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_voice_commands, container, false);

    }

    /**
     * Reloads the state from storage each time the screen returns, so changes made elsewhere
     * appear, and reapplies the ringtone preference for the loaded value.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isEnabled = isIncomingCallEnable();
        saveInbandRingEnablePrefs(isEnabled);
        if (isEnabled) {
            mVoiceCommandsSwitch.setChecked(true);
                mOnOffTxt.setText(getString(R.string.on));
        } else {
            mVoiceCommandsSwitch.setChecked(false);
            mOnOffTxt.setText(getString(R.string.off));
        }
    }

    /**
     * Only a stored value of exactly 1 counts as on. Below API 23 a missing setting defaults to 0;
     * from API 23 on, a null bundle from the provider is treated as off.
     */
    private boolean isIncomingCallEnable() {
        boolean isIncomingcallEnabled;
         if(Build.VERSION.SDK_INT < 23) {
            if (Settings.System.getInt(getActivity().getContentResolver(), VOICE_CMD_INCOMING_CALL, 0) == 1) {
               isIncomingcallEnabled = true;
            } else {
               isIncomingcallEnabled = false;
            }
         } else {
             ContentResolver resolver = getActivity().getContentResolver();
             Uri uri = Uri.parse(VOICE_CMD_URI);
             Bundle bundle;
             bundle = resolver.call(uri, GET_VOICE_CMD_INCOMING, null, null);
             if (bundle != null) {
                 if (bundle.getInt("voice_control_incoming") == 1) {
                     isIncomingcallEnabled = true;
                 } else {
                     isIncomingcallEnabled = false;
                 }
             } else {
                 isIncomingcallEnabled = false;
             }
         }
         return isIncomingcallEnabled;
    }

    /**
     * Turning on sets the in-band ringtone for the device only if it is not already set. Turning
     * off clears it only when notifications for "com.android.incoming" are disabled; otherwise the
     * ringtone stays on and a log line records why.
     */
    private void saveInbandRingEnablePrefs(boolean isEnable) {
        String mBTAddress = TriathlonMainFragmentActivity.getInstance().getDeviceId_2();

        if (isEnable) {
            if (!Util.getInbandRingtone(getActivity(), mBTAddress)) {
                Util.setInbandRingtone(getActivity(), mBTAddress, true);
            }
        } else {
            if (!Util.isAppNotificationEnabled(getActivity(), "com.android.incoming")) {
                Util.setInbandRingtone(getActivity(), mBTAddress, false);
            } else {
                Log.d(TAG, "VN(incoming call) is enabled, so inband ringtone can not OFF.");
            }
        }
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.settings_voice_answering);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
