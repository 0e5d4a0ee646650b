// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package android.net;

public class ConnectivityManager {
    public boolean semIsNetworkSupported(int networkType) {
        return true;
    }
}
