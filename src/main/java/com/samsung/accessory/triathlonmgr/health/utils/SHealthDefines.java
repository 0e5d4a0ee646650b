/*
 * Gathers the shared constants for the health sync code: intent action names, wearable-message
 * header and body keys, message type and result strings, profile keys and defaults, and capability
 * values. CapabilityAssembler reads SENDER, WEARABLE, SHEALTH, S_HEALTH_PROTOCOL_VERSION,
 * CAPABILITY_DEVICE_TYPE and STATUS_SYNC_VERSION from here. Every member is a public static final
 * compile-time constant, so other classes inline the values and must be rebuilt when one changes.
 */
package com.samsung.accessory.triathlonmgr.health.utils;

public class SHealthDefines {
    /**
     * RECEIVER and SENDER are the two endpoint identifiers of the main sync channel. SENDER is
     * also what CapabilityAssembler reports under sync_address.common_sync.
     */
    public static final String RECEIVER = "com.samsung.android.app.shealth.wearable.syncmanager";
    public static final String SENDER = "com.samsung.triathlonmgr.app.shealth.wearable.syncmanager";
    /**
     * The request and response capability actions form a pair, and ERROR_FROM_SHEALTH is the
     * action name for errors coming back.
     */
    public static final String REQUEST_CAPABILITY = "com.samsung.shealth.REQUEST_CAPABILITY";
    public static final String RESPONSE_CAPABILITY = "com.samsung.shealth.RESPONSE_CAPABILITY";
    public static final String ERROR_FROM_SHEALTH = "com.samsung.android.shealth.ERROR";

    /**
     * The sport status channel has its own receiver and sender pair, kept apart from RECEIVER and
     * SENDER.
     */
    public static final String STATUS_SYNC_RECEIVER = "com.samsung.mobile.app.shealth.sport";
    public static final String STATUS_SYNC_SENDER = "com.samsung.triathlonmgr.app.shealth.sport";
    public static final String ERROR_CAPABILITY = "CAPABILITY_ERROR";

    public static final String ERROR_OOBE = "OOBE_ERROR";

    /**
     * The extra key string differs from its constant name. DEVICE_TYPE holds the same digits as
     * CAPABILITY_DEVICE_TYPE, once as a String and once as an int, so the two must be changed
     * together.
     */
    public static final String REQUEST_NONCE_EXTRA_KEY = "EXTRA_DEVICE_TYPE";
    public static final String DEVICE_TYPE = "10034" ;

    // Nonce request
    public static final String REQUEST_NONCE_TO_SHEALTH = "com.samsung.provider.shealth.REMOTE_REQ_NONCE";
    // Nonce response
    public static final String RESPONSE_NONCE_FROM_SHEALTH = "com.samsung.android.shealth.REMOTE_RESP_NONCE";

    /**
     * KEY_HEADER_VERSION, WM_ES_VERSION and WM_DI_VERSION all hold "version". Used in the same
     * JSON object they would name the same key.
     */
    public static final String KEY_HEADER_VERSION = "version";

    // Wearable Message
    public static final String KEY_HEADER_SENDER = "sender";
    public static final String KEY_HEADER_RECEIVER = "receiver";
    /**
     * These header keys and KEY_BODY are lowercase JSON field names. JSON keys are case-sensitive,
     * so changing their case changes the wire format.
     */
    public static final String KEY_HEADER_SEQUENCE_NUM = "sequence_num";
    public static final String KEY_HEADER_TYPE = "type";
    public static final String KEY_HEADER_DEVICE = "device";
    public static final String KEY_HEADER_MESSAGE = "message";
    public static final String KEY_BODY = "body";

    // Final State Definition
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";

    // Type
    public static final String REQUEST = "REQUEST";
    /**
     * The values of these message type strings match their constant names exactly.
     */
    public static final String RESPONSE = "RESPONSE";
    public static final String REQUEST_DATA = "REQUEST_DATA";
    public static final String DATA = "DATA";
    public static final String MESSAGE = "MESSAGE";
    public static final String SYNC_REQUEST = "SYNC_REQUEST";
    public static final String SYNC_RESPONSE = "SYNC_RESPONSE";
    public static final String SYNC_DATA = "SYNC_DATA";

