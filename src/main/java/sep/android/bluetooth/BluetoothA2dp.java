package sep.android.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothA2dp {
	/**
	 * braladex calls this only after its SEP device check.
	 */
	public static BluetoothDevice proxySemGetActiveStreamDevice(android.bluetooth.BluetoothA2dp e) {
		return e.semGetActiveStreamDevice();
	}

	public static boolean proxySemIsDualPlayMode(android.bluetooth.BluetoothA2dp e) {
		return e.semIsDualPlayMode();
	}
}
