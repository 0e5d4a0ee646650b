// Stand-in for the health app (com.sec.android.app.shealth), installed beside the app and signed
// alike. It speaks the app's wearable protocol: capability and nonce broadcasts, then JSON headers
// over the two-way local socket named from the nonce (the project's own WearableCommServerSocket
// is its server half), DATA bodies as gzip and Base64 of JSON. It answers from its own state: the
// user profile it sends, the workouts it has received, the exercise it is doing.
package com.samsung.accessory.triathlonmgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.samsung.android.app.shealth.wearable.wearablecomm.socket.WearableCommServerSocket;
import com.samsung.android.app.shealth.wearable.wearablecomm.socket.WearableCommUtil;
import com.samsung.android.app.shealth.wearable.wearablecomm.socket.WearableDataListener;
import com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage.WearableMessageLibUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the health app's side of the wearable protocol from its own state. A nonce request opens a
 * fresh WearableCommServerSocket named from a random nonzero nonce, then broadcasts the nonce once
 * the socket listens. A capability broadcast is answered with the device_id it carried. Each
 * incoming header is logged in received, and a REQUEST gets a RESPONSE with the same sequence
 * number. The public senders number their requests from mSequenceNumber and write to mSocket, so a
 * nonce request must open it first.
 */
public class HealthApp {
    public static final String PACKAGE = "com.sec.android.app.shealth";
    private static final String SYNC = "com.samsung.android.app.shealth.wearable.syncmanager";
    private static final String APP_SYNC = "com.samsung.triathlonmgr.app.shealth.wearable.syncmanager";
    private static final String SPORT = "com.samsung.mobile.app.shealth.sport";
    private static final String APP_SPORT = "com.samsung.triathlonmgr.app.shealth.sport";
    private static final String REQUEST_NONCE = "com.samsung.provider.shealth.REMOTE_REQ_NONCE";

    private final Application mApp;
    /** The capability information the app sent, once it asked. */
    public volatile JSONObject capability;
    /** What reached it over the socket, one line each: "REQUEST REQUEST_DATA", "RESPONSE Action success". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** The workouts synced to it. */
    public final List<JSONObject> workouts = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Its answer to a workout sync: SUCCESS, or an error such as VALIDATION_ERROR. */
    public volatile String syncResult = "SUCCESS";
    /** The exercise it is doing, as it answers an exercising-status request. */
    public volatile String exercisingStatus = "stopped";
    private WearableCommServerSocket mSocket;
    private int mSequenceNumber;