    // Status Sync Message
    public static final String WM_ES_STATUS = "status";
    /**
     * The status sync keys repeat values used elsewhere, for example WM_ES_START_TIME and
     * WM_DI_START_TIME are both "start_time". They are distinct only through the object they
     * appear in.
     */
    public static final String WM_ES_CALORIE = "calorie";
    public static final String WM_ES_DATA_UUID = "datauuid";
    public static final String WM_ES_END_TIME = "end_time";
    public static final String WM_ES_EXERCISE_TYPE = "exercise_type";
    public static final String WM_ES_START_TIME = "start_time";
    public static final String WM_ES_TIME_OFFSET = "time_offset";
    public static final String WM_ES_VERSION = "version";
    public static final String WM_ES_MESSAGE = "message";
    public static final String WM_ES_ACTION = "action";
    public static final String WM_ES_RESULT = "result";

    // Each Data Information
    public static final String KEY_DEVICE_INFO = "device_info";
    public static final String KEY_MESSAGE_INFO = "message_info";
    public static final String KEY_INT_VALUE = "int_value";
    public static final String KEY_FLOAT_VALUE = "float_value";
    public static final String KEY_BLOB_VALUE = "blob_value";
    public static final String KEY_TEXT_VALUE = "text_value";

    // meta data
    public static final String KEY_PROFILE_BIRTH_DATE = "birth_date";
    public static final String KEY_PROFILE_GENDER = "gender";
    public static final String KEY_PROFILE_HEIGHT = "height";
    public static final String KEY_PROFILE_HEIGHT_UNIT = "height_unit";
    public static final String KEY_PROFILE_WEIGHT_UNIT = "weight_unit";
    public static final String KEY_PROFILE_WEIGHT = "weight";
    /**
     * KEY_PROFILE_INFO is the same string CapabilityAssembler advertises under 2way_data. It names
     * the profile data type, while the keys around it name fields inside that profile.
     */
    public static final String KEY_PROFILE_INFO = "com.samsung.health.user_profile";
    public static final String KEY_PROFILE_NAME = "name";
    public static final String KEY_PROFILE_IMAGE = "image";
    public static final String KEY_PROFILE_ACTIVITY_TYPE = "activity_type";
    public static final String KEY_PROFILE_TEMPERATURE_UNIT = "temperature_unit";
    public static final String KEY_PROFILE_BLOOD_GLUCOSE_UNIT = "blood_glucose_unit";
    public static final String KEY_PROFILE_DISTANCE_UNIT = "distance_unit";
    public static final String KEY_PROFILE_DISCLOSURE = "disclosure";
    public static final String KEY_PROFILE_COUNTRY = "country";

    /**
     * Gender has two encodings here: the letters "M" and "F" in these constants, and the ints
     * GENDER_MAN and GENDER_FEMALE below. Code that converts between them must pair 1 with "M" and
     * 2 with "F".
     */
    public static final String PROFILE_GENDER_MAN = "M";
    public static final String PROFILE_GENDER_FEMALE = "F";
    /**
     * Holds the same string as PROFILE_DEFAULT_BIRTH_DATE. The two are separate constants, so
     * changing one does not change the other.
     */
    public static final String PROFILE_BIRTH_DATE = "19800101";

    // Sport Status Sync
    public static final int STATUS_SYNC_VERSION = 1000;
    /**
     * BODY_MESSAGE_ACTION and BODY_MESSAGE_EXERCISING_STATUS start with a capital letter, unlike
     * WM_ES_ACTION ("action"). As case-sensitive JSON keys, they are different keys.
     */
    public static final String BODY_MESSAGE_ACTION = "Action";
    public static final String BODY_MESSAGE_START = "start";
    public static final String BODY_MESSAGE_RUNNING = "running";
    public static final String BODY_MESSAGE_END = "end";
    public static final String BODY_MESSAGE_SUCCESS = "success";
    public static final String BODY_MESSAGE_CANCEL = "cancel";
    public static final String BODY_MESSAGE_ERROR = "error";
    public static final String BODY_MESSAGE_EXERCISING_STATUS ="Exercising_Status";
    public static final String BODY_MESSAGE_STOPPED = "stopped";

    // About Capability
    public static final double S_HEALTH_PROTOCOL_VERSION = 4.51;
    public static final int CAPABILITY_DEVICE_TYPE = 10034;
    public static final String S_HEALTH_PACKAGE_NAME = "com.sec.android.app.shealth";

