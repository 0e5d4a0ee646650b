/*
 * Collects constants shared across the manager: string keys and tags, package and service names,
 * intent actions, preference keys with their mode values, and integer codes for messages, setup
 * steps and results. Message codes sit in separate ranges (3000s, 4000s, 5000s, 7000s and the
 * 1980s to 1990s). The small setup, result and picker values reuse 0 to 8 across groups, so they
 * are only distinct within their own group. Values declared static final are inlined into the
 * classes that read them, so a changed value takes effect only where those classes are recompiled;
 * the fields without final are read at run time instead. providerPkgNames gathers the provider and
 * service package names into one array.
 */
package com.samsung.accessory.triathlonmgr;

public class GlobalConst {

    /**
     * A size cap held as a plain int; at ten million it sits far inside int range, so comparing a
     * size against it cannot overflow.
     */
    public static final int MAX_ARRAY_SIZE_LIMIT = 10000000; // 10M

    public static final String SAP_ACCESSORY = "com.samsung.accessory";

    /**
     * The preference value is stored under the literal text "WHEN_SCREEN_ON", not under a key that
     * matches the constant's name.
     */
    public static final String SETTING_SHARED_PREFERENCES_WAKEUP_GESTURE_KEY = "WHEN_SCREEN_ON";

    /**
     * Lowercase tag words used as keys; changing a value changes the key text itself, so anything
     * stored or sent under the old word stops matching.
     */
    public static final String TAG_SETTING_ROOT = "root";
    public static final String TAG_CONTACTS = "contacts";
    public static final String TAG_LOGS = "logs";

    public static final String TAG_SAFETY = "safety";
    public static final String TAG_CLOCKCOLOR = "clockcolor";
    public static final String TAG_ALWAYSONCLOCK = "alwaysonclock";
    public static final String TAG_WAKEUP = "wakeupbygesture";
    public static final String TAG_PDPRESSING = "powerkeydoublepressing";
    public static final String TAG_SMARTRELAY = "smartrelay";
    public static final String TAG_MUSICCONTROLLER = "musiccontroller";

    public static final String FIND_MY_PHONE = "com.samsung.accessory.FindMyPhoneProviderService";
    public static final String CALL_HANDLE_PROVIDER = "com.samsung.appcessory.callhandlerprovider";

    public static final int MANAGER_CHANNEL_ID = 101;
    public static final int UNINSTALL_APPS_TIMEOUT_DURATION = 45000;

    public static final String APK = "apk";
    public static final String CROPPED_IMAGE_FILE_NAME = "cropped_image.jpg";


    public static final String INTENT_RESTORE_FILE_RECIEVED = "intent_restore_file_received";
    public static final String INTENT_BACKUP_FILE_RECIEVED = "intent_backup_file_received";

    public static final String PREF_BACKUP_DONE = "backup_was_done";

    public static final String PREF_AUTO_UPDATE = "apps_auto_update";
    /**
     * Key for the backup and restore mode; the values below are -1 for no mode and 1, 2 and 3 for
     * the three named modes, leaving 0 unassigned.
     */
    public static final String PREF_KEY_BNR_MODE = "backup_restore_mode";
    public static final int PREF_KEY_BNR_MODE_NONE = -1;
    public static final int PREF_KEY_BNR_MODE_SCLOUD = 1;
    public static final int PREF_KEY_BNR_MODE_GOOGLE = 2;
    public static final int PREF_KEY_BNR_MODE_LOCAL = 3;
    /**
     * Setup codes are split across two places: 1 and 8 here, and 2 through 7 in MYAPPS_SETUP to
     * IMAGE_SETUP further down; together they use 1 to 8 once each, so a new setup code must avoid
     * all eight.
     */
    public static final int CLOCK_SETUP = 1;
    public static final int CLOCK_SETUP_WITHOUT_IDLE_CLOCK_SYNC = 8;

    /**
     * Uninstall results are 1 for success, 2 for failure and 3 for failure with the connection
     * down; they are declared out of numeric order.
     */
    public static final int UNINSTALL_FAILED = 2;
    public static final int UNINSTALL_FAIL_SAP_DICONNECTED = 3;
    public static final int UNINSTALL_SUCCEEDED = 1;

