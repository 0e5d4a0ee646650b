/*
 * Pairs a Notification with a package name; both are set once in the constructor and exposed only
 * through getters.
 */
package com.samsung.accessory.triathlonmgr.activity.voicenotification;

import android.app.Notification;

public class VoiceNotificationInfo {
    private Notification notification;
    private String packageName;

    public VoiceNotificationInfo(Notification noti, String pkgName) {
        this.notification = noti;
        this.packageName = pkgName;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getPackageName() {
        return packageName;
    }
}
