/*
 * Groups the constants that clients of the host-manager service interfaces share: interface
 * descriptor names, result and state codes, intent actions and extras, and string keys for
 * device-profile and notification-size entries. The class has no methods or state. Every field is
 * a static final primitive or string initialized with a constant expression, so the compiler
 * copies the value into each class that reads it, and a changed value only reaches callers that
 * are recompiled. The three BT_* link states take their values from GlobalConstants, and the
 * TRANSPORT_* bits here match the ones defined there.
 */
package com.samsung.android.hostmanager.aidl;

public class Constant {

    /**
     * public interface for UHostManager(UHM) Service
     */
    public static final String INTERFACE_IUHOSTMANAGER = "com.samsung.android.hostmanager.service.IUHostManager";
    /**
     * public interface for CHostManager Service
     */
    public static final String INTERFACE_ICHOSTMANAGER = "com.samsung.android.hostmanager.service.ICHostManager";

    /**
     *  Error code for connect()
     */
    public static final int CONNECT_RESULT_SUCCESS = 0;
    /**
     * Only success (0) and this code are non-negative, and every failure code is negative, so
     * result < 0 picks out each failure whatever its cause.
     */
    public static final int CONNECT_RESULT_ALREADY_CONNECT = 1;
    public static final int CONNECT_RESULT_FAIL = -1;
    /**
     * Codes -2 through -6 each name the component that failed, while -1 carries no cause.
     */
    public static final int CONNECT_RESULT_FAIL_BY_DEVICEID = -2;
    public static final int CONNECT_RESULT_FAIL_BY_HOSTMANAGER = -3;
    public static final int CONNECT_RESULT_FAIL_BY_CM = -4;
    public static final int CONNECT_RESULT_FAIL_BY_SAP = -5;
    public static final int CONNECT_RESULT_FAIL_BY_SETUPMANAGER = -6;

    /**
     *  Message types for connection manager
     */
    public static final String CONNECTION_MANAGER_MESSAGE_TYPE_ONERROR = "connection_manager_message_type_onerror";

    /**
     *  Service type for UHM
     */
    public static final int BLUETOOTH_SERVICE_TYPE_HFP = 0;
    /**
     * Service types are consecutive from 0 (HFP) to 4, the value for all Bluetooth services, and 5
     * continues the same numbering for the SCS group, so no two of these codes share a value.
     */
    public static final int BLUETOOTH_SERVICE_TYPE_PAN = 1;
    public static final int BLUETOOTH_SERVICE_TYPE_SPP = 2;
    public static final int BLUETOOTH_SERVICE_TYPE_GATT = 3;
    public static final int BLUETOOTH_SERVICE_TYPE_ALL = 4;
    public static final int SCS_SERVICE_TYPE_ALL = 5;

    /**
     *  Result type
     */
    public static final boolean FAIL = false;
    /**
     * These are booleans, so a result can be tested directly in a condition without comparing it
     * to these names.
     */
    public static final boolean SUCCESS = true;
    
    /**
     *  UHM DEVICE STATUS CHANGED MESSAGE TYPE
     */
    public static final int CONNECT_STATE_CHANGED_MESSAGE = 100;

    /**
     * 
     * The following definitions are the states reported with UHM DEVICE STATUS CHANGED.
     * 
     */
    public static final int STATE_CONNECTING = 0;
    /**
     * The state values 0 to 4 differ from the BT_* link values below, which reuse 1 and 2 with
     * other meanings: BT_DISCONNECTED is 1 while STATE_CONNECTED is also 1. The two sets must not
     * be mixed in one field.
     */
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_DISCONNECTING = 2;
    public static final int STATE_DISCONNECTED = 3;
    public static final int STATE_NONE = 4;
    
    /**
     * Each connectivity constant holds the literal key text, so the string value, not the Java
     * name, is what has to match wherever the key is read.
     */
    public static final String CONNECTIVITY_WIFI = "Connectivity_WIFI";
    /**
     * Connectivity_WIFI_DIRECT - This device is support the Wi-Fi direct
     */
    public static final String CONNECTIVITY_WIFIDIRECT = "Connectivity_WIFI_DIRECT";
    /**
     * Connectivity_BT - This device is support the Bluetooth SSP
     */
    public static final String CONNECTIVITY_BT = "Connectivity_BT";
    /**
     * The version keys are separate entries next to the capability keys, not parts of
     * CONNECTIVITY_BT or CONNECTIVITY_BLE.
     */
    public static final String CONNECTIVITY_BT_VERSION = "Connectivity_BT_Version";
    public static final String CONNECTIVITY_BLE_VERSION = "Connectivity_BLE_Version";
    /**
     * Connectivity_BLE - This device is support the BLE
     */
    public static final String CONNECTIVITY_BLE = "Connectivity_BLE";
    /**
     * Connectivity_PAN - This device is support the PAN
     */
    public static final String CONNECTIVITY_PAN = "Connectivity_PAN";
    
