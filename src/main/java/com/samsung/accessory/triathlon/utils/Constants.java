/*
 * Collects the fixed strings and small numbers the rest of the app shares: preference group names
 * and the keys inside them, intent action and extra strings, package names, platform Bluetooth
 * intent strings, and integer codes for list row types, fragments, statuses and setting choices.
 * Many keys are built by joining a group string with a suffix, so each such key's text starts with
 * the text of its group. The class holds only static fields, with no methods or instance state, so
 * callers read the fields directly. Most fields are final compile-time constants, while a few
 * strings, one int and the provider array are plain statics that any class can reassign at run
 * time.
 */
package com.samsung.accessory.triathlon.utils;

/**
 * Every static final field set from a literal, or from a join of such fields, is a compile-time
 * constant, so the Java compiler copies its value into each class that reads it; after a value
 * changes here, every class that uses it must be recompiled or it keeps the old text.
 */
public class Constants
{
    /**
     * These key names carry no group prefix; their values are written out in full and do not start
     * with any of the PREFERENCE_ group strings below.
     */
    public static final String FIRST_CONNECTION_TRIATHLON = "preference_firstconnection";
    public static final String BT_ADDRESS = "preference_btaddress";
    public static final String SERIALNUMBER = "serialnumber";
    /**
     * Not final, unlike the constants around it, so it is read from the field at run time, can be
     * reassigned by any class, and cannot serve as a case label in a switch.
     */
    public static String ALARM_NAME = "com.sec.android.app.clockpackage";
    public static final String SVOICE_PACKAGENAME_VLINGO = "com.vlingo.midas";
    public static final String SVOICE_PACKAGENAME_VOICE_SERVICE_PLATFORM = "com.samsung.voiceserviceplatform";
    /**
     * An intent filter or an equals check matches these action strings only on their exact full
     * text, so the value here and the one used by the sender or receiver must stay identical.
     */
    public static final String ACTION_SERVICE_START = "com.samsung.accessory.triathlon.service.START_SERVICE";
    public static final String ACTION_UPDATE_EARCARE = "com.samsung.accessory.triathlon.service.UPDATE_EARCARE";
    public static final String ACTION_UPDATE_VN_MESSAGE = "com.samsung.accessory.triathlon.service.UPDATE_VN_EVENT";
    public static final String ACTION_TRIATHLON_SET_INBANDRINGTONE = "com.samsung.android.triathlon.SET_INBANDRINGTONE";
    public static final String ACTION_CONNECT_FAIL = "com.samsung.accessory.triathlon.service.CONNECT_FAIL";
    public static final String ACTION_CONNECT_TO_SPP = "com.samsung.accessory.triathlon.service.CONNECT_TO_SPP";
    public static final String ACTION_CLOSE_SPP_CONNECTION = "com.samsung.accessory.triathlon.service.DISCONNECT_SPP_CONNECTION";
    public static final String ACTION_SPP_STATUS_CHANGED = "com.samsung.accessory.triathlon.service.action.SPP_STATUS_CHANGED";
    public static final String ACTION_VOLUME_MONITOR_UPDATE = "com.samsung.accessory.triathlon.action_volumemonitor_update";
    public static final String ACTION_VOLUME_MONITOR_RESUME = "com.samsung.accessory.triathlon.action_volumemonitor_resume";
    public static final String ACTION_VOLUME_MONITOR_ONFF = "com.samsung.accessory.triathlon.action_volumemonitor_onoff";
    public static final String ACTION_CHANGE_TTS = "com.samsung.accessory.triathlon.ACTION_CHANGE_TTS";
    public static final String ACTION_NOTIFICATION_SETTING_UPDATE = "android.intent.hostmanager.action.NOTIFICATION_SETTTING_UPDATE";
    public static final String ACTION_NOTIFICATION_LIST_UPDATE = "android.intent.hostmanager.action.NOTIFICATION_LIST_UPDATE";
    /**
     * The start, stop and fail actions differ only in the word after action_, so they are told
     * apart by the full string, not by a shared prefix.
     */
    public static final String ACTION_START_CHANGE_MAIN_DEVICE = "com.samsung.accessory.triathlon.service.action_start_change_main_device";
    public static final String ACTION_STOP_CHANGE_MAIN_DEVICE = "com.samsung.accessory.triathlon.service.action_stop_change_main_device";
    public static final String ACTION_FAIL_CHANGE_MAIN_DEVICE = "com.samsung.accessory.triathlon.service.action_fail_change_main_device";
    
