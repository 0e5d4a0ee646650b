/*
 * Holds one menu entry: a resource id and a name id fixed at construction, plus a string extra
 * value that setMainExtraValue may replace later, writing each new value to the debug log.
 */
package com.samsung.accessory.triathlonmgr;

import android.util.Log;

public class MenuItems {

    private static String TAG = "Triathlon_MenuItems";

    private int mMenuResId;
    private int mMenuNameId;
    private String mExtraValue;

    public MenuItems(int mainMenuResId, int mainMenuNameId, String extraValue) {
        this.mMenuResId = mainMenuResId;
        this.mMenuNameId = mainMenuNameId;
        this.mExtraValue = extraValue;
    }

    public int getMainMenuResId() {
        return mMenuResId;
    }

    public int getMainMenuName() {
        return mMenuNameId;
    }

    public String getMainExtraValue() {
        return mExtraValue;
    }

    public void setMainExtraValue(String extra) {
        mExtraValue = extra;
        Log.d(TAG, "mExtraValue = " + mExtraValue);
    }

}