    /**
     * Device_FEATURE - Device profile keys.
     * 
     */
    public static final String DEVICE_ID = "Device_ID";
    /**
     * Key strings keep their exact casing, as in Device_NAME next to Device_Platform. String
     * comparison is case-sensitive, so these values must be copied exactly, not retyped.
     */
    public static final String DEVICE_NAME = "Device_NAME";
    public static final String DEVICE_PLATFORM = "Device_Platform";
    public static final String DEVICE_PLATFORM_VERSION = "Device_Platform_Version";
    public static final String DEVICE_HOSTMANAGER_VERSION = "Device_HostManager_Version";
    public static final String DEVICE_FEATURE_FILE_TRANSFER = "Device_Feature_File_Transfer";
    public static final String DEVICE_FEATURE_APP_BACKUP = "Device_Feature_App_Backup";
    public static final String DEVICE_FEATURE_APP_DATA_BACKUP = "Device_Feature_App_Data_Backup";
    public static final String DEVICE_FEATURE_NOTI_SYNC = "Device_Feature_Noti_Sync";
    public static final String DEVICE_FEATURE_AUTHENTICATION = "Device_Feature_Authentication";
    /**
     * Security_Level - The parameter necessary for DeviceProfile has been defined
     * 
     */
    public static final String SECURITY_LEVEL = "Security_Level";
    public static final String SECURITY_PEER_TO_PEER = "Security_Peer_To_Peer";
    public static final String SECURITY_MODULE = "Security_Module";

    /**
     * Used to pass the system backup location as an extra in an intent
     */
    public static final String EXTRAS_SYSTEM_BACKUP_LOCATION = "EXTRAS_SYSTEM_BACKUP_LOCATION";
    /**
     * Location codes run from 1 to 3, so 0 is not among them, and reading the extra with a default
     * of 0 gives a value that no real location has.
     */
    public static final int SYSTEM_BACKUP_CLOUD = 1;
    public static final int SYSTEM_BACKUP_LOCAL = 2;
    public static final int SYSTEM_BACKUP_SCLOUD = 3;
    /**
     * Actions for completed system backup, restore and reset
     */
    public static final String ACTION_SYSTEM_BACKUP_COMPLETE = "com.samsung.android.hostmanager.SYSTEM_BACKUP_COMPLETE";
    public static final String ACTION_SYSTEM_RESTORE_COMPLETE = "com.samsung.android.hostmanager.SYSTEM_RESTORE_COMPLETE";
    public static final String ACTION_SYSTEM_RESET_COMPLETE = "com.samsung.android.hostmanager.SYSTEM_RESET_COMPLETE";
    /**
     * These are only key names; the type and unit of the stored time are not fixed here.
     */
    public static final String LAST_BACKUP_TIME = "LAST_BACKUP_TIME";
    public static final String LAST_RESTORE_TIME = "LAST_RESTORE_TIME";
    /**
     * 99 lies outside the 1 to 3 range of the SYSTEM_BACKUP_* codes above, so the two sets do not
     * overlap.
     */
    public static final int RESTORE_AFTER_RESET = 99;

    /**
     * get watch app settings from Backup application
     * intent -> extra (BACKUP_TYPE, context)
     */

    public static final String BACKUP_TYPE = "BACKUP_LOCAL_OR_CLOUD";

    public static final String ACTION_WATCHMANAGER_BACKUP="android.intent.watchmanager.action.BACKUP";

    public static final String ACTION_APP_BACKUP_COMPLETE = "com.samsung.android.app.watchmanager_BACKUP_COMPLETE";

    public static final String DEVICE_FEATURE_MULTI_CASTING = "Device_Feature_Multi_Casting";//Used to send notifications to Multiple devices
    public static final String DEVICE_FEATURE_DOUBLE_PRESSING_POWERKEY = "Device_Feature_double_Pressing_Powerkey";
    public static final String DEVICE_FEATURE_RETRANSMISSION = "Device_Deature_Retransmission";
    /**
     * Unlike the other feature keys, these two are camelCase without the Device_ prefix. The
     * string is what gets matched, so it stays exactly as written.
     */
    public static final String DEVICE_FEATURE_SW_VERSION = "swVersion";
    public static final String DEVICE_FEATURE_MODEL_NUMBER = "modelNumber";
    public static final String DEVICE_FEATURE_ENCRYPTION = "Device_Feature_Encryption";
    public static final String DEVICE_FEATURE_DATA_COMPRESSION = "Device_Feature_Data_Compression";