    public static final String EXTRA_SPP_STATUS = "com.samsung.accessory.triathlon.service.extra.SPP_STATUS";
    public static final String APK_UPDATE_AVAILABLE = "UPDATE_AVAILABLE";
    public static final String APK_LATEST_VERSION_INSTALLED = "LATEST_VERSION_INSTALLED";
    public static final String EXTRAS_SYSTEM_BACKUP_LOCATION="EXTRAS_SYSTEM_BACKUP_LOCATION";
    public static final int SYSTEM_BACKUP_LOCAL = 2;
    public static final String ACTION_SYSTEM_BACKUP_COMPLETE="com.samsung.android.hostmanager.SYSTEM_BACKUP_COMPLETE";
    public static final String ACTION_SYSTEM_RESTORE_COMPLETE = "com.samsung.android.hostmanager.SYSTEM_RESTORE_COMPLETE";
    public static final String ACTION_SYSTEM_RESTORE_FAILED="com.samsung.android.hostmanager.SYSTEM_RESTORE_FAILED";
    public static final String ACTION_APP_BACKUP_COMPLETE="com.samsung.android.app.watchmanager_BACKUP_COMPLETE";
    public static final String GEAR_PACKAGE_NAME = "com.samsung.android.app.watchmanager";
    public static final String ICONX_PACKAGE_NAME = "com.samsung.accessory.triathlonmgr";
    public static final String S_HEALTH_PACKAGE_NAME = "com.sec.android.app.shealth";
    public static final String FOTA_SEND = "preference_fota";
    public static final String PERMISSION_SIGNATURE = "com.samsung.accessory.triathlonmgr.permission.SIGNATURE";
    /**
     * These keys, and APPLICATION_CHANGE_MAIN_DEVICE, are literals whose text begins with the
     * value of PREFERENCE_APPLICATION declared further down; because they do not reference that
     * field, changing PREFERENCE_APPLICATION would not move them with it.
     */
    public static final String APPLICATION_SERVICE_STATE= "preference_application.service_state";
    public static final String APPLICATION_SAMSUNG_DEVICE = "preference_application.samsung_device";
    public static final String APPLICATION_LAUNCH_CONFIG = "preference_application.launch_config";
    public static final String APPLICATION_CHANGE_DEVICE = "preference_application.change_device";
    public static final String APPLICATION_INITIAL_CONFIG = "preference_application.initial_config";
    public static final String APPLICATION_USER_CONNECTION = "preference_application.user_connection";
    /**
     * The text begins with the value of PREFERENCE_MULTICONNECTION but is a literal, so it stays
     * in that group only while both strings are edited together.
     */
    public static final String SECONDDEVICE = "preference_multiconnection.second_device_bt_address";
    public static final String APPLICATION_CHANGE_MAIN_DEVICE = "preference_application.change_maindevice_status";
    /**
     * The four wearing states are strings rather than numbers, so they are compared with equals
     * and stored as text.
     */
    public static final String NONE_WEARING = "none_wearing";
    public static final String BOTH_WEARING = "both_wearing";
    public static final String MASTER_WEARING = "master_wearing";
    public static final String SLAVE_WEARING = "slave_wearing";
    /**
     * One-byte codes for the main device side: 0 for left and 1 for right.
     */
    public static final byte MAIN_DEVICE_LEFT = 0;
    public static final byte MAIN_DEVICE_RIGHT = 1;
    /**
     * The VN_ keys and IGNORE_SETTING below are literals starting with this group text plus a dot;
     * VN_SETTING, for example, reads "preference_voice_notification.setting".
     */
    public static final String PREFERENCE_VOICE_NOTIFICATION = "preference_voice_notification";
    public static final String VN_DIALOG_ONCE = "preference_voice_notification.dialog";
    public static final String VN_SETTING = "preference_voice_notification.setting";
    public static final String VN_LANGUAGE = "preference_voice_notification.language";
    public static final String VN_SUPPORTED = "preference_voice_notification.supported";
    public static final String VN_SELECT_ALL = "preference_voice_notification.selectall";
    public static final String IGNORE_SETTING = "preference_voice_notification.ignore";
    /**
     * Uses "preference_vn" with an underscore, so it does not start with the voice notification
     * group text above.
     */
    public static final String NOTIFICATION_CHECK_COUNT = "preference_vn_check_count";
    
    public static final String PREFERENCE_BT = "preference_bt";
    /**
     * Resolves to "preference_bt.last_disconnection_time": the group string, a dot and the suffix.
     */
    public static final String BT_LAST_DISCONNECTION_TIME = PREFERENCE_BT + ".last_disconnection_time";
    public static final String DISCONNECTED_SETUPWIZARD = "android.gearmanager.action.DETACHED";

