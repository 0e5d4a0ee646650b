/*
 * Exposes the secure-settings key string for enabled notification listeners as a constant.
 */
package sep.android.provider;

public class Settings {
    public static final class Secure {
        public static final String SEM_ENABLED_NOTIFICATION_LISTENERS =
                "enabled_notification_listeners";
    }
}
