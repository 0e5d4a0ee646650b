/*
 * Static notification entry points used by the service and by DataClearReceiver. In the shown
 * code, setNotification reads the connect and disconnect texts and a launch intent and then
 * returns; both methods only log.
 */
package com.samsung.accessory.triathlon.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.accessory.triathlonmgr.R;

public class NotificationHandler {

    private static String TAG = "Triathlon_NotificationHandler";

    private static int CONNECTED = 0;
    private static int DISCONNECTED = 1;

    private static Notification mNoti = null;
    private static NotificationManager nm = null;
    private static int prev_status = -1;

    public static void setNotification(Context context, int status, String name) {
        String content_text_connect = String.format(context.getString(R.string.noti_content_connect), context.getString(R.string.Gear_Triathlon_ABB));
        String content_text_disconnect = String.format(context.getString(R.string.noti_content_disconnect), context.getString(R.string.Gear_Triathlon_ABB));

        PackageManager pkgManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent watchmanager_intent = pkgManager.getLaunchIntentForPackage("com.samsung.android.app.watchmanager");

        Log.d(TAG, "notification function remove");
        return;
    }

    public static void cancel(Context context) {
        Log.d(TAG, "notification function remove");
    }


}