    public static final String PREFERENCE_HOME = "preference_home";
    /**
     * Each of these keys is PREFERENCE_HOME, a dot and a suffix, so HOME_BATTERY_LEVEL_LEFT
     * becomes "preference_home.battery_level_left"; renaming the group string renames all of them
     * at once.
     */
    public static final String HOME_BATTERY_LEVEL = PREFERENCE_HOME + ".battery_level";
    public static final String HOME_BATTERY_LEVEL_LEFT = PREFERENCE_HOME + ".battery_level_left";
    public static final String HOME_BATTERY_LEVEL_RIGHT = PREFERENCE_HOME + ".battery_level_right";
    public static final String HOME_A2DP_VOLUME_LEVEL = PREFERENCE_HOME + ".a2dp_volume_level";
    public static final String HOME_PREVIOUS_VOLUME_LEVEL = PREFERENCE_HOME + ".previous_volume_level";
    public static final String HOME_VOLUME_DIRECT_MUTE = PREFERENCE_HOME + ".volume_direct_mute";
    public static final String HOME_LAST_STORAGE_TOTAL_SIZE = PREFERENCE_HOME + ".last_storage_total_size";
    public static final String HOME_LAST_STORAGE_AVAIL_SIZE = PREFERENCE_HOME + ".last_storage_avail_size";
    public static final String HOME_LAST_STORAGE_TRACKS = PREFERENCE_HOME + ".last_storage_tracks";
    public static final String HOME_LAST_PLAYED_MUSIC_STATUS= PREFERENCE_HOME + ".last_played_music_status";
    public static final String HOME_LAST_PLAYED_MUSIC_NAME= PREFERENCE_HOME + ".last_played_music_name";
    public static final String HOME_LAST_PLAYED_MUSIC_TIME= PREFERENCE_HOME + ".last_played_music_time";
    public static final String HOME_LAST_EXERCISE_TYPE= PREFERENCE_HOME + ".last_exercise_type";
    public static final String HOME_LAST_EXERCISE_TIME= PREFERENCE_HOME + ".last_exercise_time";
    public static final String HOME_LAST_EXERCISE_DURATION= PREFERENCE_HOME + ".last_exercise_duration";
	public static final String HOME_LAST_EXERCISE_RECORD_ID= PREFERENCE_HOME + ".last_exercise_record_id";
	/**
	 * These three join PREFERENCE_HOME with an underscore, not a dot, so the first resolves to
	 * "preference_home_sw_update_dnsa.card_enable", which starts with the full value of
	 * PREFERENCE_HOME_SW_UPDATE_DNSA below; the next two likewise start with
	 * PREFERENCE_HOME_TIPS_DNSA and PREFERENCE_HOME_SHEALTH_DOWNLOAD_DNSA.
	 */
	public static final String HOME_SW_UPDATE_DNAS_ONCE = PREFERENCE_HOME + "_sw_update_dnsa.card_enable";
	public static final String HOME_TIP_DNAS_ONCE = PREFERENCE_HOME + "_tips_dnsa.card_once";
	public static final String HOME_SHEALTH_DOWNLOAD_DNAS_ONCE = PREFERENCE_HOME + "_shealth_download_dnsa.card_once";
	
    public static final String PREFERENCE_TTS = "preference_tts";
    /**
     * Keys from here through SAVE_TO_PREF carry no group prefix, unlike the TTS_ keys that follow.
     */
    public static final String CALL_CONTROL_ENABLE = "call_control_enable";
    public static final String SEND_HELP_PREF = "send_help_pref";
    public static final String AUTO_TYPE_PREF = "auto_type_pref";
    public static final String AUTO_TIME_PREF = "auto_time_pref";
    public static final String AUTO_INTERVAL_PREF = "auto_interval_pref";
    public static final String AUTO_INTERLLIGET_INTERVAL_PREF = "auto_intelligent_interval_pref";
    public static final String AUTO_INTERVAL_TIMESET_PREF = "auto_interval_timeset_pref";
    public static final String PHOTO_SIZE_PREF = "photo_size_pref";
    public static final String PHOTO_FRAME_PREF = "photo_frame_pref";
    public static final String MANUAL_TYPE_PREF = "manual_type_pref";
    public static final String MANUAL_TIME_PREF = "manual_time_pref";
    public static final String MANUAL_TAPPING_PREF = "manual_tapping_pref";
    public static final String SAVE_TO_PREF = "save_to_pref";
    /**
     * Built from PREFERENCE_TTS, giving "preference_tts.language"; the other TTS_ keys follow the
     * same pattern except TTS_ENABLE_VOICES.
     */
    public static final String TTS_LANGUAGE = PREFERENCE_TTS + ".language";
    public static final String TTS_MESSAGE = PREFERENCE_TTS + ".message";
    public static final String TTS_INCOMINGCALL_REPEAT = PREFERENCE_TTS + ".incomingcall_repeat";
    public static final String TTS_ALARM = PREFERENCE_TTS + ".alarm";
    public static final String TTS_NORMAL = PREFERENCE_TTS + ".normal";
    public static final String TTS_SCHEDULE = PREFERENCE_TTS + ".schedule";
    public static final String TTS_DEFAULT_LANGUAGE = PREFERENCE_TTS + ".default_language";
    /**
     * Plain "supportedlanguages" with no "preference_tts." in front, so it falls outside the group
     * text its neighbours share.
     */
    public static final String TTS_ENABLE_VOICES = "supportedlanguages";
    public static final String TTS_INITIAL_CONFIG = PREFERENCE_TTS + ".initial_config";
    public static final String TTS_SPEECH_RATE = PREFERENCE_TTS + ".speech_rate";
    public static final String PREFERENCE_LOCALE_CHANGED = "preference_locale";
    /**
     * Resolves to "preference_locale.value".
     */
    public static final String LOCALE_CHANGED_VALUE = PREFERENCE_LOCALE_CHANGED + ".value";

    public static final String PREFERENCE_MUSIC = "preference_music";
    /**
     * A literal equal to PREFERENCE_MUSIC + ".music_list_sync_ongoing"; it and the two keys after
     * it do not reference the group field, so they match it only while both texts agree.
     */
    public static final String PREFERENCE_MUSIC_LIST_SYNC_ONGOING = "preference_music.music_list_sync_ongoing";
    public static final String PREFERENCE_MUSIC_LIST_SYNC_DONE = "preference_music.music_list_sync_done";
    public static final String MUSIC_BALANCE_SYNC_DO_NOT_SHOW_AGAIN = "preference_music.balance_sync_do_not_show_again";


