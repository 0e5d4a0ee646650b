package braladex;

import android.os.Build;

/**
 * Tells the braladex wrappers whether the framework is Samsung's SEP build, which marks itself
 * with Build.VERSION.SEM_PLATFORM_INT; the answer is read once.
 */
public class BralaDexUtil {
    private static Boolean sIsSEPDevice;

    public static boolean isSEPDevice() {
        if (sIsSEPDevice == null) {
            int semPlatform = 0;
            try {
                semPlatform = Build.VERSION.class.getField("SEM_PLATFORM_INT").getInt(null);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                semPlatform = 0;
            }
            sIsSEPDevice = semPlatform > 0;
        }
        return sIsSEPDevice;
    }
}
