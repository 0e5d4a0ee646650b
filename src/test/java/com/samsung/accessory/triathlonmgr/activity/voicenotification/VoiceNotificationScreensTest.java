/*
 * Runs the voice notification settings screen under Robolectric. setUp grants permissions,
 * registers one launcher app labelled Chat with the shadow package manager and pairs earbuds. It
 * then launches the main screen for ADDRESS, waits for the connected device card and opens the
 * settings tab's notification entry. The intent that entry starts becomes `screen`. Each test
 * clicks rows and dialog buttons on that screen and checks both the widgets and the values Util
 * reads back. The `row` helper has to lay a list out before it can search the list's children by
 * label. tearDown drops the link and resets Earbuds through its static reset.
 */
package com.samsung.accessory.triathlonmgr.activity.voicenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.AppHost;
import com.samsung.accessory.triathlonmgr.AppProcessRunner;
import com.samsung.accessory.triathlonmgr.Earbuds;
import com.samsung.accessory.triathlonmgr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The voice notification screen and its app list, reached from the settings tab. */
@RunWith(AppProcessRunner.class)
public class VoiceNotificationScreensTest {
    /**
     * Used for pairing, for the first-use preference and for the launch, so all three refer to the
     * same device.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Package of the only launcher app registered; the saved per-app settings are read back under
     * this key.
     */
    private static final String CHAT = "com.example.chat";
    private AppHost host;
    private Earbuds earbuds;
    private Activity screen;

