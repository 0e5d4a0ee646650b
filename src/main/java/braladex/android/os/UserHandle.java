/*
 * Returns the calling process's user ID from the sep wrapper on SEP devices, or from the framework
 * on other devices.
 */
package braladex.android.os;

import braladex.BralaDexUtil;

public class UserHandle {

	public static int myUserId() {
		if (BralaDexUtil.isSEPDevice()) {
			return sep.android.os.UserHandle.myUserId();
		}
		return android.os.UserHandle.myUserId();
	}

}
