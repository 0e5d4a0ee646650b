/*
 * Builds the JSON capability record that the wearable side sends in a capability exchange.
 * getCapabilityData fills the top-level fields from the caller's identifiers and from
 * SHealthDefines constants, then nests one sub-object per feature, each built by a private helper.
 * The class keeps no fields and each call makes a fresh JSONObject, so calls can come in any order
 * and share nothing.
 */
package com.samsung.accessory.triathlonmgr.health.utils;

import com.samsung.accessory.triathlon.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CapabilityAssembler {

    /**
     * The argument names and keys are crossed: modelName is written under model_number and
     * deviceName under model_name. TriathlonVer becomes wearable_health_version. With org.json,
     * putting a null value removes the key, so a null argument leaves its key out of the record
     * instead of failing.
     */
    public JSONObject getCapabilityData(final String capabilityType,
            final String modelName,
            final String deviceName,
            final String address,
            final String TriathlonVer) {

        String VALUE_WEARABLE_HEALTH_VERSION = TriathlonVer;

        JSONObject capaJsonObject = new JSONObject();

        // If any put throws JSONException, the stack trace is printed and the object is still
        // returned. It then holds only the keys put before the failing call, and the caller gets
        // no other sign of the failure.
        try {

            capaJsonObject.put("capability_type", capabilityType);
            capaJsonObject.put("sender", SHealthDefines.WEARABLE);
            capaJsonObject.put("receiver", SHealthDefines.SHEALTH);
            capaJsonObject.put("protocol_version", SHealthDefines.S_HEALTH_PROTOCOL_VERSION);
            capaJsonObject.put("model_name", deviceName);
            capaJsonObject.put("model_number", modelName);
            capaJsonObject.put("device_id", address);
            capaJsonObject.put("device_type", SHealthDefines.CAPABILITY_DEVICE_TYPE);
            capaJsonObject.put("device_manufacturer", "Samsung Electronics");
            capaJsonObject.put("device_feature", getDeviceFeatureProperty());
            capaJsonObject.put("wearable_health_version", VALUE_WEARABLE_HEALTH_VERSION);
            capaJsonObject.put("config", "rtos");
            capaJsonObject.put("protocol_feature", getProtocolFeatureProperty());
            // Advertises the profile data type, the same string as
            // SHealthDefines.KEY_PROFILE_INFO, with the value 1.
            capaJsonObject.put("2way_data", get2WayDataProperty());
            capaJsonObject.put("compression", getCompressionProperty());
            capaJsonObject.put("sync_address", getSyncAddressProperty());
            capaJsonObject.put("tracker_feature", GetTrackerFeature());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the whole record, including the device_id address, at debug level.
        SLog.d("CapabilityAssembler", "Capability Exchange Data : " + capaJsonObject.toString());

        return capaJsonObject;
    }

    private JSONObject getDeviceFeatureProperty() throws JSONException {
        JSONObject capaJsondeviceFeature = new JSONObject();

        capaJsondeviceFeature.put("exercise", "com.samsung.shealth.exercise");

        return capaJsondeviceFeature;
    }

    private JSONObject getProtocolFeatureProperty() throws JSONException {
        JSONObject capaJsonprotocolFeature = new JSONObject();

        capaJsonprotocolFeature.put("wearable_messaging", true);
        capaJsonprotocolFeature.put("compression", true);
        capaJsonprotocolFeature.put("sync_duration", 30);
        capaJsonprotocolFeature.put("wm_body_key", true);
        capaJsonprotocolFeature.put("wm_chunk_size", 10000);

        return capaJsonprotocolFeature;
    }

    private JSONObject get2WayDataProperty() throws JSONException {
        JSONObject capaJsontwoWayData = new JSONObject();

        capaJsontwoWayData.put("com.samsung.health.user_profile", 1);

        return capaJsontwoWayData;
    }

    private JSONObject getCompressionProperty() throws JSONException {
        JSONObject capaJsoncompression = new JSONObject();

        capaJsoncompression.put("format", "gzip");
        return capaJsoncompression;
    }

    private JSONObject getSyncAddressProperty() throws JSONException {
        JSONObject capaJsonsyncaddress = new JSONObject();

        // Advertises SHealthDefines.SENDER as the common sync address, so changing that constant
        // changes what this record reports.
        capaJsonsyncaddress.put("common_sync", SHealthDefines.SENDER);

        return capaJsonsyncaddress;
    }

    private JSONObject GetTrackerFeature() throws JSONException {
        JSONObject capaJsonTrackerFeature = new JSONObject();
        JSONObject capaJsonActivityRecognition = new JSONObject();

        capaJsonActivityRecognition.put("running", true);
        capaJsonActivityRecognition.put("walking", true);
        capaJsonActivityRecognition.put("cycling", false);

        // The tracker object sent out holds only sport_status_sync, whose protocol_version is
        // SHealthDefines.STATUS_SYNC_VERSION.
        capaJsonTrackerFeature.put("sport_status_sync", GetSportStatusSync());

        return capaJsonTrackerFeature;
    }

    private JSONObject GetSportStatusSync() throws JSONException {
        JSONObject capaJsonSportStatus = new JSONObject();

        capaJsonSportStatus.put("protocol_version", SHealthDefines.STATUS_SYNC_VERSION);

        return capaJsonSportStatus;

    }

}
