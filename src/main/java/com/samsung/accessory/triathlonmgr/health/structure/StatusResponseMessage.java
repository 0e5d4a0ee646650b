package com.samsung.accessory.triathlonmgr.health.structure;

/**
 * The health app's reply to a status message (Gson): its result, or the status of the workout
 * it names by datauuid.
 */
public class StatusResponseMessage {
    private String message;
    private String action;
    private String status;
    private String result;
    private String datauuid;

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public String getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public String getDatauuid() {
        return datauuid;
    }
}
