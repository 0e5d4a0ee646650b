/*
 * Drives the app from its launch activity through the main screen and checks what the service does
 * with the paired earbuds. The tests cover connecting, the failure toast when no answer comes,
 * battery and volume values reaching the home card, disconnecting from the menu, a lost link, and
 * a headset broadcast that starts the service. Each test gets a fresh AppHost and Earbuds paired
 * at one address. setUp stores that address and clears its first-run flag, so the main screen
 * opens without the setup wizard. tearDown ends the link and resets Earbuds, so no connection
 * carries over into the next test.
 */
package com.samsung.accessory.triathlon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.AppHost;
import com.samsung.accessory.triathlonmgr.Earbuds;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.ConnectActivity;
import com.samsung.accessory.triathlonmgr.activity.TriathlonLaunchActivity;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.samsung.accessory.triathlonmgr.AppProcessRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The service's jobs run from the app's start against the earbuds stand-in. */
@RunWith(AppProcessRunner.class)
public class MainServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private AppHost host;
    private Earbuds earbuds;
    private Activity main;

    @Before
    public void setUp() {
        host = new AppHost();
        // Granting every permission up front keeps a permission dialog from holding up the launch.
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        earbuds = Earbuds.pair(ADDRESS, "Earbuds (4455)");
        Util.setBTAddressPerf(host.app, ADDRESS);
        Util.setFirstPerf(host.app, ADDRESS, false);
    }

    @After
    public void tearDown() {
        earbuds.giveUp();
        earbuds.dropLink();
        Earbuds.reset();
    }

    /**
     * The launch activity only starts the main activity. The intent it started is handed to
     * TriathlonMainFragmentActivity so the main screen gets the same extras, and host.idle then
     * runs the work it posted.
     */
    private void launch() {
        Robolectric.buildActivity(TriathlonLaunchActivity.class).setup();
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        main = Robolectric.buildActivity(TriathlonMainFragmentActivity.class, intent).setup().get();
        host.idle();
    }

    private void connect() {
        launch();
        main.findViewById(R.id.connection_btn).performClick();
        // Results that follow a click or a frame from the earbuds are checked through host.waitFor
        // rather than read once.
        assertTrue(host.waitFor(() -> shown(R.id.home_connect_device_card_layout)));
    }

    private boolean shown(int id) {
        View v = main.findViewById(id);
        return v != null && v.isShown();
    }

    private int imageOf(int id) {
        // Compares the drawable's source resource id, so the battery icons are checked by resource
        // and not by pixels.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean connectScreenOpened() {
        return AppHost.startedFor(main, ConnectActivity.class) != null;
    }

    @Test
    public void connectFromTheMainScreenShowsTheConnectedCard() {
        launch();
        // Before the click there is no link, so the disconnected card is the one on screen.
        assertTrue(shown(R.id.home_disconnect_device_card_layout));
        main.findViewById(R.id.connection_btn).performClick();
        assertTrue(host.waitFor(() -> shown(R.id.home_connect_device_card_layout)));
        assertTrue(earbuds.isLinked());
        assertFalse(shown(R.id.home_disconnect_device_card_layout));
    }

    @Test
    public void unansweredConnectEndsInTheFailureToast() {
        // With answering off, the earbuds never respond to the connect attempt.
        earbuds.answering = false;
        launch();
        main.findViewById(R.id.connection_btn).performClick();
        // Moves the main looper clock on by 26 seconds, so the pending connect attempt can reach
        // its failure.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertTrue(host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // The name passed into the expected string starts with U+202A, the left-to-right embedding
        // character.
        assertEquals(host.app.getString(R.string.connect_fail_toast_content, "\u202aEarbuds (4455)"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryFromTheStatusFrameAndItsChangesShowOnTheCard() {
        connect();
        // The status frame from the connect gives full on the left and high on the right, and it
        // also writes the TWS and wearing prefs checked below.
        assertTrue(host.waitFor(() -> imageOf(R.id.main_battery_left_img_level) == R.drawable.gm_info_gear_battery_full));
        assertEquals(R.drawable.gm_info_gear_battery_high, imageOf(R.id.main_battery_right_img_level));
        assertTrue(Util.getTWSStatusPrefs(host.app));
        assertEquals("both_wearing", Util.getWearingDetectionPrefs(host.app));

        // The new values 1 and 3 must turn into the very-low left icon and the moderate right
        // icon.
        earbuds.setBattery(1, 3);
        assertTrue(host.waitFor(() -> imageOf(R.id.main_battery_left_img_level) == R.drawable.gm_info_gear_battery_verylow));
        assertEquals(R.drawable.gm_info_gear_battery_moderate, imageOf(R.id.main_battery_right_img_level));
    }

    @Test
    public void volumeBarSetsTheEarbudsAndFollowsTheirReports() {
        connect();
        SeekBar bar = main.findViewById(R.id.main_connect_volume_progressbar);
        // The bar starts from the volume 7 that the earbuds report on connect.
        assertTrue(host.waitFor(() -> bar.getProgress() == 7));

        bar.setProgress(11);
        // Moving the bar to 11 must send 11 to the earbuds.
        assertTrue(host.waitFor(() -> earbuds.volume == 11));

        earbuds.volume = 3;
        // The earbuds' own value changes first, then an unasked frame carries it, and the bar has
        // to follow with 3.
        earbuds.push((byte) 0xA6, new byte[] {3});
        assertTrue(host.waitFor(() -> bar.getProgress() == 3));
    }

    @Test
    public void disconnectFromTheMenuShowsTheDisconnectedCard() {
        connect();
        shadowOf(main).clickMenuItem(R.id.menu_diconnect_i);
        // The menu item first shows a dialog, and the disconnect follows from it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.waitFor(() -> shown(R.id.home_disconnect_device_card_layout)));
        assertFalse(earbuds.isLinked());
        // A disconnect the user asked for must not open the connect screen, unlike the lost link
        // in the next test.
        assertFalse(connectScreenOpened());
    }

    @Test
    public void lostConnectionOpensTheConnectScreen() {
        connect();
        // Ends the link from the earbuds' side, with no action from the user.
        earbuds.dropLink();
        assertTrue(host.waitFor(this::connectScreenOpened));
    }

    @Test
    public void hfpConnectedStartsTheServiceAndUnpairingDropsTheRegistryRow() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // A headset profile change from connecting to connected must be enough on its own to start
        // the service and link the earbuds.
        host.app.sendBroadcast(new Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertTrue(host.waitFor(() -> earbuds.isLinked()));
        assertNotNull(host.service);

        RegistryDbManagerWithProvider registry = new RegistryDbManagerWithProvider();
        // Adds one registry row for the address with lastLaunch 1 and connected 1, so the address
        // query finds exactly one row.
        registry.addDeviceRegistryData(new DeviceRegistryData(AppHost.PACKAGE, "Earbuds", ADDRESS, 1, 1), host.app);
        assertEquals(1, registry.queryDevicebyDeviceIdRegistryData(ADDRESS, host.app).size());
        // A bond change from bonded to none is an unpairing. After idling, the registry row for
        // the address must be gone.
        host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        host.idle();
        assertEquals(0, registry.queryDevicebyDeviceIdRegistryData(ADDRESS, host.app).size());
    }
}
