/*
 * A debugging settings screen that fakes a device connection and pushes a hand-entered exercise
 * record through the remote service. The action bar gets two buttons: a connect/disconnect toggle
 * at index 0 and a sync button at index 1. The toggle writes the connection state to the device
 * registry, calls setDebugInit with 0 or 1 and relabels itself. On connect it also enables sync
 * after a delay through the handler. The sync button parses fifteen text fields and passes them to
 * setDebugSync. onActivityCreated fills those fields with defaults and registers a receiver, and
 * onDestroyView restores the registry from the real connection before unregistering that receiver.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.accessory.triathlonmgr.health.utils.SHealthSharedpreferences;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButtonView;

import java.util.Calendar;

public class TriathlonSettingsSHealthDebugActivity extends SettingsBaseFragment {
    private static final String TAG = "Triathlon_SettingsSHealthDebugActivity";

    /**
     * The toggle's label is later changed through the action bar container's child at index 0, not
     * through this field.
     */
    ActionBarButton actionBtnSync = null;
    ActionBarButton actionbtnConnect = null;

    /**
     * True while the toggle offers to connect, so its next click takes the connect branch and sets
     * this to false. customizeActionBar also clears it when the service already reports the device
     * connected.
     */
    boolean connectFlag = true;

    /**
     * Handler bound to the looper of the thread that builds the fragment. Message 1 enables the
     * action bar button at index 1, which is the sync button; the connect branch posts it with a
     * 500 ms delay.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: {
                mActionBarHelper.enableActionBarButton(1); //sync button
                break;
            }
            };
        }
    };

    /**
     * Adds the toggle first and sync second, so they sit at indexes 0 and 1, the indexes the
     * handler, both click branches and the connection check below depend on.
     */
    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.health_debug_title);

        actionbtnConnect = new ActionBarButton(0, R.string.popupmenu_connect, 0, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Connect branch: it updates the registry, then calls setDebugInit(0), then
                // relabels the toggle for disconnecting, then schedules sync to be enabled. A
                // RemoteException from the service is printed and the later steps still run.
                if (connectFlag) {
                    connectFlag = false;
                    Toast.makeText(getActivity(), "start CONNECT", Toast.LENGTH_LONG).show();
                    updateDeviceRegistryConnectionState(getActivity(), BluetoothProfile.STATE_CONNECTED);
                    try {
                        getRemoteService().setDebugInit(0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    ((ActionBarButtonView)mActionBarHelper.getActionBarButtonContainer().getChildAt(0)).setText(getResources().getString(R.string.wearable_disconnection));
                    handler.sendEmptyMessageDelayed(1, 500);
                } else {
                    connectFlag = true;
                    Toast.makeText(getActivity(), "start DISCONNECT", Toast.LENGTH_LONG).show();
                    updateDeviceRegistryConnectionState(getActivity(), BluetoothProfile.STATE_DISCONNECTED);
                    try {
                        getRemoteService().setDebugInit(1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    ((ActionBarButtonView)mActionBarHelper.getActionBarButtonContainer().getChildAt(0)).setText(getResources().getString(R.string.popupmenu_connect));
                    mActionBarHelper.disableActionBarButton(1);
                }
            }
        });
        mActionBarHelper.addActionButton(actionbtnConnect);
        // Every field must parse. One empty or non-numeric entry throws NumberFormatException,
        // shows a toast and sends nothing.
        actionBtnSync = new ActionBarButton(0, R.string.sync, 0, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    int startyear = Integer.parseInt(((EditText)getActivity().findViewById(R.id.startyear)).getText().toString());
                    // The form shows months 1-based and they are made 0-based here, matching
                    // Calendar.MONTH. For example, the default entry 3 for March is sent as 2.
                    int startmonth = Integer.parseInt(((EditText)getActivity().findViewById(R.id.startmonth)).getText().toString()) - 1;
                    int startday = Integer.parseInt(((EditText)getActivity().findViewById(R.id.startday)).getText().toString());
                    int starthour = Integer.parseInt(((EditText)getActivity().findViewById(R.id.starthour)).getText().toString());
                    int startmin = Integer.parseInt(((EditText)getActivity().findViewById(R.id.startmin)).getText().toString());
                    int endyear = Integer.parseInt(((EditText)getActivity().findViewById(R.id.endyear)).getText().toString());
                    int endmonth = Integer.parseInt(((EditText)getActivity().findViewById(R.id.endmonth)).getText().toString()) - 1;
                    int endday = Integer.parseInt(((EditText)getActivity().findViewById(R.id.endday)).getText().toString());
                    int endhour = Integer.parseInt(((EditText)getActivity().findViewById(R.id.endhour)).getText().toString());
                    int endmin = Integer.parseInt(((EditText)getActivity().findViewById(R.id.endmin)).getText().toString());
                    // The five measures are parsed as whole numbers (Long), so an entry such as
                    // 96.5 is rejected; the parsed value is then widened to float for the call.
                    float max_heartrate = (float) Long.parseLong(((EditText)getActivity().findViewById(R.id.max_heartrate)).getText().toString());
                    float min_heartrate = (float) Long.parseLong(((EditText)getActivity().findViewById(R.id.min_heartrate)).getText().toString());
                    float mean_heartrate = (float) Long.parseLong(((EditText)getActivity().findViewById(R.id.mean_heartrate)).getText().toString());
                    float calorie = (float) Long.parseLong(((EditText)getActivity().findViewById(R.id.calorie)).getText().toString());
                    float distance = (float) Long.parseLong(((EditText)getActivity().findViewById(R.id.distance)).getText().toString());
                    // A RemoteException from setDebugSync is only printed, and the user sees no
                    // message.
                    try {
                        getRemoteService().setDebugSync(startyear, startmonth, startday, starthour, startmin, endyear, endmonth, endday, endhour, endmin, max_heartrate, min_heartrate, mean_heartrate, calorie, distance);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "Invalid data format!", Toast.LENGTH_LONG).show();
                }
            }
        });
        mActionBarHelper.addActionButton(actionBtnSync);

        // Sets the starting toggle state from the real connection for the saved Bluetooth address.
        // If connected, the toggle offers disconnect and connectFlag is cleared; if not, sync
        // stays disabled until the user connects.
        try {
            if (TriathlonMainFragmentActivity.remoteService.isConnected(Util.getBTAddressPerf(getActivity())) == true ) {
                ((ActionBarButtonView)mActionBarHelper.getActionBarButtonContainer().getChildAt(0)).setText(getResources().getString(R.string.wearable_disconnection));
                connectFlag = false;
            } else {
                mActionBarHelper.disableActionBarButton(1);
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_shealth_debug, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs after the view is inflated, so the findViewById lookups on the activity find this
     * fragment's layout fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter iF = new IntentFilter();
        iF.addAction("com.samsung.android.shealth.REMOTE_RESP_NONCE");
        // Only senders holding the given permission can reach the receiver. It stays registered
        // until onDestroyView unregisters it.
        getActivity().registerReceiver(mNonceReceiver, iF, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE", null);

        ((TextView)getActivity().findViewById(R.id.gender)).setText(SHealthSharedpreferences.loadProfileGender(getActivity(), 1) == 1? "M":"F");
        ((TextView)getActivity().findViewById(R.id.height)).setText(""+SHealthSharedpreferences.loadProfileHeight(getActivity(), 170));
        ((TextView)getActivity().findViewById(R.id.weight)).setText(""+SHealthSharedpreferences.loadProfileWeight(getActivity(), 65));

        // Start and end fields default to the current date and time, with the month shown 1-based;
        // the end is set ten minutes after the start.
        Calendar now = Calendar.getInstance();
        ((EditText)getActivity().findViewById(R.id.startyear)).setText("" + now.get(Calendar.YEAR));
        ((EditText)getActivity().findViewById(R.id.startmonth)).setText("" + (now.get(Calendar.MONTH) + 1));
        ((EditText)getActivity().findViewById(R.id.startday)).setText("" + now.get(Calendar.DAY_OF_MONTH));
        ((EditText)getActivity().findViewById(R.id.starthour)).setText("" + now.get(Calendar.HOUR_OF_DAY));
        ((EditText)getActivity().findViewById(R.id.startmin)).setText("" + now.get(Calendar.MINUTE));
        ((EditText)getActivity().findViewById(R.id.endyear)).setText("" + now.get(Calendar.YEAR));
        ((EditText)getActivity().findViewById(R.id.endmonth)).setText("" + (now.get(Calendar.MONTH) + 1));
        ((EditText)getActivity().findViewById(R.id.endday)).setText("" + now.get(Calendar.DAY_OF_MONTH));
        // Carries one hour when the minutes reach 60. For example, 14:55 gives an end of 15:05, and
        // 14:50 gives 15:00.
        if (now.get(Calendar.MINUTE) + 10 >= 60) {
            ((EditText)getActivity().findViewById(R.id.endhour)).setText("" + (now.get(Calendar.HOUR_OF_DAY) + 1));
            ((EditText)getActivity().findViewById(R.id.endmin)).setText("" + (now.get(Calendar.MINUTE) + 10 - 60));
        } else {
            ((EditText)getActivity().findViewById(R.id.endhour)).setText("" + now.get(Calendar.HOUR_OF_DAY));
            ((EditText)getActivity().findViewById(R.id.endmin)).setText("" + (now.get(Calendar.MINUTE) + 10));
        }
        ((EditText)getActivity().findViewById(R.id.distance)).setText("600");
        ((EditText)getActivity().findViewById(R.id.calorie)).setText("10000");
        ((EditText)getActivity().findViewById(R.id.max_heartrate)).setText("110");
        ((EditText)getActivity().findViewById(R.id.min_heartrate)).setText("72");
        ((EditText)getActivity().findViewById(R.id.mean_heartrate)).setText("96");
    }

    /**
     * Checks only the action and shows a toast; no extras are read from the intent.
     */
    private final BroadcastReceiver mNonceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.samsung.android.shealth.REMOTE_RESP_NONCE")) {
                Toast.makeText(getActivity(), "RECEIVE : REMOTE_RESP_NONCE", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Undoes the debug toggle: the registry is rewritten to match the real connection, and when
     * the device is not connected setDebugInit(1) is called, as the disconnect button does. A
     * RemoteException from isConnected skips this step but not the unregister. The receiver is
     * removed before super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        try {
            if (TriathlonMainFragmentActivity.remoteService.isConnected(Util.getBTAddressPerf(getActivity())) == true) {
                SLog.d(TAG, "connection is true");
                updateDeviceRegistryConnectionState(getActivity(), BluetoothProfile.STATE_CONNECTED);
            } else {
                SLog.d(TAG, "connection is false");
                updateDeviceRegistryConnectionState(getActivity(), BluetoothProfile.STATE_DISCONNECTED);
                try {
                    getRemoteService().setDebugInit(1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        getActivity().unregisterReceiver(mNonceReceiver);
        super.onDestroyView();
    }

    /**
     * Writes the state for the saved Bluetooth address through a new registry manager and logs how
     * many rows changed. With no saved address nothing is written and only a log line is emitted.
     */
    private void updateDeviceRegistryConnectionState(Context context, int state) {
        RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();
        String preference = Util.getBTAddressPerf(context);
        if (preference != null) {
            int count = provider.updateDeviceConnectionState(preference, state, context);
            Log.d(TAG, "updateDeviceRegistryConnectionState Id(preference) : " + preference + " state : " + state + " count : " + count);
        } else {
            Log.d(TAG, "BT Address is null! Please fix me");
        }
    }
}
