// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package android.bluetooth;

public final class BluetoothA2dp {
    public BluetoothDevice semGetActiveStreamDevice() {
        return null;
    }

    public boolean semIsDualPlayMode() {
        return false;
    }
}
