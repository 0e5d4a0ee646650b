/*
 * Routes a task-removal request to the sep wrapper on SEP devices, and to the framework's own
 * removeTask call on other devices.
 */
package braladex.android.app;

import braladex.BralaDexUtil;

public class ActivityManager {

	public static boolean proxyRemoveTask(android.app.ActivityManager e, int taskId, int flags) {
		if (BralaDexUtil.isSEPDevice()) {
			return sep.android.app.ActivityManager.proxyRemoveTask(e, taskId, flags);
		}
		return e.removeTask(taskId, flags);
	}
}
