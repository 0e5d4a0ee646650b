// Stand-in for the earbuds: a bonded Robolectric Bluetooth device that answers the app's SPP
// frames on its RFCOMM socket from its own state, and pushes status frames as a real pair would.
// Payloads follow SppDataTransfer's description.
package com.samsung.accessory.triathlonmgr;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;

import com.samsung.accessory.triathlon.service.SppDataTransfer;
import com.samsung.accessory.triathlon.spp.SppMessage;
import com.samsung.accessory.triathlon.utils.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Earbuds {
    private static final Map<String, Earbuds> sPaired = new HashMap<String, Earbuds>();
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final Charset UTF16 = Charset.forName("UTF-16LE");

    public final String address;
    public final String name;
    public volatile int batteryLeft = 5;
    public volatile int batteryRight = 4;
    public volatile int charging;
    public volatile boolean coupled = true;
    public volatile int wearing = 3;
    public volatile int mainEarbud;
    public volatile int volume = 7;
    public volatile boolean ambientSound;
    public volatile String version = "R150XXU0AQA1";
    public volatile String serialLeft = "R150L000001";
    public volatile String serialRight = "R150R000002";
    /** The Bluetooth address of the other earbud of the pair, which the phone does not link with. */
    public volatile String coupledAddress;
    public volatile String debugText = "left ok, right ok";
    public volatile long storageTotal = 3_500_000_000L;
    public volatile long storageAvailable = 1_500_000_000L;
    public final List<String> tracks = new ArrayList<String>();
    public volatile String lastPlayed;
    public volatile int playState = SppMessage.PLAY_STATE_STOP;
    /** The workouts recorded on the earbuds, sent on the phone's sync request. */
    public final List<Workout> workouts = Collections.synchronizedList(new ArrayList<Workout>());
    /** Whether a connect is answered; when false the link attempt never completes. */
    public volatile boolean answering = true;
    /** Every request frame received, in order: message id and parameters. */
    public final List<SppMessage> received = Collections.synchronizedList(new ArrayList<SppMessage>());

    /** The parameters of each request frame received with this message id, in order. */
    public List<byte[]> frames(byte id) {
        List<byte[]> out = new ArrayList<byte[]>();
        synchronized (received) {
            for (SppMessage m : received) {
                if (m.getMessageID() == id) {
                    out.add(m.getParameters());
                }
            }
        }
        return out;
    }

    private BluetoothSocket mSocket;
    private boolean mBlocked;
    private OutputStream mOut;

    private Earbuds(String address, String name) {
        this.address = address;
        this.name = name;
        this.coupledAddress = address.substring(0, 15) + "EE";
    }

    /** Pairs a new pair of earbuds with the phone's (Robolectric) Bluetooth adapter. */
    public static synchronized Earbuds pair(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Earbuds earbuds = new Earbuds(address, name);
        sPaired.put(address, earbuds);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Replaces the adapter's whole bonded set with only this device, so pairing a second pair
        // of earbuds drops the first from getBondedDevices, though sPaired still keeps it; Android
        // instead adds each new bond to the ones already there.
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(device)));
        return earbuds;
    }

    static synchronized Earbuds at(String address) {
        return sPaired.get(address);
    }

    public static synchronized void reset() {
        sPaired.clear();
    }

    public synchronized boolean isLinked() {
        return mOut != null;
    }

    /** Takes the RFCOMM socket the phone opened to this device and starts answering on it. */
    synchronized void accept(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = shadowOf(socket);
        mSocket = socket;
        if (!answering) {
            shadow.setConnectException(new IOException("no answer"));
            shadow.blockConnect();
            mBlocked = true;
            return;
        }
        mOut = shadow.getInputStreamFeeder();
        final InputStream in = shadow.getOutputStreamSink();
        pushStatus();
        push(SppMessage.spp_a2dp_vol_status, new byte[] {(byte) volume});
        pushStorage();
        // the phone's Bluetooth stack tells the app that these earbuds ring in-band
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION_TRIATHLON_SET_INBANDRINGTONE)
                .putExtra("value", true), Constants.PERMISSION_SIGNATURE);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        byte[] frame = SppDataTransfer.readFrame(in);
                        SppMessage message = new SppMessage(frame, frame.length);
                        boolean text = frame[2] == SppMessage.spp_play_music_req;
                        if (text) {
                            // a text request, whose length byte counts UTF-16 characters
                            message = SppMessage.createReqMessage(frame[2], java.util.Arrays.copyOfRange(frame, 4, frame.length - 1));
                        }
                        if (text || message.decodeToMessage()) {
                            received.add(message);
                            answer(message);
                        }
                    } catch (EOFException e) {
                        dropLink();
                        return;
                    } catch (IOException e) {
                        // Robolectric's socket stream reports the end of a phone thread that wrote
                        // to it, though the link is up; the radio does not
                        if (!isLinked()) {
                            return;
                        }
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }, "Earbuds-" + address);
        reader.setDaemon(true);
        reader.start();
    }

    /** A connect left unanswered gives up, as the radio finally does. */
    public synchronized void giveUp() {
        if (mBlocked) {
            shadowOf(mSocket).unblockConnect();
            mBlocked = false;
        }
    }

    /** The link goes down as when the earbuds go out of range. */
    public synchronized void dropLink() {
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException e) {
                // already closed
            }
            mOut = null;
        }
    }

    public void setBattery(int left, int right) {
        batteryLeft = left;
        batteryRight = right;
        pushStatus();
    }

    public void pushStatus() {
        byte[] v = version.getBytes(ASCII);
        byte[] p = new byte[6 + v.length];
        p[0] = (byte) batteryLeft;
        p[1] = (byte) batteryRight;
        p[2] = (byte) charging;
        p[3] = (byte) (coupled ? 1 : 0);
        p[4] = (byte) wearing;
        p[5] = (byte) mainEarbud;
        System.arraycopy(v, 0, p, 6, v.length);
        push(SppMessage.spp_triathlon_status_res, p);
    }

    public void pushStorage() {
        push(SppMessage.spp_storage_status_rsp, ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(storageTotal).putLong(storageAvailable).putShort((short) tracks.size()).array());
    }

    public synchronized void push(byte id, byte[] parameters) {
        if (mOut == null) {
            return;
        }
        SppMessage message = SppMessage.createRspMessage(id, 0, parameters);
        message.encodeToByteBuffer();
        write(message.getByteBuffer());
    }

    private synchronized void write(byte[] frame) {
        try {
            mOut.write(frame);
            mOut.flush();
        } catch (IOException e) {
            mOut = null;
        }
    }

    private void answer(SppMessage message) {
        byte[] p = message.getParameters();
        switch (message.getMessageID()) {
            case SppMessage.spp_a2dp_vol_set:
                volume = p[0];
                push(SppMessage.spp_a2dp_vol_status, new byte[] {(byte) volume});
                break;
            case SppMessage.spp_soundthrough_config_req:
                ambientSound = p[0] == 1;
                push(SppMessage.spp_ambientSound_status, new byte[] {p[0]});
                break;
            case SppMessage.spp_mainconn_change_req:
                mainEarbud = p[0];
                pushStatus();
                break;
            case SppMessage.spp_serialnumber_req:
                push(SppMessage.spp_serialnumber_res, side(0, serialLeft));
                push(SppMessage.spp_serialnumber_res, side(1, serialRight));
                break;
            case SppMessage.spp_debugmode_device_status:
                push(SppMessage.spp_debugmode_device_status, debugText.getBytes(ASCII));
                break;
            case SppMessage.spp_storage_status_req:
                pushStorage();
                break;
            case SppMessage.spp_get_music_count_req:
                push(SppMessage.spp_get_music_count_rsp, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) tracks.size()).array());
                break;
            case SppMessage.spp_get_music_list_req:
                sendMusicList(p);
                break;
            case SppMessage.spp_play_music_req:
                play(new String(p, UTF16), SppMessage.PLAY_STATE_PLAY);
                break;
            case SppMessage.spp_pause_music_req:
                play(lastPlayed, SppMessage.PLAY_STATE_PAUSE);
                break;
            case SppMessage.spp_resume_music_req:
                play(lastPlayed, SppMessage.PLAY_STATE_PLAY);
                break;
            case SppMessage.spp_connection_release_res:
                dropLink();
                break;
            case SppMessage.spp_sync_exercise_req:
                sendWorkouts();
                break;
            default:
                break;
        }
    }

    /**
     * Plugs the earbuds' two USB drives into the phone. Under Robolectric they are the folders of
     * the app's own develop mode, which a debuggable phone with OTG_TEST on its storage uses; the
     * storage's size is the earbuds'.
     */
    public void insertDrives() {
        ShadowSystemProperties.override("ro.debuggable", "1");
        drive(0).mkdirs();
        drive(1).mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (storageTotal / 4096),
                (int) (storageAvailable / 4096), (int) (storageAvailable / 4096));
    }

    /** The music folder of drive 0 (A, the main earbud's) or 1 (B). */
    public File drive(int side) {
        return new File(Environment.getExternalStorageDirectory(), "OTG_TEST/UsbDrive" + (side == 0 ? "A" : "B") + "/music");
    }

    /** A workout as the earbuds record it: times in ms, heart-rate samples one a minute. */
    public static class Workout {
        public long start;
        public long duration;
        public int type;
        public float calorie;
        public float distance;
        public float[] heartRates;

        public Workout(long start, long duration, int type, float calorie, float distance, float... heartRates) {
            this.start = start;
            this.duration = duration;
            this.type = type;
            this.calorie = calorie;
            this.distance = distance;
            this.heartRates = heartRates;
        }
    }

    private void sendWorkouts() {
        List<Workout> sent = new ArrayList<Workout>(workouts);
        for (Workout w : sent) {
            float max = 0, min = Float.MAX_VALUE, sum = 0;
            for (float hr : w.heartRates) {
                max = Math.max(max, hr);
                min = Math.min(min, hr);
                sum += hr;
            }
            float mean = w.heartRates.length > 0 ? sum / w.heartRates.length : 0;
            float speed = w.distance / (w.duration / 1000f);
            push(SppMessage.spp_sync_exercise_data_total, ByteBuffer.allocate(58).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(w.start).putLong(w.start + w.duration).putInt(0).putFloat(w.calorie).putLong(w.duration)
                    .putFloat(w.distance).putShort((short) w.type).putFloat(speed).putFloat(speed)
                    .putFloat(max).putFloat(w.heartRates.length > 0 ? min : 0).putFloat(mean).array());
            ByteBuffer live = ByteBuffer.allocate(1 + 16 * w.heartRates.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0);
            for (int i = 0; i < w.heartRates.length; i++) {
                live.putLong(w.start + i * 60_000L).putFloat(w.heartRates[i]).putFloat(speed);
            }
            push(SppMessage.spp_sync_exercise_data_live, live.array());
            push(SppMessage.spp_sync_exercise_data_live, ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN)
                    .put((byte) 1).putLong(w.start).put((byte) 1).putLong(w.duration).array());
        }
        workouts.removeAll(sent);
        push(SppMessage.spp_sync_exercise_res, new byte[] {(byte) sent.size()});
    }

    private byte[] side(int side, String serial) {
        byte[] s = ((side == mainEarbud ? address : coupledAddress) + serial).getBytes(ASCII);
        byte[] p = new byte[s.length + 1];
        p[0] = (byte) side;
        System.arraycopy(s, 0, p, 1, s.length);
        return p;
    }

    private void sendMusicList(byte[] p) {
        ByteBuffer in = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        int start = in.getShort();
        int end = Math.min(in.getShort(), tracks.size() - 1);
        ByteBuffer out = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) start).putShort((short) end);
        int count = 0;
        for (int i = start; i <= end; i++) {
            byte[] n = tracks.get(i).getBytes(UTF16);
            out.put((byte) (n.length / 2)).put(n);
            count++;
        }
        byte[] body = new byte[out.position()];
        System.arraycopy(out.array(), 0, body, 0, body.length);
        // the length byte of this frame counts its entries, as SppMessage sizes it
        write(frame(SppMessage.spp_get_music_list_rsp, count, body));
    }

    /** The earbuds start, pause or resume a track and report it. */
    public void play(String track, int state) {
        if (track == null) {
            return;
        }
        lastPlayed = track;
        playState = state;
        byte[] n = track.getBytes(UTF16);
        byte[] p = new byte[n.length + 1];
        p[0] = (byte) state;
        System.arraycopy(n, 0, p, 1, n.length);
        // the length byte counts the name's characters and the state byte
        write(frame(SppMessage.spp_last_played_music, n.length / 2 + 1, p));
    }

    private static byte[] frame(byte id, int lengthByte, byte[] parameters) {
        byte[] f = new byte[parameters.length + 5];
        f[0] = SppMessage.SOM;
        f[1] = 0x10;
        f[2] = id;
        f[3] = (byte) lengthByte;
        System.arraycopy(parameters, 0, f, 4, parameters.length);
        f[f.length - 1] = SppMessage.EOM;
        return f;
    }
}
