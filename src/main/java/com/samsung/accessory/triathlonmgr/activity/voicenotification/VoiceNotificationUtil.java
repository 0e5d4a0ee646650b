/*
 * Builds the shared list of apps that may speak notifications, on a background thread started by
 * the first getInstance call. The list holds the incoming and missed call entries, an alarm entry
 * when the alarm package has no launcher, then each launcher app that is neither excluded nor
 * already listed. Until that thread sets mListCreated, getNotificationAppList returns the same
 * list object while it is still empty; isListCreated tells whether it is complete. Later edits go
 * through addToList and removeFromList, which lock on mAppList, and notifyListUpdated broadcasts
 * ACTION_NOTIFICATION_LIST_UPDATE.
 */
package com.samsung.accessory.triathlonmgr.activity.voicenotification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list of apps whose notifications may be read aloud: the launcher apps, less the excluded
 * ones, after the pseudo entries for calls and alarms. It is built once, in the background, and
 * shared; the screens and PackageManagerReceiver change it in place and announce each change.
 */
public class VoiceNotificationUtil {
    private static final String TAG = "Triathlon_VoiceNotificationUtil";
    /**
     * Picks the package whose notifications stand for missed calls: the telecom server package
     * from API 21 (SDK_INT above 20) on, the phone package before that.
     */
    private static final String MISSED_CALL_PACKAGE =
            Build.VERSION.SDK_INT > 20 ? "com.android.server.telecom" : "com.android.phone";
    /**
     * Packages never offered: this app itself, the system UI, settings and the "android" package.
     * isExcludeApp also treats a null name as excluded.
     */
    private static final List<String> EXCLUDE_APPS = Arrays.asList(
            "com.samsung.accessory.triathlonmgr", "com.android.systemui", "com.android.settings",
            "android");

    /**
     * Created once by getInstance, under the class lock.
     */
    private static VoiceNotificationUtil sInstance;

    /** The apps that read aloud while no preference says otherwise. */
    public String[] mAlertApps = {
            Constants.INCOMING_CALL_NAME, MISSED_CALL_PACKAGE, Constants.MESSAGE_NAME,
            Constants.CALENDAR_NAME, "com.android.email", Constants.ALARM_NAME
    };

    /**
     * Filled once by the loader thread and then edited in place. Its monitor guards the initial
     * addAll, addToList and removeFromList.
     */
    private final ArrayList<VoiceNotificationApp> mAppList = new ArrayList<VoiceNotificationApp>();
    /**
     * Volatile so that a thread reading true also sees the addAll, which happens before the write.
     */
    private volatile boolean mListCreated;

