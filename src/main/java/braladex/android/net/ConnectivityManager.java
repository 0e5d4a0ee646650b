/*
 * Asks whether the device supports a network type, passing the manager and the type unchanged to
 * the sep wrapper on SEP devices or to the framework call otherwise.
 */
package braladex.android.net;

import braladex.BralaDexUtil;

public class ConnectivityManager {

	public static boolean proxyIsNetworkSupported(android.net.ConnectivityManager e, int networkType) {
		if (BralaDexUtil.isSEPDevice()) {
			return sep.android.net.ConnectivityManager.proxyIsNetworkSupported(e, networkType);
		}

		return e.isNetworkSupported(networkType);
	}
}
