/*
 * Tests the data flow between the earbuds, the manager app and a HealthApp peer. connected()
 * launches the main screen. It then waits until the health app has received one data request and
 * the earbuds' latest installed-health frame is 1. Each test sends a profile, workout, action or
 * error from one side and polls with host.waitFor for the frame, JSON or preference the other side
 * should show. The last test drives WearableCommServerSocket directly over a local socket.
 * tearDown calls giveUp and dropLink before resetting the shared Earbuds state.
 */
package com.samsung.accessory.triathlonmgr.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.view.View;
import android.widget.TextView;

import com.samsung.accessory.triathlon.spp.SppMessage;
import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.AppHost;
import com.samsung.accessory.triathlonmgr.AppProcessRunner;
import com.samsung.accessory.triathlonmgr.Earbuds;
import com.samsung.accessory.triathlonmgr.HealthApp;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.ShadowLocalSocketImpl;
import com.samsung.accessory.triathlonmgr.health.utils.SHealthSharedpreferences;
import com.samsung.android.app.shealth.wearable.wearablecomm.socket.WearableCommServerSocket;
import com.samsung.android.app.shealth.wearable.wearablecomm.socket.WearableCommUtil;
import com.samsung.android.app.shealth.wearable.wearablecomm.socket.WearableDataListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Workouts, profile and exercise status go between the earbuds stand-in and the health app stand-in. */
@RunWith(AppProcessRunner.class)
public class HealthSyncTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private AppHost host;
    private Earbuds earbuds;
    private HealthApp health;
    private Activity main;

    @Before
    public void setUp() {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(Constants.ALL_PERMISSONLIST);
        earbuds = Earbuds.pair(ADDRESS, "Earbuds (4455)");
        // Created before any launch, since connected() waits on the messages it records.
        health = new HealthApp(host.app);
        Util.setFirstPerf(host.app, ADDRESS, false);
        Util.setUserConnectionState(host.app, true);
    }

    @After
    public void tearDown() {
        earbuds.giveUp();
        earbuds.dropLink();
        Earbuds.reset();
    }

    /** The app starts connected; the health app has answered its first data request. */
    private void connected() {
        main = host.launch(ADDRESS);
        assertTrue(host.waitFor(() -> health.received.contains("REQUEST REQUEST_DATA")));
        assertTrue(host.waitFor(() -> earbudsGot(SppMessage.spp_installed_shealth_req, new byte[] {1})));
    }

    /**
     * Only the most recent frame for the id is compared. Frames {1} then {0} match {0} but no
     * longer {1}, which is what the error test relies on. An empty list never matches.
     */
    private boolean earbudsGot(byte id, byte[] parameters) {
        List<byte[]> frames = earbuds.frames(id);
        return !frames.isEmpty() && Arrays.equals(parameters, frames.get(frames.size() - 1));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is missing.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectingExchangesCapabilitiesThenAsksTheHealthAppForData() throws Exception {
        connected();
        assertEquals(ADDRESS, health.capability.getString("device_id"));
        assertEquals("wearable", health.capability.getString("sender"));
        // An exact list, so the connect step must have sent nothing to the health app besides this
        // single request.
        assertEquals(List.of("REQUEST REQUEST_DATA"), health.received);
        assertTrue(Util.getShelathOOBEStatus(host.app));
    }

    @Test
    public void theHealthAppsProfileIsSavedAndSentToTheEarbuds() {
        connected();
        // The frame is built from gender, height, weight, unit and birth date. "F" becomes 2,
        // 165.7 is truncated to 165, 58.2 to 58, and "mi" becomes 1. The birth date follows as its
        // 8 ASCII bytes, giving a 12-byte frame.
        health.sendProfile("F", 165.7, 58.2, "mi", "19900102");
        byte[] birth = "19900102".getBytes();
        byte[] expected = new byte[4 + birth.length];
        expected[0] = 2;
        expected[1] = (byte) 165;
        expected[2] = 58;
        expected[3] = 1;
        System.arraycopy(birth, 0, expected, 4, birth.length);
        assertTrue(host.waitFor(() -> earbudsGot(SppMessage.spp_update_profile_req, expected)));
        assertTrue(host.waitFor(() -> health.received.contains("RESPONSE SYNC_DATA SUCCESS")));
        // Weight is stored as a whole number, so 58.2 is read back as 58; 0 is only the default
        // when nothing was saved.
        assertEquals(58, SHealthSharedpreferences.loadProfileWeight(host.app, 0));

        // the audio guide counts its distance interval in miles now
        Util.setAudioGuideNotiIntervalPrefs(host.app, 1);
        main.findViewById(R.id.tabSettingsBtn).performClick();
        main.findViewById(R.id.menu_list_exercise_layout).performClick();
        Activity guide = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        assertEquals(host.app.getString(R.string.interval_mi, "1"), text(guide, R.id.guide_interval_content_tv));
    }

    @Test
    public void aWorkoutOnTheEarbudsIsSyncedAndShownOnTheHealthCard() throws Exception {
        // Only the type 1002, the 25-minute duration and the max heart rate 150 are checked below.
        earbuds.workouts.add(new Earbuds.Workout(1_700_000_000_000L, 25 * 60_000L, 1002, 310f, 5200f, 120f, 150f, 141f));
        connected();
        health.requestData();
        assertTrue(host.waitFor(() -> health.workouts.size() == 1));
        JSONObject workout = health.workouts.get(0);
        assertEquals(1002, workout.getInt("exercise_type"));
        assertEquals(25 * 60_000L, workout.getLong("duration"));
        assertEquals(150.0, workout.getDouble("max_heart_rate"), 0.01);
        // live_data is a JSON array stored as a string, so it is parsed again before counting its
        // 3 entries.
        assertEquals(3, new org.json.JSONArray(workout.getString("live_data")).length());
        // Result 1 is reported after a successful sync. By then the earbuds' workout queue must be
        // empty.
        assertTrue(host.waitFor(() -> earbudsGot(SppMessage.spp_sync_data_check_result, new byte[] {1})));
        assertTrue(earbuds.workouts.isEmpty());

        // Launched again so the home screen is built with the newly saved last exercise and shows
        // the health card.
        main = host.launch(ADDRESS);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.home_health_card_layout).isShown()));
        assertEquals(host.app.getString(R.string.health_card_running), text(main, R.id.health_card_exercise_type));
        assertEquals(1002, Util.getLastExerciseType(host.app));
        assertEquals(25 * 60_000L, Util.getLastExerciseDuration(host.app));
    }

    @Test
    public void aWorkoutTheHealthAppRefusesSendsCheckResultTwo() {
        health.syncResult = "VALIDATION_ERROR";
        earbuds.workouts.add(new Earbuds.Workout(1_700_000_000_000L, 10 * 60_000L, 1001, 80f, 900f, 95f));
        connected();
        health.requestData();
        // With the health app answering VALIDATION_ERROR, the earbuds get result 2. Nothing is
        // recorded, and the last exercise type keeps its default 0.
        assertTrue(host.waitFor(() -> earbudsGot(SppMessage.spp_sync_data_check_result, new byte[] {2})));
        assertTrue(health.workouts.isEmpty());
        assertEquals(0, Util.getLastExerciseType(host.app));
    }

    @Test
    public void exerciseStatusGoesBothWays() {
        connected();
        health.action("start");
        // A start action from the health app reaches the earbuds as the ASCII bytes of "start" and
        // is then confirmed back to the health app.
        assertTrue(host.waitFor(() -> earbudsGot(SppMessage.spp_shealth_exercise_status, "start".getBytes())));
        assertTrue(host.waitFor(() -> health.received.contains("RESPONSE Action start success")));

        // An "end" pushed from the earbuds becomes a request to the health app, and a later status
        // query then answers "stopped".
        earbuds.push(SppMessage.spp_triathlon_exercise_status, "end".getBytes());
        assertTrue(host.waitFor(() -> health.received.contains("REQUEST Action end")));
        health.askExercisingStatus();
        assertTrue(host.waitFor(() -> health.received.contains("RESPONSE Exercising_Status stopped")));
    }

    @Test
    public void anErrorFromTheHealthAppMarksItNotInstalled() {
        connected();
        // An error report sends installed-health 0 to the earbuds and clears the stored OOBE flag.
        health.reportError("OOBE_ERROR");
        assertTrue(host.waitFor(() -> earbudsGot(SppMessage.spp_installed_shealth_req, new byte[] {0})));
        assertFalse(Util.getShelathOOBEStatus(host.app));
    }

    @Test
    public void debugScreenReconnectsAndSendsAHandTypedWorkout() throws Exception {
        org.robolectric.shadows.ShadowBuild.setBrand("samsung");
        connected();
        main.findViewById(R.id.tabSettingsBtn).performClick();
        main.findViewById(R.id.menu_list_app_version_layout).performClick();
        Activity version = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        Thread.sleep(600);
        // Ten taps on the version row open the debug screen as the next started activity.
        for (int i = 0; i < 10; i++) {
            version.findViewById(R.id.setting_app_version_lay).performClick();
        }
        Activity debug = AppHost.open(shadowOf(host.app).getNextStartedActivity());
        host.idle();
        // Start 7:50 and end 8:35 on the same date give the 45-minute duration, and 160 the max
        // heart rate, both asserted at the end.
        for (Object[] field : new Object[][] {{R.id.startyear, "2026"}, {R.id.startmonth, "3"}, {R.id.startday, "4"},
                {R.id.starthour, "7"}, {R.id.startmin, "50"}, {R.id.endyear, "2026"}, {R.id.endmonth, "3"},
                {R.id.endday, "4"}, {R.id.endhour, "8"}, {R.id.endmin, "35"}, {R.id.max_heartrate, "160"},
                {R.id.min_heartrate, "90"}, {R.id.mean_heartrate, "130"}, {R.id.calorie, "400"}, {R.id.distance, "7000"}}) {
            ((TextView) debug.findViewById((Integer) field[0])).setText((String) field[1]);
        }
        // connected() already produced one data request. The two clicks on the connect button must
        // bring the total to exactly 2 when the wait checks it.
        View connect = debugActionButton(debug, 0);
        connect.performClick();
        connect.performClick();
        assertTrue(host.waitFor(() -> Collections.frequency(health.received, "REQUEST REQUEST_DATA") == 2));
        View sync = debugActionButton(debug, 1);
        // The sync button only becomes enabled after the reconnect, so it is awaited before
        // clicking.
        assertTrue(host.waitFor(sync::isEnabled));
        sync.performClick();
        assertTrue(host.waitFor(() -> health.workouts.size() == 1));
        assertEquals(45 * 60_000L, health.workouts.get(0).getLong("duration"));
        assertEquals(160.0, health.workouts.get(0).getDouble("max_heart_rate"), 0.01);
    }

    @Test
    public void theHealthAppsSocketSplitsMessagesSentTogetherAndReportsThePeersClose() throws Exception {
        // The same nonce names the socket and is the first thing the peer writes.
        long nonce = 20261218L;
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        WearableCommServerSocket server = new WearableCommServerSocket(new WearableDataListener() {
            public void onDataReceived(byte[] buffer, int size, int id) {
                events.add(new String(buffer, 0, size));
            }

            public void onConnectionFailed(int errorCode, int id) {
                events.add("failed " + errorCode);
            }

            public void onConnectionSuccess(int id) {
            }

            public void onSocketDisconnected(int errorCode, int id) {
                events.add("disconnected " + errorCode);
            }
        }, nonce, 2);
        server.open();
        // The socket name is the prefix followed by the MD5 of the nonce's decimal text, as
        // WearableCommUtil computes it.
        String name = "HEALTH_SERVICE_SOCKET_2WAY" + WearableCommUtil.getMD5(Long.toString(nonce));
        // isListening may throw while the server thread is still opening, which counts as not
        // ready yet.
        assertTrue(host.waitFor(() -> {
            try {
                return ShadowLocalSocketImpl.isListening(name);
            } catch (java.io.IOException e) {
                return false;
            }
        }));
        LocalSocket peer = new LocalSocket();
        peer.connect(new LocalSocketAddress(name));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The nonce bytes come first. Both JSON messages, each ended by END_OF_DATA, follow in one
        // single write, so the server must split them itself.
        sent.write(WearableCommUtil.longToByte(nonce));
        sent.write("{\"a\":1}END_OF_DATA{\"b\":2}END_OF_DATA".getBytes("UTF-8"));
        peer.getOutputStream().write(sent.toByteArray());
        assertTrue(host.waitFor(() -> events.size() >= 2));
        // Exact equality also shows the delimiter is stripped and no failure event was recorded.
        assertEquals(List.of("{\"a\":1}", "{\"b\":2}"), events);

        peer.close();
        // Closing the peer must be reported as a disconnect with code 1 before the server is
        // closed.
        assertTrue(host.waitFor(() -> events.contains("disconnected 1")));
        server.close(0);
    }

    /**
     * The debug screen's action buttons are children of ly_action_btn_holder, found from the
     * window's decor view. Index 0 is used as connect and 1 as sync.
     */
    private static View debugActionButton(Activity debug, int index) {
        return ((android.view.ViewGroup) debug.getWindow().getDecorView().findViewById(R.id.ly_action_btn_holder)).getChildAt(index);
    }
}
