package com.samsung.accessory.triathlon.service;

import com.samsung.accessory.triathlon.service.IBTRemoteServiceCallBack;

interface IBTRemoteService {
    boolean registerCallBack(IBTRemoteServiceCallBack cb, String key);
    boolean unregisterCallBack(IBTRemoteServiceCallBack cb);
    boolean isConnected(String btAddress);
    boolean connectToHFP(String btAddress);
    boolean disconnect(String btAddress);
    void setConnectionRelease();
    void updateDeviceRegistryConnectionState(int state);
    void updateRename();
    String getBTDeviceName();
    int getBTDeviceBatLvL();
    int getBTDeviceBatLvR();
    int getBTChargingState();
    int getA2DPVolume();
    void setA2DPVolumeSet(int level);
    int getMainConnectionDevice();
    void setMainConnChange(int device);
    String getDeviceVersion();
    void getSerialNumberRequest();
    String getSerialNumberLeft();
    String getSerialNumberRight();
    void setTriathlonReset();
    void setAmbientSound(boolean on);
    void setAudioGuide(boolean on, int intervalIndex, byte infoMask);
    void setMusicControlFeedback(int type);
    void setMenuReadout(boolean on, in byte[] order, byte enabledMask);
    void setUpdateLanguage(int languageIndex);
    void getDebugStatus();
    String getDebug();
    void enableHRsensor(boolean on);
    void setDebugInit(int mode);
    void setDebugSync(int startYear, int startMonth, int startDay, int startHour, int startMin,
            int endYear, int endMonth, int endDay, int endHour, int endMin,
            float maxHr, float minHr, float meanHr, float calorie, float distance);
    void setShelathInstalled(boolean installed);
    void setUpdatedProfile(int gender, int height, int weight, int distanceUnit, String birthDate);
    void requestSyncExerciseData();
    void setShealthExerciseStatus(String status);
    void sendSyncDataCheckResult(int result);
    boolean isOTGConnected();
    boolean isOnSending();
    void setShuffleEnable(boolean on);
    void setMobileMusicControl(boolean fromPhone);
    void requestPlayMusic(long id);
    void requestMusicList();
    void performSend();
    void cancelSendFiles();
    int getProcessedFileCount();
    String getSendingFile();
    int getSendFilesState();
    int getCurrentSendingPosition();
}
