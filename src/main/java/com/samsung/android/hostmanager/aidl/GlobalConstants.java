/*
 * Holds device name strings, package and activity names, intent actions, preference keys and
 * numeric codes shared by the host manager and its plugin classes. Because this is an interface
 * with only fields, every member is implicitly public, static and final whether or not the
 * modifiers are written, so the bare int, boolean and String fields are constants too. Primitive
 * and string fields set from constant expressions are inlined into the classes that use them,
 * while the arrays are built once when the interface is initialized. Constant takes its BT_* link
 * states from here.
 */
package com.samsung.android.hostmanager.aidl;

/**
 * This interface maintains all global constants to be used across HostManager
 * and it's Plugin classes.
 */
public interface GlobalConstants {
    /**
     * These device name strings are arranged into groups by CONNECT_GROUP below, so a name added
     * here belongs to no group until it is also listed there.
     */
    public static final String GEAR2_BT_NAME = "Gear 2";
    public static final String GEAR2_NEO_BT_NAME = "Gear 2 Neo";
    public static final String GEAR2_NEO_BT_NAME_FTR = "Gear 2 Lite";
    public static final String GEAR3_BT_NAME = "Gear 3";
    public static final String GEAR_TRIATHLON_BT_NAME = "Gear Triathlon";
    public static final String GEAR2_SOLO_BT_NAME = "Gear 2 Solo";
    public static final String GEAR1_TIZEN_BT_NAME = "Gear";
    public static final String GEAR1_ANDROID_BT_NAME = "Galaxy Gear";
    public static final String GEARS_BT_NAME = "Gear S";
    public static final String PERM_ACCESS_UNIFIED_HOST_MANAGER = "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER";
    public static final String ACTION_UHM_DB_CONNECTION_UPDATED = "com.samsung.android.uhm.db.CONNECTION_UPDATED";

    /**
     * public data for UHM Internal use
     */
    public static final String PACKAGE_NAME_LOOP = "com.samsung.accessory.triathlonmgr";
    public static final String PACKAGE_NAME_UNIFIED_HOST_MANAGER = "com.samsung.android.app.watchmanager";
    public static final String PACKAGE_NAME_UNIFIED_HOST_MANAGER_STUB = "com.samsung.android.app.watchmanagerstub";
    public static final String PACKAGE_NAME_OLD_UNIFIED_HOST_MANAGER = "com.samsung.android.hostmanager.app";
    public static final String PACKAGE_NAME_GEAR1 = "com.samsung.android.gear1plugin";
    public static final String PACKAGE_NAME_GEAR2 = "com.samsung.android.gear2plugin";
    public static final String ACTIVITY_NAME_UHM_CONNECT = "com.samsung.android.app.watchmanager.activity.HMConnectActivity";
    public static final String ACTIVITY_NAME_GEAR2PLUGIN_MAIN = "com.samsung.android.gear2plugin.activity.HMMainFragmentActivity";
    public static final String ACTIVITY_NAME_GEAR2PLUGIN_SECOND = "com.samsung.android.gear2plugin.activity.HMSecondFragmentActivity";
    public static final String SIMPLE_FRAGMENT_ACTIVITY = "SimpleFragmentActivity";
    public static final int MANAGER_CHANNEL_ID = 103;


    /**
     * public data for shealth service setting
     */
    public static final String SHEALTHLITE_PACKAGE_NAME = "com.sec.android.app.shealthlite";
    public static final String SHEALTH_PACKAGE_NAME = "com.sec.android.app.shealth";
    /**
     * These are declared without final, but interface fields are final anyway, so assigning to
     * them does not compile.
     */
    public static int SHEALTH_FOR_GEAR = 1;
    public static int SHEALTH_NOT_SUPPORTED = 0;

    /**
     * Android Activity result code
     *
     */

    int RESULT_SUCCESS = 0;
    /**
     * 0 is success and -1 is failure. RESULT_INVALID, 100, lies outside both.
     */
    int RESULT_FAIL = -1;

    int RESULT_INVALID = 100;

    /**
     * Lists five package names in a fixed order: the manager, its stub, the old manager package,
     * then the two plugin packages.
     */
    String[] pkgNames = {PACKAGE_NAME_UNIFIED_HOST_MANAGER, PACKAGE_NAME_UNIFIED_HOST_MANAGER_STUB, PACKAGE_NAME_OLD_UNIFIED_HOST_MANAGER, PACKAGE_NAME_GEAR1, PACKAGE_NAME_GEAR2};

    /**
     * Has two rows. Row 0 holds eight of the name constants above in this order, starting with
     * GEAR1_ANDROID_BT_NAME, and row 1 holds one literal. A name's row index is its group; for
     * example, GEARS_BT_NAME is at [0][6].
     */
    String[][] CONNECT_GROUP = {{GEAR1_ANDROID_BT_NAME, GEAR2_BT_NAME, GEAR2_NEO_BT_NAME, GEAR2_NEO_BT_NAME_FTR
            , GEAR1_TIZEN_BT_NAME, GEAR3_BT_NAME, GEARS_BT_NAME,GEAR2_SOLO_BT_NAME},
            {"Gear Fit"}};

