/*
 * Starts the firmware version check and compares version strings. checkLatestDeviceVersionInfo
 * picks the sales or test base URL, adds the model and location query parameters, and starts an
 * asynchronous DeviceSWVersionRequest that reports to the given listener. The test URL is chosen
 * only while a marker file exists on external storage. isLatestSWVersion ranks the last three
 * significant characters of two version strings by their position in CHAR_ORDER.
 */
package com.samsung.accessory.triathlonmgr.device.update.util;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DeviceStubUtil {

    private final static String TAG = "DeviceStubUtil";

    /**
     * Both base URLs can be overridden through system properties; the literal is used only when
     * the property is unset.
     */
    private static final String DEVICE_SW_VERSION_CHECK_URL_FOR_SALES = System.getProperty("triathlon.firmware_url", "https://firmware.example/common/support/firmware/downloadUrlList.do?");
    private static final String DEVICE_SW_VERSION_CHECK_URL_FOR_TEST = System.getProperty("triathlon.firmware_test_url", "http://firmware-test.example/common/support/firmware/downloadUrlList.do?");
    private static final String DEVICE_NAME = "SM-R150FW";
    private static final String LOCATION_INFO = "global";

    /**
     * Evaluated once, at class initialisation, from the external storage root at that moment.
     */
    private static final String DEVICE_SW_PD_TEST_PATH = Environment.getExternalStorageDirectory() + "/go_to_cassiopeia.test";
    /**
     * A character's rank is its index here: digits rank below letters. A character not in this
     * string, such as a lowercase letter, gets -1 and ranks below '0'.
     */
    private static final String CHAR_ORDER = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int DEVICE_SW_VERSION_INFO_LENGTH      = 3;
    private static final int DEVICE_SW_VERSION_INFO_TOTAL_LENGTH      = 11;

    public static void checkLatestDeviceVersionInfo(DeviceStubListener listener) {

        String selectedURL = DEVICE_SW_VERSION_CHECK_URL_FOR_SALES;
        if(getPdForDeviceSW()) {
            selectedURL = DEVICE_SW_VERSION_CHECK_URL_FOR_TEST;
        }
        Uri.Builder builder = Uri.parse(selectedURL).buildUpon();
        builder.appendQueryParameter("prd_mdl_name", DEVICE_NAME);
        builder.appendQueryParameter("loc", LOCATION_INFO);

        DeviceSWVersionRequest deviceSWVersionRequest = new DeviceSWVersionRequest();
        deviceSWVersionRequest.setUrl(builder.toString());
        deviceSWVersionRequest.setListener(listener);
        // Returns at once; the result arrives later through the listener on the main thread.
        deviceSWVersionRequest.run();

    }

    public static boolean getPdForDeviceSW() {
        File file = new File(DEVICE_SW_PD_TEST_PATH);
        return file.exists();
    }

    public static boolean isLatestSWVersion(String versionInfo1, String versionInfo2) {

        //null 일 경우, FALSE
        if(versionInfo1 == null || versionInfo1.equals("null") || versionInfo2 == null || versionInfo2.equals("null")) {
            // The literal text "null" is treated like a missing value, so it never counts as
            // newer.
            return false;
        }
        //Note : 개발보드 버전이 올를 경우 version이 하나 더 길어서 12로 들어온다.
        int swVerInfoLength1 = versionInfo1.length();
        int swVerInfoLength2 = versionInfo2.length();
        // A 12-character string is compared as if it were 11 long, so its last character is
        // ignored.
        if(swVerInfoLength1 == (DEVICE_SW_VERSION_INFO_TOTAL_LENGTH + 1)){
            swVerInfoLength1 = DEVICE_SW_VERSION_INFO_TOTAL_LENGTH;
        }
        if(swVerInfoLength2 == (DEVICE_SW_VERSION_INFO_TOTAL_LENGTH + 1)){
            swVerInfoLength2 = DEVICE_SW_VERSION_INFO_TOTAL_LENGTH;
        }

        /*
         * Version Info : 11자리.
         * 9~11번째 3자리로 version을 비교한다. (12자리일 경우 마지막 한 자리는 무시)
         */
        if((swVerInfoLength1 == DEVICE_SW_VERSION_INFO_TOTAL_LENGTH)
                && (swVerInfoLength2 == DEVICE_SW_VERSION_INFO_TOTAL_LENGTH)) {

            // Takes characters 8 to 10 (zero-based), for example "A1B" from an 11-character
            // string, or from a 12-character one whose last character is then skipped.
            char [] swVersionInfo1 = versionInfo1.substring(swVerInfoLength1 - DEVICE_SW_VERSION_INFO_LENGTH, swVerInfoLength1).toCharArray();
            char [] swVersionInfo2 = versionInfo2.substring(swVerInfoLength2 - DEVICE_SW_VERSION_INFO_LENGTH, swVerInfoLength2).toCharArray();

            Log.d(TAG, "VersionInfo1: " + versionInfo1.substring(swVerInfoLength1 - DEVICE_SW_VERSION_INFO_LENGTH, swVerInfoLength1) + " VersionInfo2: " + versionInfo2.substring(swVerInfoLength2 - DEVICE_SW_VERSION_INFO_LENGTH, swVerInfoLength2) );

            for (int i = 0; i < DEVICE_SW_VERSION_INFO_LENGTH; i++) {

                // Returns true exactly when the first string ranks lower at the first differing
                // position. Example: "A1B" against "A2A": 'A' ties, then '1' (rank 1) is below '2'
                // (rank 2), so the result is true.
                if(CHAR_ORDER.indexOf(swVersionInfo1[i]) < CHAR_ORDER.indexOf(swVersionInfo2[i])) {
                    return true;
                } else if(CHAR_ORDER.indexOf(swVersionInfo1[i]) > CHAR_ORDER.indexOf(swVersionInfo2[i])) {
                    return false;
                }
            }
        } else {
            Log.d(TAG, "device version info length is wrong - " + swVerInfoLength1 + " , "+ swVerInfoLength2);
        }

        // Reached when all three characters tie or when either length is not 11 (after the
        // 12-to-11 rule), so equal versions give false.
        return false;
    }



}
