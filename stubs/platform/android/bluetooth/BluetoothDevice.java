// Stand-in for the Samsung platform (Samsung build of Android): only the members the app calls
// that this framework lacks. The build merges these into a copy of android-all; plain bodies.
package android.bluetooth;

public final class BluetoothDevice {
    /** The name the user gave the device (the platform of the app's era names it so). */
    public String getAliasName() {
        return null;
    }
}
