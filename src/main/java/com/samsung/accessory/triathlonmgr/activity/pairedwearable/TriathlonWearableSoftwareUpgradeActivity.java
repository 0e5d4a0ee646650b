/*
 * Shows a software update settings screen: one row sends a broadcast asking for an update check,
 * and two checkbox rows control automatic updates and a Wi-Fi-only restriction. onStart looks up
 * the views through the host activity, loads both stored flags into the checkboxes and wires the
 * click handlers. onCheckedChanged writes each change back to the same setting and broadcasts it
 * with a changed_data extra. Below API 23 every read and write uses Settings.System, and from API
 * 23 on it uses Settings.Secure. The Wi-Fi-only row is hidden when isWifiOnly reports no mobile
 * network or SMLDM_BEARER is 1.
 */
package com.samsung.accessory.triathlonmgr.activity.pairedwearable;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import braladex.android.os.SystemProperties;

public class TriathlonWearableSoftwareUpgradeActivity extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    
    private static final String TAG = "TriathlonWearableSoftwareUpgradeActivity";
    private LinearLayout layoutUpdate = null;
    private LinearLayout layoutAutoUpdate = null;
    private LinearLayout layoutWifiOnly = null;
    private CheckBox checkAuto = null;
    private CheckBox checkWifi = null;
    private TextView mWifiTxt = null;
    private TextView mWifiTxtSummary = null;
    private Context mContext = null;
    /**
     * Scratch value, 1 or 0, for the checkbox being handled; onCheckedChanged sets it before each
     * write, so it carries nothing between calls.
     */
    private int mSwitchValue = 0;

    /**
     * The Fota provider network settings state
     */
    public static final String FOTA_PROVIDER_NETWORK_SETTINGS_STATE = "FOTAPROVIDER_UPDATE_WIFI_ONLY";
    /**
     * The Fota provider polling settings state
     */
    public static final String FOTA_PROVIDER_POLLING_SETTINGS_STATE = "FOTAPROVIDER_UPDATE_AUTO_UPDATE";
    /**
     * The Fota provider eula settings state
     */
    public static final String FOTA_PROVIDER_EULA_SETTINGS_STATE = "wmanager_eula_agree";

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.activity_wearable_software_update, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        
        
        // Views are looked up through the activity, not the inflated view; by onStart the
        // fragment's layout is already attached to the activity, so these ids resolve there.
        mContext = getActivity();
        
        layoutUpdate = (LinearLayout) getActivity().findViewById(R.id.watch_info_software_layout_update);
        layoutAutoUpdate = (LinearLayout) getActivity().findViewById(R.id.watch_info_software_layout_auto_update);
        layoutWifiOnly = (LinearLayout) getActivity().findViewById(R.id.watch_info_software_layout_wifi);
        
        checkAuto = (CheckBox) getActivity().findViewById(R.id.watch_info_software_btn_auto);
        checkWifi = (CheckBox) getActivity().findViewById(R.id.watch_info_software_btn_wifi);
        mWifiTxt = (TextView) getActivity().findViewById(R.id.watch_info_software_txt_wifi);
        mWifiTxtSummary = (TextView) getActivity().findViewById(R.id.watch_info_software_txt_wifi_summary);

        // For the matching sales codes only the label texts change; the stored settings and
        // broadcasts stay the same.
        if (isChinaModel()) {
            mWifiTxt.setText(R.string.wifi_only_chn);
            mWifiTxtSummary.setText(R.string.wifi_only_summary_chn);
        }

        layoutUpdate.setFocusable(true);
        layoutUpdate.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each tap only sends the SOFTWARE_UPDATE action and touches no setting;
                // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped packages receive it.
                String strActionFotaCheckAll = "sec.fotaprovider.action.SOFTWARE_UPDATE";
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                i.setAction(strActionFotaCheckAll);
                mContext.sendBroadcast(i);
                Log.d(TAG, "sendBroadcast : " + strActionFotaCheckAll);
            }
        });
        // Listeners are attached before the stored state is applied. A setChecked below that
        // changes a box, for example one left checked by an earlier onStart while the setting now
        // reads 0, runs onCheckedChanged, which writes the value back and sends its broadcast. A
        // setChecked to the current state does not call the listener.
        checkAuto.setOnCheckedChangeListener(this);
        checkWifi.setOnCheckedChangeListener(this);
        int temp1, temp2;
        // A missing setting reads as 0, which leaves the matching box unchecked.
        if (Build.VERSION.SDK_INT < 23) {
            temp1 = Settings.System.getInt(mContext.getContentResolver(), FOTA_PROVIDER_POLLING_SETTINGS_STATE, 0);
            temp2 = Settings.System.getInt(mContext.getContentResolver(), FOTA_PROVIDER_NETWORK_SETTINGS_STATE, 0);
        } else {
            temp1 = Settings.Secure.getInt(mContext.getContentResolver(), FOTA_PROVIDER_POLLING_SETTINGS_STATE, 0);
            temp2 = Settings.Secure.getInt(mContext.getContentResolver(), FOTA_PROVIDER_NETWORK_SETTINGS_STATE, 0);
        }

        // Only the value 1 checks a box; 0 or any other number, for example 2, unchecks it.
        if(temp1 == 1){
            checkAuto.setChecked(true);
        }else{
            checkAuto.setChecked(false);
        }
        if(temp2 == 1){
            checkWifi.setChecked(true);
        }else{
            checkWifi.setChecked(false);
        }
        
        layoutAutoUpdate.setFocusable(true);
        // A tap anywhere in the row flips its checkbox, and the flip goes through
        // onCheckedChanged, so row taps are stored and broadcast exactly like direct checkbox
        // taps.
        layoutAutoUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkAuto.isChecked()){
                    checkAuto.setChecked(false);
                }else{
                    checkAuto.setChecked(true);
                }
            }
        });
        layoutWifiOnly.setFocusable(true);
        layoutWifiOnly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkWifi.isChecked()){
                    checkWifi.setChecked(false);
                }else{
                    checkWifi.setChecked(true);
                }
            }
        });
        // hide the Wi-Fi only option when there is no mobile network or SMLDM_BEARER is set
        if (Build.VERSION.SDK_INT < 23) {
            // The divider line3 is hidden together with the row, so no stray separator is left.
            if (isWifiOnly(mContext) || Settings.System.getInt(mContext.getContentResolver(), "SMLDM_BEARER", 0) == 1) {
                LinearLayout layoutNetworkSettings = (LinearLayout) getActivity().findViewById(R.id.watch_info_software_layout_wifi);
                layoutNetworkSettings.setVisibility(View.GONE);
                getActivity().findViewById(R.id.line3).setVisibility(View.GONE);
            }
        } else {
            // Same check as above, reading SMLDM_BEARER from Settings.Secure instead.
            if (isWifiOnly(mContext) || Settings.Secure.getInt(mContext.getContentResolver(), "SMLDM_BEARER", 0) == 1) {
                LinearLayout layoutNetworkSettings = (LinearLayout) getActivity().findViewById(R.id.watch_info_software_layout_wifi);
                layoutNetworkSettings.setVisibility(View.GONE);
                getActivity().findViewById(R.id.line3).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id, so only the two checkboxes wired in onStart take effect; any
        // other CompoundButton is ignored.
        if(buttonView.getId()==R.id.watch_info_software_btn_auto){
            Log.d(TAG, "onCheckedChanged : auto update");
            
            // Maps the new state to 1 or 0 and stores it in the same table onStart reads, so the
            // next onStart restores it.
            if(isChecked) {
                mSwitchValue = 1;
            } else {
                mSwitchValue = 0;
            }
            if (Build.VERSION.SDK_INT < 23) {
                Settings.System.putInt(mContext.getContentResolver(), FOTA_PROVIDER_POLLING_SETTINGS_STATE, mSwitchValue);
            } else {
                Settings.Secure.putInt(mContext.getContentResolver(), FOTA_PROVIDER_POLLING_SETTINGS_STATE, mSwitchValue);
            }
            String strActionAutoUpdate = "sec.fotaprovider.intent.AUTOUPDATE";
            Intent autoIntent = new Intent();
            autoIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // Receivers get the new state as a boolean extra, while the setting stores it as an
            // int.
            autoIntent.putExtra("changed_data", isChecked);
            autoIntent.setAction(strActionAutoUpdate);
            mContext.sendBroadcast(autoIntent);
        }else if(buttonView.getId()==R.id.watch_info_software_btn_wifi){
            Log.d(TAG, "onCheckedChanged : wifi only");
            
            if(isChecked) {
                mSwitchValue = 1;
            } else {
                mSwitchValue = 0;
            }
            if (Build.VERSION.SDK_INT < 23) {
                Settings.System.putInt(mContext.getContentResolver(), FOTA_PROVIDER_NETWORK_SETTINGS_STATE, mSwitchValue);
            } else {
                Settings.Secure.putInt(mContext.getContentResolver(), FOTA_PROVIDER_NETWORK_SETTINGS_STATE, mSwitchValue);
            }
            String strActionWifiOnly = "sec.fotaprovider.intent.WIFIONLY";    
            Intent wifiIntent = new Intent();
            wifiIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            wifiIntent.putExtra("changed_data", isChecked);
            wifiIntent.setAction(strActionWifiOnly);
            mContext.sendBroadcast(wifiIntent);
        }
    }
    
    /**
     * Starts from true and turns false only when proxyIsNetworkSupported returns true for
     * TYPE_MOBILE. A NullPointerException from the lookup is printed and leaves the result true,
     * which hides the Wi-Fi-only row.
     */
    public boolean isWifiOnly(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mIsWifiOnly = true;

        try {
            if (braladex.android.net.ConnectivityManager.proxyIsNetworkSupported(cm, ConnectivityManager.TYPE_MOBILE)) {
                mIsWifiOnly = false;
            }
        } catch (NullPointerException noe) {
            noe.printStackTrace();
        }
        return mIsWifiOnly;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only on an exact, case-sensitive match with one of the six listed codes, so
     * "CHN" matches and "chn" does not; a null property gives false.
     */
    public static boolean isChinaModel() {
        String mCountrySalesCode = SystemProperties.get("ro.csc.sales_code");
        if (mCountrySalesCode != null) {
            return "CHZ".equals(mCountrySalesCode)
                    || "CHN".equals(mCountrySalesCode)
                    || "CHM".equals(mCountrySalesCode)
                    || "CHU".equals(mCountrySalesCode)
                    || "CTC".equals(mCountrySalesCode)
                    || "CHC".equals(mCountrySalesCode);
        }
        return false;
    }
    
    @Override
    protected void customizeActionBar() {
        // Clears every action bar button, then sets the title to the software_update string.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.software_update);
    }
}
