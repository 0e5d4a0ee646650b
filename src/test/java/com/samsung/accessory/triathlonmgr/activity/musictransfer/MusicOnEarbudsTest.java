package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.accessory.triathlon.spp.SppMessage;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;


/** The earbuds' own track list, opened from the home screen's music card. */
@RunWith(AppProcessRunner.class)
public class MusicOnEarbudsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private AppHost host;
    private Earbuds earbuds;

    @Before
    public void setUp() {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        earbuds = Earbuds.pair(ADDRESS, "Earbuds (4455)");
        earbuds.tracks.add("Morning Run");
        earbuds.tracks.add("Evening Walk");
        Util.setFirstPerf(host.app, ADDRESS, false);
        Util.setUserConnectionState(host.app, true);
        // Music plays from the earbuds rather than from the phone.
        Util.setControlPhoneViaPrefs(host.app, false);
    }

    @After
    public void tearDown() {
        earbuds.dropLink();
        Earbuds.reset();
    }

    @Test
    public void trackListFillsFromTheEarbudsAndATapPlaysTheTrack() throws InterruptedException {
        Activity main = host.launch(ADDRESS);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_connect_device_card_layout).isShown()));
        earbuds.play("Morning Run", 1);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_music_card_layout).isShown()
                && main.findViewById(R.id.home_music_card_layout).hasOnClickListeners()));
        main.findViewById(R.id.home_music_card_layout).performClick();
        Activity screen = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        ListView list = screen.findViewById(R.id.music_file_list);
        assertTrue(host.waitFor(() -> row(list, "Evening Walk") >= 0));
        Thread.sleep(600);

        int position = row(list, "Evening Walk");
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        assertTrue(host.waitFor(() -> "Evening Walk".equals(earbuds.lastPlayed)));
    }

    @Test
    public void musicSettingsSendShuffleAndWhereMusicPlaysFrom() throws InterruptedException {
        Activity music = openMusicSettings();
        boolean shuffle = !((Switch) music.findViewById(R.id.music_shuffle_switch)).isChecked();
        music.findViewById(R.id.music_shuffle_item).performClick();
        assertTrue(host.waitFor(() -> !earbuds.frames(SppMessage.spp_playlist_config_req).isEmpty()));
        assertEquals(shuffle ? 1 : 0, earbuds.frames(SppMessage.spp_playlist_config_req).get(0)[0]);

        music.findViewById(R.id.play_music_from_item).performClick();
        Activity from = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        Thread.sleep(600);
        from.findViewById(R.id.phone_item).performClick();
        assertTrue(host.waitFor(() -> !earbuds.frames(SppMessage.spp_mobile_music_control_req).isEmpty()));
        assertEquals(1, earbuds.frames(SppMessage.spp_mobile_music_control_req).get(0)[0]);
        assertTrue(Util.getControlPhoneViaPrefs(host.app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void manageTracksWithoutTheDrivesShowsTheGuideUntilTheyMount() {
        org.robolectric.shadows.ShadowBuild.setManufacturer("samsung");
        Activity music = openMusicSettings();
        music.findViewById(R.id.music_manage_tracks_item).performClick();
        Activity guide = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        assertEquals(com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileManagerGuideActivity.class, guide.getClass());
        host.idle();

        host.app.sendBroadcast(new android.content.Intent("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED"));
        host.idle();
        assertTrue(guide.isFinishing());
        assertEquals(com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileManagerActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manageTracksBalancesTheDrivesThenDeletesCheckedTracksFromBoth() throws Exception {
        org.robolectric.shadows.ShadowBuild.setManufacturer("samsung");
        earbuds.insertDrives();
        for (File drive : new File[] {earbuds.drive(0), earbuds.drive(1)}) {
            Files.write(new File(drive, "Intervals.mp3").toPath(), new byte[3000]);
        }
        Files.write(new File(earbuds.drive(0), "Long Run.mp3").toPath(), new byte[5000]);
        Files.write(new File(earbuds.drive(0), "notes.txt").toPath(), new byte[10]);
        // with its drives on the phone's USB the app does not connect to the earbuds by Bluetooth
        Activity main = host.launch(ADDRESS);
        main.findViewById(R.id.tabSettingsBtn).performClick();
        Thread.sleep(600);
        main.findViewById(R.id.menu_list_disconnected_music_layout).performClick();
        Activity music = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        music.findViewById(R.id.music_manage_tracks_item).performClick();

        AlertDialog balance = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) balance.findViewById(R.id.do_not_show_again_checkbox)).setChecked(true);
        balance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> new File(earbuds.drive(1), "Long Run.mp3").length() == 5000));
        assertEquals(1, Util.getMusicBalanceSyncDoNotShowAgainPref(host.app));
        Intent[] toManager = new Intent[1];
        assertTrue(host.waitFor(() -> (toManager[0] = shadowOf(host.app).getNextStartedActivity()) != null
                && toManager[0].getComponent().getClassName().endsWith("FileManagerActivity")));
        Activity manager = AppHost.open(toManager[0]);
        ListView list = manager.findViewById(R.id.music_file_list);
        assertTrue(host.waitFor(() -> row(list, "Long Run.mp3") > 0 && row(list, "Intervals.mp3") > 0));
        assertEquals(3, list.getAdapter().getCount());

        int position = row(list, "Long Run.mp3");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        ViewGroup bar = manager.getWindow().getDecorView().findViewById(R.id.actionbar_select_all_container);
        ((ViewGroup) bar.findViewById(R.id.ly_action_btn_holder)).getChildAt(0).performClick();
        assertTrue(host.waitFor(() -> !new File(earbuds.drive(0), "Long Run.mp3").exists()
                && !new File(earbuds.drive(1), "Long Run.mp3").exists()));
        assertTrue(new File(earbuds.drive(1), "Intervals.mp3").exists());
    }

    /** The music screen, from the settings tab of the connected main screen. */
    private Activity openMusicSettings() {
        Activity main = host.launch(ADDRESS);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_connect_device_card_layout).isShown()));
        main.findViewById(R.id.tabSettingsBtn).performClick();
        main.findViewById(R.id.menu_list_music_layout).performClick();
        Activity music = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        return music;
    }

    private static int row(ListView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.file_list_item_main_text);
            if (text != null && name.contentEquals(text.getText())) {
                return i;
            }
        }
        return -1;
    }
}