    /**
     * Full class names including the package, not short service names.
     */
    public static final String NOTIFICATION_SERVICE_NAME = "com.samsung.accessory.goproviders.sanotificationservice.SANotificationServiceSystemNotificationListener";
    public static final String ACCESSIBILITY_SERVICE_NAME = "com.samsung.accessory.goproviders.sanotificationservice.SANotificationServiceAccessibilityService";
    public static final String DUAL_CLOCK_CITY_PREF = "dual_clock_city_pref";

    /**
     * Image source choices numbered from 0; these values overlap the setup and uninstall codes, so
     * they only mean something where a source selection is expected.
     */
    public static final int COLOR_PALETTE = 0;
    public static final int WALLPAPERS = 1;
    public static final int GALLERY = 2;

    public static final int MYAPPS_SETUP = 2;
    public static final int SAMSUNGAPPS_SETUP = 3;
    public static final int SETTING_SETUP = 4;
    public static final int FAVORITE_SETUP = 5;
    public static final int FAVORITE_REORDER_SETUP = 6;
    public static final int IMAGE_SETUP = 7;

    public static final int TIME_OUT_BADGE = 10800;
    /**
     * Connection manager message codes 3000 to 3002, a range no other code in this class uses.
     */
    public static final int CONNECTION_MANAGER_SCAN_DEVICE_FOUND_MESSAGE = 3000;
    public static final int CONNECTION_MANAGER_SCAN_FINISHED_MESSAGE = 3001;
    public static final int CONNECTION_MANAGER_BOND_STATE_CHANGED_MESSAGE = 3002;
    /**
     * Each provider package named from here to WATCH_SNS_PROVIDER is also listed in
     * providerPkgNames; the two manager packages that follow are not.
     */
    public static final String ALARM_PROVIDER = "com.samsung.accessory.saalarmprovider";
    public static final String CALENDAR_PROVIDER = "com.samsung.accessory.sacalendarprovider";
    public static final String CAMERA_PROVIDER = "com.samsung.accessory.sacameratransferservice";
    public static final String CLOCK_SET_PROVIDER = "com.samsung.accessory.clocksettingsprovider";
    public static final String CONTACT_PROVIDER = "com.samsung.accessory.safavsprovider";
    public static final String CONTEXT_PROVIDER = "com.samsung.accessory.sacontextprovider";
    public static final String FILE_TRANS_PROVIDER = "com.samsung.accessory.safiletransfer";
    public static final String FOTA_PROVIDER = "com.sec.android.fotaprovider";
    public static final String LOG_PROVIDER = "com.samsung.accessory.salogprovider";
    public static final String MUSIC_PROVIDER = "com.samsung.accessory.samusicprovider";
    public static final String NOTI_PROVIDER = "com.samsung.accessory.sanotiprovider";
    public static final String VOICE_PROVIDER = "com.samsung.svoiceprovider";
    public static final String WEATHER_PROVIDER = "com.sec.android.weatherprovider";
    public static final String WATCH_SNS_PROVIDER = "com.samsung.android.watchsns.provider";
    public static final String PACKAGE_NAME_HOST_MANAGER = "com.samsung.android.hostmanager";
    public static final String PACKAGE_NAME_WATCH_MANAGER = "com.samsung.android.app.watchmanager";
    public static final String ACTION_WEARABLE_RESET_NEEDED = "android.intent.watchmanager.action.WEARABLE_RESET_NEEDED";
    public static final String ACTION_WRONG_CONNECTION_RESET_GEAR_RECONNECT = "android.intent.watchmanager.action.RESET_GEAR_RECONNECT";
    /**
     * These are not final, so they are computed when the class initialises and read at run time;
     * 1900 + 80 gives 1980 and the uninstall messages give 1990 to 1994, clear of the 1981 to 1986
     * hex codes below.
     */
    public static int REQUEST_REINSTALL_APP = 1900 + 80;
    public static int MSG_CLOCK_UNINSTALL_SUCCEEDED = 1900 + 90;
    public static int MSG_CLOCK_UNINSTALL_FAILED = 1900 + 91;
    public static int MSG_WAPP_UNINSTALL_SUCCEEDED = 1900 + 92;
    public static int MSG_WAPP_UNINSTALL_FAILED = 1900 + 93;
    public static int MSG_JUST_PROVIDER_UNINSTALLED = 1900 + 94;

