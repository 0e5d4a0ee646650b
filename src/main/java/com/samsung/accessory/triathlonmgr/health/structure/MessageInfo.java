package com.samsung.accessory.triathlonmgr.health.structure;

/**
 * The message_info part of a body: its action, and in a reply the result and detailed result.
 */
public class MessageInfo {
    private String action;
    private String result;
    private String detailedResult;

    public MessageInfo(String action) {
        this(action, null, null);
    }

    public MessageInfo(String action, String result) {
        this(action, result, null);
    }

    public MessageInfo(String action, String result, String detailedResult) {
        this.action = action;
        this.result = result;
        this.detailedResult = detailedResult;
    }

    public String getAction() {
        return action;
    }

    public String getResult() {
        return result;
    }

    public String getDetailedResult() {
        return detailedResult;
    }
}
