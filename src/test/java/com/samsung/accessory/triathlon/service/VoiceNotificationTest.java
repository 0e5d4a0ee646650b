/*
 * Checks that notifications handed to SysNotificationListener, a clock alarm broadcast and a
 * ringing call are spoken through TextToSpeech. It also checks that the app list and the access
 * reminder follow system events. setUp installs two packages, turns notifications on for CHAT with
 * full detail and for the settings package, leaves MAIL off, and marks the screen non-interactive
 * before creating the listener service. Speech is read from the last TextToSpeech instance the
 * shadow recorded. The first entry of its list is a short clip spoken before the content, so a
 * single notification makes two entries.
 */
package com.samsung.accessory.triathlon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.AppHost;
import com.samsung.accessory.triathlonmgr.AppProcessRunner;
import com.samsung.accessory.triathlonmgr.ClockAlarmProvider;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Notifications that the system hands to the listener are read aloud by the service. */
@RunWith(AppProcessRunner.class)
public class VoiceNotificationTest {
    private static final String CHAT = "com.example.chat";
    private static final String MAIL = "com.example.mail";
    private AppHost host;
    private ServiceController<SysNotificationListener> listenerService;
    private SysNotificationListener listener;

    @Before
    public void setUp() {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        // Makes the default locale count as available to the speech engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        install(CHAT, "Chat");
        install(MAIL, "Mail");
        Util.setNotiEnabledApplication(host.app, CHAT, "on");
        Util.setAppNotificationDetails(host.app, CHAT, "full_description");
        Util.setNotiEnabledApplication(host.app, "com.android.settings", "on");
        // The phone lies unused in a pocket, so nothing is held back for an active screen.
        shadowOf((PowerManager) host.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // The service is only created, not bound. Tests call onNotificationPosted on it directly.
        listenerService = Robolectric.buildService(SysNotificationListener.class).create();
        listener = listenerService.get();
    }

    /**
     * The nonLocalizedLabel set here is the name that ends up spoken, as in ", Chat, ...".
     */
    private void install(String packageName, String label) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(host.app.getPackageManager()).installPackage(info);
    }

    /**
     * Idling after the call runs whatever the listener queued, so the speech can start.
     */
    private void post(String packageName, String ticker, boolean ongoing) {
        listener.onNotificationPosted(statusBar(packageName, ticker, ongoing));
        host.idle();
    }

    private StatusBarNotification statusBar(String packageName, String ticker, boolean ongoing) {
        Notification notification = new Notification();
        notification.tickerText = ticker;
        // Every test notification has a default sound. The ongoing flag is the only thing that
        // differs between calls.
        notification.defaults = Notification.DEFAULT_SOUND;
        if (ongoing) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        // Posted with id 1 and no tag, under the test process's own uid and user.
        return new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    private List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Returns an empty list before any engine exists, so size checks inside waitFor do not hit
        // null.
        return tts == null ? Collections.<String>emptyList() : shadowOf(tts).getSpokenTextList();
    }

    @Test
    public void enabledAppIsReadAfterTheSilenceClip() {
        post(CHAT, "Dinner at eight", false);

        // The first entry is the clip ",....". The second is comma, app label, comma, then the
        // ticker text.
        assertTrue(host.waitFor(() -> spoken().size() == 2));
        assertEquals(",....", spoken().get(0));
        assertEquals(", Chat, Dinner at eight", spoken().get(1));
    }

    @Test
    public void notificationsPostedTogetherAreAllRead() {
        // Both posts happen before a single idle, so two notifications are waiting together.
        listener.onNotificationPosted(statusBar(CHAT, "First", false));
        listener.onNotificationPosted(statusBar(CHAT, "Second", false));
        host.idle();

        // Only presence is checked, not the order of the two entries.
        assertTrue(host.waitFor(() -> spoken().contains(", Chat, Second")));
        assertTrue(spoken().contains(", Chat, First"));
    }

    @Test
    public void disabledOngoingAndExcludedAppsAreNotRead() {
        // MAIL was never turned on, the ongoing CHAT post is skipped, and settings is left out
        // even though it is turned on. A list of size 2 therefore means the clip plus the last
        // post alone.
        post(MAIL, "Disabled app", false);
        post(CHAT, "Upload running", true);
        post("com.android.settings", "Excluded app", false);
        post(CHAT, "Summary only", false);

        assertTrue(host.waitFor(() -> spoken().size() == 2));
        assertEquals(", Chat, Summary only", spoken().get(1));
    }

