/*
 * Exercises the main screen's jobs from a fresh launch with Earbuds paired at one address. The
 * tests cover the setup wizard, the EULA links, the home cards, switching the main earbud, the
 * settings tab, the overflow menu, the tutorial, the connect screen, the earphone notice, a denied
 * permission, the home key and recent-task cleanup. Most tests first call connected(), which
 * clears the first-run flag so host.launch skips the wizard and waits for the connected card.
 * tearDown ends the link and resets Earbuds between tests. Screens started by a tap are found with
 * nextScreen from the application's started-activity queue.
 */
package com.samsung.accessory.triathlonmgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.AppHost;
import com.samsung.accessory.triathlonmgr.AppProcessRunner;
import com.samsung.accessory.triathlonmgr.EarjackConnectDialogActivity;
import com.samsung.accessory.triathlonmgr.Earbuds;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAboutGearActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAmbientSoundActivity;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsMenuReadoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launch-side jobs, each from the app's start with the earbuds stand-in. */
@RunWith(AppProcessRunner.class)
public class MainScreenTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private AppHost host;
    private Earbuds earbuds;
    private Activity main;

    @Before
    public void setUp() {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        earbuds = Earbuds.pair(ADDRESS, "Earbuds (4455)");
    }

    @After
    public void tearDown() {
        earbuds.giveUp();
        earbuds.dropLink();
        Earbuds.reset();
    }

    /**
     * With the first-run flag cleared and the user connection state on, launching at the address
     * connects straight to the connected card.
     */
    private void connected() {
        Util.setFirstPerf(host.app, ADDRESS, false);
        Util.setUserConnectionState(host.app, true);
        main = host.launch(ADDRESS);
        assertTrue(host.waitFor(() -> shown(R.id.home_connect_device_card_layout)));
    }

    private boolean shown(int id) {
        View v = main.findViewById(id);
        return v != null && v.isShown();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String nextScreen() {
        Intent next = shadowOf(host.app).getNextStartedActivity();
        // Prefers the "class" extra of a fragment host such as the tutorial, then the component
        // class, then the package. It gives null when nothing was started.
        return next == null ? null : next.getStringExtra("class") != null ? next.getStringExtra("class")
                : next.getComponent() != null ? next.getComponent().getClassName() : next.getPackage();
    }

    /** addSecondFragment ignores a second row within 500 ms of real time. */
    private static void pauseForTheDoubleTapGuard() {
        try {
            // Sleeps 600 ms of real time, which clears the 500 ms guard with room to spare.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The health package gets the given version code and a launcher activity.
     */
    private void installHealthApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.sec.android.app.shealth";
        info.versionCode = versionCode;
        shadowOf(host.app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".Main");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void newInstallGoesThroughTheWizardToTheConnectedMainScreen() {
        main = host.launch(ADDRESS);
        // The callback does nothing on any wizard page, so each page is passed with the defaults
        // setupWizard applies.
        host.setupWizard(main, page -> { });
        assertTrue(host.waitFor(() -> earbuds.isLinked() && shown(R.id.home_connect_device_card_layout)));
        // Finishing the wizard must clear the first-run flag for the address.
        assertFalse(Util.getFirstPerf(host.app, ADDRESS));
    }

    @Test
    public void licenceLinksOpenTheirTextsAndBackClosesTheApp() {
        main = host.launch(ADDRESS);
        Intent toEula = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity eula = AppHost.open(toEula);
        // The wait result is not asserted. The loop below needs the checkbox texts to have become
        // Spanned with their link spans.
        host.waitFor(() -> ((TextView) eula.findViewById(R.id.eula_checkbox_text)).getText() instanceof Spanned);
        for (int id : new int[] {R.id.eula_checkbox_text, R.id.diagnostic_checkbox_text}) {
            TextView link = eula.findViewById(id);
            Spanned text = (Spanned) link.getText();
            // Taps the first link span of each text. The dialog it opens must start with that
            // text's own opening string.
            text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            String shown = ((TextView) dialog.findViewById(R.id.privacypolicy_popup_text)).getText().toString();
            assertTrue(shown.startsWith(id == R.id.eula_checkbox_text
                    ? host.app.getString(R.string.eula_txt_01) : host.app.getString(R.string.privacypolicy_diagnostic_txt_01)));
            dialog.dismiss();
        }
        eula.onBackPressed();
        assertTrue(eula.isFinishing());
        // Backing out of the EULA sends result code 0 to the main screen, which must then finish
        // as well.
        AppHost.deliverResultToActivity(main, 0, eula);
        assertTrue(main.isFinishing());
    }

    @Test
    public void cardsShowTheEarbudsMusicStorageAndHealthApp() {
        connected();
        // Starts a track at position 0. The music card must show its name with the now-playing
        // label.
        earbuds.play("Morning run.mp3", 0);
        assertTrue(host.waitFor(() -> shown(R.id.music_card_text1) && text(R.id.music_card_text1).equals("Morning run.mp3")));
        assertEquals(host.app.getString(R.string.music_card_now_playing), text(R.id.music_card_text2));
        // The total storage the earbuds report on connect is kept in prefs as 3,500,000,000.
        assertEquals(3_500_000_000L, Util.getLastStorageTotalSize(host.app));
        // With no health app installed, the download card is shown in its place.
        assertTrue(shown(R.id.home_health_download_card_layout));
        assertTrue(shown(R.id.home_tutorial_card_layout));
        assertTrue(shown(R.id.home_volume_card_layout));
    }

    @Test
    public void healthCardShowsTheLastWorkoutOnceTheHealthAppIsThere() {
        // Installs the health app at version 5,000,000. The stored exercise type 1002 is expected
        // to show as the running label.
        installHealthApp(5_000_000);
        Util.setLastExerciseData(host.app, 1002, 3_600_000L, "record-1");
        connected();
        assertTrue(shown(R.id.home_health_card_layout));
        assertFalse(shown(R.id.home_health_download_card_layout));
        assertEquals(host.app.getString(R.string.health_card_running), text(R.id.health_card_exercise_type));
    }

    @Test
    public void tappingTheOtherEarbudSwitchesTheMainEarbud() {
        connected();
        // The left earbud, 0, starts as main. Tapping the right one and confirming must move both
        // the earbuds and the pref to 1.
        assertEquals(0, earbuds.mainEarbud);
        main.findViewById(R.id.main_device_right_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(host.waitFor(() -> earbuds.mainEarbud == 1 && Util.getMainConnectionStatusPrefs(host.app) == 1));
    }

    @Test
    public void settingsTabRowsOpenTheirScreens() {
        connected();
        main.findViewById(R.id.tabSettingsBtn).performClick();
        assertTrue(shown(R.id.settings_tab_connected));
        // Each row pairs a settings row id with the screen it must open.
        List<Object[]> rows = Arrays.asList(
                new Object[] {R.id.menu_list_ambient_sound_layout, TriathlonSettingsAmbientSoundActivity.class},
                new Object[] {R.id.menu_list_menu_readout_layout, TriathlonSettingsMenuReadoutActivity.class},
                new Object[] {R.id.menu_list_about_gear_layout, TriathlonSettingsAboutGearActivity.class});
        for (Object[] row : rows) {
            pauseForTheDoubleTapGuard();
            main.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), nextScreen());
        }

        // With answering off, the earbuds stay dropped, so the disconnected tab stays on screen.
        earbuds.answering = false;
        earbuds.dropLink();
        assertTrue(host.waitFor(() -> main.findViewById(R.id.settings_tab_disconnected).getVisibility() == View.VISIBLE));
        // The voice feedback row is disabled while disconnected, but about gear still opens its
        // screen.
        assertFalse(main.findViewById(R.id.settings_tab_disconnected).findViewById(R.id.menu_list_voice_feedback_layout).isEnabled());
        pauseForTheDoubleTapGuard();
        main.findViewById(R.id.menu_list_disconnected_about_gear_layout).performClick();
        assertEquals(TriathlonSettingsAboutGearActivity.class.getName(), nextScreen());
    }

    @Test
    public void overflowMenuConnectsNewEarbudsAndNeedsANetworkForHelp() {
        connected();
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(main);
        // Builds the menu by hand, so visibility can be read as it is while connected.
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.contact_us).isVisible());
        assertTrue(menu.findItem(R.id.menu_diconnect_i).isVisible());
        // With no active network, help must show the no-network dialog.
        shadowOf((ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.menu_help);
        assertEquals(host.app.getString(R.string.no_network_connect),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString());

        // Connecting new gear sends an intent by package with connstatus true, and the main screen
        // finishes.
        shadowOf(main).clickMenuItem(R.id.menu_connect_new_gear);
        Intent toHost = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.samsung.android.app.watchmanager", toHost.getPackage());
        assertTrue(toHost.getBooleanExtra("connstatus", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void tipsCardOpensTheTutorialWithItsAnimations() {
        connected();
        main.findViewById(R.id.tips_card_button).performClick();
        Intent toTutorial = shadowOf(host.app).getNextStartedActivity();
        // The tutorial opens through a fragment host, so its screen is named in the "class" extra.
        assertEquals(TriathlonTutorialActivity.class.getName(), toTutorial.getStringExtra("class"));
        Activity tutorial = AppHost.open(toTutorial);
        host.idle();
        assertTrue(((ImageView) tutorial.findViewById(R.id.menu_readout_img)).getDrawable() instanceof AnimationDrawable);
        assertTrue(((ImageView) tutorial.findViewById(R.id.select_main_device_img)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void connectScreenClosesWhenTheEarbudsAreBack() {
        connected();
        earbuds.dropLink();
        Intent[] toConnect = new Intent[1];
        assertTrue(host.waitFor(() -> (toConnect[0] = AppHost.startedFor(main, ConnectActivity.class)) != null));
        Activity connect = AppHost.open(toConnect[0]);
        // After opening, the connect screen sets ConnectActivity.sActivity.
        assertNotNull(ConnectActivity.sActivity);
        // with Bluetooth off, Connect asks to turn it on, then opens the Bluetooth settings
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, the connect button asks first. Accepting turns the adapter on and
        // opens the Bluetooth settings.
        adapter.disable();
        connect.findViewById(R.id.btcon_connect).performClick();
        AlertDialog turnOn = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(turnOn.isShowing());
        turnOn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(adapter.isEnabled());
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(connect).getNextStartedActivity().getAction());
        // A headset connected broadcast for the address must close the connect screen once the
        // link is back.
        host.app.sendBroadcast(new Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE,
                        android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
                .putExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, android.bluetooth.BluetoothProfile.STATE_CONNECTED));
        assertTrue(host.waitFor(() -> connect.isFinishing()));
        assertTrue(earbuds.isLinked());
    }

    @Test
    public void pluggingEarphonesOpensTheNotice() {
        connected();
        // A headset plug with state 1 must open the earjack notice.
        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        host.idle();
        assertEquals(EarjackConnectDialogActivity.class.getName(), nextScreen());
    }

    @Test
    public void deniedPermissionShowsItsDialogAndDecliningClosesTheApp() {
        // The first permission is denied and marked never-ask-again, so launching shows its
        // dialog. Declining it finishes the app.
        shadowOf(host.app).denyPermissions(Constants.ALL_PERMISSONLIST[0]);
        com.samsung.accessory.triathlonmgr.permission.util.PermissionManager
                .setPermissionNeverAskAgain(host.app, Constants.ALL_PERMISSONLIST[0], true);
        Util.setFirstPerf(host.app, ADDRESS, false);
        main = host.launch(ADDRESS);
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeKeyClosesTheApp() {
        connected();
        // A close-dialogs broadcast with reason "homekey" finishes the main screen and sends the
        // shutdown broadcast checked below.
        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        host.idle();
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.samsung.uhm.action.STEALTH_SHUTDOWN".equals(i.getAction())));
    }

    @Test
    public void clearingTheHostManagersDataRemovesTheAppsRecentTask() {
        ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        // Makes two recent tasks, an unrelated app's with id 1 and this app's with id 2.
        for (String pkg : new String[] {"com.example.other", AppHost.PACKAGE}) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.persistentId = tasks.size() + 1;
            task.baseIntent = new Intent().setComponent(new ComponentName(pkg, pkg + ".Main"));
            tasks.add(task);
        }
        shadowOf(am).setRecentTasks(tasks);
        // Clearing an unrelated package's data leaves both tasks in place.
        host.broadcastToManifestReceivers(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.example.other")));
        assertEquals(2, am.getRecentTasks(10, 0).size());
        // Clearing the data of the package named here removes only this app's task, leaving id 1.
        host.broadcastToManifestReceivers(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.samsung.android.hostmanager")));
        assertEquals(1, am.getRecentTasks(10, 0).size());
        assertEquals(1, am.getRecentTasks(10, 0).get(0).persistentId);
    }
}
