/*
 * Builds the JSON messages sent to a wearable and parses the compressed bodies it sends back. For
 * outgoing data, the builder methods turn message, device, exercise and status values into
 * JSONObject or JSONArray pieces, and getBodyCompress gzips and Base64-encodes the finished body.
 * For incoming data, convertToWearableMessageBody reverses that encoding and takes the value under
 * the first key of the body. It searches that value for message, device and profile arrays and
 * assembles them into a WearableMessageBody. Most builders catch JSONException and return whatever
 * keys were written before the failure. The only field is TAG, so instances hold no state between
 * calls.
 */
package com.samsung.accessory.triathlonmgr.health.utils;

import android.util.Base64;
import android.util.Log;

import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlonmgr.health.structure.DeviceInfo;
import com.samsung.accessory.triathlonmgr.health.structure.ExerciseInfo;
import com.samsung.accessory.triathlonmgr.health.structure.LiveDataInfo;
import com.samsung.accessory.triathlonmgr.health.structure.LiveDataInternalInfo;
import com.samsung.accessory.triathlonmgr.health.structure.MessageInfo;
import com.samsung.accessory.triathlonmgr.health.structure.ProfileInfo;
import com.samsung.accessory.triathlonmgr.health.structure.WearableMessageBody;
import com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage.WearableMessageLibUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearableMessageAssembler {
    /**
     * Log tag passed to SLog by the conversion and profile parsing methods.
     */
    private final String TAG = "Triathlon_WerableMessageAssemble";

    public WearableMessageAssembler() {

    }

    /**
     * The result key is left out whenever the MessageInfo built here reports a null result.
     */
    public JSONObject getMessageInfoJSONObject(String action) {
        MessageInfo mi = new MessageInfo(action);
        JSONObject MessageJsonObj = getMessageInfoJSONObject(mi);
        return MessageJsonObj;
    }

    public JSONObject getMessageInfoJSONObject(String action, String result) {
        MessageInfo mi = new MessageInfo(action, result);
        JSONObject MessageJsonObj = getMessageInfoJSONObject(mi);
        return MessageJsonObj;
    }

    /**
     * Writes "action" always and "result" only when it is non-null; a JSONException is printed,
     * not thrown, so callers may get an object missing keys.
     */
    private JSONObject getMessageInfoJSONObject(MessageInfo info) {
        JSONObject MessageJsonObj = new JSONObject();
        try {
            MessageJsonObj.put("action", info.getAction());
            String result = info.getResult();
            if (result != null)
                MessageJsonObj.put("result", info.getResult());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return MessageJsonObj;
    }

    /**
     * Every outgoing device record gets the fixed device type 10034 and version 4.51; only the
     * device name, times and chunk flag come from the caller.
     */
    public JSONObject getDeviceInfoJSONObject(String device, long start_time, long end_time, long last_sync_time, boolean is_last_chunk) {
        DeviceInfo di = new DeviceInfo(device, 10034, 4.51, start_time, end_time, last_sync_time, is_last_chunk);
        JSONObject DeviceJsonObj = getDeviceInfoJSONObject(di);

        return DeviceJsonObj;
    }

    /**
     * Uses the same seven key names that getDeviceInfo reads back, so renaming a key here breaks
     * parsing on the receiving side.
     */
    private JSONObject getDeviceInfoJSONObject(DeviceInfo info) {
        JSONObject DeviceJsonObj = new JSONObject();

        try {
            DeviceJsonObj.put("device", info.getDevice());
            DeviceJsonObj.put("device_type", info.getDeviceType());
            DeviceJsonObj.put("version", info.getVersion());
            DeviceJsonObj.put("start_time", info.getStartTime());
            DeviceJsonObj.put("end_time", info.getEndTime());
            DeviceJsonObj.put("last_sync_time", info.getLastSyncTime());
            DeviceJsonObj.put("is_last_chunk", info.isLastChunk());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return DeviceJsonObj;
    }

    /**
     * Copies the scalar exercise fields and then the two optional sample lists; a null list leaves
     * its key out, and an empty list yields the string "[]".
     */
    public JSONObject getExerciseInfoJSONObject(ExerciseInfo info) {
        JSONObject RecordJsonObj = new JSONObject();

        try {
            RecordJsonObj.put("datauuid", info.getDataUuid());
            RecordJsonObj.put("create_time", info.getCreateTime());
            RecordJsonObj.put("update_time", info.getUpdateTime());
            RecordJsonObj.put("start_time", info.getStartTime());
            RecordJsonObj.put("end_time", info.getEndTime());
            RecordJsonObj.put("time_offset", info.getTimeOffset());
            RecordJsonObj.put("calorie", info.getCalorie());
            RecordJsonObj.put("duration", info.getDuration());
            RecordJsonObj.put("distance", info.getDistance());
            RecordJsonObj.put("exercise_type", info.getExercise_type());
            RecordJsonObj.put("max_speed", info.getMax_speed());
            RecordJsonObj.put("mean_speed", info.getMean_speed());
            RecordJsonObj.put("max_heart_rate", info.getMax_heart_rate());
            RecordJsonObj.put("min_heart_rate", info.getMin_heart_rate());
            RecordJsonObj.put("mean_heart_rate", info.getMean_heart_rate());

            // Each list is serialized with toString and stored as a JSON string, not a nested
            // array, so a reader must parse it a second time; two samples give the string
            // "[{...},{...}]".
            ArrayList<LiveDataInfo> liveDateInfos = info.getLive_data();
            if (liveDateInfos != null) {
                JSONArray liveDataInfosJson = new JSONArray();
                for (int i = 0; i < liveDateInfos.size(); i++) {
                    liveDataInfosJson.put(getLiveDataInfoJSONObject(liveDateInfos.get(i)));
                }
                RecordJsonObj.put("live_data", liveDataInfosJson.toString());
            }

            ArrayList<LiveDataInternalInfo> liveDateInternalInfos = info.getLive_data_internal();
            if (liveDateInternalInfos != null) {
                JSONArray liveDataInternalInfosJson = new JSONArray();
                for (int i = 0; i < liveDateInternalInfos.size(); i++) {
                    liveDataInternalInfosJson.put(getLiveDataInternalInfoJSONObject(liveDateInternalInfos.get(i)));
                }
                RecordJsonObj.put("live_data_internal", liveDataInternalInfosJson.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RecordJsonObj;
    }

    /**
     * Builds one sample object with start_time, heart_rate and speed, in the shape
     * getExerciseInfoJSONObject collects into live_data.
     */
    public JSONObject getLiveDataInfoJSONObject(LiveDataInfo liveDataInfo) {
        JSONObject liveDataInfoJson = new JSONObject();

        try {
            liveDataInfoJson.put("start_time", liveDataInfo.getStratTime());
            liveDataInfoJson.put("heart_rate", liveDataInfo.getHeartRate());
            liveDataInfoJson.put("speed", liveDataInfo.getSpeed());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return liveDataInfoJson;
    }

    /**
     * Builds one live_data_internal entry from the elapsed time and segment.
     */
    public JSONObject getLiveDataInternalInfoJSONObject(LiveDataInternalInfo liveDataInternalInfo) {
        JSONObject liveDataInternalInfoJson = new JSONObject();

        try {
            liveDataInternalInfoJson.put("elapsed_time", liveDataInternalInfo.getElapsedTime());
            liveDataInternalInfoJson.put("segment", liveDataInternalInfo.getSegment());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return liveDataInternalInfoJson;
    }

    /**
     * Produces the same single-key object as getBodyJSONObject: the array stored under the given
     * key.
     */
    public JSONObject putJSONArrayToObjcet(String key, JSONArray array) {
        JSONObject PacketJsonObj = new JSONObject();

        try {
            PacketJsonObj.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return PacketJsonObj;
    }

    public JSONArray putJSONObjectToArray(JSONObject jobj) {
        JSONArray responseBodyInfo = new JSONArray();
        responseBodyInfo.put(jobj);
        return responseBodyInfo;
    }

    /**
     * A null list fails at size() with a NullPointerException; the order of the list is kept in
     * the array.
     */
    public JSONArray putJSONObjectToArray(ArrayList<JSONObject> jobjInfor) {

        JSONArray responseBodyInfo = new JSONArray();
        int jsonSize = jobjInfor.size();
        for (int i = 0; i < jsonSize; i++)
            responseBodyInfo.put(jobjInfor.get(i));
        return responseBodyInfo;
    }

    public JSONObject getBodyJSONObject(String key, JSONArray Info) {
        JSONObject bodyMsg = new JSONObject();

        try {
            bodyMsg.put(key, Info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyMsg;
    }

    /**
     * Every action request is stamped with version 1000 and message type "Action"; the response
     * form below adds only "result".
     */
    public JSONObject getActionRequestBodyJSONObject(String action) {
        JSONObject body = new JSONObject();

        try {
            body.put("version", 1000);
            body.put("message", "Action");
            body.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    public JSONObject getActionResponseBodyJSONObject(String action, String result) {
        JSONObject body = new JSONObject();

        try {
            body.put("version", 1000);
            body.put("message", "Action");
            body.put("action", action);
            body.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Request and response status bodies are built identically, with "status" holding the given
     * string.
     */
    public JSONObject getExerciseStatusRequestBodyJSONObject(String result) {
        JSONObject bodyStatusEX = new JSONObject();
        try {
            bodyStatusEX.put("version", 1000);
            bodyStatusEX.put("message", "Exercising_Status");
            bodyStatusEX.put("status", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyStatusEX;
    }

    public JSONObject getExerciseStatusResponseBodyJSONObject(String result) {
        JSONObject bodyStatusEX = new JSONObject();
        try {
            bodyStatusEX.put("version", 1000);
            bodyStatusEX.put("message", "Exercising_Status");
            bodyStatusEX.put("status", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bodyStatusEX;
    }

    /**
     * String.valueOf turns a null object into the text "null" before compression, and NO_WRAP
     * keeps the Base64 output on one line.
     */
    public String getBodyCompress(JSONObject bodyInfo) {
        String body = Base64.encodeToString(compressStringToByte(String.valueOf(bodyInfo)), Base64.NO_WRAP);

        // Decodes and decompresses the body it just built, only to log the round-trip text; the
        // returned value is not affected.
        Log.d("dev unzip", decompressedByteToString(Base64.decode(body, Base64.NO_WRAP)));
        return body;
    }

    /**
     * Pipeline: Base64 decode, decompress, parse JSON, take the value under the first body key,
     * then extract message info, the required device info and the optional profile. A missing
     * device_info or any JSONException becomes a ParsingException carrying the action read so far
     * (empty if message info was not reached).
     */
    public WearableMessageBody convertToWearableMessageBody(String mWear_body_zip) throws ParsingException {
        SLog.d(TAG, "convertToWearableMessage()");

        String action = "";
        // Never reassigned, so every ParsingException thrown here carries -1.
        int sequence_num = -1;

        try {
            byte[] decodedByte = Base64.decode(mWear_body_zip, Base64.NO_WRAP);
            String Body = decompressedByteToString(decodedByte);
            JSONObject BodyJsonObj = new JSONObject(Body);

            // Only the value under the first key yielded by the body's key iterator is searched;
            // an empty body makes get(0) throw IndexOutOfBoundsException, which this method does
            // not catch.
            ArrayList<JSONArray> subJsonObjs = getBodyMessage(BodyJsonObj);
            JSONArray messageInfoJson = getMessageInfoJSONArray(subJsonObjs.get(0));
            MessageInfo messageInfo = getMessageInfo(messageInfoJson);
            SLog.d(TAG, "Received messageInfo : " + messageInfoJson);
            action = messageInfo.getAction();

            JSONArray deviceInfoJson = getDeviceInfoJSONArray(subJsonObjs.get(0));
            SLog.d(TAG, "Received deviceInfo : " + deviceInfoJson);
            // Device info is the one section whose absence is rejected; profile info may be
            // missing and yields null.
            if (deviceInfoJson == null)
                throw new ParsingException(action, sequence_num);
            DeviceInfo deviceInfo = getDeviceInfo(deviceInfoJson);

            JSONArray profileInfoJson = getProfileInfoJSONArray(subJsonObjs.get(0));
            SLog.d(TAG, "Received profileInfo : " + profileInfoJson);
            ProfileInfo profileInfo = null;
            if (profileInfoJson != null) {
                profileInfo = getProfileData(profileInfoJson);
            }

            return new WearableMessageBody(messageInfo, deviceInfo, profileInfo);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParsingException(action, sequence_num);
        }
    }

    /**
     * Reads each top-level value as a string and wraps it in a one-element array so the search
     * helpers can walk it. For example, a body whose "data" value is the text
     * "[{\"message_info\":[...]}]" gives a list holding one array with that text.
     */
    private ArrayList<JSONArray> getBodyMessage(JSONObject body) throws JSONException {
        ArrayList<JSONArray> subBodyObj = new ArrayList<>();

        Iterator<String> bodyMsgiter = body.keys();
        while (bodyMsgiter.hasNext()) {
            String key = bodyMsgiter.next();
            String tempsubBody = body.getString(key);

            JSONArray tempsubBodyArray = new JSONArray();
            tempsubBodyArray.put(tempsubBody);
            subBodyObj.add(tempsubBodyArray);
        }
        return subBodyObj;
    }

    /**
     * Each string in the array is parsed as a JSON array of objects, and only the first key of
     * each object is compared with device_info. An object with no keys makes next() throw
     * NoSuchElementException; because the catch is outside both loops, the search stops there and
     * null is returned.
     */
    private JSONArray getDeviceInfoJSONArray(JSONArray subBodyObjs) throws JSONException {
        JSONArray getDeviceInfoJSONArray = null;
        int size = subBodyObjs.length();
        try {
            for (int i = 0; i < size; i++) {
                String subBodyDeviceInfo = subBodyObjs.getString(i);

                JSONArray subBodyDeviceInfoArray = new JSONArray(subBodyDeviceInfo);
                int arraySize = subBodyDeviceInfoArray.length();
                for (int j = 0; j < arraySize; j++) {
                    JSONObject tmpInfo = subBodyDeviceInfoArray.getJSONObject(j);
                    Iterator bodyMsgiter = tmpInfo.keys();
                    String key = (String) bodyMsgiter.next();
                    if (key.equals("device_info"))
                        return tmpInfo.getJSONArray(key);
                }
            }
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }

        return getDeviceInfoJSONArray;
    }

    /**
     * Same search as for device info, matching message_info; the first matching object wins, and
     * an empty object ends the search with null.
     */
    private JSONArray getMessageInfoJSONArray(JSONArray subBodyObjs) throws JSONException {
        JSONArray getMessageInfoJSONArray = null;
        int size = subBodyObjs.length();
        try {
            for (int i = 0; i < size; i++) {
                String subBodyMessageInfo = subBodyObjs.getString(i);

                JSONArray subBodyMessageInfoArray = new JSONArray(subBodyMessageInfo);
                int arraySize = subBodyMessageInfoArray.length();
                for (int j = 0; j < arraySize; j++) {
                    JSONObject tmpInfo = subBodyMessageInfoArray.getJSONObject(j);
                    Iterator bodyMsgiter = tmpInfo.keys();
                    String key = (String) bodyMsgiter.next();
                    if (key.equals("message_info"))
                        return tmpInfo.getJSONArray(key);
                }
            }
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }

        return getMessageInfoJSONArray;
    }

    /**
     * Uses has() instead of the first key, so the profile key matches in any position within an
     * object; the first object that contains it wins.
     */
    private JSONArray getProfileInfoJSONArray(JSONArray subBodyObjs) throws JSONException {
        JSONArray getProfileInfoJSONArray = null;
        int size = subBodyObjs.length();
        try {
            for (int i = 0; i < size; i++) {
                String subBodyProfileInfo = subBodyObjs.getString(i);

                JSONArray subBodyProfileInfoArray = new JSONArray(subBodyProfileInfo);
                int arraySize = subBodyProfileInfoArray.length();
                for (int j = 0; j < arraySize; j++) {
                    JSONObject tmpInfo = subBodyProfileInfoArray.getJSONObject(j);
                    if (tmpInfo.has("com.samsung.health.user_profile"))
                        return tmpInfo.getJSONArray("com.samsung.health.user_profile");
                }
            }
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }

        return getProfileInfoJSONArray;
    }

    /**
     * Reads only the first array element. The action is required. If "result" is missing, both
     * optional values stay null even when detailed_result is present. If only detailed_result is
     * missing, the result is kept and the sequence number stays null.
     */
    private MessageInfo getMessageInfo(JSONArray messageInfo) throws JSONException {
        JSONObject messageInfoObj = messageInfo.getJSONObject(0);
        String action = messageInfoObj.getString("action");
        String result = null;
        String sequencenum = null;

        try {
            result = messageInfoObj.getString("result");
            sequencenum = messageInfoObj.getString("detailed_result");
        } catch (JSONException e) {
            SLog.d("Triathlon_WerableMessageAssemble", "result is null");
        }

        return new MessageInfo(action, result, sequencenum);
    }

    /**
     * device, device_type, version and last_sync_time are required and propagate JSONException.
     * The three later values fall back to 0, 0 and true. They are read in order, so a present
     * start_time with a missing end_time keeps the start, leaves end at 0 and the chunk flag true.
     */
    private DeviceInfo getDeviceInfo(JSONArray deviceInfo) throws JSONException {
        JSONObject deviceInfoObj = deviceInfo.getJSONObject(0);
        String device = deviceInfoObj.getString("device");
        int device_type = deviceInfoObj.getInt("device_type");
        double version = deviceInfoObj.getDouble("version");
        long lastSyncTime = deviceInfoObj.getLong("last_sync_time");
        long start_time = 0;
        long end_time = 0;
        boolean is_last_chunk = true;
        try {
            start_time = deviceInfoObj.getLong("start_time");
            end_time = deviceInfoObj.getLong("end_time");
            is_last_chunk = deviceInfoObj.getBoolean("is_last_chunk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new DeviceInfo(device, device_type, version, start_time, end_time, lastSyncTime, is_last_chunk);
    }


    /**
     * Each element is a string holding an object with "key" and either "text_value" or
     * "float_value"; unknown keys are ignored, and a repeated key overwrites the earlier value.
     * Defaults are -1 for the numeric fields and null for birth date.
     */
    private ProfileInfo getProfileData(JSONArray profileData) throws JSONException {
        SLog.d(TAG, "getProfileData");
        String tempGender = null;
        String tempDistance = null;
        String strBirth = null;
        int gender = -1;
        double weight = -1;
        double height = -1;
        int distance_unit = -1;
        try {
            for (int i = 0; i < profileData.length(); i++) {
                String subProfile = profileData.getString(i);
                JSONObject subProfileJson = new JSONObject(subProfile);

                String key = subProfileJson.getString("key");
                if (key.equalsIgnoreCase("gender")) {
                    tempGender = subProfileJson.getString("text_value");
                    SLog.d(TAG, "Gender is " + tempGender);
                } else if (key.equalsIgnoreCase("weight")) {
                    weight = subProfileJson.getDouble("float_value");
                    SLog.d(TAG, "Weight is " + weight);
                } else if (key.equalsIgnoreCase("height")) {
                    height = subProfileJson.getDouble("float_value");
                    SLog.d(TAG, "Height is " + height);
                } else if (key.equalsIgnoreCase("distance_unit")) {
                    tempDistance = subProfileJson.getString("text_value");
                    SLog.d(TAG, "Distance_unit is " + tempDistance);
                } else if (key.equalsIgnoreCase("birth_date")) {
                    strBirth = subProfileJson.getString("text_value");
                    SLog.d(TAG, "birth date is " + strBirth);
                }
            }

            // Gender and distance unit codes are resolved only after the whole profile has been read
            if (tempGender != null) {
                // "M" maps to 1 and "F" to 2, case-insensitively; any other text leaves gender at
                // -1.
                if (tempGender.equalsIgnoreCase("M")) {
                    gender = 1;
                } else if (tempGender.equalsIgnoreCase("F")) {
                    gender = 2;
                }
            }
            if (tempDistance != null) {
                // "km" maps to 0 and "mi" to 1; any other unit text leaves -1.
                if (tempDistance.equalsIgnoreCase("km")) {
                    distance_unit = 0;
                } else if (tempDistance.equalsIgnoreCase("mi")) {
                    distance_unit = 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Whether the error is rethrown depends on the resolved codes and a null birth date.
            // Otherwise the profile is built from whatever was read before the failure, with -1 or
            // null in the remaining fields.
            if (gender >= 0 && !(weight < 0) && !(height < 0) && distance_unit >= 0 && strBirth == null) {
                SLog.d(TAG, "Error occured on parsing profile data >> Send Error MSG");
                throw new JSONException(e.getMessage());
            } else {
                SLog.d(TAG, "Error occured on parsing profile data >> Send Success MSG");
            }
        }

        // Height and weight are truncated toward zero, so 172.9 becomes 172 and the -1 default
        // stays -1.
        return new ProfileInfo(gender, (int) height, (int) weight, distance_unit, strBirth);
    }

    /**
     * The string's length is only the starting buffer capacity. getBytes() uses the platform
     * default charset. gzip.close() must come before toByteArray because it writes the gzip
     * trailer, and without it the output would be incomplete. An IOException makes the method
     * return null.
     */
    public byte[] compressStringToByte(String str) {
        GZIPOutputStream gzip;

        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
        byte[] output = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            gzip.close();

            output = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Null input and a decompression IOException both return an empty string. In
     * convertToWearableMessageBody, new JSONObject("") then throws a JSONException, which becomes
     * a ParsingException.
     */
    private String decompressedByteToString(byte[] b) {
        if (b == null) {
            return "";
        }
        try {
            return WearableMessageLibUtil.decompressByteToString(b);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