    @Before
    public void setUp() {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        // The label must sit in nonLocalizedLabel under activityInfo.applicationInfo, because
        // "Chat" is the text `row` later matches against textview1.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = CHAT;
        chat.activityInfo.name = CHAT + ".Main";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = CHAT;
        chat.activityInfo.applicationInfo.nonLocalizedLabel = "Chat";
        // Registered only for the MAIN/LAUNCHER intent, so it is returned by a query for
        // launchable apps.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), chat);
        earbuds = Earbuds.pair(ADDRESS, "Earbuds (4455)");
        Util.setFirstPerf(host.app, ADDRESS, false);
        Util.setUserConnectionState(host.app, true);
        Activity main = host.launch(ADDRESS);
        // waitFor returns false if the card never shows, which fails setUp before any menu click.
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_connect_device_card_layout).isShown()));
        main.findViewById(R.id.tabSettingsBtn).performClick();
        main.findViewById(R.id.menu_list_notification_layout).performClick();
        // The menu click only records the started intent; AppHost.open builds the activity from it
        // so the test can read its views.
        screen = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        // Runs work posted while the new screen was created, before a test reads its switches.
        host.idle();
    }

    @After
    public void tearDown() {
        earbuds.dropLink();
        Earbuds.reset();
    }

    /**
     * The master switch starts off. Cancelling the access dialog leaves both the switch and the
     * stored flag off. Enabling opens the notification listener settings and turns both on.
     */
    @Test
    public void masterSwitchNeedsNotificationAccess() {
        Switch master = screen.findViewById(R.id.masterSwitch);
        assertFalse(master.isChecked());

        // The click goes to the row layout, not the Switch itself, and it is the row click that
        // opens the access dialog.
        screen.findViewById(R.id.Linear_MSwitch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        host.idle();
        assertFalse(master.isChecked());
        assertFalse(Util.getVoiceNotifcationEnable(host.app));

        screen.findViewById(R.id.Linear_MSwitch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enable).performClick();
        host.idle();
        // getNextStartedActivity consumes the intent, so each started activity can be checked only
        // once.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(host.app).getNextStartedActivity().getAction());
        assertTrue(master.isChecked());
        assertTrue(Util.getVoiceNotifcationEnable(host.app));
    }

    /**
     * With no secure lock screen the ignore option may be turned off but not back on; once the
     * keyguard reports secure, the same click succeeds.
     */
    @Test
    public void ignoreWhileScreenOnIsRefusedWithoutAScreenLock() {
        KeyguardManager keyguard = host.app.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsDeviceSecure(false);
        screen.findViewById(R.id.Linear_MSwitch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enable).performClick();
        host.idle();
        Switch ignore = screen.findViewById(R.id.ignore_enable_switch);
        View ignoreRow = screen.findViewById(R.id.ignore_notification_settingLayout);
        // Enabling the master switch leaves the ignore option on, which is why the first row click
        // turns it off.
        assertTrue(ignore.isChecked());
        ignoreRow.performClick();
        assertFalse(ignore.isChecked());
        ignoreRow.performClick();
        // The second click is refused: the switch and the stored flag stay off, and a dialog is
        // showing instead.
        assertFalse(ignore.isChecked());
        assertFalse(Util.isVnIgnoreEnable(host.app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(keyguard).setIsDeviceSecure(true);
        ignoreRow.performClick();
        assertTrue(ignore.isChecked());
        assertTrue(Util.isVnIgnoreEnable(host.app));
    }

    /**
     * An app is turned on and given the first detail level. Saving finishes the screen and stores
     * both values under CHAT. Along the way, a Do Not Disturb change must broadcast a list update.
     */
    @Test
    public void managedAppIsSavedWithItsDetailLevelAndTheListFollowsDoNotDisturb() throws InterruptedException {
        screen.findViewById(R.id.manager_notification_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        host.idle();
        Activity manage = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        ListView list = manage.findViewById(R.id.notifiation_menu_list);
        // The adapter is filled asynchronously, so the test polls until a row labelled Chat
        // exists.
        assertTrue(host.waitFor(() -> list.getAdapter() != null && row(list, "Chat") != null));
        Thread.sleep(600);

        // Do Not Disturb turned on: the list is asked to refresh
        shadowOf(host.app).clearBroadcastIntents();
        Settings.Global.putInt(host.app.getContentResolver(), Constants.ZEN_MODE, 1);
        // notifyChange is called explicitly so that any observer registered on the zen mode URI
        // runs during the idle.
        host.app.getContentResolver().notifyChange(Settings.Global.getUriFor(Constants.ZEN_MODE), null);
        host.idle();
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> Constants.ACTION_NOTIFICATION_LIST_UPDATE.equals(i.getAction())));

        // The setting button turns the app on. The list cell then opens the single-choice dialog
        // of detail levels.
        row(list, "Chat").findViewById(R.id.notifiation_setting_btn).performClick();
        row(list, "Chat").findViewById(R.id.notifiation_list).performClick();
        ListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.listview_single_select);
        // Without a measure and layout pass the dialog's ListView has no children, and
        // getChildAt(0) would return null.
        levels.measure(0, 0);
        levels.layout(0, 0, 1000, 1000);
        // Choosing position 0 is what later reads back as "full_description".
        levels.performItemClick(levels.getChildAt(0), 0, 0);
        assertTrue(host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // redrawn before it is saved, the row still shows the chosen level
        ((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        TextView level = row(list, "Chat").findViewById(R.id.textview2_second);
        assertEquals(manage.getString(R.string.voice_notification_details02), level.getText().toString());
        ((ViewGroup) manage.getActionBar().getCustomView().findViewById(R.id.ly_action_btn_holder)).getChildAt(0).performClick();
        host.idle();

        assertTrue(manage.isFinishing());
        assertTrue(Util.isAppNotificationEnabled(host.app, CHAT));
        assertEquals("full_description", Util.getAppNotificationDetails(host.app, CHAT));
    }

    /**
     * Destroys the app list screen while the shared VoiceNotificationUtil still reports the list
     * as not created. The list is then marked done and the test waits past the polling time. The
     * only check is that the destroyed screen stays destroyed without an exception.
     */
    @Test
    public void leavingTheAppListWhileItIsStillRetrievedIsSafe() throws Exception {
        VoiceNotificationUtil util = VoiceNotificationUtil.getInstance(host.app);
        assertTrue(host.waitFor(util::isListCreated));
        // Forcing mListCreated false makes the opening screen find the list unfinished, so its
        // retrieving task keeps polling.
        ReflectionHelpers.setField(util, "mListCreated", false);
        screen.findViewById(R.id.manager_notification_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        host.idle();
        Intent toManage = shadowOf(host.app).getNextStartedActivity();
        // A controller is built here instead of AppHost.open so the test can drive the lifecycle
        // through pause, stop and destroy.
        ActivityController<? extends Activity> manage = Robolectric.buildActivity(
                Class.forName(toManage.getComponent().getClassName()).asSubclass(Activity.class), toManage).setup();
        manage.pause().stop().destroy();
        // the list is done a moment later, while the retrieving task still polls for it
        ReflectionHelpers.setField(util, "mListCreated", true);
        // The lambda becomes true only after about 2.5 s of wall time. waitFor's result is
        // ignored, so this line only lets the polling task run on the destroyed screen.
        long end = System.currentTimeMillis() + 2500;
        host.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(manage.get().isDestroyed());
    }

    /**
     * The same locale broadcast is sent twice: first with the service running, then after
     * destroying it.
     */
    @Test
    public void localeChangeClosesTheScreensOnlyWhenTheServiceIsStopped() {
        host.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        host.idle();
        assertFalse(screen.isFinishing());

        host.service.destroy();
        // Emptying the running-service list means any check of running services finds none, even
        // though the service was just destroyed.
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        host.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        host.idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Lays the list out at 1000×4000 so the ListView creates child views, then returns the first
     * child whose textview1 equals name, or null. Callers fetch the row again after a click or
     * notifyDataSetChanged, since the child views can be rebuilt.
     */
    private View row(ListView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.textview1);
            // contentEquals compares against any CharSequence, so styled label text still matches;
            // rows without textview1 are skipped.
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
