/*
 * Integer codes that name the events a service reports to its callback listeners, one constant per
 * event type. The values are written in hex, from 0xA003 to 0xA01A.
 */
package com.samsung.accessory.triathlon.service;

public interface ServiceCallBack {
    public static final int CB_EARTYPE = 0x0000A003;
    public static final int CB_BATT_LV = 0x0000A004;
    public static final int CB_BT_RETRY = 0x0000A005;
    public static final int CB_VOL_LV = 0x0000A006;
    public static final int CB_SA_MODE = 0x0000A007;
    public static final int CB_SA_RESET = 0x0000A008;
    public static final int CB_HOME_PRESSED = 0x0000A009;
    /**
     * The literals are hex, so this value follows 0xA009 with a gap of seven, leaving 0xA00A to
     * 0xA00F unused.
     */
    public static final int CB_SPP_NONE = 0x0000A010;
    public static final int CB_SPP_CONNECTED = 0x0000A011;
    public static final int CB_PROFILE_FAIL = 0x0000A012;
    public static final int CB_LAST_PLAYED_MUSIC = 0x0000A013;
    public static final int CB_HEALTH_DATA_RECEIVE = 0x0000A014;
    public static final int CB_SETTINGS_AMBIENTSOUND_MODE = 0x0000A015;
    public static final int CB_STORAGE_STATUS_RESPONSE = 0x0000A016;
    public static final int CB_CHANGE_DEVICE_ADDRESS = 0x0000A017;

    /**
     * The numbering carries on in hex after the blank line, so this is the next code after 0xA017.
     */
    public static final int CB_WEARING_DETECTION = 0x0000A018;
    public static final int CB_DEBUG_STATUS = 0x0000A019;
    public static final int CB_CHANGE_COUPLED_STATUS = 0x0000A01a;
}
