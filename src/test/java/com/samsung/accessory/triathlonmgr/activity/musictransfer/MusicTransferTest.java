/*
 * Exercises moving tracks from the phone's media library onto the earbuds' two drives, and
 * managing what is on them, checking results as file lengths on disk and as notifications, toasts
 * and dialogs. setUp pairs Earbuds, inserts its drives, registers MediaStoreProvider under its
 * authority and writes three zero-filled tracks of different sizes (4000, 2500 and 1000 bytes)
 * into external Music, so a finished copy is proven by its length. Screens are reached in order
 * through openMusicSettings, openPicker and showLibrary, and tap checks picker rows by matching a
 * cursor column. alert reads the notification posted under R.id.notification_alert, whose title
 * tells failure, cancellation or completion apart.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.AppHost;
import com.samsung.accessory.triathlonmgr.AppProcessRunner;
import com.samsung.accessory.triathlonmgr.Earbuds;
import com.samsung.accessory.triathlonmgr.MediaStoreProvider;
import com.samsung.accessory.triathlonmgr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Tracks of the phone's library go to the earbuds' drives through the picker. */
@RunWith(AppProcessRunner.class)
public class MusicTransferTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private AppHost host;
    private Earbuds earbuds;
    /**
     * The picker's cursors come from this provider; tests add playlists to it before opening the
     * picker.
     */
    private MediaStoreProvider library;
    private File music;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        earbuds = Earbuds.pair(ADDRESS, "Earbuds (4455)");
        Util.setFirstPerf(host.app, ADDRESS, false);
        Util.setUserConnectionState(host.app, true);
        // Set before any launch, so the music and file-manager screens all see this manufacturer.
        org.robolectric.shadows.ShadowBuild.setManufacturer("samsung");
        // With the drives inserted, the settings tab shows its disconnected music row, which
        // openMusicSettings relies on.
        earbuds.insertDrives();
        // Robolectric creates the provider and registers it for MediaStoreProvider.AUTHORITY, so
        // queries from the app's screens reach this instance.
        library = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // The m4a and mp3 tracks share album Trails and artist Ana, while the ogg track has its
        // own album and artist; the library test counts lists on exactly this split.
        library.addTrack(track("Morning Run.mp3", 4000), "Morning Run", "Trails", "Ana", 200_000);
        library.addTrack(track("Cool Down.m4a", 2500), "Cool Down", "Trails", "Ana", 180_000);
        library.addTrack(track("Voice Memo.ogg", 1000), "Voice Memo", "Notes", "Me", 10_000);
    }

    @After
    public void tearDown() {
        earbuds.dropLink();
        Earbuds.reset();
    }

    /**
     * Writes size zero bytes to a file under Music and returns it, so the library entry points at
     * a real file of a known length.
     */
    private File track(String name, int size) throws Exception {
        File file = new File(music, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * The music settings, from the settings tab. With its drives on the phone's USB the app does
     * not link with the earbuds by Bluetooth, so the tab is the disconnected one.
     */
    private Activity openMusicSettings() throws InterruptedException {
        Activity main = host.launch(ADDRESS);
        main.findViewById(R.id.tabSettingsBtn).performClick();
        Thread.sleep(600);
        // The disconnected row is clicked because, with the drives on USB and no Bluetooth link,
        // the connected row is not the one shown.
        main.findViewById(R.id.menu_list_disconnected_music_layout).performClick();
        Activity settings = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        return settings;
    }

    /** Music settings, manage tracks, then Add on the file manager: the picker's track list. */
    private Activity openPicker() throws InterruptedException {
        openMusicSettings().findViewById(R.id.music_manage_tracks_item).performClick();
        Activity manager = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        ((ViewGroup) manager.getWindow().getDecorView().findViewById(R.id.ly_action_btn_holder)).getChildAt(0).performClick();
        Activity picker = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        // Position 1 is the track list; a count of 3 means all three seeded tracks are loaded
        // before any test taps a row.
        ListView list = showLibrary(picker, 1);
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        return picker;
    }

    /** Picks a list of the library spinner: 0 playlists, 1 tracks, 2 albums, 3 artists, 4 folders. */
    private ListView showLibrary(Activity picker, int position) {
        // Clicking the action bar's custom view opens the spinner popup, whose content view is the
        // ListView of list kinds.
        picker.getActionBar().getCustomView().performClick();
        ListView spinner = (ListView) shadowOf(host.app).getLatestPopupWindow().getContentView();
        // No row view is passed, and the position is used as the item id too.
        spinner.performItemClick(null, position, position);
        host.idle();
        // The list is looked up again after each switch because the picker may put a new ListView
        // in place of the old one, as the playlist test shows.
        return picker.findViewById(R.id.list);
    }

    /** Taps the row of this title, as the user checks it. */
    private static void tap(ListView list, String title) {
        tap(list, "title", title);
    }

    /**
     * Finds the first adapter row whose cursor value in column equals title and clicks it, or
     * throws an AssertionError naming the title if no row matches.
     */
    private static void tap(ListView list, String column, String title) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            if (c != null && title.equals(c.getString(c.getColumnIndexOrThrow(column)))) {
                // The child index is the adapter position minus the first visible position, so the
                // right child view is passed even if the list has scrolled.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void manageTracksBalancesTheDrivesThenDeletesCheckedTracksFromBoth() throws Exception {
        // Intervals sits on both drives while Long Run sits only on drive 0, so balancing has to
        // copy Long Run over and nothing else; notes.txt is not a track.
        for (File drive : new File[] {earbuds.drive(0), earbuds.drive(1)}) {
            Files.write(new File(drive, "Intervals.mp3").toPath(), new byte[3000]);
        }
        Files.write(new File(earbuds.drive(0), "Long Run.mp3").toPath(), new byte[5000]);
        Files.write(new File(earbuds.drive(0), "notes.txt").toPath(), new byte[10]);
        Activity music = openMusicSettings();
        // the rows follow the state: drives on USB, no Bluetooth link
        assertEquals(host.app.getString(R.string.music_manage_tracks_sub, host.app.getString(R.string.iconx)),
                ((TextView) music.findViewById(R.id.music_manage_tracks_expl)).getText().toString());
        assertFalse(music.findViewById(R.id.music_shuffle_item).isShown());
        music.findViewById(R.id.music_manage_tracks_item).performClick();

        AlertDialog balance = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) balance.findViewById(R.id.do_not_show_again_checkbox)).setChecked(true);
        balance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> new File(earbuds.drive(1), "Long Run.mp3").length() == 5000));
        assertEquals(1, Util.getMusicBalanceSyncDoNotShowAgainPref(host.app));
        // A one-slot array lets the lambda store each intent it drains, since a lambda cannot
        // assign a local; the wait keeps draining until it meets the file manager's intent.
        Intent[] toManager = new Intent[1];
        assertTrue(host.waitFor(() -> (toManager[0] = shadowOf(host.app).getNextStartedActivity()) != null
                && toManager[0].getComponent().getClassName().endsWith("FileManagerActivity")));
        Activity manager = AppHost.open(toManager[0]);
        ListView list = manager.findViewById(R.id.music_file_list);
        assertTrue(host.waitFor(() -> MusicOnEarbudsTest.row(list, "Long Run.mp3") > 0
                && MusicOnEarbudsTest.row(list, "Intervals.mp3") > 0));
        // After balancing, the manager's list has exactly three entries.
        assertEquals(3, list.getAdapter().getCount());

        int position = MusicOnEarbudsTest.row(list, "Long Run.mp3");
        // The long-click listener is called directly to enter selection mode with Long Run
        // selected.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        ViewGroup bar = manager.getWindow().getDecorView().findViewById(R.id.actionbar_select_all_container);
        ((ViewGroup) bar.findViewById(R.id.ly_action_btn_holder)).getChildAt(0).performClick();
        assertTrue(host.waitFor(() -> !new File(earbuds.drive(0), "Long Run.mp3").exists()
                && !new File(earbuds.drive(1), "Long Run.mp3").exists()));
        // Intervals still on drive 1 shows that only the checked track was deleted.
        assertTrue(new File(earbuds.drive(1), "Intervals.mp3").exists());
    }

    @Test
    public void pickedTracksAreCopiedToBothDrivesReplacingOneThereAlready() throws Exception {
        // Ten-byte files of the same name sit on both drives, so a final length of 4000 proves the
        // old copy was replaced.
        Files.write(new File(earbuds.drive(0), "Morning Run.mp3").toPath(), new byte[10]);
        Files.write(new File(earbuds.drive(1), "Morning Run.mp3").toPath(), new byte[10]);
        Activity picker = openPicker();
        ListView list = picker.findViewById(R.id.list);
        // Voice Memo is the ogg file, which the picker refuses, so only the other two taps count.
        tap(list, "Voice Memo");
        tap(list, "Morning Run");
        tap(list, "Cool Down");
        // the refused format stays unchecked
        assertEquals(2, list.getCheckedItemCount());

        shadowOf(picker).clickMenuItem(R.id.menu_transfer);
        // The wait requires an AlertDialog that is showing before its positive button is pressed
        // to confirm sending.
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both drives must end with both tracks at their source lengths, and neither may get the
        // refused ogg file.
        for (int side = 0; side < 2; side++) {
            File drive = earbuds.drive(side);
            assertTrue(host.waitFor(() -> new File(drive, "Morning Run.mp3").length() == 4000
                    && new File(drive, "Cool Down.m4a").length() == 2500));
            assertFalse(new File(drive, "Voice Memo.ogg").exists());
        }
    }

    @Test
    public void libraryListsPlaylistsAlbumsArtistsAndFolders() throws Exception {
        library.addPlaylist("Race Day", 1);
        Activity picker = openPicker();
        // the built-in lists, then the user's playlist
        int[][] expected = {{0, 6}, {2, 2}, {3, 2}, {4, 1}};
        for (int[] type : expected) {
            ListView list = showLibrary(picker, type[0]);
            assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == type[1]));
        }
        ListView playlists = showLibrary(picker, 0);
        assertTrue(host.waitFor(() -> playlists.getAdapter() != null && playlists.getAdapter().getCount() == 6));
        // Playlists are matched by their name column rather than title; tapping one puts its
        // members in a new ListView, so the wait is on the view's identity changing.
        tap(playlists, "name", "Race Day");
        assertTrue(host.waitFor(() -> playlists != picker.findViewById(R.id.list)));
        ListView members = picker.findViewById(R.id.list);
        assertTrue(host.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1));
        Cursor track = (Cursor) members.getAdapter().getItem(0);
        assertEquals("Morning Run", track.getString(track.getColumnIndexOrThrow("title")));
    }

    @Test
    public void aFailedTrackIsSentAgainFromTheRetryNotification() throws Exception {
        // the drive holds a stale copy of the track it cannot clear
        File stale = new File(earbuds.drive(1), "Cool Down.m4a.tmp");
        // A directory with a file inside sits at the name of Cool Down's temporary copy on drive
        // 1; File.delete cannot remove a non-empty directory.
        stale.mkdirs();
        Files.write(new File(stale, "part").toPath(), new byte[1]);
        Activity picker = openPicker();
        ListView list = picker.findViewById(R.id.list);
        tap(list, "Morning Run");
        tap(list, "Cool Down");
        shadowOf(picker).clickMenuItem(R.id.menu_transfer);
        assertTrue(host.waitFor(() -> alert() != null
                && host.app.getString(R.string.sending_failed).equals(alert().extras.getString(Notification.EXTRA_TITLE))));
        // Morning Run still reached drive 1 in full, so one failed track does not stop the rest.
        assertEquals(4000, new File(earbuds.drive(1), "Morning Run.mp3").length());

        // The file has to go before the directory, since File.delete fails on a directory that is
        // not empty.
        new File(stale, "part").delete();
        stale.delete();
        // The failure notification's content intent opens the retry popup; pressing its positive
        // button must finish the popup and resend only the failed track.
        alert().contentIntent.send();
        host.idle();
        Activity retry = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        assertEquals(TriathlonMusicRetryPopupActivity.class, retry.getClass());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(retry.isFinishing());
        // Success needs both the track at 2500 bytes and a notification whose title is no longer
        // the failure one.
        assertTrue(host.waitFor(() -> new File(earbuds.drive(1), "Cool Down.m4a").length() == 2500
                && alert() != null && !host.app.getString(R.string.sending_failed).equals(alert().extras.getString(Notification.EXTRA_TITLE))));

        // the completion notification opens the tracks on the earbuds
        alert().contentIntent.send();
        host.idle();
        Intent next;
        boolean toManager = false;
        // Every started intent is drained, because the completion notification may start other
        // activities before the file manager.
        while ((next = shadowOf(host.app).getNextStartedActivity()) != null) {
            toManager |= next.getComponent().getClassName().endsWith("FileManagerActivity");
        }
        assertTrue(toManager);
    }

    @Test
    public void sendingShowsItsProgressUntilCancelled() throws Exception {
        Activity picker = openPicker();
        ListView list = picker.findViewById(R.id.list);
        tap(list, "Morning Run");
        tap(list, "Cool Down");
        shadowOf(picker).clickMenuItem(R.id.menu_transfer);
        // The wait finds the send fragment by its tag and its file label filled, so the transfer
        // is under way before it is cancelled.
        assertTrue(host.waitFor(() -> picker.getFragmentManager().findFragmentByTag("Triathlon_SAMusicTransferSendFragment") != null
                && picker.findViewById(R.id.file) != null && ((TextView) picker.findViewById(R.id.file)).length() > 0));
        shadowOf(picker).clickMenuItem(R.id.menu_cancel);
        assertTrue(host.waitFor(() -> alert() != null
                && host.app.getString(R.string.adding_cancelled).equals(alert().extras.getString(Notification.EXTRA_TITLE))));
        // Passes as long as either track is missing from drive 0, so the cancel must have come
        // before both were copied.
        assertFalse(new File(earbuds.drive(0), "Morning Run.mp3").exists() && new File(earbuds.drive(0), "Cool Down.m4a").exists());

        // told twice that sending is being prepared, the picker shows one spinner, which a failure closes
        Intent preparing = new Intent("com.samsung.accessory.triathlonmgr.activity.music.action_show_preparing_dialog");
        host.app.sendBroadcast(preparing);
        host.app.sendBroadcast(preparing);
        host.idle();
        host.app.sendBroadcast(new Intent("com.samsung.accessory.triathlonmgr.activity.music.action_show_failed_dialog"));
        host.idle();
        // The check covers every dialog shown, so a second spinner left open by the duplicate
        // broadcast would also fail it.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /**
     * Returns the notification last posted under R.id.notification_alert, or null before the app
     * posts any.
     */
    private Notification alert() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.id.notification_alert);
    }

    @Test
    public void checkingRefusesUnsupportedFilesAndTracksBeyondTheFreeSpace() throws Exception {
        // The drives are inserted again so they report this free space rather than the value from
        // setUp.
        earbuds.storageAvailable = 4096;
        earbuds.insertDrives();
        Activity picker = openPicker();
        ListView list = picker.findViewById(R.id.list);
        tap(list, "Voice Memo");
        assertEquals(host.app.getString(R.string.unsupported_file_format), ShadowToast.getTextOfLatestToast());
        // Cool Down at 2500 bytes fits in 4096; adding Morning Run at 4000 would need 6500, so
        // that tap is refused with the not-enough-space toast.
        tap(list, "Cool Down");
        tap(list, "Morning Run");
        assertEquals(host.app.getString(R.string.not_enough_space), ShadowToast.getTextOfLatestToast());
        // The picker activity is also the CheckedItemIdsManager, and its count of 1 shows only
        // Cool Down stayed checked.
        assertEquals(1, ((com.samsung.accessory.triathlonmgr.activity.musictransfer.list.CheckedItemIdsManager) picker).getCount());
        // Checking a track only selects it; nothing is copied to a drive until the transfer is
        // sent.
        assertFalse(new File(earbuds.drive(0), "Cool Down.m4a").exists());
    }
}