    /**
     * Separate group names of their own, not keys under "preference_voice_notification.".
     */
    public static final String PREFERENCE_VN_APPLICATION_ENABLE = "preference_vn_app_enable";
    public static final String PREFERENCE_VN_APPLICATION_MORE = "preference_vn_app_details";
    public static final String PREFERENCE_VN_NOTIFICATION_LIST = "preference_vn_notification_list";
    public static final String PREFERENCE_VN_INSTANT_LIST = "preference_vn_instant_list";
    
    /**
     * Non-final statics like ALARM_NAME: read at run time and open to reassignment.
     */
    public static String MESSAGE_NAME = "com.android.mms";
    public static String CALENDAR_NAME = "com.android.calendar";
    public static String INCOMING_CALL_NAME = "com.android.incoming";
    
    public static final String PREFERENCE_HEALTH = "preference_health";
	/**
	 * Each HEALTH_ key is PREFERENCE_HEALTH plus a dot and a suffix, for example
	 * "preference_health.exercise_file_uuid".
	 */
	public static final String HEALTH_EXERCISE_STATUS_TRIATHLON = PREFERENCE_HEALTH + ".exercise_status_triathlon";
	public static final String HEALTH_EXERCISE_STATUS_SHEALTH = PREFERENCE_HEALTH + ".exercise_status_shealth";
	public static final String HEALTH_EXERCISE_SEQUENCE_NUMBER = PREFERENCE_HEALTH + ".exercise_sequence_number";
	public static final String HEALTH_EXERCISE_FILE_UUID = PREFERENCE_HEALTH + ".exercise_file_uuid";
	public static final String HEALTH_EXERCISE_SYNC_DATAUUID = PREFERENCE_HEALTH + ".exercise_sync_datauuid";
	public static final String HEALTH_SHEALTH_OOBE_STATUS = PREFERENCE_HEALTH + ".shealth_oobe_status";
	
    public static final String PREFERENCE_SETTING = "preference_settings";
    public static final String SETTING_UNKNOWN_PREF = "unknown_sources";
    /**
     * The value is uppercase, unlike most keys here; string lookups are case sensitive, so it must
     * be used exactly as written.
     */
    public static final String INCOMING_CALL_PREF = "INCOMING_CALL_PREF";
    public static final String PREFERENCE_CALL_CONTROL = "preference_call_control";


    public static final String PREFERENCE_MULTICONNECTION = "preference_multiconnection";

    /**
     * Same text as BOND_STATE_CHANGED further down, which is the platform BluetoothDevice
     * bond-state action, so either constant matches the same broadcast.
     */
    public static final String ACTION_BOND_STATE_CHANGED = "android.bluetooth.device.action.BOND_STATE_CHANGED";

    /**
     * All sixteen of these package names, plus SAP_ACCESSORY and FIND_MY_PHONE, are collected in
     * providerPkgNames at the end of the class.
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
    public static final String CALL_HANDLE_PROVIDER = "com.samsung.appcessory.callhandlerprovider";
    public static final String VOICE_REC_PROVIDER ="com.samsung.accessory.savmprovider";
    public static final String WATCH_SNS_PROVIDER = "com.samsung.android.watchsns.provider";

    public static final String PREFERENCE_DEVICE_SW_VERSION = "preference_device_sw_version";
    /**
     * Resolves to "preference_device_sw_version.latest_device_sw_version";
     * CURRENT_DEVICE_SW_VERSION differs only in its last part.
     */
    public static final String LATEST_DEVICE_SW_VERSION = PREFERENCE_DEVICE_SW_VERSION + ".latest_device_sw_version";
    public static final String CURRENT_DEVICE_SW_VERSION = PREFERENCE_DEVICE_SW_VERSION + ".current_device_sw_version";

    public static final String PREFERENCE_APPLICATION = "preference_application";

    public static final String PREFERENCE_DEVICE_INFO = "preference_device_info";
    /**
     * Joined to the group name by an underscore and written as a literal, so it is not
     * PREFERENCE_DEVICE_INFO plus a dot.
     */
    public static final String PREFERENCE_DEVICE_INFO_LAST_DEVICE_SW_VERSION = "preference_device_info_last_device_sw_version";

    public static final String PREFERENCE_DIAGNOSTIC_LOGGING_INFO = "preference_diagnostic_logging_info";

    public static final String PREFERENCE_SELL_OUT_LOGGING = "preference_sell_out_logging";
    /**
     * No group prefix; these three keys do not start with the text of PREFERENCE_SELL_OUT_LOGGING.
     */
    public static final String SELL_OUT_LOGGING_STATUS = "sell_out_logging_status";
    public static final String SELL_OUT_DEVICE_BT_ADDRESS = "sell_out_device_bt_address";
    public static final String SELL_OUT_DEVICE_SERIAL_NUMBER = "sell_out_device_serial_number";

