/*
 * Callbacks through which the update check, the download URL lookup and the APK download report
 * their outcomes; ApkDownload calls only the two download methods.
 */
package com.samsung.accessory.triathlonmgr.apk.update.util;

public interface StubListener {
	public void onUpdateAvailable(StubData stubData);
	public void onUpdateNotNecessary(StubData stubData);
	public void onUpdateCheckFail(StubData stubData);
	public void onNoMatchingApplication(StubData stubData);
	public void onGetDownloadUrlSuccess(StubData stubData);
	public void onGetDownloadUrlFail(StubData stubData);
	public void onDownloadApkSuccess(String path);
	public void onDownloadApkFail();
}