    // Exception Error
    public static final String ERROR_TIME_OUT = "TIME_OUT_ERROR";
    public static final String ERROR_IO = "IO_ERROR";
    public static final String ERROR_PARSING = "PARSING_ERROR";
    public static final String ERROR_OOM = "OOM_ERROR";
    public static final String ERROR_VALIDATION = "VALIDATION_ERROR";
    public static final String ERROR_UNKNOWN = "UNKNOWN_ERROR";

    // Profile Data from S Health
    public static final int PROFILE_DEFAULT_UNIT = 0;
    public static final int PROFILE_DEFAULT_AGE = 35;
    public static final int PROFILE_DEFAULT_HEIGHT = 170;
    public static final int PROFILE_DEFAULT_WEIGHT = 65;
    public static final int PROFILE_DEFAULT_GENDER = 1;
    public static final String PROFILE_DEFAULT_BIRTH_DATE = "19800101";

    public static final int GENDER_MAN = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * PROFILE_DISTANCE_UNIT_METER holds "km", not a meter symbol. The text units pair with the int
     * codes below: "km" with 0 and "mi" with 1.
     */
    public static final String PROFILE_DISTANCE_UNIT_MILE = "mi";
    public static final String PROFILE_DISTANCE_UNIT_METER = "km";
    public static final int DISTANCE_UNIT_METER = 0;
    public static final int DISTANCE_UNIT_MILE = 1;

    // Debug S use
    public static final String SHEALTH = "shealth";
    public static final String WEARABLE = "wearable";
    public static final String DEBUG_FILE_NAME = "shealth_debug";

    // Version information of body key data
    public static final String WM_DI_VERSION = "version";
    public static final String WM_DI_IS_LAST_CHUNK ="is_last_chunk";
    public static final String WM_DI_DEVICE = "device" ;
    public static final String WM_DI_DEVICE_TYPE = "device_type";
    public static final String WM_DI_START_TIME = "start_time";
    public static final String WM_DI_END_TIME = "end_time";
    public static final String WM_DI_LAST_SYNC_TIME ="last_sync_time";
    public static final String WM_PKG_NAME ="pkg_name";

    //Message Information from Gateway
    public static final String WM_MI_ACTION = "action";
    public static final String WM_MI_RESULT = "result";
    public static final String WM_MI_DETAILED_RESULT ="detailed_result";

    //Elemental Exercise data from Gateway
    public static final String WM_EX_CREATE_TIME ="create_time";
    public static final String WM_EX_DATA_UUID = "datauuid";
    public static final String WM_EX_DEVICE_UUID = "deviceuuid";
    public static final String WM_EX_START_TIME = "start_time";
    public static final String WM_EX_END_TIME ="end_time";
    public static final String WM_EX_UPDATE_TIME ="update_time";
    /**
     * The constant name does not match its key: WM_EX_BINNING reads and writes the "version_code"
     * field.
     */
    public static final String WM_EX_BINNING ="version_code";
    public static final String WM_EX_EXERCISE_TYPE = "exercise_type";
    public static final String WM_EX_TIME_OFFSET = "time_offset";
    public static final String WM_EX_CALORIE = "calorie";
    public static final String WM_EX_DURATION = "duration";
    public static final String WM_EX_DISTANCE = "distance";
    public static final String WM_EX_MEAN_SPEED ="mean_speed";
    public static final String WM_EX_MAX_SPEED ="max_speed";
    public static final String WM_EX_MEAN_HEART_RATE ="mean_heart_rate";
    public static final String WM_EX_MAX_HEART_RATE ="max_heart_rate";
    public static final String WM_EX_MIN_HEART_RATE ="min_heart_rate";
    /**
     * live_data and live_data_internal are separate keys of an exercise record. The Live Data keys
     * further down name the fields inside each sample.
     */
    public static final String WM_EX_LIVE_DATA = "live_data";
    public static final String WM_EX_LIVE_DATA_INTERNAL = "live_data_internal";


    //Live Data Information 
    public static final String WM_LDI_SEGMENT = "segment";
    public static final String WM_LDI_ELAPSED_TIME ="elapsed_time";
    
    //Live Data 
    public static final String WM_LD_START_TIME = "start_time";
    public static final String WM_LD_COUNT ="count";
    public static final String WM_LD_CADENCE = "cadence";
    public static final String WM_LD_HEART_RATE = "heart_rate";
    public static final String WM_LD_POWER = "power";
    public static final String WM_LD_SPEED ="speed";


   
}
