// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package android.os;

public class SemSystemProperties {
    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static String get(String key) {
        return SystemProperties.get(key);
    }
}
