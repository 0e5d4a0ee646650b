/*
 * Holds one entry of the app list: name, package, an icon as a resource id or a Drawable, and
 * checked and enabled flags. It is Parcelable so entries can travel in Intents and Bundles;
 * writeToParcel and readFromParcel must keep the same field order. The Drawable is not written, so
 * a copy read back has a null icon drawable.
 */
package com.samsung.accessory.triathlonmgr.activity.voicenotification;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class VoiceNotificationApp implements Parcelable {
    /* list object for application list */
    private static String TAG = "Triathlon_VoiceNotificationListItem";

    private boolean isEnable;
    private boolean isChecked;
    private int mAppIconResId;
    private Drawable mAppIcon;
    private String mAppName;
    private String mPackageName;

    /**
     * Used by the platform to rebuild entries; each one is read through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<VoiceNotificationApp> CREATOR
            = new Parcelable.Creator<VoiceNotificationApp>() {
        public VoiceNotificationApp createFromParcel(Parcel in) {
            return new VoiceNotificationApp(in);
        }

        public VoiceNotificationApp[] newArray(int size) {
            return new VoiceNotificationApp[size];
        }
    };

    /**
     * Both full constructors start the entry enabled; this one leaves the Drawable null.
     */
    public VoiceNotificationApp(boolean checked, int img, String name, String pkgName) {
        isChecked = checked;
        mAppIconResId = img;
        mAppName = name;
        mPackageName = pkgName;
        isEnable = true;
    }

    /**
     * Leaves the resource id at 0, so a parceled copy of this entry carries neither icon.
     */
    public VoiceNotificationApp(boolean checked, Drawable img, String name, String pkgName) {
        isChecked = checked;
        mAppIcon = img;
        mAppName = name;
        mPackageName = pkgName;
        isEnable = true;
    }

    /**
     * Leaves both flags false, the id 0 and the strings null until the setters run.
     */
    public VoiceNotificationApp() {
    }

    protected VoiceNotificationApp(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each boolean is stored as one byte, with 1 for true. The reader treats any other value as
        // false.
        out.writeByte((byte) (isChecked ? 1 : 0));
        out.writeByte((byte) (isEnable ? 1 : 0));
        out.writeInt(mAppIconResId);
        out.writeString(mAppName);
        out.writeString(mPackageName);
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone shifts every later
     * field.
     */
    private void readFromParcel(Parcel in) {
        isChecked = in.readByte() == 1;
        isEnable = in.readByte() == 1;
        mAppIconResId = in.readInt();
        mAppName = in.readString();
        mPackageName = in.readString();
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    /* get the current state of information */
    public boolean isEnable() {
        return isEnable;
    }

    /* get the current state of information */
    public boolean isChecked() {
        return isChecked;
    }

    /* save checked state */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /* get Resource ID for image of list */
    public int getAppIconResId() {
        return mAppIconResId;
    }

    public void setAppIconResId(int mAppIconResId) {
        this.mAppIconResId = mAppIconResId;
    }

    /* get icon drawable for image of list */
    public Drawable getAppIconImg() {
        return mAppIcon;
    }

    public void setAppIconImg(Drawable appIconImg) {
        this.mAppIcon = appIconImg;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String mPackgeName) {
        this.mPackageName = mPackgeName;
    }
}
