/*
 * Reacts to Bluetooth headset-profile, A2DP and bond-state broadcasts for the device whose address
 * is stored in preferences or saved as the coupled headset, and passes them on to the main
 * service. Headset-profile changes drive the service. A connection stores the address and then
 * either asks a running service to connect SPP or starts the service. A disconnection updates the
 * device registry and asks a running service to close SPP, and a failed attempt reports
 * CONNECT_FAIL or starts the service. A2DP changes are only logged, and unpairing sends a
 * disconnect and can delete the device's registry entry.
 */
package com.samsung.accessory.triathlon.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;

public class BluetoothReceiver extends BroadcastReceiver {
    public static final String TAG = "Triathlon_BluetoothReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The three action checks are separate if statements, but each compares against a
        // different action, so one broadcast runs at most one block.
        String action = intent.getAction();
        BluetoothDevice device;
        Log.d(TAG, "Receive Action : Bluetooth Connection changed");
        int previous_state;
        int state;

        if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
            Log.d(TAG, "Receive Action : HFP Connection changed");

            device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {

                // Only the stored address or the coupled headset address is handled; any other
                // device just has both addresses logged.
                if (Util.getBTAddressPerf(context).equals(device.getAddress()) ||
                        Util.getCoupledconnectionHeadset(context).equals(device.getAddress())) {

                    previous_state = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                    // A missing state extra defaults to 0, which is STATE_DISCONNECTED, while a
                    // missing previous state defaults to -1, which never equals STATE_CONNECTING.
                    // An incomplete intent is therefore handled as a plain disconnection rather
                    // than as a failure.
                    state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);

                    Log.d(TAG, "++ HFP_STATE_CHANGED  state :" + state);
                    Log.d(TAG, " ++ HFP_PREVIOUS       state :" + previous_state);

                    // A drop from connecting straight to disconnected is treated as a failed connection
                    if (state == BluetoothProfile.STATE_DISCONNECTED && previous_state == BluetoothProfile.STATE_CONNECTING) {
                        // -1 lies outside the BluetoothProfile state constants, so it reaches only
                        // the case -1 branch. For example, previous 1 (CONNECTING) with state 0
                        // (DISCONNECTED) becomes -1.
                        state = -1;
                    }

                    switch (state) {
                        case BluetoothProfile.STATE_CONNECTED:
                            Log.d(TAG, "HFP_STATE_CHANGED : STATE_CONNECTED");
                            // The connected device's address is saved through
                            // Util.setBTAddressPerf before the service is told about the
                            // connection.
                            Util.setBTAddressPerf(context, device.getAddress());

                            if (Util.isServiceRunning(context)) {
                                SLog.d(TAG, "Service is alive");
                                // A running service is told by broadcast to open SPP to this
                                // device, with a repeat value of 3 in the intent.
                                Intent inte = new Intent("com.samsung.accessory.triathlon.service.CONNECT_TO_SPP");
                                inte.putExtra("btdevice", device);
                                inte.putExtra("repeat", 3);
                                SLog.d(TAG, "[1] : " + device.getAddress());
                                context.sendBroadcast(inte, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                                SLog.d(TAG, "Send broadcast com.samsung.accessory.triathlon.service.CONNECT_TO_SPP");
                            } else {
                                SLog.d(TAG, "MainService is not alive");

                                // With no running service, the device travels in the start intent
                                // instead of a broadcast.
                                Intent inte = new Intent("com.samsung.accessory.triathlon.service.START_SERVICE");
                                inte.putExtra("btdevice", device);
                                inte.setPackage("com.samsung.accessory.triathlonmgr");

                                context.startService(inte);
                            }
                            break;

                        case BluetoothProfile.STATE_DISCONNECTED:
                            Log.d(TAG, "HFP_STATE_CHANGED : STATE_DISCONNECTED");

                            // The registry update comes before the running check, so it happens
                            // even when the service is down; only the SPP close broadcast depends
                            // on the service.
                            MainService.updateDeviceRegistryConnectionState(context, 1);

                            if (Util.isServiceRunning(context)) {
                                Intent inte = new Intent("com.samsung.accessory.triathlon.service.DISCONNECT_SPP_CONNECTION");
                                context.sendBroadcast(inte, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                                Log.d(TAG, "Send broadcast close spp connection.");
                            }
                            break;

                        // Connecting is only logged; a drop from this state is caught by the remap
                        // to -1.
                        case BluetoothProfile.STATE_CONNECTING:
                            Log.d(TAG, "HFP_STATE_CHANGED : STATE_CONNECTING");
                            break;

                        // On a failed attempt a running service gets CONNECT_FAIL. A stopped
                        // service is started with the device, just as on a successful connection,
                        // except that the address is not stored.
                        case -1:
                            Log.d(TAG, "HFP_STATE_CHANGE : Connection FAIL");
                            if (Util.isServiceRunning(context)) {
                                Intent inte = new Intent("com.samsung.accessory.triathlon.service.CONNECT_FAIL");
                                context.sendBroadcast(inte, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                                SLog.d(TAG, "Send broadcast com.samsung.accessory.triathlon.service.DISCONNECT_SPP_CONNECTION");
                            } else {
                                SLog.d(TAG, "MainService is not alive");
                                Intent inte = new Intent("com.samsung.accessory.triathlon.service.START_SERVICE");
                                inte.putExtra("btdevice", device);
                                inte.setPackage("com.samsung.accessory.triathlonmgr");

                                context.startService(inte);
                            }

                            break;

                        // STATE_DISCONNECTING and any unknown value are ignored.
                        default:
                            break;
                    }
                } else {
                    SLog.d(TAG, "getBTAddressPerf:" + Util.getBTAddressPerf(context) + "_device:" + device.getAddress());
                    SLog.d(TAG, "getCoupledconnectionHeadset:" + Util.getCoupledconnectionHeadset(context) + "_device:" + device.getAddress());
                }
            } else {
                SLog.d(TAG, "device is not triathlon, so return");
            }
        }

        if (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
            Log.d(TAG, "Receive Action : A2DP Connection changed");

            device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {

                if (Util.getBTAddressPerf(context).equals(device.getAddress()) ||
                        Util.getCoupledconnectionHeadset(context).equals(device.getAddress())) {

                    // A2DP states are read and logged only; nothing is sent to the service for
                    // them.
                    previous_state = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                    state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);

                    Log.d(TAG, "++ A2DP_STATE_CHANGED  state :" + state);
                    Log.d(TAG, " ++ A2DP_PREVIOUS       state :" + previous_state);
                } else {
                    SLog.d(TAG, "getBTAddressPerf:" + Util.getBTAddressPerf(context) + "_device:" + device.getAddress());
                    SLog.d(TAG, "getCoupledconnectionHeadset:" + Util.getCoupledconnectionHeadset(context) + "_device:" + device.getAddress());
                }
            } else {
                SLog.d(TAG, "device is not triathlon, so return");
            }
        }

        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            Log.d(TAG, "Receive Action : bond state changed");
            // Both bond extras default to BluetoothDevice.ERROR, which matches neither BOND_NONE
            // nor BOND_BONDED, so a missing extra never counts as an unpair.
            int state1 = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
            BluetoothDevice device1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only a change from BOND_BONDED to BOND_NONE for the stored address sends the
            // disconnect. That disconnect carries bt_status true, unlike the one sent on a
            // headset-profile disconnection.
            if (device1 != null && Util.getBTAddressPerf(context).equals(device1.getAddress())) {
                Log.d(TAG, "get State changed : Triathlon device");
                if (state1 == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    Log.d(TAG, "unpaired Triathlon device");

                    if (Util.isServiceRunning(context)) {
                        Intent inte = new Intent("com.samsung.accessory.triathlon.service.DISCONNECT_SPP_CONNECTION");
                        inte.putExtra("bt_status", true);
                        context.sendBroadcast(inte, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                        SLog.d(TAG, "Send broadcast com.samsung.accessory.triathlon.service.DISCONNECT_SPP_CONNECTION");
                    }
                }
            }

            // This check does not depend on the one above. Any unpaired device for which
            // Util.getFirstPerf returns false has its registry entry deleted, so unpairing the
            // stored device can trigger both the broadcast and the deletion. The else log also
            // fires for a null device or when getFirstPerf returns true, whatever the bond change.
            if (device1 != null && Util.getFirstPerf(context, device1.getAddress()) == false) {
                if (state1 == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    Log.d(TAG, "unpaired Triathlon device - remove remain device");

                    MainService.deleteDeviceIdRegistry(context, device1.getAddress());
                }
            } else {
                Log.d(TAG, "is not Triathlon Device");
            }
        }
    }
}
