/*
 * Listens for the platform's package-data-cleared broadcast and cancels the notification through
 * NotificationHandler when the cleared package is one of two fixed package names. A separate
 * static helper looks up a package's version name and falls back to "NA" when the package is not
 * found.
 */
package com.samsung.accessory.triathlon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;

public class DataClearReceiver extends BroadcastReceiver {

    private static final String TAG = "Triathlon_DataClearReceiver";

    RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {

                Log.d(TAG, "action [" + action + "]");

                // data clear
                if (action.equals("android.intent.action.PACKAGE_DATA_CLEARED")) {

                    // The data string has the form scheme:package. For example,
                    // "package:com.example.app" has its colon at index 7, so substring(8) gives
                    // "com.example.app". With no colon, indexOf returns -1 and the whole string is
                    // kept.
                    String data = intent.getDataString();
                    String clearedPackageName = null;

                    if (data != null) {
                        int index = data.indexOf(":");
                        clearedPackageName = data.substring(index + 1);
                    }

                    // Data cleared info
                    Log.d(TAG, "data::====================================");
                    Log.d(TAG, "data: data cleared " + clearedPackageName);

                    Log.d(TAG, "data::====================================");

                    // The comparison is exact. Any other package, or a null name when the intent
                    // has no data, leaves the notification alone.
                    if (clearedPackageName != null && (
                            clearedPackageName.equals("com.samsung.android.hostmanager")
                                    || clearedPackageName.equals("com.samsung.android.app.watchmanager")
                    )) {

                        Log.d(TAG, "data cleared : " + clearedPackageName);
                        NotificationHandler.cancel(context);
                    }
                }
            }
        }
    }

    /**
     * Get the version of application
     */
    public static String getVersionNameForPackage(Context context, String packageName) {
        PackageInfo pInfo = null;

        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The value stays "NA" when getPackageInfo throws NameNotFoundException. If the package
        // exists but has no version name, the null from PackageInfo is returned instead.
        String versionName = "NA";
        if (pInfo != null) {
            versionName = pInfo.versionName;
        }

        return versionName;
    }
}
