/*
 * Settings screen that turns the audio guide on or off and shows the chosen interval and
 * information items. Toggling the switch, directly or by tapping its row, saves the enabled flag
 * and enables or greys out the interval and information rows. It also pushes the new state to the
 * remote service; when enabling, it reads the saved interval index and the five information flags
 * and packs the flags into a bitmask byte. Tapping either row opens another settings fragment, and
 * onResume refreshes both summary texts from preferences so edits made there show on return.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.TriathlonSecondFragmentActivity;
import com.samsung.accessory.triathlonmgr.health.utils.SHealthSharedpreferences;

public class TriathlonSettingsAudioGuideActivity extends SettingsBaseFragment {
    private static final String TAG = "Triathlon_SettingsAudioGuideActivity";
    Switch mOnOffSwitch;
    LinearLayout mOnOffSwitchLayout;
    LinearLayout mNotificationInterval;
    LinearLayout mNotificationInformation;
    /**
     * Saved interval index, read again from preferences each time the guide is enabled and sent
     * with setAudioGuide.
     */
    private int mNotiInterval = 0;
    /**
     * Bit i is set when information item i is enabled; only the low five bits are used, so the
     * value stays within 0 to 31 and fits in a byte.
     */
    private byte mNotInfo = 0;
    /**
     * True only between a tap on the switch row and the checked-change callback it triggers, so
     * that only those taps are logged.
     */
    private boolean mIsSwitchClicked = false;
    /**
     * Number of information flags read from the preference array and packed into the bitmask.
     */
    private static int AUDIOGUIDENOTIiNFO = 5;

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.settings_audio_guide);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_audio_guide, container, false);
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        mOnOffSwitch = (Switch)getView().findViewById(R.id.on_off_checkbox);
        Drawable dw = getActivity().getResources().getDrawable(R.drawable.manager_switch_custom_thumb);
        dw.clearColorFilter();
        mOnOffSwitch.setThumbDrawable(dw);
        mOnOffSwitchLayout = (LinearLayout)getView().findViewById(R.id.on_off_layout);
        // Tapping the row flips the switch; setChecked then fires the checked-change listener
        // below, which does the saving and the remote call.
        mOnOffSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSwitchClicked = true;

                boolean isChecked = mOnOffSwitch.isChecked();
                mOnOffSwitch.setChecked(!isChecked);
            }
        });
        
        mNotificationInterval = (LinearLayout)getView().findViewById(R.id.notification_interval_layout);
        mNotificationInformation = (LinearLayout)getView().findViewById(R.id.notification_information_layout);
        
        //set on/off state
        mOnOffSwitch.setChecked(Util.getAudioGuideEnablePrefs(getActivity()));
        // The switch is set from the saved flag before the listener is attached, so restoring it
        // neither saves preferences nor calls the remote service.
        if (mOnOffSwitch.isChecked()) {
            setEnabledWithChildren(mNotificationInterval, true);
            setEnabledWithChildren(mNotificationInformation, true);
        } else {
            setEnabledWithChildren(mNotificationInterval, false);
            setEnabledWithChildren(mNotificationInformation, false);
        }
        // Each change saves the flag and mirrors it to the remote service if one is bound, whether
        // the change came from the switch itself or from its row.
        mOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setEnabledWithChildren(mNotificationInterval, true);
                    setEnabledWithChildren(mNotificationInformation, true);
                    Util.setAudioGuideEnablePrefs(getActivity(), true);
                    mNotiInterval = Util.getAudioGuideNotiIntervalPrefs(getActivity());
                    boolean[] noti_info = Util.getAudioGuideNotiInfoPrefs(getActivity());
                    
                    // build the bitmask from scratch each time
                    mNotInfo = 0;
                    // Example: flags {true, false, true, false, false} give 1 + 4 = 5. The
                    // preference array must hold at least five entries.
                    for (int i = 0; i < AUDIOGUIDENOTIiNFO; i++) {
                        if (noti_info[i] == true) {
                            mNotInfo += (1 << i);
                        } else {
                            mNotInfo += (0 << i);
                        }
                        SLog.d(TAG, " notInfo : " + mNotInfo);
                    }
                    // When no service is bound the preference is still saved, but nothing is sent
                    // to the device.
                    if (getRemoteService() != null) {
                        try {
                            getRemoteService().setAudioGuide(true, mNotiInterval, mNotInfo);
                            SLog.d(TAG, " interval/info: " + mNotiInterval + mNotInfo);
                        } catch (RemoteException e) {
                            Toast.makeText(getActivity(), "getRemoteService() != null", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    setEnabledWithChildren(mNotificationInterval, false);
                    setEnabledWithChildren(mNotificationInformation, false);
                    Util.setAudioGuideEnablePrefs(getActivity(), false);
                    if (getRemoteService() != null) {
                        try {
                            // Disabling sends interval 0 and an empty bitmask.
                            getRemoteService().setAudioGuide(false, 0 , (byte)0);
                        } catch (RemoteException e) {
                            Toast.makeText(getActivity(), "getRemoteService() != null", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
                // Only changes started from the row's click listener are logged; the flag is then
                // cleared so a later change made another way is not logged.
                if (true == mIsSwitchClicked) {
                    new GcimLoggerUtil.Builder(getActivity(), "AG01", false)
                        .setOnOffValue(isChecked)
                        .buildAndSend();
                    mIsSwitchClicked = false;
                }
            }
        });
        mNotificationInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows open their screen through TriathlonSecondFragmentActivity, passing the
                // fragment class name in the "class" extra.
                Intent intent = new Intent(getActivity(), TriathlonSecondFragmentActivity.class);
                intent.putExtra("class", TriathlonSettingsNotificationInervalActivity.class.getName());
                startActivity(intent);
            }
        });
        
        mNotificationInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TriathlonSecondFragmentActivity.class);
                intent.putExtra("class", TriathlonSettingsNotificationInformationActivity.class.getName());
                startActivity(intent);
            }
        });
        // The base class's onActivityCreated runs only after the views and listeners above are in
        // place.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Enables both rows when the remote service reports the saved Bluetooth address as connected,
     * otherwise greys them out; the switch state is not consulted here. Nothing changes when no
     * service is bound.
     */
    public void updateViewByOnServiceConnected() {
        if (getRemoteService() != null) {
            try {
                String mConnectedDevice = Util.getBTAddressPerf(getActivity());
                if (getRemoteService().isConnected(mConnectedDevice)) {
                    setEnabledWithChildren(mNotificationInterval, true);
                    setEnabledWithChildren(mNotificationInformation, true);
                } else{
                    setEnabledWithChildren(mNotificationInterval, false);
                    setEnabledWithChildren(mNotificationInformation, false);
                }
            } catch (RemoteException e) {
                Toast.makeText(getActivity(), "Failed to communicate with MainService.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so values changed in the sub-screens appear when the user comes
		// back.
		showIntervalContent();
		showInformationContent();
		
	}
	//list the enabled notification information items
	private void showInformationContent() {
		// Preferences and the label array are re-read on each pass of the loop; the labels must be
		// in the same order as the five flags.
		String tmp = "";
		String[] info;
		for(int i=0;i<5;i++){
			boolean[] enabled = Util.getAudioGuideNotiInfoPrefs(getActivity());
			if(enabled[i]==true){
				info = getResources().getStringArray(R.array.notificiation_information);
				tmp += info[i] + ", ";
			}
		}
		// Example: items 0 and 2 enabled build "A, C, ", and the trailing comma and space are cut
		// to give "A, C"; with none enabled the string stays empty and the common_none text is
		// shown.
		if(tmp.length() > 2){
			((TextView)getView().findViewById(R.id.guide_information_content_tv)).setText(tmp.substring(0, tmp.length() - 2));
		} else
			((TextView)getView().findViewById(R.id.guide_information_content_tv)).setText(getResources().getString(R.string.common_none));
	}

	//show the selected interval preference
	private void showIntervalContent() {
		// Labels in index order: 0 to 2 are distances, 3 to 5 are minutes, 6 is one hour; the
		// saved index must lie in 0 to 6.
		String[] arr = new String[7];
		//get user profile distance unit from SharedPreference
		int mdistanceUnit;
		mdistanceUnit = SHealthSharedpreferences.loadProfileDistanceUnit(getActivity(), 0);

		// Unit 0 selects kilometre labels; any other value selects mile labels.
		if (mdistanceUnit == 0) {
			arr[0] = getString(R.string.interval_km, "0.5");
			arr[1] = getString(R.string.interval_km, "1");
			arr[2] = getString(R.string.interval_km, "5");
		} else {
			arr[0] = getString(R.string.interval_mi, "0.5");
			arr[1] = getString(R.string.interval_mi, "1");
			arr[2] = getString(R.string.interval_mi, "5");
		}
		arr[3] = getString(R.string.interval_mins, 5);
		arr[4] = getString(R.string.interval_mins, 10);
		arr[5] = getString(R.string.interval_mins, 30);
		arr[6] = getString(R.string.interval_hour);

		int index = Util.getAudioGuideNotiIntervalPrefs(getActivity());
		((TextView) getView().findViewById(R.id.guide_interval_content_tv)).setText(arr[index]);
	}
}
