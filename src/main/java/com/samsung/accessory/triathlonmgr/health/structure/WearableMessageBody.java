/*
 * Groups the message, device and profile parts of a wearable message into one object. The
 * references are stored as given, any may be null, and each part can be replaced on its own
 * through its setter.
 */
package com.samsung.accessory.triathlonmgr.health.structure;

public class WearableMessageBody {

    private MessageInfo mMessageInfo;
    private DeviceInfo mDeviceInfo;
    private ProfileInfo mProfileInfo;

    /**
     * The mProfile argument is stored in the mProfileInfo field.
     */
    public WearableMessageBody(MessageInfo mMessageInfo, DeviceInfo mDeviceInfo, ProfileInfo mProfile) {
        this.mMessageInfo = mMessageInfo;
        this.mDeviceInfo = mDeviceInfo;
        this.mProfileInfo = mProfile;
    }

    public MessageInfo getMessageInfo() {
        return mMessageInfo;
    }

    public void setMessageInfo(MessageInfo mMessageInfo) {
        this.mMessageInfo = mMessageInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public void setDeviceInfo(DeviceInfo mDeviceInfo) {
        this.mDeviceInfo = mDeviceInfo;
    }

    public ProfileInfo getProfileInfo() {
        return mProfileInfo;
    }

    public void setProfileInfo(ProfileInfo mProfile) {
        this.mProfileInfo = mProfile;
    }
}
