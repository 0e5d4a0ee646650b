/*
 * Returns the active audio stream type, read through the sep wrapper on SEP devices and from the
 * static framework method on other devices.
 */
package braladex.android.media;

import braladex.BralaDexUtil;

public class AudioManager {

	public static  int getActiveStreamType() {
		if (BralaDexUtil.isSEPDevice()) {
			return sep.android.media.AudioManager.semGetActiveStreamType();
		}
		return android.media.AudioManager.getActiveStreamType();
	}
}
