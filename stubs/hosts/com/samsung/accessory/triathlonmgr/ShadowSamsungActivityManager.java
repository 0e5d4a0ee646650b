// Host stand-in: Samsung's ActivityManager.removeTask, which takes a task off the recent tasks;
// here off the recent tasks Robolectric's ActivityManager reports.
package com.samsung.accessory.triathlonmgr;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

@Implements(ActivityManager.class)
public class ShadowSamsungActivityManager extends ShadowActivityManager {
    @Implementation
    protected boolean removeTask(int taskId, int flags) {
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>(getRecentTasks(Integer.MAX_VALUE, 0));
        boolean removed = tasks.removeIf(task -> task.persistentId == taskId);
        setRecentTasks(tasks);
        return removed;
    }
}
