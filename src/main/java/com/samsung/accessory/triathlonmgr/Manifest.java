/*
 * Holds two permission name strings, both prefixed with this package name, in a nested permission
 * class reached as Manifest.permission.
 */
package com.samsung.accessory.triathlonmgr;

public final class Manifest {
    public static final class permission {
        public static final String READ_STATUS = "com.samsung.accessory.triathlonmgr.permission.READ_STATUS";
        
        public static final String SIGNATURE = "com.samsung.accessory.triathlonmgr.permission.SIGNATURE";
    }
}