    /**
     * Receives the application context from getInstance, so the loader thread holds no activity.
     * The list is built into a local and added in one addAll, so code holding the lock never sees
     * it partly filled.
     */
    private VoiceNotificationUtil(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<VoiceNotificationApp> list = createList(context);
                synchronized (mAppList) {
                    mAppList.addAll(list);
                }
                // Set after the addAll, so isListCreated returning true means the entries are
                // present.
                mListCreated = true;
                Log.d(TAG, "list created, size=" + list.size());
            }
        }, "VoiceNotificationList").start();
    }

    public static synchronized VoiceNotificationUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VoiceNotificationUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Static, so callers can filter without the instance. A null name counts as excluded, so a
     * package event without a name is dropped.
     */
    public static boolean isExcludeApp(String packageName) {
        return packageName == null || EXCLUDE_APPS.contains(packageName);
    }

    public boolean isListCreated() {
        return mListCreated;
    }

    /**
     * Returns the live shared list, not a copy; the context is unused. Edits should go through
     * addToList or removeFromList so they hold the lock.
     */
    public ArrayList<VoiceNotificationApp> getNotificationAppList(Context context) {
        return mAppList;
    }

    private ArrayList<VoiceNotificationApp> createList(Context context) {
        ArrayList<VoiceNotificationApp> list = new ArrayList<VoiceNotificationApp>();
        // The pseudo entries come first, so the launcher loop's isExistApp skips these packages if
        // they also have launcher activities.
        list.add(new VoiceNotificationApp(Util.isAppNotificationEnabled(context, Constants.INCOMING_CALL_NAME),
                context.getDrawable(R.drawable.gm_list_ic_incomimgcall), context.getString(R.string.notification_incoming_call),
                Constants.INCOMING_CALL_NAME));
        list.add(new VoiceNotificationApp(Util.isAppNotificationEnabled(context, MISSED_CALL_PACKAGE),
                context.getDrawable(R.drawable.gm_list_ic_missedcall), context.getString(R.string.notification_missed_call),
                MISSED_CALL_PACKAGE));
        // When the alarm package has a launcher activity, the loop below lists it with its own
        // icon and label instead of this entry.
        if (!hasLauncherIntent(context, Constants.ALARM_NAME)) {
            list.add(new VoiceNotificationApp(Util.isAppNotificationEnabled(context, Constants.ALARM_NAME),
                    context.getDrawable(android.R.drawable.ic_lock_idle_alarm), context.getString(R.string.notification_alarm),
                    Constants.ALARM_NAME));
        }
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // One package can have several launcher activities; isExistApp keeps only the first, so
        // each package appears once.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (isExcludeApp(packageName) || isExistApp(list, packageName)) {
                continue;
            }
            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
            list.add(new VoiceNotificationApp(Util.isAppNotificationEnabled(context, packageName),
                    appInfo.loadIcon(pm), appInfo.loadLabel(pm).toString(), packageName));
        }
        return list;
    }

    /** Labels in the current locale, after a locale change. */
    public void updateAppNameApp(Context context, ArrayList<VoiceNotificationApp> list) {
        PackageManager pm = context.getPackageManager();
        for (VoiceNotificationApp app : list) {
            String packageName = app.getPackageName();
            // Same three cases as createList: the call entries and a launcherless alarm take this
            // app's strings. Anything else, including an alarm app with a launcher, takes its
            // installed label.
            if (Constants.INCOMING_CALL_NAME.equals(packageName)) {
                app.setAppName(context.getString(R.string.notification_incoming_call));
            } else if (MISSED_CALL_PACKAGE.equals(packageName)) {
                app.setAppName(context.getString(R.string.notification_missed_call));
            } else if (Constants.ALARM_NAME.equals(packageName) && !hasLauncherIntent(context, packageName)) {
                app.setAppName(context.getString(R.string.notification_alarm));
            } else {
                try {
                    app.setAppName(pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "no label for " + packageName);
                }
            }
        }
    }

    public void notifyListUpdated(Context context) {
        Log.d(TAG, "notifyListUpdated");
        notifyOnlyListUpdated(context);
    }

    /**
     * Sends only the broadcast; notifyListUpdated adds a log line first.
     */
    public void notifyOnlyListUpdated(Context context) {
        context.sendBroadcast(new Intent(Constants.ACTION_NOTIFICATION_LIST_UPDATE));
    }

    /**
     * Removes only the first entry with that package and returns true, or returns false when none
     * matches. It locks mAppList even when another list is passed.
     */
    public boolean removeFromList(ArrayList<VoiceNotificationApp> list, String packageName) {
        synchronized (mAppList) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPackageName().equals(packageName)) {
                    list.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasLauncherIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Linear scan without the lock; an empty list gives false.
     */
    public boolean isExistApp(ArrayList<VoiceNotificationApp> list, String packageName) {
        for (VoiceNotificationApp app : list) {
            if (app.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without a duplicate check; isExistApp tells whether the package is already listed. A
     * null app is ignored.
     */
    public void addToList(ArrayList<VoiceNotificationApp> list, VoiceNotificationApp app) {
        if (app == null) {
            return;
        }
        synchronized (mAppList) {
            list.add(app);
        }
    }
}
