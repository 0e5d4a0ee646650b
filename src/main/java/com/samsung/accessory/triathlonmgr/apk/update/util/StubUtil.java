/*
 * Static helper for an in-app update flow. init stores the application Context and derives the
 * download folder and the apk file name prefix and suffix, so it must run before any other helper.
 * checkUpdate and getDownloadUrl build query URLs from device facts and hand them to a
 * StubRequest, and downloadAPK hands a URL and an expected signature to an ApkDownload kept in a
 * static field. The result-code helpers read a StubData response, validateApkSignature checks a
 * downloaded archive, and installApkNormally opens the platform installer. The popups and the
 * Handler from createHandler share the static detailsDialog, each dismissing the previous dialog
 * before showing its own.
 */
package com.samsung.accessory.triathlonmgr.apk.update.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StubUtil {

    /*
     * TYPE_UPDATE_CHECK / TYPE_GET_DOWNLOAD_URL
     * 
     */
    protected static final int TYPE_UPDATE_CHECK = 1;
    /**
     * checkUpdate passes 1 and getDownloadUrl passes 2 to StubRequest.setType, so one request
     * class can tell the two queries apart.
     */
    protected static final int TYPE_GET_DOWNLOAD_URL = 2;

    /**
     * Each endpoint can be replaced through a JVM system property, read once when the class loads;
     * when the property is unset the built-in default is used.
     */
    public static final String UPDATE_CHECK_URL = System.getProperty("triathlon.update_check_url", "https://vas.samsungapps.com/stub/stubUpdateCheck.as");
    public static final String GET_DOWNLOAD_URL_URL = System.getProperty("triathlon.download_url_url", "https://vas.samsungapps.com/stub/stubDownload.as");
    public static final String GET_CHINA_URL = System.getProperty("triathlon.china_url", "https://cn-ms.samsungapps.com/getCNVasURL.as");
    /**
     * isChina compares this with the three leading digits that getMcc takes from the SIM operator
     * string.
     */
    public static final String MCC_OF_CHINA = "460";

    /*
     * Apk download path, set by init(Context context)
     */
    private static Context applicationContext;
    /**
     * Stays null until init runs; removeDownloadedApks lists this directory.
     */
    public static File APK_DOWNLOAD_PATH = null;
    /**
     * init sets these to "<package>_" and ".apk", and removeDownloadedApks deletes only files
     * whose names start with the prefix.
     */
    public static String APK_FILE_PREFIX;
    public static String APK_FILE_SUFFIX;

    /*
     * Set true to use GalaxyApps
     */
    public static final boolean USE_GALAXYAPPS_FOR_UPDATE = false;
    /**
     * Doubles as the name of the SharedPreferences file that getChinaURL uses as its cache.
     */
    private static final String TAG = "StubUtil";

    /**
     * Holds the most recently shown popup so the next popup can dismiss it first; the download
     * Handler replaces it and closeApkDownload clears it.
     */
    static Dialog detailsDialog;

    /*
     *
     *  getApkDownloadDir : make directory {package name} under the app's external downloads directory and return it
     *  
     */
    public File getApkDownloadDir(String package_name) {
        // Reads the static context, so init must already have run even though this is an instance
        // method.
        File msmDownloadDir = new File(
                applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), package_name);
        // mkdirs also returns false when the folder already exists, so the error is logged in that
        // case too; the File is returned either way.
        if(!msmDownloadDir.mkdirs())
        {
            Log.e(TAG, "Directory is not created");
        }
        return msmDownloadDir;
    }

    /**
     * Every static getter below reads applicationContext, so this must be the first call.
     */
    static public void init(Context context) {
        applicationContext = context;

        APK_DOWNLOAD_PATH = applicationContext
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // For a package "a.b" the prefix is "a.b_", which is what removeDownloadedApks later
        // matches.
        APK_FILE_PREFIX = applicationContext.getPackageName() + "_";
        APK_FILE_SUFFIX = ".apk";
    }

    /*
     *
     * check app's update by querying server
     *
     */
    static public void checkUpdate(StubListener listener) {
        // appendQueryParameter URL-encodes each value, and a getter that returns "" (for example
        // getMcc with no SIM) still adds its key, as in "mcc=".
        Uri.Builder builder = Uri.parse(UPDATE_CHECK_URL).buildUpon();
        builder.appendQueryParameter("appId", getPackageName())
                .appendQueryParameter("versionCode", getVersionCode())
                .appendQueryParameter("deviceId", getDeviceId())
                .appendQueryParameter("mcc", getMcc())
                .appendQueryParameter("mnc", getMnc())
                .appendQueryParameter("csc", getCsc())
                .appendQueryParameter("sdkVer", getSdkVer())
                .appendQueryParameter("pd", getPd());

        StubRequest request = new StubRequest();
        request.setType(TYPE_UPDATE_CHECK);
        request.setUrl(builder.toString());
        request.setListener(listener);
        // isChina is worked out again from the current SIM on every call instead of being cached.
        request.setIsChina(isChina());
        // The type, URL, listener and China flag must all be set before run is called.
        request.run();
    }

    /*
     *
     * request download apk url by querying server
     *
     */
    static public void getDownloadUrl(final Context context, StubListener listener) {
        // Unlike the update check, this query sends the hashed device id as encImei and sends no
        // versionCode.
        Uri.Builder builder = Uri.parse(GET_DOWNLOAD_URL_URL).buildUpon();
        builder.appendQueryParameter("appId", getPackageName())
                .appendQueryParameter("deviceId", getDeviceId())
                .appendQueryParameter("mcc", getMcc())
                .appendQueryParameter("mnc", getMnc())
                .appendQueryParameter("csc", getCsc())
                .appendQueryParameter("sdkVer", getSdkVer())
                .appendQueryParameter("encImei", getEncImei())
                .appendQueryParameter("pd", getPd());
        StubRequest request = new StubRequest();
        request.setType(TYPE_GET_DOWNLOAD_URL);
        request.setUrl(builder.toString());
        request.setIsChina(isChina());
        request.setListener(listener);
        request.run();
    }

    /*
     *
     * download apk file
     *
     */
    private static ApkDownload apkDownload;
    /**
     * Each call overwrites the static reference, so closeApkDownload can cancel only the most
     * recent download.
     */
    static public void downloadAPK(String downloadUrl, String signature, StubListener listener) {
        apkDownload = new ApkDownload();
        apkDownload.setUrl(downloadUrl);
        apkDownload.setSignature(signature);
        apkDownload.setListener(listener);
        apkDownload.run();
    }

    /*
     *
     * getters
     *
     */
    static public String getPackageName() {
        return applicationContext.getPackageName();
    }

    static public String getVersionCode() {
        String versionCode = "";

        try {
            // Looks up this app's own package; if the lookup throws, the exception is logged and
            // "" is returned.
            PackageInfo pinfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            versionCode = String.valueOf(pinfo.versionCode);
        } catch(PackageManager.NameNotFoundException e) {
            log(e);
        }

        return versionCode;
    }

    static public String getVersionName() {
        String versionName = "";

        try {
            PackageInfo pinfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            // String.valueOf turns a null versionName into the text "null" instead of returning
            // null.
            versionName = String.valueOf(pinfo.versionName);
        } catch(PackageManager.NameNotFoundException e) {
            log(e);
        }

        return versionName;
    }

    static public String getDeviceId() {
        String deviceId = android.os.Build.MODEL;
        // Only the first literal prefix is removed, so a model "SAMSUNG-X1" is sent as "X1" and a
        // model without the prefix is sent unchanged.
        deviceId = deviceId.replaceFirst("SAMSUNG-", "");
        return deviceId;
    }

    static public String getMcc() {
        String mcc = "";
        TelephonyManager manager = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator string is MCC followed by MNC, so "310260" gives mcc "310" here and mnc
        // "260" in getMnc; a string of three characters or fewer gives "".
        String simOperator = manager.getSimOperator();
        if(simOperator != null && simOperator.length() > 3) {
            mcc = simOperator.substring(0,3);
        }
        return mcc;
    }

    static public boolean isChina() {
        if(MCC_OF_CHINA.equals(getMcc())) {
            return true;
        }
        return false;
    }

    static public String getMnc() {
        String mnc = "";
        TelephonyManager manager = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = manager.getSimOperator();
        if(simOperator != null && simOperator.length() > 3) {
            mnc = simOperator.substring(3);
        }
        return mnc;
    }

    static public String getCsc() {
        String csc = "";
        // The file's absence yields "WIFI". When it exists, the result starts as "FAIL" and
        // becomes the first three bytes only if a read returns data, so both read errors and an
        // empty file leave "FAIL".
        File file = new File("/system/csc/sales_code.dat");

        if(!file.exists()) {
            csc = "WIFI";
        } else {
            csc = "FAIL";
            try {
                byte headerBuf[] = new byte[20];
                InputStream is = new FileInputStream(file);
                int size = is.read(headerBuf);

                if(size > 0)
                    csc = new String(headerBuf, 0, 3);

                is.close();
            } catch(Exception e) {
                log(e);
            }
        }
        return csc;
    }

    /*
     *
     * insert sdk version to parameter
     *
     */
    static public String getSdkVer() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /*
     *
     * encoding imei
     */
    static public String getEncImei() {
        String encImei = "";
        TelephonyManager tm = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        // When the telephony id is empty, the model name joined with the build serial is hashed
        // instead.
        String deviceId = tm.getDeviceId();
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = android.os.Build.MODEL + android.os.Build.SERIAL;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The string is hashed as ISO-8859-1 bytes with MD5. Base64.DEFAULT output ends with a
            // newline, which is then URL-encoded into the encImei parameter. Any failure leaves
            // "".
            digest.update(deviceId.getBytes("iso-8859-1"), 0, deviceId.length());
            byte[] md5hash = digest.digest();
            encImei = Base64.encodeToString(md5hash, Base64.DEFAULT);
        } catch(Exception e) {
            log(e);
        }
        return encImei;
    }

    /*
     *
     * checking pd mode. Returns "1" if the pd test file exists, otherwise "0".
     *
     */
    public static String PD_TEST_FILE_PATH=Environment.getExternalStorageDirectory() + "/go_to_andromeda.test";
    static public String getPd() {
        if (new File(PD_TEST_FILE_PATH).exists())
            return "1";
        else
            return "0";
    }

    /**
     * Passed as request codes to startActivityForResult, so the caller's onActivityResult can tell
     * which of the two install routes returned.
     */
    public static final int APK_INSTALL_REQUEST_TO_PLATFORM = 0;
    public static final int APK_INSTALL_REQUEST_TO_GALAXYAPPS = 1;

    /**
     * Call galaxy apps to support apk update
     *
     * @param activity
     */
    static public void callGalaxyApps(Activity activity) {
        Intent intent = new Intent();
        // Opens the store's product page for this package through a custom-scheme URI, with flags
        // that start a new task, clear activities above it and include stopped packages.
        intent.setData(Uri.parse("samsungapps://ProductDetail/" + getPackageName()));
        intent.putExtra("type","cover");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivityForResult(intent, APK_INSTALL_REQUEST_TO_GALAXYAPPS);
    }

    /*
     *
     * return result of checking device and matching capabilities
     * 
     */
    static public boolean isNoMatchingApplication(StubData resposne) {
        // The same codes mean different things for the two requests: for the update check "0"
        // means no matching app, "1" not needed and "2" available; for the download URL "0" means
        // not available and "1" available. Callers must pick the helpers that match the request
        // type.
        return "0".equals(resposne.getResultCode());
    }

    static public boolean isUpdateNotNecessary(StubData response) {
        return "1".equals(response.getResultCode());
    }

    static public boolean isUpdateAvailable(StubData response) {
        return "2".equals(response.getResultCode());
    }

    static public boolean isDownloadNotAvailable(StubData response) {
        return "0".equals(response.getResultCode());
    }

    static public boolean isDownloadAvailable(StubData response) {
        return "1".equals(response.getResultCode());
    }

    static public boolean isError(StubData response) {
        String code = response.getResultCode();
        // True for any code other than "0", "1" or "2", and also when the code is null, because
        // "0".equals(null) is false.
        return (!"0".equals(code) && !"1".equals(code) && !"2".equals(code) && !"0".equals(code) && !"1".equals(code));
    }

    /*
     *
     * print what has done
     *
     */
    static public void log(String message) {
        // Debug messages carry a fixed literal prefix and go to a log tag that differs from TAG.
        Log.d("StubGuideSample", "irin" + message);
    }

    static public void log(Throwable throwable) {
        Log.e("StubGuideSample", "StubGuideSample got exception", throwable);
    }

    /*
     *
     * calculate bytes to mb or kb
     *
     */
    static public String formatSize(String sizeText) {
        long iSize = 0;
        String strSize = "Unknown size";
        try {
            // Integer division truncates: "1572864" gives "1MB", "2048" gives "2KB", "500" gives
            // "500Bytes", and null or non-numeric text gives "Unknown size" through
            // NumberFormatException.
            iSize = Long.parseLong(sizeText);

            if (iSize >= 1024 * 1024) {
                strSize = (iSize / (1024 * 1024)) + "MB";
            } else if (iSize >= 1024) {
                strSize = (iSize / 1024) + "KB";
            } else {
                strSize = iSize + "Bytes";
            }
        } catch (NumberFormatException e) {
        }
        return strSize;
    }

    public static boolean validateApkSignature(String downloadedFile, String signature) {
        try {
            // Reads the signing data straight from the downloaded archive; a null result, an empty
            // signatures array or a null expected signature all end in false.
            PackageInfo pkgInfo = applicationContext.getPackageManager().getPackageArchiveInfo(downloadedFile, PackageManager.GET_SIGNATURES);
            if(pkgInfo != null) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream bais = new ByteArrayInputStream(pkgInfo.signatures[0].toByteArray());
                X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(bais);
                if(x509Certificate != null) {
                    StringBuffer sb = new StringBuffer();
                    // Only the first signer is checked. Each byte of the certificate's signature
                    // is widened to a sign-extended int and appended with no separator, so bytes
                    // 0x30 and 0xFF become "48-1"; the expected string must be in that exact form.
                    for(int i : x509Certificate.getSignature()) {
                        sb.append(i);
                    }
                    String signatureValue = sb.toString();
                    if(signature.equals(signatureValue)) {
                        return true;
                    }
                }
            }
        } catch(Exception e) {
            log(e);
        }

        return false;
    }

    public static void installApkNormally(Activity activity, String filePath) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // Hands the file to the system installer through a file Uri and the apk MIME type; the
        // result comes back under APK_INSTALL_REQUEST_TO_PLATFORM.
        installIntent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        activity.startActivityForResult(installIntent, APK_INSTALL_REQUEST_TO_PLATFORM);
    }

    public static void removeDownloadedApks() {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Matches any file with this app's prefix, so every earlier download is removed,
                // not just the latest one.
                return filename.startsWith(APK_FILE_PREFIX);
            }
        };

        File[] children = APK_DOWNLOAD_PATH.listFiles(filter);
        for(File child : children) {
            if(child.delete()) {
                log("remove apk success: " + child.getAbsolutePath());
            } else {
                log("remove apk fail: " + child.getAbsolutePath());
            }
        }
    }

    public static String getChinaURL() {
        String url = "";
        // The URL and its fetch time are cached in the preferences file named by TAG.
        url = applicationContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("cnVasURL", "");
        long time = applicationContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getLong("cnVasTime", 0);

        /**
         * Do this every 24 hours.
         */
        if (url.equals("") || (System.currentTimeMillis() - time > 60*60*24*1000)) {

            HttpURLConnection conn = null;
            // Reset first so any failure below leaves "" to be returned and cached.
            url = "";
            try {
                URL httpUrl = new URL(GET_CHINA_URL);
                log(GET_CHINA_URL);

                conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setInstanceFollowRedirects(true);

                // Request headers are read before connecting; getHeaderFields then performs the
                // connection. Both loops only log.
                Map<String, List<String>> requestProperties = conn.getRequestProperties();
                for (String key: requestProperties.keySet()) {
                    log(key + ": " + requestProperties.get(key).get(0));
                }
                log("\n");

                Map<String, List<String>> headerFields = conn.getHeaderFields();
                for (String key: headerFields.keySet()) {
                    // The null key holds the HTTP status line, so it is logged by itself.
                    if (key == null) {
                        log(headerFields.get(key).get(0));
                        continue;
                    }
                    for (String value: headerFields.get(key)) {
                        log(key + ": " + value);
                    }
                }
                log("\n");

                // A status other than 200 goes to the catch block, leaving url as "".
                if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                    throw new IOException("status code " + conn.getResponseCode() + " != 200");
                }

                StringBuffer sb = new StringBuffer();
                String input;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((input = br.readLine()) != null) {
                    log(input);
                    sb.append(input);
                }
                br.close();
                log("\n");

                // Scans every element and keeps the text of the last serverURL tag it finds; a
                // response with no such tag leaves "".
                XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                xpp.setInput(new StringReader(sb.toString()));

                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG :
                            String startTag = xpp.getName();
                            if (startTag.equalsIgnoreCase("serverURL")) {
                                url = xpp.nextText();
                            }
                            break;
                        default :
                            break;
                    }
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                log(e);
            } finally {
                // Runs on success and on failure alike. A failed fetch stores "" with the current
                // time, but the empty-URL check still forces another fetch on the next call.
                SharedPreferences.Editor editor = applicationContext
                        .getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
                editor.putString("cnVasURL", url);
                editor.putLong("cnVasTime", System.currentTimeMillis());
                editor.commit();
                log(url);

                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            log(url);
        }
        return url;
    }

    public static boolean isNetworkAvailable(Activity activity) {
        boolean isAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only an active network that reports itself connected counts as available.
        isAvailable = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
        Log.d(TAG,"<update> isNetworkAvailable() =>" + isAvailable);
        return isAvailable;
    }
    public static void showPopupForNoNetwork(Activity activity) {
        Log.d(TAG,"<update> showPopupForNoNetwork()");
        String titleString = activity.getApplicationContext().getString(R.string.no_network_connection);
        String msgSrting =  activity.getApplicationContext().getString(R.string.wifi_not_available_msg);
        try {
            // Dismisses any earlier popup first, so at most one shared popup is shown.
            if (detailsDialog != null) {
                detailsDialog.dismiss();
            }

            final Dialog mDialog = new Dialog(activity);
            mDialog.setCanceledOnTouchOutside(false);
            // The no-title feature has to be requested before setContentView adds the content.
            mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.update_dialog_latest_version_installed);

            TextView title = (TextView) mDialog.findViewById(R.id.dialog_latest_title);
            title.setText(titleString);

            TextView message = (TextView) mDialog.findViewById(R.id.dialog_latest_message);
            message.setText(msgSrting);

            final TextView okButton = (TextView) mDialog.findViewById(R.id.dialog_latest_okBtn);
            TextView cancelButton = (TextView) mDialog.findViewById(R.id.dialog_latest_cancelBtn);

            okButton.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = okButton.getLayoutParams();
            okButton.setGravity(Gravity.CENTER);
            // These sizes are raw pixels rather than density-independent units.
            params.width = 280;
            params.height = 144;
            okButton.setLayoutParams(params);

            // The cancel button is hidden, leaving a single centred OK button that only dismisses
            // the dialog.
            if (cancelButton != null) {
                cancelButton.setVisibility(View.GONE);
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });
            mDialog.show();
            // Stored only after show succeeds; if an exception occurs earlier, the field still
            // points to the dismissed earlier dialog.
            detailsDialog = mDialog;
        } catch (Exception e) {
            Log.d("Popup", e.toString());
            e.printStackTrace();
        }
    }

    public static void showPopupForGearConnect(Activity activity) {
        Log.d(TAG,"<update> showPopupForGearConnect()");
        try {
            if (detailsDialog != null) {
                detailsDialog.dismiss();
            }
            final Dialog mDialog = new Dialog(activity);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.update_custom_popup_connect);
            // The spinner's indeterminate drawable is tinted with a fixed color only on API levels
            // above KITKAT_WATCH.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                ProgressBar progressBar = (ProgressBar) mDialog.findViewById(R.id.pbar_searching);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#f9a825"), PorterDuff.Mode.SRC_IN);
            }
            TextView message = (TextView) mDialog.findViewById(R.id.message);
            message.setText(activity.getString(R.string.setting_apk_download_prepare));
            TextView title = (TextView) mDialog.findViewById(R.id.title);
            // The title comes from a format string filled with the short device name resource.
            title.setText(String.format(activity.getString(R.string.iconx_version_mbody), activity.getString(R.string.Gear_Triathlon_ABB)));
            mDialog.show();
            detailsDialog = mDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local detailsDialog shadows the static field. The earlier popup is dismissed through the
     * field, then the new dialog is returned for the Handler to store.
     */
    private static Dialog showPopupForDownload(Activity activity) {
        Log.d(TAG,"<update> showPopupForDownload()");
        if (detailsDialog != null) {
            detailsDialog.dismiss();
        }
        Dialog detailsDialog=new Dialog(activity);
        try {
            final String title = String.format(activity.getResources().getString(
                    R.string.iconx_version_mbody), activity.getResources().getString(R.string.app_name));
            final String message = activity.getApplicationContext().getString(R.string.setting_apk_downloading);
            detailsDialog.setCanceledOnTouchOutside(false);
            // Neither an outside touch nor the back key can close it; only code that dismisses
            // detailsDialog can.
            detailsDialog.setCancelable(false);
            detailsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            detailsDialog.setContentView(R.layout.update_custom_dialog_progress);
            //Set Title and Body
            ((TextView) detailsDialog.findViewById(R.id.title_apk)).setText(title);
            ((TextView) detailsDialog.findViewById(R.id.message_apk)).setText(message);
            detailsDialog.show();
            Log.d(TAG,"so initiateProgressPopupWindow() is ok");
        } catch (Exception e) {
            Log.d(TAG,"initiateProgressPopupWindow()- error - " + e.toString());
            e.printStackTrace();
        }
        return detailsDialog;
    }

    public static void closeApkDownload() {
        if (apkDownload != null) {
            // Cancels with interruption allowed and drops the reference so a later call does
            // nothing more.
            apkDownload.cancel(true);
            apkDownload = null;
        }
        if (detailsDialog != null) {
            detailsDialog.dismiss();
            detailsDialog = null;
        }
    }

    public static Handler createHandler(final Activity activity) {
        // A Handler built with no Looper binds to the calling thread's Looper, so this must be
        // called on a thread that has one, such as the UI thread, for the popups to be shown
        // there.
        final Handler apkHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    // download progress start
                    case 1:
                        // Replaces the shared field with the new progress popup, after
                        // showPopupForDownload has dismissed the previous one.
                        detailsDialog = showPopupForDownload(activity);
                        break;
                    // download complete
                    case 2:
                        // Dismisses without clearing the field, so closeApkDownload may later
                        // dismiss the same dialog again before clearing it.
                        if (detailsDialog != null) {
                            detailsDialog.dismiss();
                        }
                        break;
                    default :
                        break;
                }
            }
        };
        return apkHandler;
    }
}
