/*
 * Maps headset setting and feature calls onto the framework's sem-prefixed BluetoothHeadset
 * methods. It also holds the inband feature and setting IDs, fixed at 300 and 200.
 */
package sep.android.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothHeadset {
	static public final int SEM_FEATURE_ID_SUPPORTED_INBAND;
	static public final int SEM_SETTING_ID_HEADSET_APPLYED_INBAND;

	static {
		SEM_FEATURE_ID_SUPPORTED_INBAND = 300;
		SEM_SETTING_ID_HEADSET_APPLYED_INBAND = 200;
	}

	/**
	 * Passes all three arguments unchanged and returns the framework's boolean result.
	 */
	public static boolean proxySemSetHeadsetSettings(android.bluetooth.BluetoothHeadset e, BluetoothDevice device, int settingKey, int settingValue) {
		return e.semSetHeadsetSetting(device, settingKey, settingValue);
	}

	public static int proxySemGetFeatureSetting(android.bluetooth.BluetoothHeadset e, int key) {
		return e.semGetFeatureSetting(key);
	}

}
