/*
 * Holds one accessory's registration state and its identifying strings. Setters turn null or empty
 * input into "", so getters never return null. The one exception is setType, which ignores empty
 * input and keeps the previous type. Validity depends only on the type and serial number.
 */
package com.samsung.accessory.triathlon.utils.soagent;

import android.text.TextUtils;
import android.util.Log;

public class AccessoryInfo {
  private static final String TAG = "Triathlon_AccessoryInfo";

  /**
   * Registration states; a new object starts as registering.
   */
  public static final int REG_STATE_REGISTERING = 0;
  public static final int REG_STATE_REGISTERED = 1;
  public static final int REG_STATE_CANCELED = 2;

  public static final String TYPE_GEAR_360 = "Gear 360";
  public static final String TYPE_CIRCLE = "GEAR CIRCLE";
  public static final String TYPE_COVER = "PHONE COVER";
  public static final String TYPE_ICON_X = "GEAR ICONX";
  public static final String TYPE_VR = "GEAR VR";

  private int mRegistration = REG_STATE_REGISTERING;
  private String mType = "";
  private String mSerialNumber = "";
  private String mBTAddress = "";
  private String mModelName = "";
  private String mMCC = "";
  private String mHostDeviceMCC = "";
  private String mHostDeviceMNC = "";
  private String mToken = "";

  /**
   * Valid only when both type and serial number are non-empty; the other fields are not checked.
   */
  public boolean isVaild() {
    return !(TextUtils.isEmpty(mType) || TextUtils.isEmpty(mSerialNumber));
  }

  public int getRegistrationStatus() {
    return mRegistration;
  }

  /**
   * Any int is accepted here, while the named setters only ever store one of the three constants.
   */
  public void setRegistrationStatus(int regState) {
    mRegistration = regState;
  }

  public boolean isAccRegistering() {
    return mRegistration == REG_STATE_REGISTERING;
  }

  public void setAccRegistering() {
    mRegistration = REG_STATE_REGISTERING;
  }

  public void setAccRegistered() {
    mRegistration = REG_STATE_REGISTERED;
  }

  public void setAccCanceled() {
    mRegistration = REG_STATE_CANCELED;
  }

  public String getType() {
    return mType;
  }

  public void setType(String type) {
    // A null or empty type is ignored, so once a type is set it cannot be cleared through this
    // method.
    if (!TextUtils.isEmpty(type)) mType = type;
  }

  public String getSerialNumber() {
    return mSerialNumber;
  }

  public void setSerialNumber(String serial_number) {
    // Null or empty input becomes "", which makes isVaild return false until a real serial number
    // is set.
    mSerialNumber = (TextUtils.isEmpty(serial_number)) ? "" : serial_number;
    Log.d(TAG, "mSerialNumber: " + mSerialNumber);
  }

  public String getBTAddress() {
    return mBTAddress;
  }

  public void setBTAddress(String bt_address) {
    mBTAddress = (TextUtils.isEmpty(bt_address)) ? "" : bt_address;
    Log.d(TAG, "mBTAddress: " + mBTAddress);
  }

  public String getModelName() {
    return mModelName;
  }

  public void setModelName(String model_name) {
    mModelName = (TextUtils.isEmpty(model_name)) ? "" : model_name;
    Log.d(TAG, "mModelName: " + mModelName);
  }

  public String getMCC() {
    return mMCC;
  }

  public void setMCC(String mcc) {
    mMCC = (TextUtils.isEmpty(mcc)) ? "" : mcc;
    Log.d(TAG, "mMCC: " + mMCC);
  }

  public String getHDMCC() {
    return mHostDeviceMCC;
  }

  public void setHDMCC(String mcc) {
    mHostDeviceMCC = (TextUtils.isEmpty(mcc)) ? "" : mcc;
    Log.d(TAG, "mHostDeviceMCC: " + mHostDeviceMCC);
  }

  public String getHDMNC() {
    return mHostDeviceMNC;
  }

  public void setHDMNC(String mnc) {
    mHostDeviceMNC = (TextUtils.isEmpty(mnc)) ? "" : mnc;
    Log.d(TAG, "mHostDeviceMNC: " + mHostDeviceMNC);
  }

  public String getToken() {
    return mToken;
  }

  public void setToken(String token) {
    mToken = (TextUtils.isEmpty(token)) ? "" : token;
  }

}