    /**
     * Holds eighteen package names. VOICE_REC_PROVIDER is qualified with the class name because it
     * is declared after this array, and as a constant string it already has its value here rather
     * than null; the trailing comma adds no element.
     */
    public static String[] providerPkgNames = {
            SAP_ACCESSORY,
            FIND_MY_PHONE,
            ALARM_PROVIDER,
            CALENDAR_PROVIDER,
            CAMERA_PROVIDER,
            CLOCK_SET_PROVIDER,
            CONTACT_PROVIDER,
            CONTEXT_PROVIDER,
            FILE_TRANS_PROVIDER,
            FOTA_PROVIDER,
            LOG_PROVIDER,
            MUSIC_PROVIDER,
            NOTI_PROVIDER,
            VOICE_PROVIDER,
            WEATHER_PROVIDER,
            CALL_HANDLE_PROVIDER,
            GlobalConst.VOICE_REC_PROVIDER,
            WATCH_SNS_PROVIDER,
    };


    public static final String PATH_MANUAL_RECORDING_GALLERY = "/DCIM/Camera/Blink_Manual";
    public static final String PATH_AUTO_RECORDING_GALLERY = "/DCIM//Camera/Blink_auto";
    public static final String VOICE_REC_PROVIDER = "com.samsung.accessory.savmprovider";


    public static final String NOTI_DESC_MODEL_NAME = "Gear";
    public static final String MODEL_NAME_GEAR2 = "Gear 2";

    /**
     * The six hex codes run consecutively, so the next one in this group would be 0x07c3, a value
     * no other constant here uses.
     */
    public static final int MESSAGE_BAPP_INSTALL_RESULT = 0x07bd;// 1981
    public static final int MESSAGE_BAPP_INSTALLING_STATE = 0x07be;// 1982
    public static final int MESSAGE_BAPP_CONNECTED_STATE = 0x07bf;// 1983
    public static final int MESSAGE_FILE_TRANSFER_ID = 0x07c0; //1984
    public static final int MESSAGE_FILE_TRANSFER_COMPLETE = 0x07c1; //1985
    public static final int MESSAGE_CREATE_INSTALL_STATE_OBJECT = 0x07c2; //1986


    /**
     * As a final boolean constant it is inlined, so any branch that tests it is settled when the
     * reading class is compiled.
     */
    public static final boolean FEATURE_USE_CONNECTION_MANAGER = true;

    /**
     * App-side JSON codes run from 5001 to 5031 with no gaps; the last six form request and
     * response pairs, each response 3 above its request (5026 to 5029, 5027 to 5030, 5028 to
     * 5031).
     */
    public static final int JSON_MESSAGE_SET_IDLE_CLOCK_FROM_APPSIDE = 5001;
    public static final int JSON_MESSAGE_SET_FAVORITE_LIST_FROM_APPSIDE = 5002;
    public static final int JSON_MESSAGE_SET_FAVORITE_REORDER_FROM_APPSIDE = 5003;
    public static final int JSON_MESSAGE_SET_SETTING_SMART_RELAY_FROM_APPSIDE = 5004;
    public static final int JSON_MESSAGE_SET_SETTING_GESTURE_FROM_APPSIDE = 5005;
    public static final int JSON_MESSAGE_SET_SETTING_POWERKEYDOUBLE_FROM_APPSIDE = 5006;
    public static final int JSON_MESSAGE_REQUEST_START_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE = 5007;
    public static final int JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE = 5008;
    public static final int JSON_MESSAGE_SEND_SETTING_RESULT_DATA = 5009;
    public static final int JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE = 5010;
    public static final int JSON_MESSAGE_REQUEST_CLOCK_PREVIEW_CAPTURE_FROM_APPSIDE = 5011;
    public static final int JSON_MESSAGE_REQUEST_SETTING_VOICE_CONTROL_FROM_APPSIDE = 5012;
    public static final int JSON_MESSAGE_REQUEST_SEND_HELP_MSG_VOICE_RECORDING_FROM_APPSIDE = 5013;
    public static final int JSON_MESSAGE_REQUEST_CLOCK_SETTING_FINISHED_FROM_APPSIDE = 5014;
    public static final int JSON_MESSAGE_REQUEST_EULA_SCREEN_LAUNCHED_FROM_APPSIDE = 5015;
    public static final int JSON_MESSAGE_REQUEST_WEARABLE_RESET_FROM_APPSIDE = 5016;
    public static final int JSON_MESSAGE_REQUEST_BLINK_AUTO_CAPTURE_FROM_APPSIDE = 5017;
    public static final int JSON_MESSAGE_REQUEST_BLINK_MANUAL_CAPTURE_FROM_APPSIDE = 5018;
    public static final int JSON_MESSAGE_REQUEST_BLINK_PHOTO_SIZE_FROM_APPSIDE = 5019;
    public static final int JSON_MESSAGE_REQUEST_BLINK_VIDEO_SIZE_FROM_APPSIDE = 5020;
    public static final int JSON_MESSAGE_REQUEST_BLINK_FILTER_TYPE_FROM_APPSIDE = 5021;
    public static final int JSON_MESSAGE_REQUEST_BLINK_PHOTO_FRAME_FROM_APPSIDE = 5022;
    public static final int JSON_MESSAGE_REQUEST_BLINK_DATA_TRANSFER_FROM_APPSIDE = 5023;
    public static final int JSON_MESSAGE_REQUEST_BLINK_GENERAL_FROM_APPSIDE = 5024;
    public static final int JSON_MESSAGE_REQUEST_BLINK_RESET_FROM_APPSIDE = 5025;

