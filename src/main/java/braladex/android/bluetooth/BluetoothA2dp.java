/*
 * Looks up the active A2DP stream device through the sep wrapper on SEP devices.
 */
package braladex.android.bluetooth;

import android.bluetooth.BluetoothDevice;

import braladex.BralaDexUtil;

public class BluetoothA2dp {
	public static BluetoothDevice proxySemGetActiveStreamDevice(android.bluetooth.BluetoothA2dp e) {
		if (BralaDexUtil.isSEPDevice()) {
			return sep.android.bluetooth.BluetoothA2dp.proxySemGetActiveStreamDevice(e);
		}
		// Other devices always get null, so callers must handle the case where no device is
		// returned.
		return null;
	}
}
