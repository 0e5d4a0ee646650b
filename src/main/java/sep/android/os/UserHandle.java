/*
 * Returns the calling process's user id through android.os.UserHandle.semGetMyUserId.
 */
package sep.android.os;

public class UserHandle {
	public static int myUserId() {
		return android.os.UserHandle.semGetMyUserId();
	}
}