    public static final String PREFERENCE_QUICK_TUTIRIAL = "preference_quick_tutorial";
    /**
     * Resolves to "preference_quick_tutorial.dialog_once".
     */
    public static final String QUICK_TUTIRIAL_DIALOG_ONCE = PREFERENCE_QUICK_TUTIRIAL+".dialog_once";
    public static final String FAVORITE_ORDER_TYPE = "favoritesOrderType";

    /**
     * These group strings are the exact beginnings of the three HOME_ keys built with an
     * underscore above.
     */
    public static final String PREFERENCE_HOME_SW_UPDATE_DNSA = "preference_home_sw_update_dnsa";
    public static final String PREFERENCE_HOME_TIPS_DNSA = "preference_home_tips_dnsa";
    public static final String PREFERENCE_HOME_SHEALTH_DOWNLOAD_DNSA = "preference_home_shealth_download_dnsa";
    public static final String PREFERENCE_HOME_DEVICE_VOLUME = "preference_home_device_volume";
    
    public static final String PREFERENCE_VOLUME_MONITOR = "preference_volume_monitor";
    /**
     * Resolves to "preference_volume_monitor.enable"; the other three VOLUME_MONITOR_ keys change
     * only the final part.
     */
    public static final String VOLUME_MONITOR_ENABLE = PREFERENCE_VOLUME_MONITOR + ".enable";
    public static final String VOLUME_MONITOR_BTDEVICE_SUPPORT = PREFERENCE_VOLUME_MONITOR + ".support";
    public static final String VOLUME_MONITOR_PHONE_SUPPORT = PREFERENCE_VOLUME_MONITOR + ".phone_support";
    public static final String VOLUME_MONITOR_INITIAL_CONFIG = PREFERENCE_VOLUME_MONITOR + ".initial_config";
    

    public static final String SHARED_PREF_BACKUP_TIME = "last_backup_time";
    public static final String SHARED_PREF_RESTORE_TIME = "last_restore_time";
    public static final String XML_STUBLIST = "stublist.xml";

    public static final String ONLINE_HELP="http://help.example/m-manual/mod/SM-R150";

    /**
     * Levels run from LOW at 0 to VERY_HIGH at 3 in steps of one, so numeric comparison follows
     * the order of the names.
     */
    public static final int VOLUME_MONITOR_LOW = 0;
    public static final int VOLUME_MONITOR_MODERATE = 1;
    public static final int VOLUME_MONITOR_HIGH = 2;
    public static final int VOLUME_MONITOR_VERY_HIGH = 3;
    
    /**
     * Row type codes run from 0 through 9 without gaps and TYPE_COUNT is 10, the number of codes;
     * if they serve as Android adapter view types, each type must lie between 0 and the count
     * minus 1, so a new code takes the next number and TYPE_COUNT grows by one with it.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_TEXT_WITH_SUMMARY = 1;
    public static final int TYPE_CHECKBOX = 2;
    public static final int TYPE_CHECKBOX_WITH_SUMMARY = 3;
    public static final int TYPE_CATEGORY = 4;
    public static final int TYPE_DEVICENAME = 5;
    public static final int TYPE_TEXT_NEXTBUTTON_WITH_SUMMARY = 6;
    public static final int TYPE_RESET_WITHOUT_LINE = 7;
    public static final int TYPE_HELP_WITHOUT_LINE = 8;
    public static final int TYPE_TEXT_WITH_SUMMARY_WITHOUT_LINE = 9;
    public static final int TYPE_COUNT = 10;

    public static final int MAX_REPEAT_NUM = 3;

    /**
     * One-byte flags: 1 for checked and 0 for unchecked.
     */
    public static final byte CALL_CONTROL_CHECK = 1;
    public static final byte CALL_CONTROL_UNCHECK = 0;

    public static final String DEVICE_NAME = "device_name";
    public static final String SETTING_MUSIC_CONTROL_FEEDBACK = PREFERENCE_SETTING + ".music_control_feedback";
    /**
     * Built in two steps: PREFERENCE_SETTING + ".music_control_feedback" gives
     * "preference_settings.music_control_feedback", and adding "_value" gives
     * "preference_settings.music_control_feedback_value".
     */
    public static final String SETTING_MUSIC_CONTROL_FEEDBACK_VALUE = SETTING_MUSIC_CONTROL_FEEDBACK + "_value";
    public static final byte MUSIC_CONTROL_VOICE = 0;
    public static final byte MUSIC_CONTROL_BEEPING = 1;
    
    public static final String CHECKSTATE = "checkMsgToHeadset";
    /**
     * A literal with the same text that PREFERENCE_SETTING + ".control_phone_via" would produce;
     * SETTING_TWS_STATUS, SETTING_WEARING_STATUS, SETTING_EAR_TYPE and SETTING_PLAYLIST are
     * written as literals in the same way.
     */
    public static final String SETTING_CONTROL_PHONE_VIA = "preference_settings.control_phone_via";
    public static final String VN_MESSAGE = "vn_extra_msg";
    public static final String VN_MESSAGE_TYPE = "vn_extra_type";
    public static final String VN_MESSAGE_STARTED = "vn_extra_started";
    public static final String VN_MESSAGE_NOVIB = "vn_extra_no_vibration";    

    /**
     * Equals API level 23, so comparing Build.VERSION.SDK_INT with it separates platforms that
     * grant dangerous permissions at run time from older ones.
     */
    public static final int ANDROID_OS_MARSHMALLOW = 23;