    String INITIAL_LAUNCH = "initial_launch";
    /**
     * Launch sources are consecutive from 1001 to 1008. The last two carry explicit modifiers but
     * are the same kind of constant.
     */
    int LAUNCHED_FROM_IDLE = 1001;
    int LAUNCHED_FROM_BT_SETTING = 1002;
    int LAUNCHED_FROM_DEVICELIST = 1003;
    int LAUNCHED_FROM_QUICK_PANEL = 1004;
    int LAUNCHED_FROM_NFC = 1005;
    int LAUNCHED_FROM_DRAWER = 1006;
    public static final int LAUNCHED_AFTER_UPDATE = 1007;
    public static final int LAUNCHED_WITH_CLASS = 1008;
    String CONNECT_TYPE = "wearable_connect_type";
    /**
     * Constant.BT_* are defined from these three, so changing a value here changes both once the
     * readers are recompiled.
     */
    public static final int BT_UNPAIRED = 0;
    public static final int BT_DISCONNECTED = 1;
    public static final int BT_CONNECTED = 2;
    /**
     * The brackets after the name declare a String array, the same as writing String[] before it.
     */
    public static final String CONNECTION_AVAILABLE_LIST_OF_1G_PHONE[] = { "GT-I9300", "GT-I9300T", "SCH-I939", "SHW-M440S", "SGH-I748", "GT-9308", "GT-I9308", "GT-I9305", "GT-I9305T", "GT-I9305N",
            "SC-03E", "SGH-N035", "SCH-I939D", "GT-I9300I", "SCH-I939I", "GT-I9301I", "GT-I9301Q", "SHV-E210S", "SHV-E210K", "SHV-E210L", "GT-I9303T", "SGH-T999", "SGH-T999V", "SGH-I747", "SCH-I535", "SGH-I747M", "SCH-R530", "SC-06D", "SGH-N064", "SCH-L710", "SCL21", "SCH-J021", "SCH-R530C", "SGH-T999L", "SCH-S960L", "SGH-T999N", "SCH-R530X", "SCH-I535PP", "SPH-L710", "SGH-I747Z" };

    /*
     Shared Pref
     */

    public static final String SCS_PREF_NAME_HM="scs_pref_HM";
    /**
     * Both preference file names are used with the same key, SCS_PREF_KEY_SETTING_VALUE, below.
     */
    public static final String SCS_PREF_NAME_WMS="scs_pref_WMS";
    public static final String SCS_PREF_KEY_SETTING_VALUE="scs_setting_value";
    String SEND_SCS_TOKEN = "send_scs_token";
    String IS_SEND_SCS_SETTING = "is_send_scs_setting";
    String USER_DATA_SETTING_VALE = "user_data_setting_value";

    int supportgear2syncversion = 30000;
    int supportgear3syncversion = 3400000;

    public static final String SHealthSupportPackageType = "SHealthSupportPackageType";
    public static final String SHealthSupportPackageVersionCode = "SHealthSupportPackageVersionCode";
    public static final String INTENT_CONNECTION_STATUS_CHANGED = "com.samsung.android.hostmanager.CONNECTION_STATUS_CHANGED";
    /**
     * These are compile-time booleans, so any branch on them is fixed at build time, and changing
     * one takes rebuilding every class that reads it.
     */
    boolean WINGTIP_EXCLUSIVE_CONNECTION = true;
    boolean SUPPORT_WINGTIP_PLUGIN = false;

    /**
     * These have the same bit values as the TRANSPORT_* fields in Constant, 0x01 through 0x10, so
     * masks built from either class agree. There is no MOBILE entry here.
     */
    int TRANSPORT_WIFI =  0x01;
    int TRANSPORT_BT = 0x02;
    int TRANSPORT_BLE = 0x04;
    int TRANSPORT_USB = 0x08;
    int TRANSPORT_SCS = 0x10;

    String ACTION_NOTIFICATION_SETTING_UPDATE = "android.intent.hostmanager.action.NOTIFICATION_SETTTING_UPDATE";
    String ACTION_NOTIFICATION_LIST_UPDATE = "android.intent.hostmanager.action.NOTIFICATION_LIST_UPDATE";
    
    int FITNESS_WITH_GEAR = 2;
    /**
     * DISCONNECT shares the value 2 with FITNESS_WITH_GEAR, so the two cannot both be case labels
     * in one switch. CONNECT is 1, and the connection codes together cover 1 to 5.
     */
    int DISCONNECT = 2;
    int CHANGECONNECTION = 3;
    int CONNECT_BY_DEVICE_PICKER = 4;
    int CONNECT = 1;
    int CANCEL = 5;
    


    /* Action String*/
    String ACTION_REQUEST_SCS_DATA = "android.accessory.action.REQUEST_SCS_DATA";
}
