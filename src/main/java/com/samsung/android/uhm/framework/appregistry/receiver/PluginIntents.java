/*
 * Holds the action strings and extra keys shared by the broadcasts that request and return plugin
 * data, plugin APK information, stealth mode events and simple fragment launches. Senders and
 * receivers must use the same constants for their intents to match.
 */
package com.samsung.android.uhm.framework.appregistry.receiver;

public class PluginIntents {

    public static final String ACTION_REQUEST_PLUGIN_DATA = "com.samsung.uhm.request.plugin.information";
    public static final String ACTION_RECEIVE_PLUGIN_DATA = "com.samsung.uhm.receive.plugin.information";

    /**
     * Intent extra keys
     */
    public static final String APPLICATION_NAME = "application_name";
    /**
     * Extra keys are plain strings, so a mismatch on either side yields a missing extra rather
     * than an error.
     */
    public static final String PACKAGE_NAME = "package_name";
    public static final String DEVICE_ID = "device_id";

    /**
     * Requesting and sending plugin APK information
     */
    public static final String ACTION_REQUEST_PLUGIN_APK_INFORMATION = "com.samsung.uhm.request.package.information";
    public static final String ACTION_PLUGIN_APK_INFORMATION = "com.samsung.uhm.send.package.information";

    // Stealth Mode, Finish, Shutdown
    public static final String ACTION_STEALTH_MODE = "com.samsung.uhm.action.STEALTH_MODE";
    public static final String ACTION_STEALTH_FINISH = "com.samsung.uhm.action.STEALTH_FINISH";
    public static final String ACTION_STEALTH_SHUTDOWN = "com.samsung.uhm.action.STEALTH_SHUTDOWN";

    // Launch Simple Fragment
    public static final String ACTION_SIMPLE_FRAGMENT_LAUNCH = "com.samsung.uhm.action.SIMPLE_FRAGMENT";
}