    public static final String SETTING_TWS_STATUS = "preference_settings.tws_status";
    public static final String SETTING_WEARING_STATUS = "preference_settings.wearing_status";
    
    
    /**
     * Exercise status codes from 0 to 4, one byte each, with STOPPED at 0.
     */
    public static final byte EXERCISE_STATUS_STOPPED = 0;
    public static final byte EXERCISE_STATUS_RUNNING = 1;
    public static final byte EXERCISE_STATUS_START = 2;
    public static final byte EXERCISE_STATUS_END = 3;
    public static final byte EXERCISE_STATUS_CANCEL =  4;

    /**
     * Compared as text; "gear" and "phone" are lowercase while the others are capitalized, and
     * String.equals is case sensitive.
     */
    public static final String GEAR_TRIATHLON_DEVICE="Gear Triathlon";
    public static final String GEAR_S_DEVICE="Gear S";
    public static final String GEAR_DEVICE="gear";
    public static final String PHONE_DEVICE="phone";
    
    /**
     * Listed in providerPkgNames right after SAP_ACCESSORY, although it is declared here rather
     * than with the other provider names.
     */
    public static final String FIND_MY_PHONE = "com.samsung.accessory.FindMyPhoneProviderService";
    public static final String BOND_STATE_CHANGED = "android.bluetooth.device.action.BOND_STATE_CHANGED";
    /**
     * Platform BluetoothAdapter strings: this extra is carried by the CONNECTION_STATE_CHANGED
     * action on the next line, and both texts match the public SDK constants of those names.
     */
    public static final String CONNECTION_STATE = "android.bluetooth.adapter.extra.CONNECTION_STATE";
    public static final String CONNECTION_STATE_CHANGED = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
    public static final String FILTER_TYPE_PREF = "filter_type_pref";
    public static final String NOTIFICATIONS_PREF = "notifications_pref";
    public static final String STORAGE_FULL_PREF = "storage_full_pref";

    // below settings for AudioGuide
    public static final String SETTING_AUDIOGUIDE_ENABLE = PREFERENCE_SETTING + ".audioguide_enable";
    /**
     * Each of these keys is PREFERENCE_SETTING plus a dot, for example
     * "preference_settings.audioguide_interval".
     */
    public static final String SETTING_AUDIOGUIDE_NOTI_INFO = PREFERENCE_SETTING + ".audioguide_info";
    public static final String SETTING_AUDIOGUIDE_NOTI_INTERVAL = PREFERENCE_SETTING + ".audioguide_interval";
    public static final String SETTING_AMBIENTSOUND_ENABLE= PREFERENCE_SETTING + ".ambientsound_enable";

    /**
     * Joined with an underscore as one literal, so it is not under "preference_settings." as the
     * ENABLE key on the next line is; the two keys differ in more than their last part.
     */
    public static final String SETTING_HEART_RATE_SENSOR = "preference_settings_heartrate_sensor";
    public static final String SETTING_HEART_RATE_SENSOR_ENABLE = PREFERENCE_SETTING + ".heartrate_sensor_enable";
    public static final String SETTING_EAR_TYPE = "preference_settings.ear_type";
    /**
     * Ear type codes start at 1, so a value of 0 matches none of them.
     */
    public static final int OVER_EAR_TYPE = 1;
    public static final int ON_EAR_TYPE = 2;
    public static final int IN_EAR_TYPE = 3;
    public static final int BOX_EAR_TYPE = 4;
    /**
     * Each of the following SETTING_ keys is PREFERENCE_SETTING plus a dot and a suffix, so
     * SETTING_ANC_ENABLE resolves to "preference_settings.anc_enable".
     */
    public static final String SETTING_INITIAL_CONFIG = PREFERENCE_SETTING + ".initial_config";
    public static final String SETTING_SVOICE_ENABLE = PREFERENCE_SETTING + ".svoice_enable";
    public static final String SETTING_SVOICE_SUPPORT = PREFERENCE_SETTING + ".svoice_support";
    public static final String SETTING_PLAYBACK_ENABLE = PREFERENCE_SETTING + ".playback_enable";
    public static final String SETTING_INBANDRINGTONE_SUPPORT = PREFERENCE_SETTING + ".inbandringtone_support";
    public static final String SETTING_ANC_ENABLE = PREFERENCE_SETTING + ".anc_enable";
    public static final String SETTING_ANC_SUPPORT = PREFERENCE_SETTING + ".anc_support";
    public static final String SETTING_MAGNETIC_ENABLE = PREFERENCE_SETTING + ".magnetic_enable";
    public static final String SETTING_MAGNETIC_STATUS = PREFERENCE_SETTING + ".magnetic_status";
    public static final String SETTING_SVOICE_DEVICE = PREFERENCE_SETTING + ".svoice_device";
    public static final String SETTING_AUTOANSWER_ENABLE = PREFERENCE_SETTING + ".autoanswer_enable";
    public static final String SETTING_MEDIACONTROL_ENABLE = PREFERENCE_SETTING + ".mediacontrol_enable";
    public static final String SETTING_MEDIACONTROL_VALUE = PREFERENCE_SETTING + ".mediacontrol_value";
    public static final String SETTING_VOICE_FEEDBACK_LANGUAGE = PREFERENCE_SETTING + ".voice_feedback_language";
    public static final String SETTING_MAINCONN_STATUS = PREFERENCE_SETTING + ".mainconn_status";
    public static final String SETTING_MAINCONN_SWITCHING_STATUS = PREFERENCE_SETTING + ".mainconn_status_switching";
    /**
     * A literal rather than a join, though its text equals PREFERENCE_SETTING + ".playlist".
     */
    public static final String SETTING_PLAYLIST = "preference_settings.playlist";
    public static final String SETTING_PLAYBACK_DEVICE = PREFERENCE_SETTING + ".playback_device";
    public static final String SETTING_SHUFFLE_ENABLE = PREFERENCE_SETTING + ".shuffle_enable";
    
