/*
 * Receives system notifications, filters them, and turns each one that qualifies into a
 * VoiceNotificationMessage for the companion service to speak. onNotificationPosted drops alarm,
 * calendar and ongoing notifications and queues the rest on mHandler, which calls
 * sendAudioNotification. sendAudioNotification applies the Util checks and gets the message from
 * makeNotificationTTSMessage. That method uses the ticker text, or the latest SMS for the
 * messaging package; failing both it calls makeNotificationByPanel, which reads the inflated
 * RemoteViews and falls back to parseBundle on the extras. onCreate picks the missed-call package
 * by API level, and onDestroy schedules a check that re-enables the listener or asks the user to
 * grant access.
 */
package com.samsung.accessory.triathlon.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationMessage;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationUtil;

@SuppressLint("NewApi")
public class SysNotificationListener extends NotificationListenerService{
    private final static String TAG = "Triathlon_SysNotificationListener";

    /**
     * Missed calls come from this package up to API 20 and from the next one above it; onCreate
     * copies the matching constant into MISSEDCALL_NAME.
     */
    private final static String MISSED_CALL = "com.android.phone";
    private final static String MISSED_CALL_LOS = "com.android.server.telecom";
    /**
     * Assigned in onCreate and compared with package names in makeNotificationTTSMessage to give
     * missed calls a fixed localized label.
     */
    private String MISSEDCALL_NAME = "";

    /**
     * Notifications from this package get the localized "email" label instead of the label the
     * package manager reports.
     */
    private final static String EMAIL_ZERO = "com.samsung.android.email.provider";

    /**
     * Application context set in onCreate; resources, the package manager, contact lookups and the
     * companion-service intents all go through it.
     */
    private Context mContext;

    private static final int HANDLE_NLS_NOTIFICATION = 0;
    /**
     * Delay in milliseconds before the check that onDestroy schedules.
     */
    private static final int DELAYED_TIME = 3000;

    /**
     * Field names looked up on R.id by reflection in makeNotificationByPanel. "title" goes to
     * line1, and every other visible, non-empty view is appended to line2 in this order with no
     * separator, so text2 "A" followed by text "B" gives "AB".
     */
    private String[] viewNameToBeParsed = { "title", "text2", "inbox_text0", "inbox_text1",
            "inbox_text2", "inbox_text3", "inbox_text4", "inbox_text5", "inbox_text6",
            "inbox_more", "big_text", "text" };

