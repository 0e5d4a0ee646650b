/*
 * Shows a settings screen for the connected device: its name, software version and update status,
 * plus rows for legal information, tips, a hidden debug screen and a device reset. onCreateView
 * registers mCMHandler with the main activity, so service callbacks and dialog results reach
 * handleMessage until onDestroy removes it. onStart looks up the views and attaches click
 * listeners, while setAboutGearUIEnable redraws every row from the connection flag, the
 * coupled-status preference, stored version strings and the remote service. Reset goes through a
 * battery check, then a confirmation dialog whose result comes back to handleMessage as message 1
 * or 0/-1.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.triathlon.service.ServiceCallBack;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.accessory.triathlonmgr.activity.TriathlonSecondFragmentActivity;
import com.samsung.accessory.triathlonmgr.activity.TriathlonTutorialActivity;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubUtil;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;

import java.lang.ref.WeakReference;

/**
 * The handler registration made in onCreateView and the removal in onDestroy bracket the whole
 * period in which this screen receives service callbacks, including while its views are not yet
 * looked up.
 */
public class TriathlonSettingsAboutGearActivity extends SettingsBaseFragment {
    private static final String TAG = "Triathlon_SettingsAboutGearActivity";

    private LinearLayout mDeviceNameLayout;
    private LinearLayout mLegalInformationLayout;
    private LinearLayout mResetGearLayout;
    private LinearLayout mTipLayout;
    private LinearLayout mDeviceNameWrappingLayout;
    private LinearLayout mResetGearWrappingLayout;
    private TextView mDeviceNameTitleTv;
    private TextView mDeviceNameContentTv;
    private TextView mDeviceVersionContentTv;
    private TextView mDeviceVersionInstallStatusTv;
    private TextView mResetTitleTv;
    /**
     * Set true in onResume and cleared when the hidden debug screen is opened; handleMessage
     * redraws on CB_DEBUG_STATUS only while it is true.
     */
    private boolean mIsActivityForeground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering before inflation means callbacks can arrive before onStart has found the
        // views, which is why setAboutGearUIEnable null-checks every view field it touches.
        TriathlonMainFragmentActivity.getInstance().addCMHandler(mCMHandler);
        return inflater.inflate(R.layout.activity_settings_about_gear, container, false);
    }
    
    /**
     * Kept as fields so a second tap can see a dialog already showing instead of stacking another,
     * and so onDestroy can dismiss whatever is still open.
     */
    private CustomDialog mResetDialog = null;
    private CustomDialog mBatteryLowDialog = null;
    
    /**
     * Counts taps on the device name row; it is reset only when it reaches ten, so the count
     * carries across taps for as long as this instance lives.
     */
    private int clickForCount = 0;
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Views are found through the host activity's view tree, not the fragment's own root, so
        // these IDs must be unique in that activity.
        mLegalInformationLayout = (LinearLayout) getActivity().findViewById(R.id.legal_information_layout);
        mLegalInformationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), TriathlonSecondFragmentActivity.class);
                intent.putExtra("class", TriathlonSettingsLegalInformationActivity.class.getName());
                startActivity(intent);
            }
        });
        
        // On the first onStart the remaining view fields are still null at this point, so this
        // pass mostly skips its view updates; onResume runs afterwards and redraws with all views
        // found.
        setAboutGearUIEnable(isConnected());
        
        mDeviceNameWrappingLayout = (LinearLayout) getActivity().findViewById(R.id.device_name_wrapping_layout);
        mResetGearWrappingLayout = (LinearLayout) getActivity().findViewById(R.id.reset_gear_wrapping_layout);
        mDeviceNameTitleTv = (TextView) getActivity().findViewById(R.id.device_name_title_tv);
        mDeviceNameContentTv = (TextView) getActivity().findViewById(R.id.device_name_content_tv);
        mDeviceNameLayout = (LinearLayout) getActivity().findViewById(R.id.device_name_layout);
        mDeviceNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	clickForCount++;
            	// Taps one to nine do nothing; the tenth opens the debug screen and sets the count
            	// back to 0, so the twentieth tap opens it again. Clearing the foreground flag
            	// stops CB_DEBUG_STATUS redraws until onResume sets it again.
            	if(clickForCount == 10) {
            		SLog.d(TAG, "Show Debug Toast Message.");
            		Intent intent = new Intent(getActivity(), TriathlonSecondFragmentActivity.class);
                    intent.putExtra("class", TriathlonSettingsDebugActivity.class.getName());
                    startActivity(intent);
                    clickForCount=0;
                    mIsActivityForeground = false;
            	}
            }
        });
        
        mDeviceVersionContentTv = (TextView) getActivity().findViewById(R.id.software_version_content_tv);
        mDeviceVersionInstallStatusTv = (TextView) getActivity().findViewById(R.id.software_install_status_content_tv);
        
        mResetTitleTv = (TextView) getActivity().findViewById(R.id.reset_triathlon_text);
        mResetTitleTv.setText(getString(R.string.settings_rest_gear));
        mResetGearLayout = (LinearLayout) getActivity().findViewById(R.id.reset_triathlon_layout);
        mResetGearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reset needs a level of at least 3 on both sides: left 5 and right 2 shows the
                // battery-low dialog instead. With no bound service the last stored preference
                // levels are used; a RemoteException shows neither dialog.
                if(getRemoteService() != null) {
                    try {
                        if(getRemoteService().getBTDeviceBatLvL() >= 3 && getRemoteService().getBTDeviceBatLvR() >= 3) {
                            showDialog();
                        } else {
                            showBatteryLowDialog();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "mResetGearLayout :: remote service is null.");
                    if(Util.getBatteryLevelLeftPref(getActivity()) >= 3 && Util.getBatteryLevelRightPref(getActivity()) >= 3) {
                        showDialog();
                    } else {
                        showBatteryLowDialog();
                    }
                }
            }
        });
        
        mTipLayout = (LinearLayout) getActivity().findViewById(R.id.tips_layout);
        mTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), TriathlonSecondFragmentActivity.class);
                intent.putExtra("class", TriathlonTutorialActivity.class.getName());
                startActivity(intent);
            }
        });
    }
    
    /**
     * Does nothing if the reset dialog is already showing. Both OK and cancel post to mCMHandler,
     * where handleMessage tells them apart by msg.what: 1 runs the reset, 0 or -1 closes the
     * dialog.
     */
    private void showDialog() {
        SLog.d(TAG, "showDialog()");

        if((mResetDialog != null) && (mResetDialog.isShowing() == true)) {
            SLog.d(TAG, "Dialog is showing.");
        } else {
            mResetDialog = new CustomDialog(getActivity(), 12);
            // Touches outside the dialog do not close it, so the only ways out are the buttons
            // routed through mCMHandler.
            mResetDialog.setCanceledOnTouchOutside(false);
            mResetDialog.setTitleText(getString(R.string.settings_rest_gear));
            // Only the product name passed into the description differs between the Japan model
            // and other models.
            if(Utilities.isJapanModel()) {
                mResetDialog.setMessageText(getString(R.string.reset_gear_description, getString(R.string.update_gear_name_jp)));
            } else {
                mResetDialog.setMessageText(getString(R.string.reset_gear_description, getString(R.string.update_gear_name)));
            }
            mResetDialog.setOkHandler(mCMHandler);
            mResetDialog.setCancelHandler(mCMHandler);
            mResetDialog.show();
        }
    }
    
    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(getResources().getString(R.string.settings_about_gear, getResources().getString(R.string.Gear_Triathlon_ABB)));
    }
    
    /**
     * isEnable is treated as the connection state: callers pass isConnected() or true. Each view
     * is null-checked because this can run from handler callbacks before onStart has assigned the
     * fields.
     */
    void setAboutGearUIEnable(boolean isEnable) {
        boolean isCoupledStatus = Util.getTWSStatusPrefs(getActivity());
        
        // Both stored strings are compared against "" below, so an empty stored value means no
        // version is known yet.
        String curDeviceVersionInfo = Util.getCurrentDeviceSWVersionInfo(getActivity());
        String latestDeviceVersionInfo = Util.getLatestDeviceSWVersionInfo(getActivity());
        
        Log.d(TAG, "curDeviceVersionInfo: " + curDeviceVersionInfo + ", latestDeviceVersionInfo: " + latestDeviceVersionInfo);
        
        if(isEnable) {
            // When connected, the reset row is shown and clickable only if the coupled-status
            // preference is true; otherwise it is hidden, made unclickable and dimmed.
            if(isCoupledStatus) {
                if(mResetGearWrappingLayout != null) {
                    mResetGearWrappingLayout.setVisibility(View.VISIBLE);
                }
                if(mResetGearLayout != null) {
                    mResetGearLayout.setClickable(true);
                    
                }
                if(mResetTitleTv != null) {
                    mResetTitleTv.setTextColor(getResources().getColor(R.color.list_item_main_text_color));
                }
            } else {
                if(mResetGearWrappingLayout != null) {
                    mResetGearWrappingLayout.setVisibility(View.GONE);
                }
                if(mResetGearLayout != null) {
                    mResetGearLayout.setClickable(false);
                }
                if(mResetTitleTv != null) {
                    mResetTitleTv.setTextColor(getResources().getColor(R.color.list_item_main_text_color_dim));
                }
            }
            if(mDeviceNameWrappingLayout != null) {
                mDeviceNameWrappingLayout.setVisibility(View.VISIBLE);
            }
            if(mDeviceNameTitleTv != null) {
                mDeviceNameTitleTv.setTextColor(getResources().getColor(R.color.list_item_main_text_color));
            }
            if(mDeviceNameContentTv != null) {
                mDeviceNameContentTv.setTextColor(getResources().getColor(R.color.list_item_sub_text_color));
                
                // Prefers the name reported by the service; when that is null, or no service is
                // bound, it falls back to the alias looked up from the stored Bluetooth address. A
                // RemoteException leaves the previous text.
                if(getRemoteService() != null) {
                    try {
                        String deviceName = getRemoteService().getBTDeviceName();
                        if(deviceName != null) {
                            mDeviceNameContentTv.setText(deviceName);
                        } else {
                            mDeviceNameContentTv.setText(Util.getDeviceAliasName(Util.getBTAddressPerf(getActivity())));
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "remote Service is null");
                    mDeviceNameContentTv.setText(Util.getDeviceAliasName(Util.getBTAddressPerf(getActivity())));
                }
            }
            if(mDeviceNameLayout != null) {
                mDeviceNameLayout.setClickable(true);
            }
            if(mDeviceVersionContentTv != null) {
                mDeviceVersionContentTv.setTextColor(getResources().getColor(R.color.list_item_sub_text_color));
                if(getRemoteService() != null) {
                    try {
                        // The service reports a missing device version as the literal text "null",
                        // which is taken to mean the device is not connected.
                        if(getRemoteService().getDeviceVersion().equals("null") == false) { // device is connected
                            // The preference is written only when it is still empty; after that
                            // the displayed value comes from the service while the stored one is
                            // left unchanged here.
                            if(curDeviceVersionInfo.equals("")) { // First Connect!
                                Util.setCurrentDeviceSWVersionInfo(this.getActivity(), getRemoteService().getDeviceVersion());
                            }
                            curDeviceVersionInfo = getRemoteService().getDeviceVersion();
                            mDeviceVersionContentTv.setText(curDeviceVersionInfo);
                            mDeviceVersionContentTv.setVisibility(View.VISIBLE);
                        } else { // device is disconnected
                            // Without a live version the stored one is shown, and the row is
                            // hidden when none has ever been saved.
                            if(curDeviceVersionInfo.equals("") == false) {
                                mDeviceVersionContentTv.setText(curDeviceVersionInfo);
                                mDeviceVersionContentTv.setVisibility(View.VISIBLE);
                            } else {
                                mDeviceVersionContentTv.setVisibility(View.GONE);
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "remote Service is null");
                    if(curDeviceVersionInfo.equals("") == false) {
                        mDeviceVersionContentTv.setText(curDeviceVersionInfo);
                        mDeviceVersionContentTv.setVisibility(View.VISIBLE);
                    } else {
                        mDeviceVersionContentTv.setVisibility(View.GONE);
                    }
                }
            }
            if(mDeviceVersionInstallStatusTv != null) {
                mDeviceVersionInstallStatusTv.setTextColor(getResources().getColor(R.color.list_item_sub_text_color));
                // Uses whichever current version was chosen above, which may be the service's
                // value. A true result from isLatestSWVersion shows the update-available text;
                // false shows the latest-installed text.
                if(DeviceStubUtil.isLatestSWVersion(curDeviceVersionInfo, latestDeviceVersionInfo)) {
                    mDeviceVersionInstallStatusTv.setText(getResources().getString(R.string.update_available));
                    Log.d(TAG, "Latest version is released in server");
                } else {
                    mDeviceVersionInstallStatusTv.setText(getString(R.string.latest_version_installed));
                    Log.d(TAG, "Already used latest version on your device");
                }
            }
        } else { // Not connected
            // Disconnected: the reset and name rows are hidden, made unclickable and dimmed. The
            // name comes only from the stored alias and the version only from the stored
            // preference.
            if(mResetGearWrappingLayout != null) {
                mResetGearWrappingLayout.setVisibility(View.GONE);
            }
            if(mDeviceNameWrappingLayout != null) {
                mDeviceNameWrappingLayout.setVisibility(View.GONE);
            }
            if(mResetGearLayout != null) {
                mResetGearLayout.setClickable(false);
            }
            if(mResetTitleTv != null) {
                mResetTitleTv.setTextColor(getResources().getColor(R.color.list_item_main_text_color_dim));
            }
            if(mDeviceNameLayout != null) {
                mDeviceNameLayout.setClickable(false);
            }
            if(mDeviceNameTitleTv != null) {
                mDeviceNameTitleTv.setTextColor(getResources().getColor(R.color.list_item_main_text_color_dim));
            }
            if(mDeviceNameContentTv != null) {
                mDeviceNameContentTv.setText(Util.getDeviceAliasName(Util.getBTAddressPerf(getActivity())));
                mDeviceNameContentTv.setTextColor(getResources().getColor(R.color.list_item_sub_text_color_dim));
            }
            if(mDeviceVersionContentTv != null) {
                if(curDeviceVersionInfo.equals("") == false) {
                    mDeviceVersionContentTv.setVisibility(View.VISIBLE);
                    mDeviceVersionContentTv.setText(curDeviceVersionInfo);
                    mDeviceVersionContentTv.setTextColor(getResources().getColor(R.color.list_item_sub_text_color));
                } else {
                    mDeviceVersionContentTv.setVisibility(View.GONE);
                }
            }
            if(mDeviceVersionInstallStatusTv != null) {
                mDeviceVersionInstallStatusTv.setTextColor(getResources().getColor(R.color.list_item_sub_text_color));
                // The update status is still computed and shown while disconnected, from the
                // stored current and latest version strings.
                if(DeviceStubUtil.isLatestSWVersion(curDeviceVersionInfo, latestDeviceVersionInfo)) {
                    mDeviceVersionInstallStatusTv.setText(getResources().getString(R.string.update_available));
                    Log.d(TAG, "Latest version is released in server");
                } else {
                    mDeviceVersionInstallStatusTv.setText(getString(R.string.latest_version_installed));
                    Log.d(TAG, "Already used latest version on your device");
                }
            }
        }
    }

    @Override
    public void onResume() {
        SLog.d(TAG, "Inside onResume");
        mIsActivityForeground = true;
        // A connected reading redraws at once. A disconnected reading gets one second look 50 ms
        // later on a Handler bound to this thread's looper, and whatever isConnected returns then
        // decides the layout.
        if(isConnected()) {
            setAboutGearUIEnable(true);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAboutGearUIEnable(isConnected());
                }
            }, 50);
        }
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        // The main activity may already be gone when this fragment is destroyed, hence the null
        // check before unregistering.
        if(TriathlonMainFragmentActivity.getInstance() != null) {
            TriathlonMainFragmentActivity.getInstance().removeCMHandler(mCMHandler);
        }
        // Open dialogs are dismissed so they do not outlive the activity window; a dialog that is
        // not showing keeps its field.
        if(mResetDialog != null && mResetDialog.isShowing()) {
            mResetDialog.dismiss();
            mResetDialog = null;
        }
        if(mBatteryLowDialog != null && mBatteryLowDialog.isShowing()) {
            mBatteryLowDialog.dismiss();
            mBatteryLowDialog = null;
        }
        super.onDestroy();
    }
    
    /**
     * Created during field initialisation, so it already exists when onCreateView registers it.
     */
    private final AboutGearActivityHandler mCMHandler = new AboutGearActivityHandler(this);
    
    /**
     * Static and holding only a WeakReference, so queued messages do not keep the fragment alive;
     * messages arriving after it has been collected are dropped.
     */
    static class AboutGearActivityHandler extends Handler {
        private final WeakReference<TriathlonSettingsAboutGearActivity> mAboutGearActivity;

        public AboutGearActivityHandler(TriathlonSettingsAboutGearActivity activity) {
            mAboutGearActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TriathlonSettingsAboutGearActivity aboutGearActivity = mAboutGearActivity.get();

            if (aboutGearActivity != null) {
                aboutGearActivity.handleMessage(msg);
            }
        }
    }
    
    private void handleMessage(Message msg) {
        Log.d(TAG, "mCMHandler, msg=" + msg.what);
        switch (msg.what) {
            // The welcome flow is started even when no service is bound or setTriathlonReset
            // throws, so the screen always leaves after a confirmed reset.
            case 1: // reset confirmed
                if(getRemoteService() != null) {
                    try {
                        getRemoteService().setTriathlonReset();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                TriathlonMainFragmentActivity.getInstance().startNewWelcomeActivity();
                break;
            
            // Both cancel values close the reset dialog and clear the field, so the next tap
            // builds a new one.
            case -1:
            case 0: // dialog cancelled or back pressed
                if(mResetDialog != null && mResetDialog.isShowing() == true) {
                    mResetDialog.dismiss();
                    mResetDialog = null;
                }
                SLog.d(TAG, "back button");
                break;
            
            case ServiceCallBack.CB_SPP_CONNECTED:
                SLog.d(TAG, "mCMHandler CB_SPP_CONNECTED");
                break;
            
            case ServiceCallBack.CB_DEBUG_STATUS:
                SLog.d(TAG, "mCMHandler CB_DEBUG_STATUS");
                // The redraw needs both the foreground flag and a bound service; otherwise the
                // callback is only logged.
                if(mIsActivityForeground) {
                    if(getRemoteService() != null) {
                        setAboutGearUIEnable(true);
                    }
                }
                break;
            
            case ServiceCallBack.CB_CHANGE_COUPLED_STATUS:
                SLog.d(TAG, "mCMHandler CB_CHANGE_COUPLED_STATUS");
                // Redraws in the connected layout without checking isConnected, so the reset row
                // follows the new coupled-status preference at once.
                setAboutGearUIEnable(true);
                break;

            // Only logged; the screen does not act on this message.
            case 7100:
                SLog.d(TAG, "mCMHandler - MESSAGE_APP_CLEAN_SECOND_DEPTH");
                break;
            
            default:
                SLog.d(TAG, "unknown message");
                break;
        }
    }
    
    /**
     * Same show-once guard as the reset dialog. Touches outside are not disabled here, and no
     * cancel handler is set.
     */
    private void showBatteryLowDialog() {
        Log.d(TAG, "showBatteryLowDialog()");
        if((mBatteryLowDialog != null) && (mBatteryLowDialog.isShowing() == true)) {
            Log.d(TAG, "Battery Low Dialog is showing.");
        } else {
            mBatteryLowDialog = new CustomDialog(getActivity(), 8);
            mBatteryLowDialog.setTitleText(getResources().getString(R.string.reset_battery_low));
            mBatteryLowDialog.setMessageText(getString(R.string.reset_battery_low_description, getString(R.string.Gear_Triathlon_ABB), getString(R.string.Gear_Triathlon_ABB)));
            // The OK handler only dismisses this dialog; the field keeps the dismissed instance,
            // and a new dialog is built on the next tap because isShowing is then false.
            mBatteryLowDialog.setOkHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    mBatteryLowDialog.dismiss();
                }
            });
            mBatteryLowDialog.show();
        }
    }
}
