// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package android.app;

public class ActivityManager {
    public boolean removeTask(int taskId, int flags) {
        return false;
    }

    public boolean semRemoveTask(int taskId, int flags) {
        return removeTask(taskId, flags);
    }
}
