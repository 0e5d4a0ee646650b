/*
 * Walks from the settings tab of a connected main screen into each settings screen, checking the
 * frames Earbuds records per SppMessage type, the preferences Util stores, the intents started and
 * the dialogs shown. setUp pairs, launches, waits for the connected home card and switches to the
 * settings tab, so every test starts on that tab with a live link. open clicks a row and builds
 * the activity from the next started intent, and clickRow lays out a list before clicking a
 * position. Several screens are hosted by one activity that names its content class in a "class"
 * extra, and some tests check that extra instead of opening the screen.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import java.util.List;

/** Each settings screen, reached from the settings tab, against the earbuds stand-in. */
@RunWith(AppProcessRunner.class)
public class SettingsScreensTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private AppHost host;
    private Earbuds earbuds;
    /**
     * Kept from setUp so open can click rows on the settings tab.
     */
    private Activity main;

    @Before
    public void setUp() {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        earbuds = Earbuds.pair(ADDRESS, "Earbuds (4455)");
        Util.setFirstPerf(host.app, ADDRESS, false);
        Util.setUserConnectionState(host.app, true);
        main = host.launch(ADDRESS);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_connect_device_card_layout).isShown()));
        main.findViewById(R.id.tabSettingsBtn).performClick();
    }

    @After
    public void tearDown() {
        earbuds.dropLink();
        Earbuds.reset();
    }

    /** Opens the screen of a settings-tab row as the app does. */
    private Activity open(int row) {
        main.findViewById(row).performClick();
        Activity screen = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        return screen;
    }

    private void clickRow(ListView list, int position) {
        // Layout in a 1000 by 2000 box creates the children, so getChildAt returns a view; the
        // position is also passed as the item id.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.performItemClick(list.getChildAt(position), position, position);
        host.idle();
    }

    @Test
    public void ambientSoundChangesGoToTheEarbudsAndTheirChangeIsNotEchoed() {
        Activity screen = open(R.id.menu_list_ambient_sound_layout);
        Switch toggle = screen.findViewById(R.id.ambient_sound_switch);
        // The expected state is the switch's opposite, read before the click, and the first frame
        // must carry 1 for on or 0 for off.
        boolean wanted = !toggle.isChecked();
        screen.findViewById(R.id.on_off_layout).performClick();
        assertTrue(host.waitFor(() -> earbuds.ambientSound == wanted && !earbuds.frames(SppMessage.spp_soundthrough_config_req).isEmpty()));
        assertEquals(wanted ? 1 : 0, earbuds.frames(SppMessage.spp_soundthrough_config_req).get(0)[0]);
        // the earbuds' report of that value has arrived; the next change is sent too
        long reported = System.currentTimeMillis() + 500;
        host.waitFor(() -> System.currentTimeMillis() > reported);
        screen.findViewById(R.id.on_off_layout).performClick();
        assertTrue(host.waitFor(() -> earbuds.ambientSound == !wanted && earbuds.frames(SppMessage.spp_soundthrough_config_req).size() == 2));

        // The earbuds' own value is set before the push, so the status they report matches their
        // state.
        earbuds.ambientSound = wanted;
        earbuds.push(SppMessage.spp_ambientSound_status, new byte[] {(byte) (wanted ? 1 : 0)});
        assertTrue(host.waitFor(() -> toggle.isChecked() == wanted));
        // Still two frames after the toggle followed the pushed status: a change that comes from
        // the earbuds is not sent back to them.
        assertEquals(2, earbuds.frames(SppMessage.spp_soundthrough_config_req).size());
    }

    @Test
    public void audioGuideSendsItsStateIntervalAndInformation() {
        boolean wasOn = Util.getAudioGuideEnablePrefs(host.app);
        Activity screen = open(R.id.menu_list_exercise_layout);
        screen.findViewById(R.id.on_off_layout).performClick();
        // If the guide was already on, the first click turns it off and the second back on; either
        // way a frame whose first byte is 1 must be sent.
        if (wasOn) {
            screen.findViewById(R.id.on_off_layout).performClick();
        }
        assertTrue(host.waitFor(() -> earbuds.frames(SppMessage.spp_audioguide_config_req).stream().anyMatch(p -> p[0] == 1)));
        byte[] on = earbuds.frames(SppMessage.spp_audioguide_config_req).stream().filter(p -> p[0] == 1).findFirst().get();
        // The second byte of that frame is the stored notification interval.
        assertEquals(Util.getAudioGuideNotiIntervalPrefs(host.app), on[1]);
        // the row's label names the setting, whatever its state
        assertEquals(host.app.getString(R.string.settings_audio_guide),
                ((TextView) screen.findViewById(R.id.on_off_text)).getText().toString());
        // The interval row starts the hosting activity, and its class extra names the interval
        // screen.
        screen.findViewById(R.id.notification_interval_layout).performClick();
        assertEquals(TriathlonSettingsNotificationInervalActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getStringExtra("class"));
    }

    @Test
    public void musicControlFeedbackSendsTheChosenKindOnlyWhenItChanges() {
        Activity screen = open(R.id.menu_list_music_layout);
        screen.findViewById(R.id.music_control_feedback_item).performClick();
        Activity feedback = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        ListView list = feedback.findViewById(R.id.music_control_feedback_list);
        int current = Util.getMusicControlFeedbackPrefs(host.app);
        // Clicking the kind already stored must send nothing, so after the second click exactly
        // one frame exists.
        clickRow(list, current);
        clickRow(list, 1 - current);
        assertTrue(host.waitFor(() -> earbuds.frames(SppMessage.spp_musiccontrol_change_req).size() == 1));
        // 1 - current maps 0 to 1 and 1 to 0, so the stored value must be one of those two list
        // positions.
        assertEquals(1 - current, earbuds.frames(SppMessage.spp_musiccontrol_change_req).get(0)[0]);
    }

    @Test
    public void mainEarbudSwitchEndsItsProgressDialog() {
        Activity screen = open(R.id.menu_list_select_device_layout);
        clickRow(screen.findViewById(R.id.main_connection_device_list), 1);
        // After the confirm dialog's OK, the latest dialog is the progress one; the wait needs the
        // main earbud switched to 1 and that dialog closed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        host.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(host.waitFor(() -> earbuds.mainEarbud == 1 && !progress.isShowing()));
    }

    @Test
    public void menuReadoutChoicesAndOrderReachTheEarbuds() {
        Activity screen = open(R.id.menu_list_menu_readout_layout);
        ListView list = screen.findViewById(R.id.menu_readout_list);
        clickRow(list, 1);
        assertTrue(host.waitFor(() -> earbuds.frames(SppMessage.spp_readouts_config_req).size() == 1));
        // One frame for one click; the frame's bytes and the stored sub-feature flags are checked
        // together.
        assertArrayEquals(new byte[] {1, 0, 1, 2, 3}, earbuds.frames(SppMessage.spp_readouts_config_req).get(0));
        assertArrayEquals(new boolean[] {true, true, false}, Util.getMenuReadoutSubFeatureEnablePrefs(host.app));
    }

    @Test
    public void voiceFeedbackLanguageTicksThePhonesLanguageAndSendsTheTappedOne() {
        Activity language = open(R.id.menu_list_voice_feedback_layout);
        ListView list = language.findViewById(R.id.guide_feature_lv);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        String ticked = null;
        // The loop keeps the title of the last ticked radio button, so a single tick is what makes
        // the check meaningful.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((android.widget.RadioButton) list.getChildAt(i).findViewById(R.id.single_settings_list_radiobutton)).isChecked()) {
                ticked = ((TextView) list.getChildAt(i).findViewById(R.id.single_settings_list_title)).getText().toString();
            }
        }
        // the phone's language is en_US
        assertEquals("English (US)", ticked);
        // The tapped position is the value sent: row 5 must yield a frame whose first byte is 5.
        clickRow(list, 5);
        assertTrue(host.waitFor(() -> earbuds.frames(SppMessage.spp_update_language_req).stream().anyMatch(p -> p[0] == 5)));
    }

    @Test
    public void answeringCallsByVoiceShowsOnASamsungPhoneAndTurnsOn() {
        org.robolectric.shadows.ShadowBuild.setManufacturer("samsung");
        // Switching to the info tab and back rebuilds the settings tab after the manufacturer
        // change, which is what makes the voice-commands row show.
        main.findViewById(R.id.tabInfoBtn).performClick();
        main.findViewById(R.id.tabSettingsBtn).performClick();
        assertTrue(main.findViewById(R.id.menu_list_voice_commands_layout).isShown());
        Activity voice = open(R.id.menu_list_voice_commands_layout);
        assertEquals(host.app.getString(R.string.settings_answer_calls_by_expl, host.app.getString(R.string.settings_answer_calls_Answer),
                host.app.getString(R.string.settings_answer_calls_Reject)),
                ((TextView) voice.findViewById(R.id.voice_commands_desc_txt)).getText().toString());
        voice.findViewById(R.id.on_off_layout).performClick();
        // The state is read back through the call-settings provider's call method, which must
        // report 1 after the switch is turned on.
        Bundle state = host.app.getContentResolver().call(android.net.Uri.parse("content://com.android.phone.callsettings"),
                "get_voice_control_incoming", null, null);
        assertEquals(1, state.getInt("voice_control_incoming"));
        assertTrue(((Switch) voice.findViewById(R.id.voice_commands_switch)).isChecked());
    }

    @Test
    public void aboutShowsTheEarbudsAndResetNeedsCharge() {
        Activity about = open(R.id.menu_list_about_gear_layout);
        assertTrue(host.waitFor(() -> earbuds.version.equals(
                ((TextView) about.findViewById(R.id.software_version_content_tv)).getText().toString())));
        // Ten clicks on the device name start the hosting activity with the debug screen's class.
        for (int i = 0; i < 10; i++) {
            about.findViewById(R.id.device_name_layout).performClick();
        }
        assertEquals(TriathlonSettingsDebugActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getStringExtra("class"));

        // With the left level at 2, reset shows the low-battery text and sends no reset frame.
        earbuds.setBattery(2, 5);
        assertTrue(host.waitFor(() -> Util.getBatteryLevelLeftPref(host.app) == 2));
        about.findViewById(R.id.reset_triathlon_layout).performClick();
        assertEquals(host.app.getString(R.string.reset_battery_low),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString());
        assertTrue(earbuds.frames(SppMessage.spp_reset_triathlon_req).isEmpty());
        ShadowDialog.getLatestDialog().dismiss();

        // At 4 the reset proceeds after OK: a reset frame goes out and an intent carrying the
        // setup-wizard class name is started.
        earbuds.setBattery(4, 5);
        assertTrue(host.waitFor(() -> Util.getBatteryLevelLeftPref(host.app) == 4));
        about.findViewById(R.id.reset_triathlon_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(host.waitFor(() -> !earbuds.frames(SppMessage.spp_reset_triathlon_req).isEmpty()));
        Intent welcome = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.samsung.android.app.watchmanager.setupwizard.SetupWizardWelcomeActivity", welcome.getStringExtra("classname"));
    }

    @Test
    public void debugScreenShowsTheEarbudsStatusAndSerials() {
        Activity about = open(R.id.menu_list_about_gear_layout);
        for (int i = 0; i < 10; i++) {
            about.findViewById(R.id.device_name_layout).performClick();
        }
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        Activity debug = AppHost.open(intent);
        // Opening the debug screen sends exactly one debug-mode frame.
        assertTrue(host.waitFor(() -> earbuds.frames(SppMessage.spp_debugmode_enable_hr_req).size() == 1));
        debug.findViewById(R.id.ly_action_btn_holder);
        ((android.view.ViewGroup) debug.getActionBar().getCustomView().findViewById(R.id.ly_action_btn_holder)).getChildAt(0).performClick();
        assertTrue(host.waitFor(() -> {
            // Each poll moves the main looper 500 ms ahead, so delayed updates to the text run
            // between checks.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            String shown = ((TextView) debug.findViewById(R.id.textView1)).getText().toString();
            return shown.contains(earbuds.debugText) && shown.contains(earbuds.serialLeft) && shown.contains(earbuds.serialRight);
        }));
        // A second instance of the debug activity is built from the same intent and taken through
        // its whole lifecycle; the frame count rises from 1 to 3, and the third frame carries 0.
        org.robolectric.Robolectric.buildActivity(debug.getClass(), intent).setup().pause().stop().destroy();
        assertTrue(host.waitFor(() -> earbuds.frames(SppMessage.spp_debugmode_enable_hr_req).size() == 3));
        assertEquals(0, earbuds.frames(SppMessage.spp_debugmode_enable_hr_req).get(2)[0]);
    }

    @Test
    public void legalInformationShowsTheLicences() {
        Activity about = open(R.id.menu_list_about_gear_layout);
        about.findViewById(R.id.legal_information_layout).performClick();
        Activity legal = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        legal.findViewById(R.id.open_source_licenses_layout).performClick();
        host.idle();
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.privacypolicy_popup_text)).getText().toString();
        // The licences dialog must include the Gson entry.
        assertTrue(text.contains("Gson"));
        assertFalse(text.isEmpty());
    }

    @Test
    public void firmwareUpdateScreenSendsItsBroadcasts() {
        // The upgrade screen is opened directly through the hosting activity with its class extra
        // rather than through a settings row.
        Activity fota = AppHost.open(new Intent(host.app, com.samsung.accessory.triathlonmgr.activity.TriathlonSecondFragmentActivity.class)
                .putExtra("class", com.samsung.accessory.triathlonmgr.activity.pairedwearable.TriathlonWearableSoftwareUpgradeActivity.class.getName()));
        host.idle();
        fota.findViewById(R.id.watch_info_software_layout_update).performClick();
        fota.findViewById(R.id.watch_info_software_layout_auto_update).performClick();

        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // The update click broadcasts the update action, and the auto-update click broadcasts its
        // action with changed_data set to true.
        assertTrue(sent.stream().anyMatch(i -> "sec.fotaprovider.action.SOFTWARE_UPDATE".equals(i.getAction())));
        assertTrue(sent.stream().anyMatch(i -> "sec.fotaprovider.intent.AUTOUPDATE".equals(i.getAction())
                && i.getBooleanExtra("changed_data", false)));
        // The auto-update click also stores 1 in the secure setting, read here with a default of
        // 0.
        assertEquals(1, android.provider.Settings.Secure.getInt(host.app.getContentResolver(), "FOTAPROVIDER_UPDATE_AUTO_UPDATE", 0));
    }

    @Test
    public void healthDebugScreenShowsTheStoredProfile() throws InterruptedException {
        org.robolectric.shadows.ShadowBuild.setBrand("samsung");
        // The profile is saved before the version screen opens, so the debug screen reads these
        // stored values.
        com.samsung.accessory.triathlonmgr.health.utils.SHealthSharedpreferences.saveProfile(host.app, 181, 72, 2, 0, "19900101");
        Activity version = open(R.id.menu_list_app_version_layout);
        Thread.sleep(600);
        // Ten clicks on the app-version row open the health debug screen, which must show the
        // stored height and weight as text and the gender as F.
        for (int i = 0; i < 10; i++) {
            version.findViewById(R.id.setting_app_version_lay).performClick();
        }
        Activity debug = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        assertEquals("F", ((TextView) debug.findViewById(R.id.gender)).getText().toString());
        assertEquals("181", ((TextView) debug.findViewById(R.id.height)).getText().toString());
        assertEquals("72", ((TextView) debug.findViewById(R.id.weight)).getText().toString());
    }
}