    /** Installs the health app on the phone, signed as the app is. */
    public HealthApp(Application app) {
        mApp = app;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        Signature[] signatures = {new Signature(new byte[] {1, 2, 3, 4})};
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 5_001_000;
        info.versionName = "5.0.1";
        info.signatures = signatures;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
        IntentFilter filter = new IntentFilter("com.samsung.shealth.REQUEST_CAPABILITY");
        filter.addAction(REQUEST_NONCE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (REQUEST_NONCE.equals(intent.getAction())) {
                    openSocket();
                } else {
                    answerCapability(intent.getStringExtra("CAPABILITY_INFO"));
                }
            }
        }, filter);
    }

    private void answerCapability(String info) {
        try {
            capability = new JSONObject(info);
            JSONObject answer = new JSONObject().put("capability_type", "com.samsung.shealth.RESPONSE_CAPABILITY")
                    .put("sender", "shealth").put("receiver", "wearable")
                    .put("device_id", capability.getString("device_id"));
            mApp.sendBroadcast(new Intent("com.samsung.shealth.RESPONSE_CAPABILITY")
                    .setPackage(AppHost.PACKAGE).putExtra("CAPABILITY_INFO", answer.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new nonce: the socket named from it listens, then the nonce goes to the app. */
    private void openSocket() {
        if (mSocket != null) {
            mSocket.close(0);
        }
        long nonce = 0;
        while (nonce == 0) {
            nonce = new SecureRandom().nextLong();
        }
        mSocket = new WearableCommServerSocket(new Listener(), nonce, 2);
        mSocket.open();
        String name = "HEALTH_SERVICE_SOCKET_2WAY" + WearableCommUtil.getMD5(Long.toString(nonce));
        try {
            long end = System.currentTimeMillis() + 2000;
            while (!ShadowLocalSocketImpl.isListening(name) && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        mApp.sendBroadcast(new Intent("com.samsung.android.shealth.REMOTE_RESP_NONCE")
                .setPackage(AppHost.PACKAGE).putExtra("EXTRA_CRYPTOGRAPHIC_NONCE", nonce));
    }

    private class Listener implements WearableDataListener {
        @Override
        public void onDataReceived(byte[] buffer, int size, int id) {
            try {
                onMessage(new JSONObject(new String(buffer, 0, size, "UTF-8")));
            } catch (JSONException | IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onConnectionFailed(int errorCode, int id) {
        }

        @Override
        public void onConnectionSuccess(int id) {
        }

        @Override
        public void onSocketDisconnected(int errorCode, int id) {
        }
    }

    private void onMessage(JSONObject header) throws JSONException, IOException {
        String message = header.getString("message");
        int sequence = header.getInt("sequence_num");
        if (header.getString("type").equals("MESSAGE")) {
            JSONObject body = new JSONObject(header.getString("body"));
            String kind = body.getString("message");
            String value = body.has("action") ? body.getString("action") : body.getString("status");
            received.add(message + " " + kind + " " + value + (body.has("result") ? " " + body.getString("result") : ""));
            if ("REQUEST".equals(message)) {
                JSONObject answer = new JSONObject().put("version", 1000).put("message", kind);
                if ("Action".equals(kind)) {
                    answer.put("action", value).put("result", "success");
                } else {
                    answer.put("status", exercisingStatus);
                }
                send("RESPONSE", sequence, "MESSAGE", answer.toString());
            }
            return;
        }
        JSONArray parts = new JSONObject(unzip(header.getString("body"))).getJSONArray(
                "REQUEST".equals(message) ? "SYNC_REQUEST" : "SYNC_RESPONSE");
        JSONObject info = parts.getJSONObject(0).getJSONArray("message_info").getJSONObject(0);
        String action = info.getString("action");
        received.add(message + " " + action + ("REQUEST".equals(message) ? "" : " " + info.optString("result")));
        if (!"REQUEST".equals(message)) {
            return;
        }
        String result = "SUCCESS";
        List<String> ids = new ArrayList<String>();
        if ("SYNC_DATA".equals(action) && parts.length() > 2) {
            JSONArray exercises = parts.getJSONObject(2).getJSONArray("com.samsung.shealth.exercise");
            result = syncResult;
            for (int i = 0; i < exercises.length(); i++) {
                ids.add(exercises.getJSONObject(i).getString("datauuid"));
                if ("SUCCESS".equals(result)) {
                    workouts.add(exercises.getJSONObject(i));
                }
            }
        }
        JSONObject answerInfo = new JSONObject().put("action", action).put("result", result);
        if (!"SUCCESS".equals(result)) {
            answerInfo.put("detailed_result", String.join("#", ids));
        }
        send("RESPONSE", sequence, "DATA", zip(dataBody("SYNC_RESPONSE", answerInfo, null)));
    }

    /** The user's profile, as the health app sends it after a change: gender M or F, unit km or mi. */
    public void sendProfile(String gender, double height, double weight, String distanceUnit, String birthDate) {
        try {
            JSONArray profile = new JSONArray()
                    .put(new JSONObject().put("key", "gender").put("text_value", gender))
                    .put(new JSONObject().put("key", "height").put("float_value", height))
                    .put(new JSONObject().put("key", "weight").put("float_value", weight))
                    .put(new JSONObject().put("key", "distance_unit").put("text_value", distanceUnit))
                    .put(new JSONObject().put("key", "birth_date").put("text_value", birthDate));
            request("SYNC_DATA", profile);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asks the app for the earbuds' new workouts. */
    public void requestData() {
        request("REQUEST_DATA", null);
    }

    /** Starts or ends an exercise on the earbuds (action start or end). */
    public void action(String action) {
        message("Action", "action", action);
    }

    /** Asks whether the earbuds are exercising. */
    public void askExercisingStatus() {
        message("Exercising_Status", "status", exercisingStatus);
    }

    /** Reports an error to the app, as the health app does when it cannot serve it. */
    public void reportError(String body) {
        mApp.sendBroadcast(new Intent("com.samsung.android.shealth.ERROR").setPackage(AppHost.PACKAGE).putExtra("body", body));
    }

    private void message(String kind, String key, String value) {
        try {
            send("REQUEST", ++mSequenceNumber, "MESSAGE",
                    new JSONObject().put("version", 1000).put("message", kind).put(key, value).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void request(String action, JSONArray profile) {
        try {
            send("REQUEST", ++mSequenceNumber, "DATA", zip(dataBody("SYNC_REQUEST", new JSONObject().put("action", action), profile)));
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dataBody(String key, JSONObject messageInfo, JSONArray profile) throws JSONException {
        JSONObject device = new JSONObject().put("device", "phone").put("device_type", 0).put("version", 5.01)
                .put("last_sync_time", 0).put("start_time", 0).put("end_time", 0).put("is_last_chunk", true);
        JSONArray parts = new JSONArray()
                .put(new JSONObject().put("message_info", new JSONArray().put(messageInfo)))
                .put(new JSONObject().put("device_info", new JSONArray().put(device)));
        if (profile != null) {
            parts.put(new JSONObject().put("com.samsung.health.user_profile", profile));
        }
        return new JSONObject().put(key, parts).toString();
    }

    private void send(String message, int sequence, String type, String body) throws JSONException {
        boolean data = "DATA".equals(type);
        JSONObject header = new JSONObject().put("message", message).put("sequence_num", sequence)
                .put("sender", data ? SYNC : SPORT).put("receiver", data ? APP_SYNC : APP_SPORT)
                .put("version", 5.01).put("device", "10034").put("type", type).put("body", body);
        mSocket.sendData(header.toString().getBytes());
    }

    private static String zip(String json) throws IOException {
        return WearableMessageLibUtil.Base64Encode(WearableMessageLibUtil.compressStringToByte(json));
    }

    private static String unzip(String body) throws IOException {
        return WearableMessageLibUtil.decompressByteToString(WearableMessageLibUtil.Base64Decode(body));
    }
}
