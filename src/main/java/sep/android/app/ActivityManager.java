package sep.android.app;

public class ActivityManager {

	/**
	 * braladex calls this only after its SEP device check.
	 */
	public static boolean proxyRemoveTask(android.app.ActivityManager e, int taskId, int flags) {
		return e.semRemoveTask(taskId, flags);
	}
}
