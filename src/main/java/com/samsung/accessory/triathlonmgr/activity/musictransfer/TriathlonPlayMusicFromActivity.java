/*
 * Fragment that lets the user choose whether music plays from the phone or from the accessory.
 * Tapping the unselected row stores the choice in preferences, adjusts the in-band ringtone
 * setting and sends a log event. If the remote service is bound, it also pushes the choice through
 * setMobileMusicControl and shows a spinner. The spinner closes on a settled A2DP connection
 * state, after 5 seconds, or when the fragment is destroyed. The service is bound through the host
 * activity in onCreate and unbound in onDestroy, and the A2DP receiver lives between onResume and
 * onPause.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.android.reflectwrapper.BluetoothA2dpWrap;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.Set;

/**
 * Implements ServiceConnection itself, so the fragment is both the binder's listener and the
 * argument to unbindService.
 */
public class TriathlonPlayMusicFromActivity extends BaseFragment implements ServiceConnection {
    private static final String TAG = "TriathlonPlayMusicFromActivity";

    private RelativeLayout mPhoneItemLayout;
    private RelativeLayout mGearItemLayout;

    private RadioButton mPhoneItemRadio;
    private RadioButton mGearItemRadio;

    private ProgressDialog mProgressDialog;
    /**
     * Runs the 5-second spinner expiry on the thread that created the fragment.
     * closeProgressDialog clears it.
     */
    private Handler mProgressDialogExpiredTimer = new Handler();

    /**
     * Seeded from the main activity's static binder in onCreate, then replaced once the binding
     * connects.
     */
    private IBTRemoteService mRemoteService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRemoteService = TriathlonMainFragmentActivity.remoteService;
        bindRemoteService();