    @Test
    public void clockAlarmIsReadWithItsTime() {
        // The alarm row has id 7, which the broadcast below points to. Its alerttime of 730 is
        // expected to be spoken as 7 o'clock 30 minutes.
        Robolectric.setupContentProvider(ClockAlarmProvider.class, ClockAlarmProvider.AUTHORITY);
        ContentValues alarm = new ContentValues();
        alarm.put("_id", 7);
        alarm.put("alerttime", 730);
        alarm.put("name", "Run");
        host.app.getContentResolver().insert(Uri.parse("content://" + ClockAlarmProvider.AUTHORITY + "/alarm"), alarm);
        // Alarms have their own detail setting under the alarm name key, set here the same way as
        // for an app.
        Util.setAppNotificationDetails(host.app, Constants.ALARM_NAME, "full_description");

        host.app.sendBroadcast(new Intent("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT").putExtra("alertAlarmID", 7));
        host.idle();

        assertTrue(host.waitFor(() -> spoken().size() == 2));
        assertEquals("Alarm Alarm at 7 o'clock 30 minutes", spoken().get(1));
    }

    @Test
    public void ringingCallIsAnnouncedWithTheRingerMutedMeanwhile() {
        host.service();
        host.callSettings.call("set_voice_control_incoming_disable", null, null);
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // Waits until the service has made its speech engine, so the call below has something to
        // speak through.
        assertTrue(host.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555-0100");
        host.idle();
        // The number is spoken twice, each time digit by digit with spaces and with the hyphen
        // dropped.
        assertEquals("Call from 5 5 5 0 1 0 0 . Call from 5 5 5 0 1 0 0 ", spoken().get(spoken().size() - 1));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speech under the "tts_with_sco_call" utterance id mutes the ring stream while it plays
        // and unmutes it when done.
        shadowOf(tts).getUtteranceProgressListener().onStart("tts_with_sco_call");
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        shadowOf(tts).getUtteranceProgressListener().onDone("tts_with_sco_call");
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));

        // A ringer the user muted is left muted.
        audio.setStreamMute(AudioManager.STREAM_RING, true);
        // This time the ringer was muted before the speech started, so onDone must leave it muted.
        shadowOf(tts).getUtteranceProgressListener().onStart("tts_with_sco_call");
        shadowOf(tts).getUtteranceProgressListener().onDone("tts_with_sco_call");
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
    }

    @Test
    public void appListFollowsInstallsAndRemovals() throws Exception {
        host.service();
        VoiceNotificationUtil list = VoiceNotificationUtil.getInstance(host.app);
        // Waits until the service has built the app list before installing anything.
        assertTrue(host.waitFor(list::isListCreated));
        String run = "com.example.run";
        // The new package gets an icon and a launcher activity like an ordinary installed app.
        install(run, "Run");
        shadowOf(host.app.getPackageManager()).setApplicationIcon(run, new android.graphics.drawable.ColorDrawable());
        ComponentName main = new ComponentName(run, run + ".Main");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        // The added broadcast names the package in a "package:" URI, and the list must contain it
        // after idling.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + run)));
        host.idle();
        assertTrue(list.isExistApp(list.getNotificationAppList(host.app), run));

        // The package is deleted before the removed broadcast, matching what the system would show
        // by then.
        shadowOf(host.app.getPackageManager()).deletePackage(run);
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + run)));
        host.idle();
        assertFalse(list.isExistApp(list.getNotificationAppList(host.app), run));
    }

    @Test
    public void listenerStoppedWithoutAccessPostsTheAccessReminder() {
        // Destroys the listener, then runs 3 seconds of main looper time so any delayed reminder
        // is posted.
        listenerService.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder has id 0, and its tap intent opens the notification listener settings.
        Notification reminder = shadowOf(manager).getNotification(0);
        assertEquals(host.app.getString(R.string.sbn_notification_access),
                reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(reminder.contentIntent).getSavedIntent().getAction());
    }
}
