// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package android.bluetooth;

public final class BluetoothHeadset {
    public boolean setHeadsetSettings(BluetoothDevice device, int settingKey, int settingValue) {
        return false;
    }

    public int getFeatureSettings(int key) {
        return 0;
    }

    public boolean semSetHeadsetSetting(BluetoothDevice device, int settingKey, int settingValue) {
        return setHeadsetSettings(device, settingKey, settingValue);
    }

    public int semGetFeatureSetting(int key) {
        return getFeatureSettings(key);
    }
}