    /**
     * Lets other code queue HANDLE_NLS_NOTIFICATION messages on the same handler that
     * onNotificationPosted uses.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * queued notifications are processed one at a time in arrival order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_NLS_NOTIFICATION:
                    Log.d(TAG, "HANDLE_NLS_NOTIFICATION");
                    // obj is the StatusBarNotification that onNotificationPosted attached with
                    // obtainMessage.
                    StatusBarNotification statusBar = (StatusBarNotification) msg.obj;

                    sendAudioNotification(statusBar);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // NotificationListenerService and StatusBarNotification exist from API 18, so on older
        // levels nothing is queued.
        if (Build.VERSION.SDK_INT >= 18) {
            Log.d(TAG, "onNotificationPosted()::sbn.getPackageName() = " + sbn.getPackageName());
            // Alarm and calendar notifications are excluded here, before any of the checks in
            // sendAudioNotification.
            if (!Constants.ALARM_NAME.equals(sbn.getPackageName())
                    && !Constants.CALENDAR_NAME.equals(sbn.getPackageName())) {
                // Ongoing notifications are logged and dropped, so only notifications that are not
                // ongoing reach the handler.
                if(sbn.isOngoing()) {
                    Log.d(TAG, "This Notification is On-Going, let's skip it [ " + sbn.getPackageName() + "]");
                } else {
                    // The listener callback only enqueues; parsing and delivery happen later in
                    // handleMessage.
                    Message msg = mHandler.obtainMessage(HANDLE_NLS_NOTIFICATION, sbn);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.d(TAG, "onNotificationRemoved()");
    }

    public void clearNotificationFromPanel(int id, String packageName, String tag)
    {
        Log.d(TAG, "clearNotificationFromPanel(), Notification Service, calling clear id = " + id + ", pkg = " + packageName);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SLog.d(TAG, "onCreate()");
        mContext = getApplication().getApplicationContext();

        if (Build.VERSION.SDK_INT <= 20) { // package name missed_call under lollipop is "com.android.phone", upper lollipop is "com.android.server.telecom"
            MISSEDCALL_NAME = MISSED_CALL;
        } else {
            MISSEDCALL_NAME = MISSED_CALL_LOS;
        }

        Util.checkVoiceNotificationSupported(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy()");

        // Runs 3000 ms after destruction on the current thread's looper. If Util.isAccessibilityON
        // is false, a device for which Util.isSamsungDevice holds and whose SDK is below 27 gets
        // the listener re-enabled through Util. Every other device gets the permission
        // notification.
        new Handler().postDelayed(new Runnable() {
            // looper of current thread
            @Override
            public void run() {
                if(!Util.isAccessibilityON(mContext)) {
                    if(Util.isSamsungDevice() && Util.getSDKVer() < 27) {

                        if (Util.isSamsungDevice() && Build.VERSION.SDK_INT < 27) {
                            Util.EnableNotificationService(mContext,true);
                        }
                    } else {
                        makeNotification4Permission(mContext);
                    }
                }
            }
        }, DELAYED_TIME);

    }

    /**
     * Posts notification id 0, and tapping it opens the system notification-listener settings.
     * Because the id is fixed, each call replaces the previous notification instead of adding
     * another. A null context is only logged, and a NullPointerException while building or posting
     * is caught and logged.
     */
    public static void makeNotification4Permission(Context c) {
        Log.d(TAG, "makeNotification4Permission");
        try {
            if (c == null) {
                Log.d(TAG, "makeNotification4Permission - context is null");
            } else {
                NotificationManager notiManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder NotiBuilder = new NotificationCompat.Builder(c);

                String strTitle = c.getString(R.string.sbn_notification_access);
                // The body string takes this app's name as its format argument.
                String strBody = c.getString(R.string.sbn_notification_access_desc, c.getString(R.string.app_name));

                NotiBuilder.setContentTitle(strTitle);
                NotiBuilder.setContentText(strBody);
                NotiBuilder.setSmallIcon(R.drawable.quickpanel_ic_gear_apps);
                NotiBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(strBody));

                Intent launchIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, launchIntent, 0);

                // -1 has every bit set, so every default flag applies.
                NotiBuilder.setDefaults(-1);//Notification.DEFAULT_ALL
                // Tapping the notification also dismisses it.
                NotiBuilder.setAutoCancel(true);
                NotiBuilder.setContentIntent(pendingIntent);
                notiManager.notify(0, NotiBuilder.build());
            }
        } catch(NullPointerException e) {
            Log.d(TAG, e.toString());
        }
    }

    private void setAudioNotification(boolean enable) {
    }

    private void setApplicationSettings()
    {
    }

    private boolean isNotificationAllowed() {
        return true;
    }

    private boolean isDeviceActive() {
        return true;
    }

    private boolean isForward(String appName) {
        return false;
    }

    /**
     * Sends nothing unless all four gates pass and makeNotificationTTSMessage returns a non-null
     * message. If the companion service is not running it is started with the message as an extra;
     * otherwise the message goes out as a broadcast that only receivers holding the named
     * permission get.
     */
    private void sendAudioNotification(StatusBarNotification barNoti) {
        Log.d(TAG, "sendAudioNotification()");
        VoiceNotificationMessage msg;
        NotificationListenerService.Ranking ranking = null;

        // Ranking is fetched only when Util.isSupportChannelFeature holds; otherwise isAlarmNeed
        // receives null. getRanking fills the supplied object for this notification's key.
        if (Util.isSupportChannelFeature()) {
            ranking = new NotificationListenerService.Ranking();
            this.getCurrentRanking().getRanking(barNoti.getKey(), ranking);
        }

        if (Util.isAlarmNeed(barNoti.getNotification(), barNoti.getPackageName(), ranking)
                && !VoiceNotificationUtil.isExcludeApp(barNoti.getPackageName())
                && !(Util.isSamsungDevice() && Build.VERSION.SDK_INT > 20 && MISSED_CALL.equals(barNoti.getPackageName())) // in case of samsung, if version is upper than lollipop, do not relay package name com.android.phone
                && Util.checkAllStatus(mContext, barNoti.getPackageName())) {

            msg = makeNotificationTTSMessage(barNoti);
            if (null != msg) {
                if (!Util.isServiceRunning(mContext)) {
                    Log.d(TAG, "MainService is not alive");
                    Intent send = new Intent("com.samsung.accessory.triathlon.service.START_SERVICE");
                    send.putExtra("vn_extra_msg", msg);
                    // Naming the package makes the service intent explicit, which startService
                    // requires from API 21.
                    send.setPackage("com.samsung.accessory.triathlonmgr");
                    mContext.startService(send);
                } else {
                    Log.d(TAG, "MainService is alive");
                    Intent send = new Intent("com.samsung.accessory.triathlon.service.UPDATE_VN_EVENT");
                    send.putExtra("vn_extra_msg", msg);
                    mContext.sendBroadcast(send, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                }
            }
        }
    }

    /**
     * Builds the message from the ticker text or, for the messaging package, from the newest SMS,
     * with subText left null. When the app's detail setting is not "full_description", mainText is
     * cleared and only the app name is sent. When no text is found under "full_description", it
     * returns whatever makeNotificationByPanel produces.
     */
    private VoiceNotificationMessage makeNotificationTTSMessage(StatusBarNotification sBarNoti) {
        VoiceNotificationMessage msg = null;
        Log.d(TAG, "makeNotificationTTSMessage()");

        Notification notification = sBarNoti.getNotification();
        String pkgName = sBarNoti.getPackageName();
        long postTime = sBarNoti.getPostTime();

        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // If the package is not found appInfo stays null, getApplicationLabel then throws, the
            // catch below swallows it, and appName falls through to " ".
            appInfo = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        String appName = null;
        if (MISSEDCALL_NAME.equals(pkgName)) {
            SLog.d(TAG, "missed call package name should be switch -missed call");
            appName = mContext.getResources().getString(R.string.notification_missed_call);
        } else if(EMAIL_ZERO.equals(pkgName)) {
            SLog.d(TAG, "email package name on Z should be switch -email");
            appName = mContext.getResources().getString(R.string.notification_email);
        } else {
            try {
                appName = pm.getApplicationLabel(appInfo).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (appName == null || appName.equals("")) {
                appName = " "; // app name can not be null
            }
        }

        Log.d(TAG, "appName = " + appName);
        Log.d(TAG, "pkgName = " + pkgName);
        SLog.d(TAG, "postTime = " + postTime);
        String mainText = null;
        String subText = null;

        // The ticker text is the first candidate for mainText.
        mainText = notification.tickerText != null ? notification.tickerText.toString() : null;

        if(mainText != null) {
            Log.d(TAG, " ticker string length is " + mainText.length());
        }

        // Any setting value other than "full_description" drops the text, so the message carries
        // the app name alone.
        if (!Util.getAppNotificationDetails(mContext, pkgName).equals("full_description")) {
            mainText = null;
        } else {
            Log.d(TAG, "full_description");
            // for msg
            if (Constants.MESSAGE_NAME.equals(pkgName)) {
                Cursor cursor_mms = null;
                Cursor cursor_sms = null;
                String coversationDate = "";
                try {
                    cursor_mms = getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"), null, null, null, "date DESC");

                    if (cursor_mms != null) {
                        if (cursor_mms.moveToFirst()) {
                            coversationDate = cursor_mms.getString(cursor_mms.getColumnIndex("date"));//latest date
                        }
                    }

                    cursor_sms = getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null);
                    if (cursor_sms != null) {
                        if (cursor_sms.moveToFirst()) {
                            Log.d(TAG, "in case of SMS, if VN message setting value is 'detailed', TTS have to respond all of data.");
                            String smsDate = cursor_sms.getString(cursor_sms.getColumnIndex("date"));
                            if (coversationDate.equals(smsDate)) {
                                String address = cursor_sms.getString(cursor_sms.getColumnIndex("address"));
                                String smsContents = cursor_sms.getString(cursor_sms.getColumnIndex("body"));
                                if (Util.getName(mContext, address) != null) {
                                    address = Util.getName(mContext, address);
                                }
                                mainText = address + ": " + smsContents;
                            } else {
                                Log.d(TAG, "MMS do not applied 'detailed' concept");
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both cursors are closed here even when a query or column lookup throws
                    // inside the try.
                    if (cursor_mms != null)
                        cursor_mms.close();
                    if (cursor_sms != null)
                        cursor_sms.close();
                }
            }

            if(mainText == null) {
                Log.d(TAG, "mainText is null");
                // This result is returned directly, so the missed-call rule below, which drops the
                // app name, never applies to panel-parsed messages.
                msg = makeNotificationByPanel(sBarNoti, pkgName, appName, postTime);
                return msg;
            } else {
                if (MISSEDCALL_NAME.equals(pkgName)) {
                    appName = null; // no app name for missed calls
                }
            }
        }

        // On this path subText is never assigned and stays null.
        msg = new VoiceNotificationMessage(4869,
                pkgName,
                appName,
                mainText,
                subText,
                postTime);

        return msg;
    }

    /**
     * Fallback when the inflated views yielded no text. The title becomes line1, and the text and
     * sub text are joined with a space into line2, so "Meeting" and "2 new" give "Meeting 2 new".
     * Objects.toString with a null default keeps a missing extra null, so a missing text leaves
     * line2 equal to the sub text, possibly null.
     */
    private VoiceNotificationMessage parseBundle(Notification notification, String pkgName, String appName, long postTime) {
        Log.d(TAG, "parseBundle()");
        VoiceNotificationMessage msg;
        Bundle extras = notification.extras;
        String line1 = java.util.Objects.toString(extras.getCharSequence(Notification.EXTRA_TITLE), null);
        String line2 = java.util.Objects.toString(extras.getCharSequence(Notification.EXTRA_TEXT), null);
        String line3 = java.util.Objects.toString(extras.getCharSequence(Notification.EXTRA_SUB_TEXT), null);

        if (line2 == null) {
            line2 = line3;
        } else if(line3 != null) {
            line2 += " " + line3;
        }

        msg = new VoiceNotificationMessage(4869,
                pkgName,
                appName,
                line1,
                line2,
                postTime);

        return msg;
    }

    /**
     * Inflates the notification's layout, preferring bigContentView, and collects text from the
     * TextViews listed in viewNameToBeParsed. Ids come from this app's R.id, so a view is found
     * only when the inflated layout uses the same id value. Returns null when contentView is null,
     * and sendAudioNotification then sends nothing.
     */
    private VoiceNotificationMessage makeNotificationByPanel(StatusBarNotification sBarNoti, String pkgName, String appName, long postTime) {
        VoiceNotificationMessage msg = null;
        Notification notification = sBarNoti.getNotification();
            String mainText = null;
            String subText = null;
            Log.d(TAG, "full_description");
            StringBuffer line1 = new StringBuffer();
            StringBuffer line2 = new StringBuffer();
            line1.setLength(0);
            line2.setLength(0);

            RemoteViews mView = notification.contentView;
            if (mView == null) {
                return msg; // it should be return ignore
            }

            try {
                if (notification.bigContentView != null) {
                    mView = notification.bigContentView;
                } else {
                    mView = notification.contentView;
                }
                try {
                    // Inflation runs in this process with mContext and no parent. A missing R.id
                    // field, a failed cast or an inflation error lands in the catch below, and the
                    // text gathered up to that point is kept.
                    ViewGroup mGroup = (ViewGroup) mView.apply(mContext, null);

                    SLog.d(TAG, "new view is created = " + mGroup);
                    int id = 0;
                    for (int j = 0; j < viewNameToBeParsed.length; j++) {

                        // look up the view id by its field name
                        id = R.id.class.getField(viewNameToBeParsed[j]).getInt(null);

                        TextView tv = (TextView) mGroup.findViewById(id);

                        if (tv != null) {
                            String piece = "" + tv.getText();
                            SLog.d(TAG, "private piece =, id, name");
                             SLog.d(TAG, "piece="+piece + " id:" + id + " name:" + viewNameToBeParsed[j]);

                            // Hidden or gone views are skipped even when they hold text.
                            if (tv.getVisibility() == View.GONE || tv.getVisibility() == View.INVISIBLE) {
                                Log.d(TAG, "Layout is not visible. Skip");
                                continue;
                            }

                            // The title is appended even when empty, while other views are
                            // appended only when non-empty.
                            if (viewNameToBeParsed[j].equalsIgnoreCase("title")) {
                                line1.append(piece);
                            } else {
                                if (!piece.equals("")) {
                                    Log.d(TAG, "private body");
                                    SLog.d(TAG, "body is : " + piece);
                                    line2.append(piece);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Excepton while creating view");
                    e.printStackTrace();
                }

                // When neither line collected any text, the message comes from the notification
                // extras instead.
                if ((line1 == null || line1.length() == 0 || line1.toString().equals("")) &&
                        (line2 == null || line2.length() == 0|| line2.toString().equals(""))) {
                    Log.d(TAG, "No contents line1/line2");
                    msg = parseBundle(notification, pkgName, appName, postTime);
                    return msg;
                } else {
                    mainText = line1.toString();
                    subText = line2.toString();
                }
            } catch(Exception e) {
                Log.d(TAG, "Error while parsing Remote View");
                e.printStackTrace();
            }

            msg = new VoiceNotificationMessage(4869,
                    pkgName,
                    appName,
                    mainText,
                    subText,
                    postTime);
        return msg;
    }

    private boolean noNeedVnRelay(String pkgName) {
        boolean result = false;
        /* if version is upper than lollipop, do not relay package name com.android.phone */
        if (Build.VERSION.SDK_INT > 20
                && MISSED_CALL.equals(pkgName)) {
            result = true;
        }
        if (MISSEDCALL_NAME.equals(pkgName)
                || Constants.MESSAGE_NAME.equals(pkgName)) {
            result = true;
        }
        Log.d(TAG, "noNeedVnRelay("+ pkgName +") = " + result);
        return result;
    }

}
