/*
 * Shared string constants naming the host manager class and the host, manager and plugin packages,
 * two plugin display names, and three integer Bluetooth link states.
 */
package com.samsung.android.uhm.framework.ui.base;

public class BaseConst {
    public static final String CLASS_NAME_HOST_MANAGER = "com.samsung.android.hostmanager.service.HostManager";

    public static final String PACKAGE_NAME_UHM = "com.samsung.android.app.watchmanager";
    public static final String PACKAGE_NAME_HOSTMANAGER = "com.samsung.android.hostmanager";
    public static final String PACKAGE_NAME_NECKLET = "com.samsung.accessory.triathlonmgr";

    public static final String PACKAGE_NAME_GEAR1 = "com.samsung.android.gear1plugin";
    public static final String PACKAGE_NAME_GEAR2 = "com.samsung.android.gear2plugin";
    public static final String PACKAGE_NAME_WINGTIP = "com.samsung.android.wingtipplugin";

    public static final String GEAR1_PLUGIN_NAME = "Gear1";
    public static final String GEAR2_PLUGIN_NAME = "Gear2";

    /**
     * Link states run from 0 unpaired through 1 disconnected to 2 connected.
     */
    public static final int BT_UNPAIRED = 0;
    public static final int BT_DISCONNECTED = 1;
    public static final int BT_CONNECTED = 2;
}
