/*
 * Reads headset feature settings and writes per-device headset settings, using the sep sem-named
 * calls on SEP devices and the framework calls on other devices. The two ID fields are set once,
 * when the class loads, and both paths give them the same values.
 */
package braladex.android.bluetooth;

import android.bluetooth.BluetoothDevice;

import braladex.BralaDexUtil;

public class BluetoothHeadset {
	static public int FEATURE_ID_SUPPORTED_INBAND;
	static public int SETTING_ID_HEADSET_APPLYED_INBAND;

	static {
		if(BralaDexUtil.isSEPDevice()) {
			FEATURE_ID_SUPPORTED_INBAND = sep.android.bluetooth.BluetoothHeadset.SEM_FEATURE_ID_SUPPORTED_INBAND;
			SETTING_ID_HEADSET_APPLYED_INBAND = sep.android.bluetooth.BluetoothHeadset.SEM_SETTING_ID_HEADSET_APPLYED_INBAND;
		}
		else {
			// These match the sep constants, 300 and 200, so callers see the same IDs on either
			// path.
			FEATURE_ID_SUPPORTED_INBAND = 300;
			SETTING_ID_HEADSET_APPLYED_INBAND = 200;
		}
	}

	public static boolean proxySetHeadsetSettings(android.bluetooth.BluetoothHeadset e, BluetoothDevice device, int settingKey, int settingValue) {
		if(BralaDexUtil.isSEPDevice()) {
			return sep.android.bluetooth.BluetoothHeadset.proxySemSetHeadsetSettings(e, device, settingKey, settingValue);
		} else {
			return e.setHeadsetSettings(device, settingKey, settingValue);
		}
	}

	public static int proxyGetFeatureSettings(android.bluetooth.BluetoothHeadset e, int key) {
		if(BralaDexUtil.isSEPDevice()) {
			return sep.android.bluetooth.BluetoothHeadset.proxySemGetFeatureSetting(e, key);
		} else {
			return e.getFeatureSettings(key);
		}
	}
}
