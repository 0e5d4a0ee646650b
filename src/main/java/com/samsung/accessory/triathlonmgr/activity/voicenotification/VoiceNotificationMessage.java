/*
 * Holds one notification to be spoken (type code, source package, app name, main and body text,
 * timestamp) and carries it across processes as a Parcelable. Every constructor stamps the
 * instance with the next value of the shared static counter. This includes the one CREATOR uses
 * when unparceling, so an unparceled copy gets a new count rather than the sender's. writeToParcel
 * and readFromParcel must keep the same field order.
 */
package com.samsung.accessory.triathlonmgr.activity.voicenotification;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class VoiceNotificationMessage implements Parcelable{
	private static final String TAG = "Triathlon_NotificationTTSMessage";
	
    public static final int TYPE_CALL = 0x1302;
    public static final int TYPE_MISSEDCALL = 0x1303;
    public static final int TYPE_MESSAGE = 0x1304;
    public static final int TYPE_ALARM = 0x1300;
    public static final int TYPE_SCHEDULE = 0x1301;
    public static final int TYPE_NORMAL = 0x1305;
    public static final int TYPE_ALL = 0x1309;
    // Running sequence number handed to each new message
    public static int mCount = 1;

	private int type;
	public int getType() {
		return this.type;
	}
	public void setType(final byte type) {
		this.type = type;
	}

	private String pkgName;
	public String getPkgName() {
		return this.pkgName;
	}
	public void setPkgName(final String pkgName) {
		this.pkgName = pkgName;
	}

	private String appName;
	public String getAppName() {
		return this.appName;
	}
	public void setAppName(final String appName) {
		this.appName = appName;
	}

	private String mainText;
	public String getMain() {
		return this.mainText;
	}
	public void setMain(final String mainText) {
		this.mainText = mainText;
	}

	private String subText;
	public String getBody() {
		return this.subText;
	}
	public void setBody(final String subText) {
		this.subText = subText;
	}

	/**
	 * Not part of the parcel; set only from mCount in the constructors.
	 */
	private int count;
	public int getCount(){
        return this.count;
    }
	
	private long when;
	public long getWhen() {
		return when;
	}

	public void setWhen(final long when) {
		this.when = when;
	}
	
    public VoiceNotificationMessage(final int type, final String pkgName, final String appName, final String mainText, final String subText, final long when){
        this.type = type;
        this.pkgName = pkgName;
        this.appName = appName;
        this.mainText = mainText;
        this.subText = subText;
        this.when = when;
        // Post-increment: the first message gets 1 and mCount becomes 2.
        this.count = mCount++;
    }
    
    
    /**
     * Leaves type, package name, body text and when at their defaults (0 or null).
     */
    public VoiceNotificationMessage(String appName, String mainText){
    	this.appName = appName;
        this.mainText = mainText;
        this.count = mCount++;
	}


	/**
	 * Logs the type in hex, the package, the app name and the time; the two text fields are not
	 * logged.
	 */
	public void log() {
            Log.d(TAG, "type : 0x" + String.format("%x ", type)
                    + ", pkgName : " + pkgName
            		+ ", appName : " + appName		
                    + ", when : " + when);
    }
    
    public VoiceNotificationMessage(final Parcel in){
        readFromParcel(in);
        this.count = mCount++;
    }
    
    public static final Parcelable.Creator<VoiceNotificationMessage> CREATOR = new Parcelable.Creator<VoiceNotificationMessage>() {

        public VoiceNotificationMessage createFromParcel(final Parcel in) {
            return new VoiceNotificationMessage(in);
        }

        public VoiceNotificationMessage[] newArray(final int size) {
            return new VoiceNotificationMessage[size];
        }
    };
    
	/**
	 * Zero: no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes five fields in the order readFromParcel reads them: the int type, the four strings,
	 * then the long time; count is left out.
	 */
	public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(type);
        dest.writeString(pkgName);
        dest.writeString(appName);
        dest.writeString(mainText);
        dest.writeString(subText);
        dest.writeLong(when);
    }
	
	private void readFromParcel(final Parcel in){
		type = in.readInt();
		pkgName = in.readString();
		appName = in.readString();
		mainText = in.readString();
		subText = in.readString();
		when = in.readLong();
	}

}
