/*
 * Checks whether a newer build of a package is published on the store. The constructor reads the
 * installed version code. doInBackground queries the store through a MarketSession for that
 * package, records the version code it reports, and returns whether the store's code is higher.
 * getAndroidId supplies the device id the session uses, read from the Google services provider.
 * launchPlayStore opens the package's store page, independent of the check.
 */
package com.samsung.accessory.triathlonmgr.apk.update.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;
import com.samsung.accessory.triathlon.utils.SLog;

public class MarketUtils extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = "TriathlonMarketUtils";

	private String localPackageName;
	/**
	 * Stays 0 if the store returns no app, which makes compareCurrentVersion false.
	 */
	private int marketVersionCode = 0;
	/**
	 * -1 marks that the installed package was not found.
	 */
	private int localVersionCode = -1;
	private String localVersionName;

	private Context mContext;

	public MarketUtils(Context context,String packageName) {
		mContext=context;
		this.localPackageName = packageName;
		getPackageInfo();
		SLog.d(TAG, "MarketUtils");
	}

	private static final String ID_KEY = "android_id";
	private static final Uri URI =Uri.parse("content://com.google.android.gsf.gservices");

	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {

			MarketSession session = new MarketSession();
			session.login("account@mail.example", "PASSWORD");
			session.getContext().setAndroidId(getAndroidId(mContext));

			// Runs over every app in the response; with several apps the last one's version code
			// is the one kept.
			MarketSession.Callback<Market.AppsResponse> unCallback = new MarketSession.Callback<Market.AppsResponse>() {
				public void onResult(Market.ResponseContext context,Market.AppsResponse response) {
					SLog.d(TAG, "App Count : " + response.getAppCount());
					for (int i = 0; i < response.getAppCount(); i++) {
						SLog.d(TAG, i + ": getTitle: " + response.getApp(i).getTitle());
						SLog.d(TAG, i + ": getCreator: "+ response.getApp(i).getCreator());
						SLog.d(TAG, i + ": getPackageName: "+ response.getApp(i).getPackageName());
						SLog.d(TAG, i + ": getVersion: " + response.getApp(i).getVersion());
						SLog.d(TAG, i + ": getVersionCode: " + response.getApp(i).getVersionCode());
						marketVersionCode = response.getApp(i).getVersionCode();
					}
				}
			};

			// Asks for up to 10 entries, starting at index 0, for the local package name.
			Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder().setAppId(localPackageName).setStartIndex(0L).setEntriesCount(10).setWithExtendedInfo(true).build();
			session.append(appsRequest, unCallback);

			session.flush();

		} catch (Exception e) {
			SLog.d(TAG, "MarketSession Exception");
			SLog.d(TAG, e.getMessage());
			// Any session or network failure ends the task with false without comparing versions.
			return false;
		}

		if (compareCurrentVersion()) {
			return true;
		} else {
			return false;
		}
	}

	private String getAndroidId(Context ctx) {
		SLog.d(TAG,"getAndroidId: ");
		String ret = null;
		String[] params={ID_KEY};
		// The key is passed as a selection argument; the value is expected in column 1 of the
		// first row.
		Cursor c = ctx.getContentResolver().query(URI, null, null, params, null);
		if (!c.moveToFirst() || c.getColumnCount()<2)
			c.close();
		else {
			try {
				// Parses the value as a decimal long and returns it in hex, e.g. "255" becomes
				// "ff"; a non-numeric value leaves ret null.
				ret = Long.toHexString(Long.parseLong(c.getString(1)));
				SLog.d(TAG,"getAndroidId: " + ret);
				c.close();
			} catch (NumberFormatException e) {
				c.close();
			}
		}
		return ret;
	}

	public void getPackageInfo() {
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					localPackageName, 0);
			localVersionCode = pInfo.versionCode;
			localVersionName = pInfo.versionName;
			SLog.d(TAG, "localPackageName: " + localPackageName);
			SLog.d(TAG, "localVersionName: " + localVersionName);
			SLog.d(TAG, "localVersionCode: " + localVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			SLog.d(TAG, "getVersionCode NameNotFoundException -> "
					+ e.toString());
		}
	}

	public boolean compareCurrentVersion() {
		SLog.d(TAG, "compareCurrentVersion: localVersionCode: "+ localVersionCode + " marketVersionCode: " + marketVersionCode);
		// E.g. installed 5 and store 7 gives true; equal codes, a lower store code or an unknown
		// local version give false.
		if (localVersionCode < marketVersionCode && localVersionCode != -1)
			return true;
		else {
			return false;
		}
	}

	public boolean launchPlayStore() {
		SLog.d(TAG,"launchPlayStore:");
		boolean success = true;
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id="+ localPackageName));
			// Needed because mContext need not be an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		} catch (ActivityNotFoundException e) {
			SLog.d(TAG, "launchPlayStore: ActivityNotFoundException e");
			// Falls back to the web store page when no app handles the market scheme; the result
			// is false only if both launches fail.
			try {
				Intent i = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="+ localPackageName));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			} catch (ActivityNotFoundException ee) {
				SLog.d(TAG, "launchPlayStore: ActivityNotFoundException ee");
				success = false;
			}
		}

		return success;
	}
}
