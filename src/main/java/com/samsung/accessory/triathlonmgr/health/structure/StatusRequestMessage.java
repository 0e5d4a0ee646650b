package com.samsung.accessory.triathlonmgr.health.structure;

/**
 * A status request from the health app (Gson): "Action" with the action, or
 * "Exercising_Status" with the status.
 */
public class StatusRequestMessage {
    private String message;
    private String action;
    private String status;

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public String getStatus() {
        return status;
    }
}
