/*
 * Reads system properties by key, as an int or a string, sending each read to SemSystemProperties
 * on SEP devices and to the framework SystemProperties on other devices. The def argument goes
 * through unchanged as the fallback on both paths.
 */
package braladex.android.os;

import braladex.BralaDexUtil;

import sep.android.os.SemSystemProperties;

public class SystemProperties {
	public static int getInt(String key, int def) {
		if (BralaDexUtil.isSEPDevice()) {
			return SemSystemProperties.getInt(key, def);
		} else {
			return android.os.SystemProperties.getInt(key, def);
		}
	}

	public static String get(String key, String def) {
		if (BralaDexUtil.isSEPDevice()) {
			return SemSystemProperties.get(key, def);
		} else {
			return android.os.SystemProperties.get(key, def);
		}
	}

	/**
	 * With no default given, the result for an unset key is whatever the chosen backend returns.
	 */
	public static String get(String key) {
		if (BralaDexUtil.isSEPDevice()) {
			return SemSystemProperties.get(key);
		} else {
			return android.os.SystemProperties.get(key);
		}
	}
}
