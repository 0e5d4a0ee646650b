/*
 * Forwards a network-type support query to the platform's semIsNetworkSupported on the given
 * ConnectivityManager.
 */
package sep.android.net;

public class ConnectivityManager {
    public static boolean proxyIsNetworkSupported(android.net.ConnectivityManager cm, int networkType) {
        return cm.semIsNetworkSupported(networkType);
    }
}
