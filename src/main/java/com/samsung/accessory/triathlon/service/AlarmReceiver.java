/*
 * Turns alarm broadcasts from the clock package into a VoiceNotificationMessage and hands it to
 * the main service. onReceive first checks that alarm notifications are enabled. It then asks
 * getAlarmMessage to look up the alarm row named by the intent, and if that yields nothing,
 * makeAlarmMessage builds a message from the current clock time. The message, the alarm type kept
 * in a field by getAlarmMessage, and flags taken from the action go out in one of two ways: a
 * START_SERVICE intent when the service is down, or an UPDATE_VN_EVENT broadcast when it is
 * running.
 */
package com.samsung.accessory.triathlon.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "Triathlon_AlarmReceiver";

    /**
     * Positional column indexes into the alarm provider's rows; they depend on the query passing a
     * null projection, so that every column comes back in the provider's own order.
     */
    public static final int COLUMN_ALARMTIME = 4;
    public static final int ALRAM_TYPE = 15;
    public static final int COLUMN_ALARMNAME = 20;

    private String realPkgName = "com.sec.android.app.clockpackage";

    /**
     * Alarm type read from the last looked-up row and sent as vn_extra_type. It is reset to -1 at
     * the start of each lookup, so it stays -1 when no row is read, and it keeps the row's value
     * even when that row then yields no message.
     */
    private int AlramType = -1;

    /**
     * Queries the alarm provider for the row whose _id is the alertAlarmID extra and returns a
     * message only when that row has a non-null name and a positive time. Every other outcome
     * returns null, so the caller falls back to makeAlarmMessage.
     */
    private VoiceNotificationMessage getAlarmMessage(Context context, Intent intent) {

        Uri AlarmUri = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");

        int id = intent.getIntExtra("alertAlarmID", -1);

        AlramType = -1;

        ContentResolver resolver = context.getContentResolver();

        if (resolver == null || AlarmUri == null) {
            return null;
        }

        // The selection is built by concatenating the integer id, so an absent extra becomes the
        // selection "_id = -1".
        Cursor AlarmCurosr = resolver.query(AlarmUri, null, "_id = " + id, null, "alerttime ASC");

        if (AlarmCurosr == null) {
            return null;
        }

        if (!AlarmCurosr.moveToFirst()) {
            AlarmCurosr.close();
        } else {

            int AlarmCount = AlarmCurosr.getCount();

            if (AlarmCount > 0) {
                String name = AlarmCurosr.getString(COLUMN_ALARMNAME);
                int alarmTime = AlarmCurosr.getInt(COLUMN_ALARMTIME);
                AlramType = AlarmCurosr.getInt(ALRAM_TYPE);

                // The cursor is closed on every path that opened it: here after the three columns
                // are read, and in the empty and zero-count branches.
                AlarmCurosr.close();

                if (name != null && alarmTime > 0) {
                    // When the stored notification detail for alarms equals "app_name", the time
                    // passed to the message is zeroed; makeAlarmMessage applies the same rule.
                    if(Util.getAppNotificationDetails(context, Constants.ALARM_NAME).equals("app_name"))
                        alarmTime = 0;
                    VoiceNotificationMessage message = new VoiceNotificationMessage(0x1300, realPkgName, getApplicationLabel(context), null, null, alarmTime);
                    message.log();
                    return message;
                }
            } else {
                AlarmCurosr.close();
            }
        }

        return null;
    }

    /**
     * Fallback used when no alarm row gives a message: it builds the same kind of message as
     * getAlarmMessage, but takes the time from the device clock.
     */
    private VoiceNotificationMessage makeAlarmMessage(Context context) {

        long now = System.currentTimeMillis();

        Date date = new Date(now);
        SimpleDateFormat CurHourFormat = new SimpleDateFormat("HH", Locale.getDefault());
        SimpleDateFormat CurMinuteFormat = new SimpleDateFormat("mm", Locale.getDefault());

        String strCurHour = CurHourFormat.format(date);
        String strCurMinute = CurMinuteFormat.format(date);

        // Encodes the current local time as hour*100+minute. For example, 07:45 gives 7*100+45 =
        // 745 and 23:05 gives 2305, since the HH pattern keeps the hour on a 24-hour scale.
        int time = Integer.parseInt(strCurHour) * 100
                + Integer.parseInt(strCurMinute);
        if(Util.getAppNotificationDetails(context, Constants.ALARM_NAME).equals("app_name")) {
            time = 0;
        }

        VoiceNotificationMessage msg
                = new VoiceNotificationMessage(0x1300,
                realPkgName,
                getApplicationLabel(context),
                null,
                null,
                time);

        return msg;
    }

    private String getApplicationLabel(Context context) {
        // The label comes from a string resource, so it follows the device's language.
        String alarmName = context.getResources().getString(R.string.notification_alarm);
        return alarmName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        Log.d(TAG, "onReceive action: " + "Alarm");
        // Nothing is sent unless the alarm category passes Util.checkAllStatus.
        if (!Util.checkAllStatus(context, Constants.ALARM_NAME)) {
            Log.d(TAG, "is not enable");
            return;
        } else {
            // getAlarmMessage must run before either intent is built, because it is what sets
            // AlramType, which both intents copy.
            VoiceNotificationMessage msg = getAlarmMessage(context, intent);
            SLog.d(TAG, "getAlarmMessage :" + msg);
            if (msg == null) {
                msg = makeAlarmMessage(context);
                SLog.d(TAG, "makeAlarmMessage :" + msg);
            }

            if (msg != null) {
                if (!Util.isServiceRunning(context)) {
                    SLog.d(TAG, "MainService is not alive");
                    // With the service down, the service is started only when this preference
                    // reads 0, which is also the default when the preference is unset; any other
                    // stored state drops the event.
                    int state = context.getSharedPreferences("preference_application", Context.MODE_MULTI_PROCESS)
                            .getInt("preference_application.service_state", 0);

                    if (state == 0) {
                        Intent inte = new Intent("com.samsung.accessory.triathlon.service.START_SERVICE");
                        inte.putExtra("vn_extra_msg", msg);
                        // ALARM_ALERT marks the alarm as started, ALARM_STARTED_IN_ALERT only adds
                        // a no-vibration flag, and ALARM_STOPPED_IN_ALERT marks it as stopped; any
                        // other action sends neither flag.
                        if (action.equals("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT")) {
                            inte.putExtra("vn_extra_started", true);
                        } else if (action.equals("com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT")) {

                            inte.putExtra("vn_extra_no_vibration", true);

                        } else if (action.equals("com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT")) {
                            inte.putExtra("vn_extra_started", false);
                        }
                        inte.putExtra("vn_extra_type", AlramType);
                        // The explicit package makes the start request resolve to this app's
                        // service.
                        inte.setPackage("com.samsung.accessory.triathlonmgr");
                        context.startService(inte);
                    }

                } else // already service is running
                {
                    SLog.d(TAG, "MainService is alive");

                    Intent inte = new Intent("com.samsung.accessory.triathlon.service.UPDATE_VN_EVENT");

                    inte.putExtra("vn_extra_msg", msg);
                    if (action.equals("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT")) {
                        inte.putExtra("vn_extra_started", true);
                    } else if (action.equals("com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT")) {

                        inte.putExtra("vn_extra_no_vibration", true);

                    } else if (action.equals("com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT")) {
                        inte.putExtra("vn_extra_started", false);
                    }
                    inte.putExtra("vn_extra_type", AlramType);

                    // Sent with the signature permission, so only receivers holding that
                    // permission get the update.
                    context.sendBroadcast(inte, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                }
            }
        }
    }


}