    public static final String UPLOAD_OPTION_PREF = "upload_option_pref";
    public static final String LOCATION_TAG_PREF = "location_tag_pref";
    public static final String VIDEO_SIZE_PREF = "video_size_pref";
    
    public static final int DEFAULT_PHONE_NO_GEAR = 0;
    public static final int DEFAULT_PLAYBACK_DEVICE = 2; //triathlon.
    
    public static final String GEAR_SERIES_DEVICE="Gear";
    public static final String GEAR_SERIES1_DEVICE="Gear 1";
    public static final String GEAR_SERIES2_DEVICE="Gear 2";

    public static final String LAST_DEVICE = "last_device";
    
    /**
     * These calendar actions begin with CALENDAR_NAME's text followed by a dot.
     */
    public static final String CALENDAR_SEND_ALERTINFO_ACTION = "com.android.calendar.SEND_ALERTINFO_ACTION";
    public static final String CALENDAR_ACTION_TASK_ALARM = "com.android.calendar.ACTION_TASK_ALARM";
    public static final String CALENDAR_NEED_UPDATE_ACTION = "com.android.calendar.NEED_UPDATE_ACTION";

    /**
     * Broadcast intent to notify that a new A2DP Sink has been connected or disconnected.
     */
    public static final String A2DP_STATE_CHANGED_ICS = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
    /**
     * The _ICS strings match the platform A2DP and headset profile CONNECTION_STATE_CHANGED
     * actions and BluetoothProfile.EXTRA_STATE, which both of those actions carry.
     */
    public static final String HFP_STATE_CHANGED_ICS = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";
    public static final String PROFILE_GET_STATE_ICS = "android.bluetooth.profile.extra.STATE";
    /**
     * These use different a2dp and headset action texts from the _ICS ones above, so an intent
     * filter for the _ICS actions does not catch them; each set has to be registered on its own.
     */
    public static final String A2DP_STATE_CHANGED = "android.bluetooth.a2dp.action.SINK_STATE_CHANGED";
    public static final String A2DP_GET_STATE ="android.bluetooth.a2dp.extra.SINK_STATE";
    public static final String HFP_STATE_CHANGED = "android.bluetooth.headset.action.STATE_CHANGED";
    public static final String HFP_GET_STATE = "android.bluetooth.headset.extra.STATE";
    /**
     * Same texts as BluetoothDevice.EXTRA_BOND_STATE and BluetoothAdapter.EXTRA_STATE; the first
     * rides on the bond-state action, the second on ACTION_STATE_CHANGED below.
     */
    public static final String EXTRA_BOND_STATE = "android.bluetooth.device.extra.BOND_STATE";
    public static final String EXTRA_STATE = "android.bluetooth.adapter.extra.STATE";

    public static final String EXTRA_ACCESSORY = "android.accessory.device.extra.Accessory";
    /**
     * The attach, detach, connect and disconnect actions share one namespace with EXTRA_ACCESSORY
     * and differ only in their last word.
     */
    public static final String ACTION_DEVICE_ATTACHED = "android.accessory.device.action.ATTACHED";
    public static final String ACTION_DEVICE_DETACHED = "android.accessory.device.action.DETACHED";
    public static final String ACTION_CONNECT = "android.accessory.device.action.CONNECT";
    public static final String ACTION_DISCONNECT = "android.accessory.device.action.DISCONNECT";
    public static final String SAP_ACCESSORY = "com.samsung.accessory";

    public static final String ACTION_CAR_MODE_CHECK = "com.sec.android.automotive.drivelink.carmodechanged";
    public static final String DB_KEY_DRIVING_MODE_ON = "driving_mode_on";

    /**
     * Fragment ids run from 256 to 265 and then 272 to 274, all distinct, so each can be its own
     * switch case; the declaration order here is not numeric order.
     */
    public static final int AUDIO_GUIDE_FRAGMENT = 259;
    public static final int STATUS_FRAGMENT = 256;
    public static final int VOICE_NOTIFICATION_FRAGMENT = 258;
    public static final int MUSIC_FRAGMENT = 257;
    public static final int AMBIENT_SOUND_FRAGMENT = 260;
    public static final int VOICE_COMMANDS_FRAGMENT = 262;
    public static final int MENU_READOUT_FRAGMENT = 261;
    public static final int HEART_RATE_FRAGMENT = 263;
    public static final int SELECT_DEVICE_FRAGMENT = 264;
    public static final int ABOUT_GGEAR_FRAGMENT = 265;
    public static final int APP_VERSION_FRAGMENT = 272;
    public static final int VOICE_FEEDBACK_FRAGMENT = 273;
    public static final int HEALTH_FRAGMENT = 274;

