/*
 * Exposes the secure-settings key for enabled notification listeners, resolved once when the
 * nested class loads.
 */
package braladex.android.provider;

import braladex.BralaDexUtil;

public class Settings {

	public static final class Secure {

		public static String ENABLED_NOTIFICATION_LISTENERS;

		static {
			if (BralaDexUtil.isSEPDevice()) {
				ENABLED_NOTIFICATION_LISTENERS = sep.android.provider.Settings.Secure.SEM_ENABLED_NOTIFICATION_LISTENERS;
			} else {
				// Other devices use the framework's literal key name.
				ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
			}
		}

	}
}
