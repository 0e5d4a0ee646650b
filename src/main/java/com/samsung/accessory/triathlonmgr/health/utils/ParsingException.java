/*
 * A checked exception that carries the action and sequence number of the message being parsed. The
 * no-argument form leaves these at -1 and an empty string.
 */
package com.samsung.accessory.triathlonmgr.health.utils;

public class ParsingException extends Exception {
    private static final long serialVersionUID = -3782192536097145888L;

    private int mSequenceNumber = -1;
    private String mAction = "";

    public ParsingException() {
        super();
    }

    public ParsingException(String action, int sequenceNumber) {
        mAction = action;
        mSequenceNumber = sequenceNumber;
    }

    public int getSequenceNumber() {
        return mSequenceNumber;
    }

    public String getAction() {
        return mAction;
    }
}