    /**
     * The value 2 equals AudioManager.STREAM_RING.
     */
    public static final int STREAM_RING = 2;

    public static final int REQUEST_SETUPWIZARD = 0;
    public static final int EXIT_SETUPWIZARD = 1;
    public static final int FINISH_SETUPWIZARD = 2;
    public static final int FINISH_SETUPWIZARD_NOTIFICATION = 3;
    public static final int LASTPAGE_SETUPWIZARD = 4;
    /**
     * Shares the value 4 with LASTPAGE_SETUPWIZARD, so a comparison against 4 cannot tell the two
     * apart and both cannot be case labels in one switch.
     */
    public static final int STATE_FAIL = 4;

    public static final String ACTION_FINISH_EARJACK_DIALOG = "com.sec.samsungsound.action_finish_earjack_dialog";
    public static final String ACTION_EARJACK_DIALOG_DISMISSED = "com.sec.samsungsound.action_earjack_dialog_dismissed";

    /**
     * The values 1 and 2 differ from each other, so a comparison can tell these two codes apart.
     */
    public static final int REQ_SELECT_LANGUAGE = 1;
    public static final int REQ_TTS_DATA_CHECK = 2;

    public static final String SETTING_READOUT_INITIAL_CONFIG = PREFERENCE_SETTING + "_readout.initial_config";
    /**
     * PREFERENCE_SETTING plus "_readout" gives "preference_settings_readout"; the ENABLE key under
     * it becomes "preference_settings_readout.enable".
     */
    public static final String SETTING_READOUT = PREFERENCE_SETTING + "_readout";
    public static final String SETTING_READOUT_ENABLE = SETTING_READOUT + ".enable";
    /**
     * Ends in an underscore, so it is a stem for a suffix rather than a whole key; appending
     * "order" to it gives the same text as SETTING_READOUT_SUB_FEATURE_ORDER, so that suffix would
     * collide with the order key.
     */
    public static final String SETTING_READOUT_SUB_FEATURE = SETTING_READOUT + ".sub_feature_";
    public static final String SETTING_READOUT_SUB_FEATURE_ORDER = SETTING_READOUT + ".sub_feature_order";
    public static final String WAKEUP_PREF = "WAKEUP_PREFERENCE";

    /**
     * The four music actions differ only in the word after ACTION_MUSIC_.
     */
    public static final String ACTION_MUSIC_PLAY = "com.samsung.accessory.triathlon.ACTION_MUSIC_PLAY";
    public static final String ACTION_MUSIC_NEXT = "com.samsung.accessory.triathlon.ACTION_MUSIC_NEXT";
    public static final String ACTION_MUSIC_PAUSE = "com.samsung.accessory.triathlon.ACTION_MUSIC_PAUSE";
    public static final String ACTION_MUSIC_PREVIOUS = "com.samsung.accessory.triathlon.ACTION_MUSIC_PREVIOUS";
    public static final String ACTION_MAIN_ACTIVITY_START = "com.samsung.accessory.triathlon.MAIN_ACTIVITY_START";

    /**
     * 0 stands for no choice made yet, while 1 and 2 are the two remembered answers, so a stored 0
     * is not a decision.
     */
    public static final int MUSIC_BALANCE_SYNC_DO_NOT_SHOW_AGAIN_UNDEFINED = 0;
    public static final int MUSIC_BALANCE_SYNC_DO_NOT_SHOW_AGAIN_ALWAYS_OK = 1;
    public static final int MUSIC_BALANCE_SYNC_DO_NOT_SHOW_AGAIN_ALWAYS_CANCEL = 2;
    
    /**
     * Same text as BluetoothAdapter.ACTION_STATE_CHANGED; its new state arrives in the extra named
     * by EXTRA_STATE above.
     */
    public static final String ACTION_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";
    public static final String ACTION_CHANGE_THEME = "com.samsung.android.theme.themecenter.THEME_APPLY";
    /**
     * Both fields are non-final: read at run time and open to reassignment by any class.
     */
    public static String ZEN_MODE = "zen_mode";
    public static int ZEN_MODE_OFF = 0;

    /**
     * Holds all sixteen *_PROVIDER names plus SAP_ACCESSORY and FIND_MY_PHONE, eighteen entries in
     * this order, copied from those constants when the class initializes; the field is not final,
     * so the array can be replaced, and its elements can be overwritten in place.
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
        VOICE_REC_PROVIDER,
        WATCH_SNS_PROVIDER
    };
    
    /**
     * Five platform permission names, all of them dangerous permissions that need a runtime grant
     * from API level 23 on; final fixes only the array reference, so its elements can still be
     * overwritten in place.
     */
    public static final String[] ALL_PERMISSONLIST = {
        "android.permission.READ_PHONE_STATE",
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.READ_CONTACTS",
        "android.permission.READ_CALENDAR",
        "android.permission.READ_SMS"
    };
}
