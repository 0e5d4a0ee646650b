package com.samsung.accessory.triathlon.service;

import android.util.Log;

import com.samsung.accessory.triathlon.spp.SppMessage;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends SppMessage request frames to the earbuds over the RFCOMM link, and splits the link's
 * input back into frames.
 *
 * Payloads (numbers are little-endian, as byteUtil writes them; strings are ASCII unless said):
 * <ul>
 * <li>0xB3 status (earbuds to phone): battery left, battery right (1..5, 0xFF unknown), charging,
 * coupled (0/1), wearing (0 none, 1 left, 2 right, 3 both), main earbud (0 left, 1 right), then
 * the firmware version.</li>
 * <li>0xA6 volume, 0xAF ambient sound: one byte. 0x63 debug status: the text.</li>
 * <li>0x67 serial number: side (0 left, 1 right), that earbud's Bluetooth address (17
 * characters, AA:BB:CC:DD:EE:FF), then the serial.</li>
 * <li>0xC1 storage: total bytes (8), available bytes (8), tracks (2).</li>
 * <li>0xCA music count: count (2). 0xCD music list and 0xAA last played music: as
 * SppMessage.decodeToMessage sizes them (0xAA: play state byte, then the UTF-16LE name).</li>
 * <li>Workouts, sent after 0xB4: for each workout 0xB7 total: start and end time (8 each, ms),
 * time offset (4, ms), calorie (float), duration (8, ms), distance (float), exercise type (2),
 * max and mean speed, max, min and mean heart rate (floats); then its 0xB6 live frames: kind
 * (0 live data, 1 internal), then entries of start time (8), heart rate and speed (floats) for
 * kind 0, or of start time (8), segment (1) and elapsed time (8) for kind 1. 0xB5 ends the sync:
 * the number of workouts sent (1). 0xBD exercise status: the text (start, end).</li>
 * <li>Phone to earbuds: 0xA7 volume, 0xAB ambient sound, 0xA9 feedback type, 0xA2 shuffle,
 * 0xC2 play from phone, 0xBC language, 0xAE main earbud, 0x65 heart-rate sensor, 0xB8 health app
 * installed, 0xB9 check result: one byte each; 0xA3 audio guide: on, interval, information mask;
 * 0xA5 menu readout: on, the menus' order (one byte each), their on/off bit mask;
 * 0xBB profile: gender, height, weight, distance unit, then the birth date; 0xBE exercise status:
 * the text; 0xCE play music: the name in UTF-16LE, its length byte counting characters;
 * 0xAC reset, 0xAD release, 0x66 serials, 0x63 debug status, 0xB4 sync: no payload.</li>
 * </ul>
 */
public class SppDataTransfer {
    private static final String TAG = "Triathlon_SppDataTransfer";

    private final OutputStream mOut;

    public SppDataTransfer(OutputStream out) {
        mOut = out;
    }

    public void send_SPP_Message(byte msgId) {
        send_SPP_Message(msgId, (byte[]) null);
    }

    public void send_SPP_Message(byte msgId, byte[] parameters) {
        send(SppMessage.createReqMessage(msgId, parameters));
    }

    public void send_SPP_Message(byte msgId, String text) {
        send(SppMessage.createReqMessage(msgId, text));
    }

    private synchronized void send(SppMessage message) {
        if (mOut == null) {
            Log.e(TAG, "not connected, frame dropped: " + message.getMessageID());
            return;
        }
        message.encodeToByteBuffer();
        try {
            mOut.write(message.getByteBuffer());
            mOut.flush();
        } catch (IOException e) {
            Log.e(TAG, "send failed: " + e);
        }
    }

    /**
     * The next whole frame from the stream, sized by SppMessage's length rules, so an EOM byte
     * inside the parameters does not end it. Bytes before a SOM are skipped.
     */
    public static byte[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = read(in);
        } while ((byte) b != SppMessage.SOM);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(b);
        int type = read(in);
        int id = read(in);
        int len = read(in);
        frame.write(type);
        frame.write(id);
        frame.write(len);
        if ((byte) id == SppMessage.spp_last_played_music) {
            copy(in, frame, len * 2 - 1);
        } else if ((byte) id == SppMessage.spp_play_music_req) {
            copy(in, frame, len * 2);
        } else if ((byte) id == SppMessage.spp_get_music_list_rsp) {
            copy(in, frame, 4);
            for (int i = 0; i < len; i++) {
                int nameLen = read(in);
                frame.write(nameLen);
                copy(in, frame, nameLen * 2);
            }
        } else {
            copy(in, frame, len);
        }
        frame.write(read(in));
        return frame.toByteArray();
    }

    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            out.write(read(in));
        }
    }
}
