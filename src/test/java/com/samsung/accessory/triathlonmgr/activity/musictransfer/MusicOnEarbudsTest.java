/*
 * Drives the connected app through its music screens under Robolectric and checks what reaches the
 * paired Earbuds object: the frames it records per SppMessage type, the track it last played, and
 * stored preferences. Each test gets a fresh AppHost and a paired Earbuds holding two tracks, with
 * preferences written in setUp before any launch. tearDown drops the link and resets Earbuds so
 * nothing carries into the next test. Navigation clicks a view and then builds the activity from
 * the next intent the shadow application recorded, so each click must come before the AppHost.open
 * that consumes its intent. The static row helper is also used by MusicTransferTest.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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


/** The earbuds' own track list, opened from the home screen's music card. */
@RunWith(AppProcessRunner.class)
public class MusicOnEarbudsTest {
    /**
     * Keys both the pairing and the per-address preference in setUp, and is passed to launch, so
     * all three must use the same value.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private AppHost host;
    private Earbuds earbuds;

    @Before
    public void setUp() {
        host = new AppHost();
        // Granted before any activity starts, so the grant is already in place when the launched
        // screens run.
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        earbuds = Earbuds.pair(ADDRESS, "Earbuds (4455)");
        // Two tracks so the list test can tap one other than the one already playing: Morning Run
        // plays, Evening Walk is tapped.
        earbuds.tracks.add("Morning Run");
        earbuds.tracks.add("Evening Walk");
        // Written before any test calls host.launch, so the launched screens start from these
        // values.
        Util.setFirstPerf(host.app, ADDRESS, false);
        Util.setUserConnectionState(host.app, true);
        // Music plays from the earbuds rather than from the phone.
        Util.setControlPhoneViaPrefs(host.app, false);
    }

    @After
    public void tearDown() {
        // The link is dropped while this object is still the paired one, and only then does the
        // static reset clear Earbuds state for the next test.
        earbuds.dropLink();
        Earbuds.reset();
    }

    @Test
    public void trackListFillsFromTheEarbudsAndATapPlaysTheTrack() throws InterruptedException {
        Activity main = host.launch(ADDRESS);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_connect_device_card_layout).isShown()));
        // Playing a track on the earbuds is what the music card waits on; the wait checks that the
        // card is both shown and has a listener, so the click below does not land on an inert
        // card.
        earbuds.play("Morning Run", 1);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_music_card_layout).isShown()
                && main.findViewById(R.id.home_music_card_layout).hasOnClickListeners()));
        main.findViewById(R.id.home_music_card_layout).performClick();
        // The click only records an intent in the shadow application; AppHost.open builds and
        // starts the activity from it.
        Activity screen = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        ListView list = screen.findViewById(R.id.music_file_list);
        // The row shows up only after the track list has arrived from the earbuds, so this wait is
        // what proves the list was filled.
        assertTrue(host.waitFor(() -> row(list, "Evening Walk") >= 0));
        Thread.sleep(600);

        // The position is looked up again after the pause instead of reusing the earlier result,
        // because the list may have been rebuilt in between.
        int position = row(list, "Evening Walk");
        // The adapter's item id for that position is passed too, so the click listener sees the
        // same id a real tap would give it.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        assertTrue(host.waitFor(() -> "Evening Walk".equals(earbuds.lastPlayed)));
    }

    @Test
    public void musicSettingsSendShuffleAndWhereMusicPlaysFrom() throws InterruptedException {
        Activity music = openMusicSettings();
        // The switch state is read before the click: if shuffle was off the first config frame
        // must carry 1, otherwise 0.
        boolean shuffle = !((Switch) music.findViewById(R.id.music_shuffle_switch)).isChecked();
        music.findViewById(R.id.music_shuffle_item).performClick();
        assertTrue(host.waitFor(() -> !earbuds.frames(SppMessage.spp_playlist_config_req).isEmpty()));
        assertEquals(shuffle ? 1 : 0, earbuds.frames(SppMessage.spp_playlist_config_req).get(0)[0]);

        music.findViewById(R.id.play_music_from_item).performClick();
        Activity from = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        Thread.sleep(600);
        // setUp stored false for playing via the phone, so reading true afterwards proves this tap
        // both sent the frame and saved the choice.
        from.findViewById(R.id.phone_item).performClick();
        assertTrue(host.waitFor(() -> !earbuds.frames(SppMessage.spp_mobile_music_control_req).isEmpty()));
        assertEquals(1, earbuds.frames(SppMessage.spp_mobile_music_control_req).get(0)[0]);
        assertTrue(Util.getControlPhoneViaPrefs(host.app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // idleFor moves the paused main looper's clock five seconds ahead and runs the delayed
        // tasks due in that span, which is how the dialog gets to close without a real wait.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void manageTracksWithoutTheDrivesShowsTheGuideUntilTheyMount() {
        // Set before openMusicSettings launches anything, so every screen opened afterwards sees
        // this manufacturer.
        org.robolectric.shadows.ShadowBuild.setManufacturer("samsung");
        Activity music = openMusicSettings();
        // Unlike MusicTransferTest, setUp here never inserts the drives, which is why this tap
        // leads to the guide screen.
        music.findViewById(R.id.music_manage_tracks_item).performClick();
        Activity guide = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        assertEquals(com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileManagerGuideActivity.class, guide.getClass());
        host.idle();

        // The mount broadcast must both finish the guide and start the file manager; the next
        // started intent is checked for the manager's class.
        host.app.sendBroadcast(new android.content.Intent("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED"));
        host.idle();
        assertTrue(guide.isFinishing());
        assertEquals(com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileManagerActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The music screen, from the settings tab of the connected main screen. */
    private Activity openMusicSettings() {
        Activity main = host.launch(ADDRESS);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_connect_device_card_layout).isShown()));
        // The music row sits on the settings tab, so the tab has to be shown first.
        main.findViewById(R.id.tabSettingsBtn).performClick();
        main.findViewById(R.id.menu_list_music_layout).performClick();
        Activity music = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        return music;
    }

    /**
     * Measures and lays out the list so it creates its child views, then returns the index of the
     * first child whose main text equals name, or -1. The result counts laid-out children, and
     * callers also use it as the adapter position, which holds only while the list has not
     * scrolled.
     */
    static int row(ListView list, String name) {
        // A measure spec of 0 is UNSPECIFIED with size 0; the layout call then fixes a 1000 by
        // 4000 box, tall enough for every row of these short lists to get a child.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.file_list_item_main_text);
            // contentEquals compares against the CharSequence getText returns, so a styled or
            // spanned text still matches.
            if (text != null && name.contentEquals(text.getText())) {
                return i;
            }
        }
        return -1;
    }
}
