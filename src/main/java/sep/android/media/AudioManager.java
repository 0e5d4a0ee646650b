/*
 * Reads the active stream type from the framework's static sem-prefixed AudioManager method.
 */
package sep.android.media;

public class AudioManager {

	public static  int semGetActiveStreamType() {
		return android.media.AudioManager.semGetActiveStreamType();
	}
}
