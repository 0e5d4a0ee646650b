/*
 * Activity that shows the music settings screen for a connected accessory and keeps it in step
 * with a remote Bluetooth service reached over a bound AIDL interface. mRemoteService is shared by
 * every handler: it is first copied from TriathlonMainFragmentActivity's static field, replaced in
 * onServiceConnected, and cleared on disconnect or destroy. updateUI turns that proxy, stored
 * preferences and the link state into item texts and visibility, and it runs from onResume, from
 * each broadcast the receiver handles, and on service connection. While the screen is resumed it
 * also claims the Home key from the window manager, and it checks runtime permissions, closing the
 * task when they are refused.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.accessory.triathlonmgr.activity.TriathlonSecondFragmentActivity;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileManagerActivity;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileManagerGuideActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsMusicControlFeedbackActivity;
import com.samsung.accessory.triathlonmgr.permission.util.PermissionManager;
import com.samsung.android.uhm.framework.ui.base.GeneralActivity;

public class TriathlonMusicActivity extends GeneralActivity implements ServiceConnection {

    private static final String TAG = "Triathlon_TriathlonMusicActivity";

    /**
     * Null while no binder is available; updateUI then hides the four service-backed rows, and the
     * shuffle listener only stores the preference.
     */
    private IBTRemoteService mRemoteService = null;
    /**
     * Service actions registered under a signature permission in registerBroadcastReceiver, kept
     * apart from the public A2DP filter, which is registered without one.
     */
    private IntentFilter mIntentFilter;
    private IntentFilter mPublicIntentFilter;

    private LinearLayout mMusicOnGearItem;
    private RelativeLayout mManageTracksItem;
    private TextView mManageTracksExpl;
    private ProgressBar mManageTracksProgress;
    private RelativeLayout mShuffleItem;
    private Switch mShuffleSwitch;
    private LinearLayout mMusicControlFeedbackItem;
    private LinearLayout mPlayMusicFromItem;

    private TextView mMusicControlFeedbackExpl;
    private TextView mPlayMusicFromExpl;

    /**
     * Custom permission dialog from PermissionManager, kept so chkPermission does not stack a
     * second copy over one that is still showing.
     */
    private AlertDialog dialog;

    @SuppressLint("NewApi") 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // From M on the status bar gets the background color with dark icons; Lollipop up to M
        // only gets a color; older versions keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.background));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.indicator_bar_color_los));
        }
        // Early copy so the rows can be judged before the bind callback arrives; it may still be
        // null here.
        mRemoteService = TriathlonMainFragmentActivity.remoteService; 
        bindRemoteService();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.SENDING_STARTED");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.SENDING_FINISHED");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.SPP_STATUS_CHANGED");
        mPublicIntentFilter = new IntentFilter();
        mPublicIntentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);

        onCreateView();
        // Registers this screen in the main activity's stack so finishAllActivity can close it;
        // undone by popActivityStack in onDestroy.
        TriathlonMainFragmentActivity.getInstance().pushActivityStack(this);
    }
    
    @Override
    public void finish() {
        super.finish();
        // The fade pair is applied on exit as well, matching the one used in onCreate.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Inflates the layout, finds each row, sets initial texts from preferences and wires click
     * handlers; dynamic state is left to updateUI.
     */
    private void onCreateView() {
        Log.d(TAG, "onCreateView()");
        setContentView(R.layout.activity_music);

        mMusicOnGearItem = (LinearLayout) findViewById(R.id.music_on_gear_item);
        mMusicOnGearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TriathlonMusicActivity.this, TriathlonSecondFragmentActivity.class);
                // The "class" extra names the screen that the host TriathlonSecondFragmentActivity
                // is to show.
                intent.putExtra("class", MusicListActivity.class.getName());
                startActivity(intent);
            }
        });

        mManageTracksItem = (RelativeLayout) findViewById(R.id.music_manage_tracks_item);
        mManageTracksExpl = (TextView) findViewById(R.id.music_manage_tracks_expl);
        mManageTracksProgress = (ProgressBar) findViewById(R.id.music_manage_tracks_progress);
        // Spinner tint is applied only above KITKAT_WATCH, that is from Lollipop on.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH)
        	mManageTracksProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#f9a825"), PorterDuff.Mode.SRC_IN);
        // When Util.isSamsungDevice() returns false the manage-tracks row and its divider are
        // removed; the listener below is still attached but cannot be reached.
        if ( !Util.isSamsungDevice() ) {
            findViewById(R.id.music_manage_tracks_item).setVisibility(View.GONE);
            findViewById(R.id.music_manage_tracks_item_divider).setVisibility(View.GONE);
        }
        mManageTracksItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GcimLoggerUtil.Builder(TriathlonMusicActivity.this, "MC01", true).buildAndSend();
                onClickDeviceStorageItem();
            }
        });
        
        mShuffleItem = (RelativeLayout) findViewById(R.id.music_shuffle_item);
        mShuffleSwitch = (Switch) findViewById(R.id.music_shuffle_switch);
        Drawable destDrawable = getResources().getDrawable(R.drawable.manager_switch_custom_thumb);
        destDrawable.clearColorFilter();
        // The thumb drawable has its color filter cleared before use so the switch shows the
        // drawable's own colors.
        mShuffleSwitch.setThumbDrawable(destDrawable);
        mMusicControlFeedbackItem = (LinearLayout) findViewById(R.id.music_control_feedback_item);
        mMusicControlFeedbackExpl = (TextView) findViewById(R.id.music_control_feedback_expl);
        mPlayMusicFromItem = (LinearLayout) findViewById(R.id.play_music_from_item);
        mPlayMusicFromExpl = (TextView) findViewById(R.id.play_music_from_expl); 
        // The stored state is set before the change listener is attached, so this initial
        // setChecked does not write the preference, send a log event or call the service.
        mShuffleSwitch.setChecked(Util.getPlayListShuffleEnablePrefs(TriathlonMusicActivity.this));
        
        // Same preference test as in updateUI; false means playback from the accessory, true from
        // the phone.
        if( !Util.getControlPhoneViaPrefs(TriathlonMusicActivity.this) ){
        	mPlayMusicFromExpl.setText(R.string.music_play_music_from_gear);
        }else{
        	mPlayMusicFromExpl.setText(R.string.music_play_music_from_phone);
        }

        mShuffleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling here fires the change listener below, so a row tap and a direct switch
                // tap share one save path.
                mShuffleSwitch.toggle();
            }
        });

        mShuffleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Order: store the preference, send a log event with the new value, then push it
            	// to the service if bound; with no service only the preference changes.
            	Util.setPlayListShuffleEnablePrefs(TriathlonMusicActivity.this, mShuffleSwitch.isChecked());

                new GcimLoggerUtil.Builder(TriathlonMusicActivity.this, "MC02", false)
                        .setOnOffValue(mShuffleSwitch.isChecked()).buildAndSend();
                
                if (mRemoteService != null) {
                    try {
                        mRemoteService.setShuffleEnable(mShuffleSwitch.isChecked());
                    } catch (RemoteException e) {
                        Toast.makeText(TriathlonMusicActivity.this, "mRemoteService == null", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        mMusicControlFeedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TriathlonMusicActivity.this, TriathlonSecondFragmentActivity.class);
                intent.putExtra("class", TriathlonSettingsMusicControlFeedbackActivity.class.getName());
                startActivity(intent);
                new GcimLoggerUtil.Builder(TriathlonMusicActivity.this, "MC07", true).buildAndSend();
            }
        });
        mPlayMusicFromItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TriathlonMusicActivity.this, TriathlonSecondFragmentActivity.class);
                intent.putExtra("class", TriathlonPlayMusicFromActivity.class.getName());
                startActivity(intent);
                new GcimLoggerUtil.Builder(TriathlonMusicActivity.this, "MC09", true).buildAndSend();
            }
        });
        
        ((TextView) findViewById(R.id.music_shuffle_explanation)).
        setText(getString(R.string.music_shuffle_sub,
                        getString(R.string.Gear_Triathlon_ABB)));

        ((TextView) findViewById(R.id.music_on_gear_text)).
        setText(getString(R.string.music_card_name,
                        getString(R.string.Gear_Triathlon_ABB)));
    }

    /**
     * Rebuilds every dynamic text and row visibility; safe to call repeatedly since each branch
     * sets state outright.
     */
    private void updateUI() {
        // Preference 0 shows the voice text and 1 the beeping text; any other value leaves the
        // previous text in place.
        switch (Util.getMusicControlFeedbackPrefs(TriathlonMusicActivity.this)) {
            case 0:
                mMusicControlFeedbackExpl.setText(R.string.settings_music_control_feedback_voice);
                break;
            case 1:
                mMusicControlFeedbackExpl.setText(R.string.settings_music_control_feedback_Beeping);
                break;
        }
        if( !Util.getControlPhoneViaPrefs(TriathlonMusicActivity.this) ){
        	mPlayMusicFromExpl.setText(R.string.music_play_music_from_gear);
        }else{
        	mPlayMusicFromExpl.setText(R.string.music_play_music_from_phone);
        }
        // Manage tracks
        mManageTracksExpl.setText(getString(R.string.music_manage_tracks_connect_your,
                getString(R.string.Gear_Triathlon_ABB)));

        // Without a service the four dependent rows are hidden; the manage-tracks row keeps its
        // default text and whatever spinner state it had.
        if (mRemoteService == null) {
            setItemVisible(mMusicOnGearItem, false);
            setItemVisible(mShuffleItem, false);
            setItemVisible(mMusicControlFeedbackItem, false);
            setItemVisible(mPlayMusicFromItem, false);
        } else {
            try {
                // With OTG connected the text and spinner follow isOnSending; otherwise the
                // spinner is hidden and the default text stays.
                if (mRemoteService.isOTGConnected()) {
                    mManageTracksExpl.setText(getString(R.string.music_manage_tracks_sub, getString(R.string.iconx)));
                    setOnSendingToSelectTracksItem(mRemoteService.isOnSending());
                } else {
                    mManageTracksProgress.setVisibility(View.GONE);
                }
                // Connection is checked against the Bluetooth address stored in preferences; the
                // music-on-device row is shown only when the last reported software version passes
                // MusicListActivity.isSupportedDevice.
                if (mRemoteService.isConnected(Util.getBTAddressPerf(this))) {
                    if (MusicListActivity.isSupportedDevice(Util.getLastDeviceSwVersion(TriathlonMusicActivity.this))) {
                        setItemVisible(mMusicOnGearItem, true);
                    }
                    setItemVisible(mShuffleItem, true);
                    setItemVisible(mMusicControlFeedbackItem, true);
                    setItemVisible(mPlayMusicFromItem, true);
                } else {
                    // finish() does not return here, so the rows below are still hidden before the
                    // activity closes.
                    if ( false == Util.isSamsungDevice() ) {
                        Log.d(TAG, "finish() by non-Samsung device");
                    	finish();
                    }
                    setItemVisible(mMusicOnGearItem, false);
                    setItemVisible(mShuffleItem, false);
                    setItemVisible(mMusicControlFeedbackItem, false);
                    setItemVisible(mPlayMusicFromItem, false);
                }
            } catch (RemoteException e) {
                // On a failed remote call the rows keep the visibility they had before this pass.
                Toast.makeText(this, "RemoteException e: " + e, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Order: claim Home, start listening, refresh from current state, then run the superclass
        // resume and the permission check.
        requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, true);
        registerBroadcastReceiver();
        updateUI();
        super.onResume();
        // chkPermission is reached only when some permission in Constants.ALL_PERMISSONLIST is not
        // granted.
        if( !PermissionManager.getInstance().isBasicPermissionGranted(this, Constants.ALL_PERMISSONLIST) ){
            chkPermission();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // One unregister removes the receiver from both filters registered in onResume.
        unregisterBroadcastReceiver();
        // Home is released only when the window manager reports this component still holds it.
        if (isSystemKeyEventRequested(KeyEvent.KEYCODE_HOME)) {
            requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, false);
        }
    }

    @Override
    public void onDestroy() {
        // Unbinding also clears mRemoteService so later callbacks see no service.
        unbindRemoteService();
        if(TriathlonMainFragmentActivity.getInstance()!=null){
            TriathlonMainFragmentActivity.getInstance().popActivityStack(this);
        }
        super.onDestroy();
    }

    /**
     * Three outcomes: OTG connected and sending opens FileManagerActivity with SHOW_FRAGMENT set;
     * OTG connected and idle goes through requestLaunchFileManagerActivity; no service or no OTG
     * opens the guide. A RemoteException opens nothing.
     */
    private void onClickDeviceStorageItem() {
        try {
            if (mRemoteService != null && mRemoteService.isOTGConnected()) {
                if (mRemoteService.isOnSending()) {
                    Intent intent = new Intent(this, FileManagerActivity.class);
                    intent.putExtra("SHOW_FRAGMENT", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else {
                    FileManagerActivity.requestLaunchFileManagerActivity(this);
                }
            } else {
                Intent intent = new Intent(this, FileManagerGuideActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void registerBroadcastReceiver() {
        Log.d(TAG, "registerBroadcastReceiver()");
        // The same receiver is registered twice: the service actions only from senders holding the
        // signature permission, the A2DP change from any sender.
        registerReceiver(mBroadcastReceiver, mIntentFilter, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE", null);
        registerReceiver(mBroadcastReceiver, mPublicIntentFilter);
    }
    
    private void unregisterBroadcastReceiver() {
        Log.d(TAG, "unregisterBroadcastReceiver()");
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Every handled broadcast ends in updateUI, except SPP status 0 when Util.isSamsungDevice()
     * returns false, which finishes and returns first.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                Log.d(TAG, "BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED(" + state + ")");
                // Connected and disconnected A2DP states are only logged; the refresh after the
                // branch does the real work.
                switch (state) {
                    case BluetoothA2dp.STATE_DISCONNECTED:
                    case BluetoothA2dp.STATE_CONNECTED:
                        Log.d(TAG, "-> STATE_DISCONNECTED || STATE_CONNECTED");
                        break;
                }
            } else if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.SPP_STATUS_CHANGED")) {
                // A missing status extra reads as -1, which matches no case and falls through to
                // the refresh.
                int status = intent.getIntExtra("com.samsung.accessory.triathlon.service.extra.SPP_STATUS", -1);
                Log.d(TAG, "ACTION_SPP_STATUS_CHANGED(" + status + ")");
                switch (status) {
                    case 0: {
                    	if ( false == Util.isSamsungDevice() ) {
                    		finish();
                    		return;
                    	}
                        break;
                    }
                }
            }
            updateUI();
        }
    };

    @Override
	protected void customizeActionBar() {
        // Called by the GeneralActivity base to set the action bar title.
        getActionBarHelper().setActionBarTitle(R.string.menu_music);
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows give up their space in the list.
     */
    private void setItemVisible(View item, boolean visible) {
        if (visible) {
            item.setVisibility(View.VISIBLE);
        } else {
            item.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the spinner and the sending text; false hides the spinner and restores the same
     * manage-tracks text updateUI sets for a connected OTG device.
     */
    private void setOnSendingToSelectTracksItem(boolean onSending) {
        if (onSending) {
            mManageTracksProgress.setVisibility(View.VISIBLE);
            mManageTracksExpl.setText(getString(R.string.music_transfer_sending_files_to_gear,
                    getString(R.string.Gear_Triathlon_ABB)));
        } else {
            mManageTracksProgress.setVisibility(View.GONE);
            mManageTracksExpl.setText(getString(R.string.music_manage_tracks_sub, getString(R.string.iconx)));
        
        }
    }

    private void bindRemoteService() {
        Log.d(TAG, "bindRemoteService()");
        // The action is the AIDL interface name; setPackage makes the intent explicit, which
        // bindService requires from Lollipop on.
        Intent intent = new Intent(IBTRemoteService.class.getName());
        intent.setPackage("com.samsung.accessory.triathlonmgr");
        // BIND_AUTO_CREATE starts the service if needed, and BIND_ADJUST_WITH_ACTIVITY ties its
        // priority to this activity's visibility.
        bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
    }

    private void unbindRemoteService() {
        Log.d(TAG, "unbindRemoteService()");
        unbindService(this);
        mRemoteService = null;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.d(TAG, "onServiceConnected()");
        // Wraps the binder in a proxy, then refreshes so the service-backed rows can appear.
        mRemoteService = IBTRemoteService.Stub.asInterface(service);
        updateUI();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Log.d(TAG, "onServiceDisconnected()");
        // Clears the proxy so handlers stop calling it, then calls bindService again.
        mRemoteService = null;
        bindRemoteService();
    }

    @SuppressWarnings("deprecation")
    private boolean requestSystemKeyEvent(int aKeyCode, boolean aAcquire) {
        IWindowManager windowmanager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));

        try {
            return windowmanager.requestSystemKeyEvent(aKeyCode, this.getComponentName(), aAcquire);
        } catch (android.os.RemoteException ex) {
            Log.e(TAG, "requestSystemKeyEvent RemoteException - "
                    + ex);
        } catch (java.lang.NoSuchMethodError ex) {
            Log.e(TAG, "requestSystemKeyEvent NoSuchMethodError - "
                    + ex);
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private boolean isSystemKeyEventRequested(int aKeyCode) {
        IWindowManager windowmanager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));

        try {
            return windowmanager.isSystemKeyEventRequested(aKeyCode, this.getComponentName());
        } catch (android.os.RemoteException ex) {
            Log.e(TAG, "isSystemKeyEventRequested RemoteException - "
                    + ex);
        } catch (java.lang.NoSuchMethodError ex) {
            Log.e(TAG, "isSystemKeyEventRequested NoSuchMethodError - "
                    + ex);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent()");

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME: {
                // Only ACTION_DOWN runs the shutdown sequence, so the matching key-up does not
                // repeat it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Intent intent = new Intent();
                    intent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                    this.sendBroadcast(intent);

                    // home
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);

                    // finish
                    TriathlonMainFragmentActivity.getInstance().finishAllActivity();
                    TriathlonMainFragmentActivity.getInstance().finish();
                }
                break;
            }
            default: {
                // do nothing
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void chkPermission(){
        if (Util.getSDKVer() > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean enableSysDialog = PermissionManager.getInstance().isSystemDialogEnable(this, Constants.ALL_PERMISSONLIST);

            SLog.d(TAG, "isSystemDialogEnable : " + enableSysDialog);
            if(enableSysDialog){
                SLog.d(TAG, "show System Dialog");
                requestPermissions(Constants.ALL_PERMISSONLIST, 0);
            }else{
                SLog.d(TAG, "show Custom Dialog");
                if(dialog != null && dialog.isShowing()) {
                    // do Nothing
                } else {
                    dialog = PermissionManager.getInstance().showPermissionSettingsDialog(this, this.getString(R.string.app_name),
                            Constants.ALL_PERMISSONLIST, new PermissionManager.DialogListener() {
                                @Override
                                public void onRequestDismissAction() {
                                }
                                @Override
                                public void onRequestNegativeAction() {
                                    if(dialog !=null)
                                        dialog.dismiss();
                                    finishAffinity();
                                }
                                @Override
                                public void onRequestPositiveAction() {
                                    Uri packageUri = Uri.parse("package:" + getPackageName());
                                    Intent intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                                    startActivity(intent);
                                }
                            });
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SLog.d(TAG, "onRequestPermissionsResult()");
        if(Util.getSDKVer() > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // A null or empty permissions array is only logged; no result is evaluated.
            if(permissions == null || permissions.length < 1) {
                Log.e(TAG, "wrong permission list");
            } else {
                int result = 1;

                for (int i = 0; i < grantResults.length; i++ ) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        SLog.v(TAG, "permission = " + permissions[i] + " , " + grantResults[i] + " , " + shouldShowRequestPermissionRationale(permissions[i]));
                        result = PackageManager.PERMISSION_DENIED;
                        // A denial with no rationale to show is recorded as never-ask-again
                        // through PermissionManager.
                        if(!shouldShowRequestPermissionRationale(permissions[i])) {
                            PermissionManager.setPermissionNeverAskAgain(TriathlonMusicActivity.this, permissions[i], true);
                        }
                    }
                }

                switch (result) {
                    case -2:
                    case PackageManager.PERMISSION_DENIED:
                        this.finishAffinity();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
