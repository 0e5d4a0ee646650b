/*
 * Static pass-throughs that read system properties through android.os.SemSystemProperties; two
 * overloads hand the caller's default straight to the platform call.
 */
package sep.android.os;

public class SemSystemProperties {
    public static int getInt(String key, int def) {
        return android.os.SemSystemProperties.getInt(key, def);
    }

    public static String get(String key, String def) {
        return android.os.SemSystemProperties.get(key, def);
    }

    public static String get(String key) {
        return android.os.SemSystemProperties.get(key);
    }

}
