package com.samsung.accessory.triathlonmgr.apk.update.util;

/**
 * The update server's reply: its result code, and for a download the APK's URI and signature.
 */
public class StubData {
    private String resultCode;
    private String downloadURI;
    private String signature;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getDownloadURI() {
        return downloadURI;
    }

    public void setDownloadURI(String downloadURI) {
        this.downloadURI = downloadURI;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