        // The filter is built when the field is initialised, before onCreate, so adding the action
        // here is valid.
        mPublicIntentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.activity_music_play_music_from, container, false);

        mPhoneItemLayout = (RelativeLayout) v.findViewById(R.id.phone_item);
        mGearItemLayout = (RelativeLayout) v.findViewById(R.id.gear_item);

        mPhoneItemRadio = (RadioButton) v.findViewById(R.id.phone_item_radio);
        mGearItemRadio = (RadioButton) v.findViewById(R.id.gear_item_radio);

        // PHONE Item
        mPhoneItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so no duplicate service
                // call or spinner is produced.
                if(mPhoneItemRadio.isChecked() == false) {
                    checkRadioButton(mPhoneItemRadio);
                    Util.setControlPhoneViaPrefs(getActivity(), true);

                    // The in-band ringtone is enabled only when all three checks hold; otherwise
                    // the current setting is left unchanged.
                    if(Util.isInbandRingtone(getActivity()) && Util.getVoiceNotifcationEnable(getActivity())
                            && Util.isAppNotificationEnabled(getActivity(), "com.android.incoming")){
                        Util.setInbandRingtone(getActivity(), Util.getBTAddressPerf(getActivity()), true);
                    }

                    // The phone choice logs PLAY_MUSIC_FROM[1]; the accessory choice below logs
                    // PLAY_MUSIC_FROM[0].
                    new GcimLoggerUtil.Builder(getActivity(), "MC04", false).setExtra(GcimLoggerUtil.PLAY_MUSIC_FROM[1]).buildAndSend();

                    // Send the setting value to the Gear if the Gear is connected
                    if(mRemoteService != null) {
                        try {
                            mRemoteService.setMobileMusicControl(true);
                            // The spinner is shown only after setMobileMusicControl returns
                            // without throwing.
                            showProgressDialog();
                        } catch (RemoteException e) {
                            Toast.makeText(getActivity(), "mRemoteService == null", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // GEAR Item
        mGearItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGearItemRadio.isChecked() == false) {
                    checkRadioButton(mGearItemRadio);
                    Util.setControlPhoneViaPrefs(getActivity(), false);
                    // Choosing the accessory always turns the in-band ringtone off, whatever its
                    // current state.
                    Util.setInbandRingtone(getActivity(), Util.getBTAddressPerf(getActivity()), false);

                    new GcimLoggerUtil.Builder(getActivity(), "MC04", false).setExtra(GcimLoggerUtil.PLAY_MUSIC_FROM[0]).buildAndSend();

                    // Send the setting value to the Gear if the Gear is connected
                    if(mRemoteService != null) {
                        try {
                            mRemoteService.setMobileMusicControl(false);
                            showProgressDialog();
                        } catch (RemoteException e) {
                            Toast.makeText(getActivity(), "mRemoteService == null", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // The initial selection comes from preferences. Calling setChecked directly does not fire
        // the row click listeners.
        boolean settingValue = Util.getControlPhoneViaPrefs(getActivity());
        if(settingValue) checkRadioButton(mPhoneItemRadio);
        else checkRadioButton(mGearItemRadio);

        TextView phoneItemExpl = (TextView) v.findViewById(R.id.phone_item_expl);
        phoneItemExpl.setText(getString(R.string.music_play_music_from_phone_expl, getString(R.string.Gear_Triathlon_ABB), getString(R.string.Gear_Triathlon_ABB)));

        TextView gearItemExpl = (TextView) v.findViewById(R.id.gear_item_expl);
        StringBuilder sb_gear_expl = new StringBuilder(getString(R.string.music_play_music_from_gear_expl, getString(R.string.Gear_Triathlon_ABB)));
        // The accessory explanation joins two strings with a space. The second names a health app
        // chosen by Utilities.isJapanModel.
        sb_gear_expl.append(" ").append(getString(R.string.music_play_music_from_gear_expl2, getString(R.string.Gear_Triathlon_ABB), Utilities.isJapanModel() ? getString(R.string.s_health) : getString(R.string.samsung_health)));

        gearItemExpl.setText(sb_gear_expl);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered through the host activity, so the matching unregister in onPause must also
        // use getActivity().
        getActivity().registerReceiver(mBroadcastReceiver, mPublicIntentFilter);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy(): ");
        // Unbinds first, then closes any spinner and cancels its pending expiry so neither
        // outlives the fragment.
        unbindRemoteService();
        closeProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.music_play_music_from);
    }

    /**
     * Only logs. It is called after every broadcast the receiver gets.
     */
    private void updateUI(){
        Log.d(TAG, "updateUI(): ");
    }

    private void showProgressDialog(){
        // Closing first guarantees a single spinner and a single pending expiry, even on rapid
        // repeated taps.
        closeProgressDialog();

        Log.d(TAG, "showProgressDialog()");
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Neither outside touches nor the back key close the spinner; only closeProgressDialog
        // does.
        mProgressDialog.setCanceledOnTouchOutside(false); // Outside touch disable
        mProgressDialog.setCancelable(false); // On Back Key
        mProgressDialog.setMessage(getString(R.string.music_progressing));

        mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // On API 21 and later, the indeterminate spinner drawable is tinted via a color
                // filter.
                if(Build.VERSION.SDK_INT > 20) {
                    ProgressBar mProgress = (ProgressBar) ((ProgressDialog) dialog).findViewById(android.R.id.progress);
                    Drawable progressDrawable = mProgress.getIndeterminateDrawable();
                    progressDrawable.setColorFilter(Color.parseColor("#f9a825"), PorterDuff.Mode.SRC_IN);
                }
            }
        });
        mProgressDialog.show();

        Runnable r = new Runnable(){
            @Override
            public void run(){
                Log.e(TAG, "ProgressDialog has been expired!");
                closeProgressDialog();
            }
        };
        // If no settled A2DP state arrives within 5000 ms, the spinner is closed anyway.
        mProgressDialogExpiredTimer.postDelayed(r, 5000);
    }

    private void closeProgressDialog(){
        Log.d(TAG, "closeProgressDialog()");
        // A null token removes every pending callback and message on this handler, including the
        // expiry runnable.
        mProgressDialogExpiredTimer.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
            // Nulling the field makes a second call a no-op for the dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Keeps exactly one of the two radios checked, since the code checks them by hand; any other
     * button is ignored.
     */
    private void checkRadioButton(RadioButton target){
        if(target == mPhoneItemRadio){
            mPhoneItemRadio.setChecked(true);
            mGearItemRadio.setChecked(false);
        }else if(target == mGearItemRadio){
            mPhoneItemRadio.setChecked(false);
            mGearItemRadio.setChecked(true);
        }
    }

    //---------------------------------------------------------------------------------------
    // Temporary Code
    //---------------------------------------------------------------------------------------
    private void temporaryCode(){
        // Finds the bonded device whose address matches the stored address (the last match wins),
        // then requests the A2DP proxy (profile 2).
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = btAdapter.getBondedDevices();

        String macAddress = Util.getBTAddressPerf(getActivity());
        for(BluetoothDevice device : bondedDevices){
            Log.d(TAG, "device.getAddress(): " + device.getAddress());
            if(macAddress.equals(device.getAddress())){
                Log.d(TAG, "myDevice <= " + device.getAddress());
                mMyDevice = device;
            }
        }

        if(mMyDevice != null){
            btAdapter.getProfileProxy(getActivity(), new BluetoothProfile.ServiceListener(){
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    Log.d(TAG, "onServiceConnected(): " + profile + ", " + proxy);
                    BluetoothA2dp a2dp = (BluetoothA2dp) proxy;

                    // The device's A2DP priority is read through the reflection wrapper and only
                    // logged.
                    int priority = BluetoothA2dpWrap.getPriority(a2dp, mMyDevice);
                    Log.d(TAG, "priority: " + priority);
                }
                @Override
                public void onServiceDisconnected(int profile) {
                    Log.d(TAG, "onServiceDisconnected(): " + profile);
                }
            }, 2);
        }
    }

    //---------------------------------------------------------------------------------------
    // Bluetooth
    //---------------------------------------------------------------------------------------
    BluetoothDevice mMyDevice = null;

    /**
     * Starts empty; onCreate adds the A2DP connection-state action before onResume registers the
     * receiver with it.
     */
    private IntentFilter mPublicIntentFilter = new IntentFilter();
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)){
                // A missing state extra yields -1, which matches no case and leaves the spinner
                // open.
                int connectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                Log.d(TAG, "BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED(" + connectionState + ")");
                switch (connectionState){
                    case BluetoothProfile.STATE_CONNECTING:
                    case BluetoothProfile.STATE_DISCONNECTING:
                        Log.d(TAG, "-> STATE_CONNECTING || STATE_DISCONNECTING");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.d(TAG, "-> STATE_DISCONNECTED || STATE_CONNECTED");
                        // Connected and disconnected are settled A2DP states and close the
                        // spinner; connecting and disconnecting leave it running.
                        closeProgressDialog();
                        break;
                }
            }
            updateUI();
        }
    };

    //---------------------------------------------------------------------------------------
    // IBTRemoteService
    //---------------------------------------------------------------------------------------
    private void bindRemoteService(){
        Log.d(TAG, "bindRemoteService(): " + mRemoteService);
        Intent i = new Intent(IBTRemoteService.class.getName());
        i.setPackage("com.samsung.accessory.triathlonmgr");
        // Bound through the activity context, so the binding is tied to the host activity and
        // unbind must go through it too.
        getActivity().bindService(i, this, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    private void unbindRemoteService(){
        Log.d(TAG, "unbindRemoteService(): " + mRemoteService);
        getActivity().unbindService(this);
        // Cleared after unbinding, so later taps skip the service call and show no spinner.
        mRemoteService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mRemoteService = IBTRemoteService.Stub.asInterface(service);
        Log.d(TAG, "onServiceConnected(): " + mRemoteService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected(): " + mRemoteService);
        mRemoteService = null;
        // After an unexpected disconnect the fragment binds again, so the service field is
        // refilled on reconnection.
        bindRemoteService();
    }
}
