package com.samsung.accessory.triathlon.service;

interface IBTRemoteServiceCallBack {
    void updateBtDeviceInfo(boolean connected, String name, byte earType);
    void handleServiceCommand(int cmd, int arg1, int arg2);
    String getKeyString();
    void sppStatusChange(int status);
    void profileConnectionFail();
}
