/*
 * Holds one drawer menu entry: its display name, package name and device id are fixed at
 * construction, while the selection flag and device status can change. The device status is not
 * set by the constructor, so it starts at 0, which DrawerMenuAdapter shows as unpaired until
 * setDeviceStatus is called.
 */
package com.samsung.android.uhm.framework.ui.drawermenu;

public class SpinnerMenuItem {
    private String mDisplayName = null;
    private String mPackageName = null;
    private String mDeviceId = null;
    private boolean isSelected;
    private int mDeviceStatus;

    public SpinnerMenuItem(String mDisplayName, String mPackageName, String mDeviceId, boolean isSelected) {
        this.mDisplayName = mDisplayName;
        this.mPackageName = mPackageName;
        this.mDeviceId = mDeviceId;
        this.setSelected(isSelected);
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public void setDeviceStatus(int status) {
        mDeviceStatus = status;
    }
}
