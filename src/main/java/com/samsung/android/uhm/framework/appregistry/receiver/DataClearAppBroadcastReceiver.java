/*
 * Listens for package-data-cleared broadcasts and, when the cleared package is one of two named
 * manager packages, removes this app's own entry from the recent tasks list. onReceive takes the
 * package name from the intent's data string and filters it. removeTaskHistory then scans the
 * recent tasks for the first one whose base component belongs to the given package and removes it
 * by its persistent id.
 */
package com.samsung.android.uhm.framework.appregistry.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

/**
 * Removes this app's recent task when the data of the watch manager or the
 * host manager is cleared.
 */
public class DataClearAppBroadcastReceiver extends BroadcastReceiver {

    private final static String TAG = "DataClearAppBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {

                String originalPkg = intent.getDataString();
                String packageName = null;
                if (originalPkg != null) {
                    // Keeps the text after the first colon, so "package:com.example.app" becomes
                    // "com.example.app"; with no colon, indexOf gives -1 and the whole string is
                    // kept.
                    packageName = originalPkg.substring(originalPkg.indexOf(":") + 1);
                }

                Log.d(TAG, "data::====================================");
                Log.d(TAG, "data: data cleared " + packageName);
                Log.d(TAG, "data::====================================");

                // Only these two packages trigger the removal; any other cleared package is logged
                // and ignored.
                if (packageName != null
                        && (packageName.equals("com.samsung.android.app.watchmanager")
                                || packageName.equals("com.samsung.android.hostmanager"))) {
                    Log.d(TAG, "data cleared : " + packageName);

                    // Removing history
                    removeTaskHistory(context, context.getPackageName());
                }
            } else {
                Log.i(TAG, "Action not defined so not supposed to receive it ");
            }
        }
    }

    /**
     * Returns true only when a matching task was found and the removal call reported success; null
     * arguments, no ActivityManager or no match all give false.
     */
    private boolean removeTaskHistory(Context context, String whichTask) {
        Log.d(TAG, "removeTaskHistory(" + context + ", " + whichTask + ")");
        boolean result = false;
        if (context != null && whichTask != null) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // Get list of recent tasks
                List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(
                        Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                if (recentTasks != null && !recentTasks.isEmpty()) {
                    int recentTasksSize = recentTasks.size();
                    Log.d(TAG, "Number of total tasks = " + recentTasksSize);

                    for (int i = 0; i < recentTasksSize; i++) {
                        ActivityManager.RecentTaskInfo taskInfo = recentTasks.get(i);
                        String getClassName = taskInfo.baseIntent.getComponent().getPackageName();
                        Log.d(TAG, "getClassName = " + getClassName);
                        if (whichTask.equals(getClassName)) {
                            result = braladex.android.app.ActivityManager.proxyRemoveTask(
                                    activityManager, taskInfo.persistentId, 0);
                            Log.d(TAG, "result = " + result);
                            Log.d(TAG, "Removed task from tasks: " + whichTask);
                            // Stops at the first match, so at most one task for the package is
                            // removed per call.
                            break;
                        }
                    }
                }
            } else {
                Log.d(TAG, "Task / Context was not provided correctly.");
            }
        }

        return result;
    }

}
