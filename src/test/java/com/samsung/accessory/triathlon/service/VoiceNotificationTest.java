package com.samsung.accessory.triathlon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.AppHost;
import com.samsung.accessory.triathlonmgr.AppProcessRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Notifications that the system hands to the listener are read aloud by the service. */
@RunWith(AppProcessRunner.class)
public class VoiceNotificationTest {
    private static final String CHAT = "com.example.chat";
    private static final String MAIL = "com.example.mail";
    private AppHost host;
    private SysNotificationListener listener;

    @Before
    public void setUp() {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        install(CHAT, "Chat");
        install(MAIL, "Mail");
        Util.setNotiEnabledApplication(host.app, CHAT, "on");
        Util.setAppNotificationDetails(host.app, CHAT, "full_description");
        Util.setNotiEnabledApplication(host.app, "com.android.settings", "on");
        // The phone lies unused in a pocket, so nothing is held back for an active screen.
        shadowOf((PowerManager) host.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        listener = Robolectric.buildService(SysNotificationListener.class).create().get();
    }

    private void install(String packageName, String label) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(host.app.getPackageManager()).installPackage(info);
    }

    private void post(String packageName, String ticker, boolean ongoing) {
        Notification notification = new Notification();
        notification.tickerText = ticker;
        notification.defaults = Notification.DEFAULT_SOUND;
        if (ongoing) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        host.idle();
    }

    private List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? Collections.<String>emptyList() : shadowOf(tts).getSpokenTextList();
    }

    @Test
    public void enabledAppIsReadAfterTheSilenceClip() {
        post(CHAT, "Dinner at eight", false);

        assertTrue(host.waitFor(() -> spoken().size() == 2));
        assertEquals(",....", spoken().get(0));
        assertEquals(", Chat, Dinner at eight", spoken().get(1));
    }

    @Test
    public void disabledOngoingAndExcludedAppsAreNotRead() {
        post(MAIL, "Disabled app", false);
        post(CHAT, "Upload running", true);
        post("com.android.settings", "Excluded app", false);
        post(CHAT, "Summary only", false);

        assertTrue(host.waitFor(() -> spoken().size() == 2));
        assertEquals(", Chat, Summary only", spoken().get(1));
    }
}