    public static final String CONNECTION_MANAGER_MESSAGE_TYPE_LINK_STATE_CHANGED = "connection_manager_message_type_link_state_changed";
    /**
     * Notification size and priority keys come in four pairs, device and app, each once for BT
     * here and once for BLE below.
     */
    public static final String DEVICE_BT_NOTIFICATION_SIZE = "DeviceBTNotificationSize";
    public static final String DEVICE_BT_NOTIFICATION_ATTRIBUTE_PRIORITY = "DeviceBTNotificationAttributePriority";
    public static final String APP_BT_NOTIFICATION_SIZE = "AppBTNotificationSize";
    public static final String APP_BT_NOTIFICATION_ATTRIBUTE_PRIORITY = "AppBTNotificationAttributePriority";

    public static final String DEVICE_BLE_NOTIFICATION_SIZE = "DeviceBLENotificationSize";
    public static final String DEVICE_BLE_NOTIFICATION_ATTRIBUTE_PRIORITY = "DeviceBLENotificationAttributePriority";
    public static final String APP_BLE_NOTIFICATION_SIZE = "AppBLENotificationSize";
    public static final String APP_BLE_NOTIFICATION_ATTRIBUTE_PRIORITY = "AppBLENotificationAttributePriority";

    /**
     * Each transport value is a single bit, so several can be OR-ed into one mask and tested
     * separately. For example, TRANSPORT_BT | TRANSPORT_BLE = 0x06, and (0x06 & TRANSPORT_BLE) !=
     * 0 holds while (0x06 & TRANSPORT_WIFI) == 0.
     */
    public static final int TRANSPORT_WIFI =  0x01;
    public static final int TRANSPORT_BT = 0x02;
    public static final int TRANSPORT_BLE = 0x04;
    public static final int TRANSPORT_USB = 0x08;
    public static final int TRANSPORT_MOBILE = 0x10;

    /**
     * Has the same value as TRANSPORT_MOBILE, 0x10, so a mask holding that bit matches both names.
     * GlobalConstants gives its TRANSPORT_SCS the same 0x10.
     */
    public static final int TRANSPORT_SCS = 0x10;

    public static final String PC_CERTIFICATION = "PC_Certification"; // device using PC certification
    
    public static final String GEAR2_NAME = "Gear2";
    
    /**
     * Copied from GlobalConstants as BT_UNPAIRED 0, BT_DISCONNECTED 1 and BT_CONNECTED 2, so both
     * classes give the same result for the same link state.
     */
    public static final int BT_UNPAIRED = GlobalConstants.BT_UNPAIRED;
    public static final int BT_DISCONNECTED = GlobalConstants.BT_DISCONNECTED;
    public static final int BT_CONNECTED = GlobalConstants.BT_CONNECTED;
    
    public static final String PROGRESS = "progress";
    /**
     * PROGRESS and STATUS are key names. The STATUS_* codes below run without gaps from 1 to 16,
     * so 0 matches none of them.
     */
    public static final String STATUS = "status";
    public static final int STATUS_UPDATE_CHECK_START = 1;
    public static final int STATUS_UPDATE_CHECK_FAILED = 2;
    public static final int STATUS_UPDATE_NOT_AVAILABLE = 3;
    public static final int STATUS_UPDATE_DOWNLOAD_START = 4;
    public static final int STATUS_UPDATE_DOWNLOAD_FAILED = 5;
    public static final int STATUS_UPDATE_DOWNLOAD_SUCCESS = 6;
    public static final int STATUS_ESSENTIAL_DOWNLOAD_START = 7;
    public static final int STATUS_ESSENTIAL_DOWNLOAD_FAILED = 8;
    public static final int STATUS_ESSENTIAL_DOWNLOAD_SUCCESS = 9;
    public static final int STATUS_DOWNLOAD_PROGRESS = 10;
    public static final int STATUS_NO_NETWORK = 11;
    public static final int STATUS_UPDATE_DOWNLOAD_URL_NOT_AVAILABLE  = 12;
    public static final int STATUS_ESSENIAL_DOWNLOAD_URL_NOT_AVAILABLE  = 13;
    public static final int STATUS_DOWNLOAD_NOT_REQUIRED  = 14;
    public static final int STATUS_INSTALL_SUCCEED = 15;
    public static final int STATUS_INSTALL_FAILED = 16;
    
    public static final String INCOMING_CALL_PREF = "INCOMING_CALL_PREF";
    
    /**
     * These Wi-Fi P2P error codes start at 6. They do not overlap the connect() results, which are
     * all 1 or below, but they repeat values of the STATUS_* codes (6 is also
     * STATUS_UPDATE_DOWNLOAD_SUCCESS), so the two sets need separate fields.
     */
    public static final int ERROR_WIFIP2P_CONNECT_ERROR = 6;
    public static final int ERROR_WIFIP2P_CONNECT_TIMEOUT = 7;
    public static final int ERROR_WIFIP2P_CONNECT_BUSY = 8;
    public static final int ERROR_WIFIP2P_CONNECT_NOT_SUPPORTED = 9;
}
