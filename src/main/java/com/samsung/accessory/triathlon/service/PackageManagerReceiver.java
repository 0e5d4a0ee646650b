/*
 * Keeps the voice-notification app list in step with installed packages by reacting to package
 * broadcasts. onReceive drops a broadcast unless the main service is running and the app list can
 * be read, then sends it to a handler by action. A changed package is handled as an add when
 * enabled and as a removal when disabled. Removal clears the package's preferences, drops it from
 * the list and notifies listeners, while an add builds an entry for launchable, non-excluded apps
 * that are not already listed. When this app itself is replaced, its leftover downloaded APK files
 * are deleted.
 */
package com.samsung.accessory.triathlon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationApp;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class PackageManagerReceiver extends BroadcastReceiver {

    private final String TAG = "Triathlon_PackageManagerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored without logging anything.
        if(intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);

            // Package events are only handled while the main service runs; otherwise the broadcast
            // is dropped and nothing is updated.
            boolean isServiceRunning = Util.isServiceRunning(context);
            if(!isServiceRunning) {
                Log.d(TAG, "not running main service");
                return;
            }

            // The list is fetched here only to confirm it is available, since each handler fetches
            // it again itself; a null instance or null list ends handling.
            ArrayList<VoiceNotificationApp> listApp = null;
            VoiceNotificationUtil vNUtil = VoiceNotificationUtil.getInstance(context);
            if(vNUtil != null) {
                if(vNUtil.getNotificationAppList(context) != null) {
                    listApp = vNUtil.getNotificationAppList(context);
                }
            }

            if(listApp == null) {
                Log.e(TAG, "App list is empty, we can not handle this case");
                return;
            }

            // Each action is compared against a constant, and any other action falls through with
            // no effect.
            if(action != null && action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
                onPackageChanged(context, intent);
            } else if(action != null && action.equals(Intent.ACTION_PACKAGE_ADDED) ) {
                onPackageAdded(context, intent);
            } else if(action != null && action.equals(Intent.ACTION_PACKAGE_REMOVED) ) {
                onPackageRemoved(context, intent);
            } else if(action != null && action.equals(Intent.ACTION_PACKAGE_REPLACED) ) {
                onPackageReplaced(context, intent);
            }


        }
    }

    private void onPackageReplaced(Context context, Intent intent) {

        Uri packageUri = intent.getData();
        if(packageUri != null) {
            // For a package URI the scheme-specific part is the package name, so
            // "package:com.example.app" yields "com.example.app".
            String pName = packageUri.getSchemeSpecificPart();
            Log.d(TAG, "ACTION_PACKAGE_REPLACED = "+ pName);
            // Only a replacement of this app triggers the cleanup of its downloaded APKs;
            // replacements of other packages are just logged.
            if(pName.equals(context.getPackageName()))
                removeDownloadedApks(context);
        }
    }

    private void onPackageChanged(Context context, Intent intent) {
        Uri packageUri = intent.getData();
        if(packageUri != null) {
            String pName = packageUri.getSchemeSpecificPart();
            Log.d(TAG, "ACTION_PACKAGE_CHANGED = "+ pName);

            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo;
            try {
                // Flags of 0 ask for the basic ApplicationInfo; a package that is no longer
                // installed throws and ends handling here.
                appInfo = pm.getApplicationInfo(pName, 0);
            } catch (NameNotFoundException e) {
                Log.e(TAG, "Unable to get package Info");
                e.printStackTrace();
                return;
            }

            // The enabled state after the change picks the path: re-enabled apps go through the
            // add logic and disabled apps through the removal logic, both reusing the same intent.
            if(appInfo.enabled == true) {
                // works as Installing new apk
                onPackageAdded(context, intent);
            } else {
                // works as uninstalling apk
                onPackageRemoved(context, intent);
            }
        }
    }

    private void onPackageRemoved(Context context, Intent intent) {
        Log.d(TAG, "onPackageRemoved()");

        VoiceNotificationUtil vNUtil = VoiceNotificationUtil.getInstance(context);

        Uri packageUri = intent.getData();
        if(packageUri != null) {
            String pName = packageUri.getSchemeSpecificPart();
            // A removal that is the first half of an update is skipped, so the package keeps its
            // preferences and list entry across the reinstall.
            if( isReplacing(intent)) {
                Log.e(TAG, "This package will be replaced = " + pName);
                return;
            }

            // decrease the notify flag
            if(Util.isAppNotificationEnabled(context, pName))
                Util.setNotiCheckCountPrefs(context, Util.getNotiCheckCountPrefs(context)-1);

            SLog.d(TAG, "ACTION_PACKAGE_REMOVED = " + pName);
            Util.removeAppNotificationEnabled(context, pName);
            Util.removeAppNotificationDetails(context, pName);
            ArrayList<VoiceNotificationApp> listApp = vNUtil.getNotificationAppList(context);
            // When the package was not in the list, listeners are not notified, although its
            // preferences were already cleared above.
            boolean removed = vNUtil.removeFromList(listApp, pName);
            if(removed == false) {
                Log.d(TAG, "package was not involved");
                return;
            }
            vNUtil.notifyListUpdated(context);
        }
    }

    private void onPackageAdded(Context context, Intent intent) {
        Log.d(TAG, "onPackageAdded()");

        VoiceNotificationUtil vNUtil = VoiceNotificationUtil.getInstance(context);

        ArrayList<VoiceNotificationApp> listApp = vNUtil.getNotificationAppList(context);

        Uri packageUri = intent.getData();
        if(packageUri != null) {
            String pName = packageUri.getSchemeSpecificPart();
            SLog.d(TAG, "ACTION_PACKAGE_ADDED = " + pName);

            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo;
            try {
                appInfo = pm.getApplicationInfo(pName, 0);
            } catch (NameNotFoundException e) {
                Log.e(TAG, "Unable to get package Info");
                e.printStackTrace();
                return;
            }

            String pkgName = appInfo.packageName;
            // The user-visible label is what the list shows, and the package name is the key used
            // for lookups.
            String appName = appInfo.loadLabel(pm).toString();

            SLog.d(TAG, "pkg [" + pkgName + "], label [" + appName+"]");

            VoiceNotificationApp APP = null;
            try {
                // The enabled flag comes from stored preferences, so an app that was enabled
                // before a reinstall comes back enabled.
                boolean isEnable = Util.isAppNotificationEnabled(context, pkgName);
                Drawable applicationIcon = pm.getApplicationIcon(pkgName);

                APP = new VoiceNotificationApp(isEnable, applicationIcon, appName, pkgName);
            } catch (NameNotFoundException ex) {
                ex.printStackTrace();
            }


            // Only apps with a launcher intent can join the list, and excluded apps end handling
            // here, which also skips the broadcast below.
            if(vNUtil.hasLauncherIntent(context, pkgName)) {
                if(VoiceNotificationUtil.isExcludeApp(pkgName)) {
                    Log.e(TAG, "app is exlclude app");
                    return;
                }

                boolean isApp = false;
                if(APP != null) {
                    isApp = vNUtil.isExistApp(listApp, APP.getPackageName());
                }

                // Entries are matched by package name, so an app that is already listed is not
                // added a second time.
                if(isApp == true) {
                    SLog.d(TAG, "already exist, do not add");
                } else {
                    if(vNUtil != null) {
                        vNUtil.addToList(listApp, APP);
                        SLog.d(TAG, "added to notification list");
                        vNUtil.notifyListUpdated(context);
                    }
                }
            }

            // send ACTION_CHANGE_TTS
            if(pkgName.equals("com.samsung.SMT")) {
                // This broadcast is sent whether the app was newly added, already listed or had no
                // launcher intent.
                Log.d(TAG, "send ACTION_CHANGE_TTS");
                Intent inte = new Intent("com.samsung.accessory.triathlon.ACTION_CHANGE_TTS");
                context.sendBroadcast(inte);
            }
        }
    }

    private boolean isReplacing(Intent intent) {
        // A missing extra and a false extra both count as a real removal; only an explicit true
        // marks the removal as part of an update.
        boolean hasExtra = intent.hasExtra(Intent.EXTRA_REPLACING);
        if (hasExtra && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            Log.e(TAG, "this package will be replaced, skip this package");
            return true;
        }

        return false;
    }

    private void removeDownloadedApks(Context context) {
        // The prefix is the package name plus an underscore, so for a package "a.b" the file
        // "a.b_2.apk" matches and "a.bc.apk" does not.
        final String APK_FILE_PREFIX = context.getPackageName() + "_";
        FilenameFilter fileNameFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if(filename.startsWith(APK_FILE_PREFIX)) {
                    return true;
                }

                return false;
            }
        };

        // external storage may be unavailable, or the listing may fail
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if(downloadDir == null) {
            return;
        }
        File[] files = downloadDir.listFiles(fileNameFilter);
        if(files == null) {
            return;
        }
        // A failed delete is only logged and the loop goes on, so one locked file does not stop
        // the rest from being removed.
        for(File file : files) {
            if(file.delete()) {
                Log.d(TAG, "remove apk success: " + file.getAbsolutePath());
            } else {
                Log.d(TAG, "remove apk fail: " + file.getAbsolutePath());
            }

        }
    }
}
