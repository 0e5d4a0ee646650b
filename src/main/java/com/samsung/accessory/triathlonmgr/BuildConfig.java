package com.samsung.accessory.triathlonmgr;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