    public static final int JSON_MESSAGE_REQUEST_BLINK_START_CAPTURE = 5026;
    public static final int JSON_MESSAGE_REQUEST_BLINK_START_RECORD = 5027;
    public static final int JSON_MESSAGE_REQUEST_BLINK_STOP_RECORD = 5028;

    public static final int JSON_MESSAGE_RESPONSE_BLINK_START_CAPTURE = 5029;
    public static final int JSON_MESSAGE_RESPONSE_BLINK_START_RECORD = 5030;
    public static final int JSON_MESSAGE_RESPONSE_BLINK_STOP_RECORD = 5031;


    /**
     * Codes from the wearable run from 4000 to 4012, so a 4xxx code never collides with a 5xxx
     * one.
     */
    public static final int JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE = 4000;
    public static final int JSON_MESSAGE_CHANGE_SETTING_SMART_RELAY_FROM_WEARABLE = 4001;
    public static final int JSON_MESSAGE_CHANGE_SETTING_GESTURE_FROM_WEARABLE = 4002;
    public static final int JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_WEARABLE = 4003;
    public static final int JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE = 4004;
    public static final int JSON_MESSAGE_FINISH_SETUP_WIZARD_FROM_WEARABLE = 4005;
    public static final int JSON_MESSAGE_RESPONSE_READY_FOR_RESTORE_FROM_WEARABLE = 4006;
    public static final int JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE = 4007;
    public static final int JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE = 4008;
    public static final int JSON_MESSAGE_CLOCK_PREVIEW_CAPTURE_FROM_WEARABLE = 4009;
    public static final int JSON_MESSAGE_CLOCK_SETTING_RESPONSE_FROM_WEARABLE = 4010;
    public static final int JSON_MESSAGE_WALLPAPER_CHANGE_RESPONSE_FROM_WEARABLE = 4011;

    public static final int JSON_MESSAGE_CHANGE_HOMELAYOUT_ORDERTYPE_FROM_WEARABLE = 4012;

    /**
     * File transfer handshake: odd codes 7001 and 7003 are requests and the even code one above
     * each is its response; 7005 and 7006 then mark done and stop.
     */
    public static final int JSON_MESSAGE_REQUEST_FILETRANSFER_START = 7001;
    public static final int JSON_MESSAGE_RESPONSE_FILETRANSFER_START = 7002;
    public static final int JSON_MESSAGE_REQUEST_FILETRANSFER_READY = 7003;
    public static final int JSON_MESSAGE_RESPONSE_FILETRANSFER_READY = 7004;
    public static final int JSON_MESSAGE_IND_FILETRANSFER_DONE = 7005;
    public static final int JSON_MESSAGE_IND_FILETRANSFER_STOP = 7006;

    /**
     * Local message codes start at 7100 and leave 7101 unassigned; the range sits above the 7001
     * to 7006 file transfer codes.
     */
    public static final int MESSAGE_APP_CLEAN_SECOND_DEPTH = 7100;
    public static final int MESSAGE_APP_SCROLL_TOP = 7102;
    public static final int MESSAGE_SET_HF_PLAYBACK = 7103;
    public static final int MESSAGE_SET_HF_SVOICE = 7104;
    public static final int MESSAGE_SET_HF_WERARING_DETECTION = 7105;
    public static final int MESSAGE_SET_HF_WERARING_MAGNETIC_VALUE = 7106;
    public static final int MESSAGE_SET_HF_WERARING_MEDIACONTROL_VALUE = 7107;

}
