package com.samsung.accessory.triathlonmgr.activity;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlon.utils.soagent.SOAgentService;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubData;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubListener;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubData;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubListener;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubUtil;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class TriathlonMainActivity extends BaseFragment implements StubListener, DeviceStubListener {
    private class BTEnableTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            // The result of enable() is ignored, and the task always reports true.
            mBtAdapter.enable();
            return true;
        }

        /**
         * This runs on the UI thread before doInBackground. The connect dialog is dismissed and
         * dropped, and connectDevice is called before the adapter is enabled.
         */
        @Override
        protected void onPreExecute() {
            if (null != mConnectDialog) {
                if (true == mConnectDialog.isShowing()) {
                    mConnectDialog.dismiss();
                }
                mConnectDialog = null;
            }

            connectDevice(mBTAddress);
            Log.d("Triathlon_MainActivity(Fragment)", "Showing dialog before enabling bt");
            super.onPreExecute();
        }
    }

    private class SOAgentServiceTask extends AsyncTask<String, Void, Boolean> {

        String[] mDeviceSerialNumber = new String[2];
        String[] mDeviceBTAdress = new String[2];

        /**
         * deviceInfo must hold four entries laid out as {rightSN, rightBT, leftSN, leftBT}. Each
         * earbud gets up to 3 attempts. The left earbud is only tried once the right one succeeds,
         * and the returned result is the left earbud's outcome.
         */
        @Override
        protected Boolean doInBackground(String... deviceInfo) {
            boolean bResult = false;
            String model_name = "SM-R150";
            int retryCount = 3;

            for (int i = 0; i < retryCount; i++) {
                bResult = SOAgentService.getInstance().SendAccessoryInfo(model_name, deviceInfo[0], deviceInfo[1]);
                if (bResult)
                    break;
            }
            if (bResult) {
                for (int i = 0; i < retryCount; i++) {
                    bResult = SOAgentService.getInstance().SendAccessoryInfo(model_name, deviceInfo[2], deviceInfo[3]);
                    if (bResult)
                        break;
                }
                // The arrays are filled even if the left send failed. onPostExecute persists them
                // only when the result is true.
                mDeviceSerialNumber[0] = deviceInfo[0]; // right earbud
                mDeviceSerialNumber[1] = deviceInfo[2]; // left earbud
                mDeviceBTAdress[0] = deviceInfo[1]; // right earbud
                mDeviceBTAdress[1] = deviceInfo[3]; // left earbud
            } else {
                return false;
            }

            return bResult;
        }

        @Override
        protected void onPreExecute() {
            Log.d("Triathlon_MainActivity(Fragment)", "SOAgentServiceTask Start");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("Triathlon_MainActivity(Fragment)", "SOAgentServiceTask End" + " - result: " + result);

            // Storing the serials here lets later checks skip resending while the same earbuds are
            // in use.
            if (result) {
                Util.setSellOutLoggingStatus(mContext, true);
                Util.setBTAddressForSO(mContext, mDeviceBTAdress);
                Util.setSerialNumberForSO(mContext, mDeviceSerialNumber);
            }
            super.onPostExecute(result);
            mIsSelloutTaskRunning = false;
        }
    }

    /**
     * Listed in priority order. getTargetAppStorePkg returns an index into this array.
     */
    private static final String[] SUPPORTED_APP_STORES = {
            "com.sec.android.app.samsungapps", // Samsung Galaxy Apps Store .... OTA_UPDATE
            "com.android.vending", // Google Play Store .... OTA_SEARCH for Preload through Download
            "com.qihoo.appstore", // Qihoo 3.0 Store
            "com.baidu.appsearch", // Baidu
            "com.tencent.android.qqdownloader" // App Treasure
    };

    private static IBTRemoteService remoteService;
    private Context mContext;
    private CustomDialog mConnectDialog = null;
    private String mBTAddress = null;

    private BluetoothAdapter mBtAdapter;
    private TextView mTipsCardDescTxt;
    private Button mTipsCardStartBtn;

    private ImageView mTipsCardCancelBtn;
    private View mTipsCardLayout;

    private TextView mSwUpdateCardDescTxt;
    private View mSwUpdateCardLayout;
    private ImageView mSwUpdateCardCancelBtn;

    private String mCurrentDeviceVersionInfo = ""; // Device SW Version
    private String mLastestDeviceVersionInfo = ""; // Latest SW Version from server
    private String infoVersionState;
    /**
     * This holds a state key such as "UPDATE_AVAILABLE", not display text. The display text is
     * kept in infoVersionState.
     */
    private String mCurVersionStateResource = "LATEST_VERSION_INSTALLED";

    private boolean mIsSelloutTaskRunning = false;

    @Override
    public void onGetDownloadUrlSuccess(StubData data) {
    }

    @Override
    public void onGetDownloadUrlFail(StubData data) {
    }

    @Override
    public void onUpdateAvailable(StubData data) {
        Log.d("Triathlon_MainActivity(Fragment)", "<<onUpdateAvailable>>");
        // mContext can be null here if the listener fires before it is assigned. In that case the
        // state is left unchanged.
        if (mContext != null) {
            infoVersionState = mContext.getString(R.string.update_available);
            mCurVersionStateResource = "UPDATE_AVAILABLE";
            onUpdateVersionText();
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "<<onUpdateAvailable>> cannot get mContext");
        }
    }

    @Override
    public void onDownloadApkSuccess(String result) {
    }

    @Override
    public void onDownloadApkFail() {
    }

    @Override
    public void onGetDeviceVersion(DeviceStubData data) {
        Log.d("Triathlon_MainActivity(Fragment)", "<<onGetDeviceVersion>>");
        // The stored latest version must be read before setCardPriority, since
        // isLatestDeviceSWUpdated may overwrite it with the server value.
        String preLatestDeviceVersion = Util.getLatestDeviceSWVersionInfo(mContext);
        mLastestDeviceVersionInfo = data.getSWVersion();

        if (remoteService != null) {
            try {
                mCurrentDeviceVersionInfo = remoteService.getDeviceVersion();
                if (mCurrentDeviceVersionInfo != null) {
                    if (mCurrentDeviceVersionInfo.equals("null"))
                        mCurrentDeviceVersionInfo = "";
                } else
                    mCurrentDeviceVersionInfo = "";
                Log.d("Triathlon_MainActivity(Fragment)", "mCurrentDeviceVersionInfo: " + mCurrentDeviceVersionInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // setCardPriority touches views and mContext, so it must not run after the fragment has
        // been detached.
        if (isAdded()) {
            // Cards are re-evaluated only when the server version differs from the stored one, or
            // when the update card is already flagged so it can be closed.
            if (!preLatestDeviceVersion.equals(mLastestDeviceVersionInfo)) {
                setCardPriority();
            } else if (Util.getHomeSwUpdateDNSValue(mContext)) {
                setCardPriority();
            }
        } else {
            Log.e("Triathlon_MainActivity(Fragment)", "TriathlonMainActivity was already detached!!");
        }
    }

    @Override
    public void onCheckDeviceVersionFailed() {
    }

    /**
     * setSWUpdateCard must run first because it may set the update-card flag. That flag then
     * decides whether the tips card is hidden or the tutorial card is evaluated.
     */
    private void setCardPriority() {
        setSWUpdateCard();
        // 1. Do not display other card
        // 2. if No Card exist, display tutorial card
        if (!Util.getHomeSwUpdateDNSValue(mContext)) {
            setTutorialCard();
        } else if (mTipsCardLayout != null && mTipsCardLayout.getVisibility() != View.GONE) // Tips card

        {
            mTipsCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Once shown, the card's flag is persisted as true, so it stays visible on later calls until
     * isLatestDeviceSWUpdated clears the flag.
     */
    private void setSWUpdateCard() {
        if (isLatestDeviceSWUpdated() || Util.getHomeSwUpdateDNSValue(mContext)) {
            if (mSwUpdateCardLayout.getVisibility() != View.VISIBLE) {
                mSwUpdateCardLayout.setVisibility(View.VISIBLE);
                mSwUpdateCardCancelBtn.setOnClickListener(setOnclickListener);
                mSwUpdateCardDescTxt.setText(mContext.getString(R.string.device_sw_version_card));
                Util.setHomeSwUpdateDNSValue(mContext, true);
            }
        } else if (Util.getHomeSwUpdateDNSValue(mContext) == false) {
            if (mSwUpdateCardLayout != null && mSwUpdateCardLayout.getVisibility() != View.GONE) // SW Update card
            {
                mSwUpdateCardLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setTutorialCard() {
        // A true value hides the tips card. The tutorial content is filled in only when it is
        // false.
        boolean isTutorialCardEnalbe = Util.getHomeTipsDNSValue(mContext);
        if (isTutorialCardEnalbe) {
            if (mTipsCardLayout != null && mTipsCardLayout.getVisibility() != View.GONE) // Tips card
            {
                mTipsCardLayout.setVisibility(View.GONE);
            }
        } else {
            mTipsCardLayout.setVisibility(View.VISIBLE);
            mTipsCardCancelBtn.setOnClickListener(setOnclickListener);
            mTipsCardStartBtn.setOnClickListener(setOnclickListener);

            // The description is built from two strings joined by a newline. The first takes the
            // product short name as a format argument.
            String tutorialString = mContext.getString(R.string.tutorial_card_description1, mContext.getString(R.string.Gear_Triathlon_ABB)) + "\n";

            mTipsCardDescTxt.setText(tutorialString);
            tutorialString = mContext.getString(R.string.tutorial_card_description2);
            mTipsCardDescTxt.append(tutorialString);
        }
    }

    /**
     * This returns true only when the server lists a version newer than the device should get the
     * update card. Along the way it also persists the device's current version, may store the
     * latest version, and may clear the update-card flag. Callers rely on these side effects.
     */
    private boolean isLatestDeviceSWUpdated() {
        boolean isLatest = false;
        String preLatestDeviceVersionInfo = Util.getLatestDeviceSWVersionInfo(mContext);
        String curDeviceVersionInfo = Util.getCurrentDeviceSWVersionInfo(mContext); //The only differences with mCurrentDeviceVersionInfo is it is not updated immediately.

        boolean isFirstCheck = false;
        boolean isSWUpdateCardEnable = false;

        isSWUpdateCardEnable = Util.getHomeSwUpdateDNSValue(mContext);

        // isFirstCheck is true when either stored version is still empty, which means no earlier
        // comparison has been saved.
        if (preLatestDeviceVersionInfo.equals("") || curDeviceVersionInfo.equals(""))
            isFirstCheck = true;
        Log.d("Triathlon_MainActivity(Fragment)", "isFirstCheck: " + isFirstCheck + " preLatestDeviceVersionInfo: " + preLatestDeviceVersionInfo + " curDeviceVersionInfo: " + curDeviceVersionInfo);
        Log.d("Triathlon_MainActivity(Fragment)", "SWUpdateCard - " + isSWUpdateCardEnable);

        if (remoteService != null) {
            try {
                mCurrentDeviceVersionInfo = remoteService.getDeviceVersion();
                if (mCurrentDeviceVersionInfo != null) {
                    // A literal "null" from the remote service is treated the same as no version.
                    if (mCurrentDeviceVersionInfo.equals("null"))
                        mCurrentDeviceVersionInfo = "";
                } else
                    mCurrentDeviceVersionInfo = "";
                Log.d("Triathlon_MainActivity(Fragment)", "mCurrentDeviceVersionInfo: " + mCurrentDeviceVersionInfo + " curDeviceVersionInfo: " + curDeviceVersionInfo);

                // If current version is changed, update curDeviceVersionInfo
                if (!mCurrentDeviceVersionInfo.equals("") && (curDeviceVersionInfo.equals("") || !mCurrentDeviceVersionInfo.equals(curDeviceVersionInfo))) {
                    Log.d("Triathlon_MainActivity(Fragment)", "Device FW version is changed from " + curDeviceVersionInfo + " to " + mCurrentDeviceVersionInfo);
                    curDeviceVersionInfo = mCurrentDeviceVersionInfo;
                    Util.setCurrentDeviceSWVersionInfo(mContext, curDeviceVersionInfo);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        //1. We did not get server DB for latest version (first time check: preLatestDeviceVersionInfo, curDeviceVersionInfo)
        if (preLatestDeviceVersionInfo.equals("") && !mLastestDeviceVersionInfo.equals("")) {
            Log.d("Triathlon_MainActivity(Fragment)", "First time check: Latest SW Ver - " + mLastestDeviceVersionInfo + "(" + preLatestDeviceVersionInfo + ")");
            preLatestDeviceVersionInfo = mLastestDeviceVersionInfo;
            Util.setLatestDeviceSWVersionInfo(mContext, preLatestDeviceVersionInfo);
        }
        //2. Abnormal case: we failed to update latest firmware version information
        else if (isSWUpdateCardEnable && mLastestDeviceVersionInfo.equals("")) {
            if (DeviceStubUtil.isLatestSWVersion(preLatestDeviceVersionInfo, mCurrentDeviceVersionInfo)) {
                mLastestDeviceVersionInfo = mCurrentDeviceVersionInfo; //repair
                Log.d("Triathlon_MainActivity(Fragment)", "Exceptional Case: mLastestDeviceVersionInfo is not updated from server");
            }
        }

        // Without connectivity, nothing below runs and the result stays false.
        if (Util.getConnectivityStatus(mContext)) {
            Log.d("Triathlon_MainActivity(Fragment)", "Latest SW Ver - " + mLastestDeviceVersionInfo + "(" + preLatestDeviceVersionInfo + ") , Device SW ver - " + mCurrentDeviceVersionInfo + "(" + curDeviceVersionInfo + ")");

            // Both versions must be known to compare them directly. Otherwise the fallback below
            // fills the gaps from the stored values, but only on a first check.
            if (!mLastestDeviceVersionInfo.equals("") && !mCurrentDeviceVersionInfo.equals("")) {
                //3. stored latest version and server latest version are different
                if (!preLatestDeviceVersionInfo.equals(mLastestDeviceVersionInfo)) {
                    Util.setLatestDeviceSWVersionInfo(mContext, mLastestDeviceVersionInfo); //update firmware version information
                    if (DeviceStubUtil.isLatestSWVersion(preLatestDeviceVersionInfo, mLastestDeviceVersionInfo)) { //new firmware version is released
                        Log.d("Triathlon_MainActivity(Fragment)", "Latest version is released in server");
                        if (mLastestDeviceVersionInfo.equals(mCurrentDeviceVersionInfo)) //completed update(took some time to update version)
                        {
                            if (isSWUpdateCardEnable) {
                                Util.setHomeSwUpdateDNSValue(mContext, false);
                                Log.d("Triathlon_MainActivity(Fragment)", "software update popup will be closed automatically");
                            }
                        } else
                            isLatest = true;
                    } else //you already receive new version inforamtion in server, but the devce fw version is not updatd yet
                    { //Exceptional case
                        Log.d("Triathlon_MainActivity(Fragment)", "Exceptional Case: Already updated latest version info from server");
                        if (isSWUpdateCardEnable) {
                            Util.setHomeSwUpdateDNSValue(mContext, false);
                        }
                    }
                }
                //4. stored latest version and server latest version are same
                else {
                    // [Case #1] update request was previously completed, so that we need to close the popup
                    if (mLastestDeviceVersionInfo.equals(mCurrentDeviceVersionInfo)) {
                        if (isSWUpdateCardEnable) {
                            Util.setHomeSwUpdateDNSValue(mContext, false);
                            Log.d("Triathlon_MainActivity(Fragment)", "software update popup will be closed automatically");
                        }
                    }
                    // [Case #2] first check: device version differs from the latest version in server
                    else if (isFirstCheck) {
                        if (!mLastestDeviceVersionInfo.equals(mCurrentDeviceVersionInfo)) { //exceptional case
                            if (DeviceStubUtil.isLatestSWVersion(mCurrentDeviceVersionInfo, mLastestDeviceVersionInfo)) {
                                Util.setLatestDeviceSWVersionInfo(mContext, mLastestDeviceVersionInfo); //update latest firmware version information
                                Log.d("Triathlon_MainActivity(Fragment)", "first time sw update check - Latest version is released in server");
                                isLatest = true;
                            } else {
                                Log.d("Triathlon_MainActivity(Fragment)", "first time sw update check - Already used latest version on your device");
                            }
                        }
                    }
                    // [Case #3] update card is shown, but the device may already run a newer version than the server's
                    else if (isSWUpdateCardEnable) {
                        if (DeviceStubUtil.isLatestSWVersion(mLastestDeviceVersionInfo, mCurrentDeviceVersionInfo)) //just in case, check device's current version is more recent than received latest version
                        {
                            Util.setHomeSwUpdateDNSValue(mContext, false);
                            Log.d("Triathlon_MainActivity(Fragment)", "Exceptional Case: Device FW version is higher than Server");
                        }
                    }
                }
            } else
            //Exceptional Case: we did not update current firmware information, try again with received information
            {
                if (isFirstCheck) {
                    // Each empty live value falls back to its stored counterpart. For example,
                    // latest "" with stored "X" compares against "X".
                    String tempLatestVersion = (!mLastestDeviceVersionInfo.equals("")) ? mLastestDeviceVersionInfo : preLatestDeviceVersionInfo;
                    String tempCurrentVersion = (!mCurrentDeviceVersionInfo.equals("")) ? mCurrentDeviceVersionInfo : curDeviceVersionInfo;
                    if (DeviceStubUtil.isLatestSWVersion(tempCurrentVersion, tempLatestVersion)) {
                        Log.d("Triathlon_MainActivity(Fragment)", "isFirstCheck=true, Latest version is released in server");
                        isLatest = true;
                    } else {
                        Log.d("Triathlon_MainActivity(Fragment)", "isFirstCheck=true, Already used latest version on your device");
                    }
                }
            }
        }
        return isLatest;
    }

    /**
     * get Target App store ( OTA/Search)
     */
    public int getTargetAppStorePkg() {
        // The bound 5 must match SUPPORTED_APP_STORES.length. The list is checked in priority
        // order, and the first store that is both installed and enabled wins.
        for (int i = 0; i < 5; i++) {
            if (Util.IsInstalledPackage(mContext, SUPPORTED_APP_STORES[i])) {
                Log.d("Triathlon_MainActivity(Fragment)", "getTargetAppStorePkg() targetAppStore:" + SUPPORTED_APP_STORES[i]);
                if (Util.IsEnabledPackage(mContext, SUPPORTED_APP_STORES[i]))
                    return i;
            }
        }
        Log.d("Triathlon_MainActivity(Fragment)", "getTargetAppStorePkg() targetAppStore:" + null);
        // -1 means none of the listed stores is installed and enabled. Callers must check for it
        // before indexing SUPPORTED_APP_STORES.
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private int getColor(int clr) {
        int versionCode = Build.VERSION.SDK_INT;
        // Context.getColor exists only from API 23. Older releases go through Resources.getColor.
        if (versionCode >= Build.VERSION_CODES.M) {
            return mContext.getColor(clr);
        } else {
            return mContext.getResources().getColor(clr);
        }
    }

    /**
     * The running flag is set before any remote call. Every branch below clears it again, either
     * directly or from the delayed task.
     */
    private synchronized void checkSellOutInfoUpdate() {
        if (Util.getConnectivityStatus(mContext)) {
            mIsSelloutTaskRunning = true;
            // Without a bound remote service, no serials can be requested, so the flag is cleared
            // at once.
            if (remoteService != null) {
                try {
                    Log.d("Triathlon_MainActivity(Fragment)", "request device serial numbers");
                    remoteService.getSerialNumberRequest();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // The serials are read 1500 ms after the request, on a Handler bound to the
                // calling thread's Looper, with no link to any reply. If either serial is still
                // null, this round sends nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String leftSN = remoteService.getSerialNumberLeft(); // left earbud
                            String rightSN = remoteService.getSerialNumberRight(); // right earbud
                            String testDeviceSN = "00000000000";
                            if (leftSN == null || rightSN == null) {
                                Log.d("Triathlon_MainActivity(Fragment)", "SN is null");
                                return;
                            }
                            // A serial of all zeros on either earbud marks a test device, so
                            // nothing is sent for this pair.
                            if (leftSN.equals(testDeviceSN) || rightSN.equals(testDeviceSN)) {
                                mIsSelloutTaskRunning = false;
                                Log.d("Triathlon_MainActivity(Fragment)", "You are using test devices!!");
                            } else // update information for sell-out
                            {
                                String rightBTAddress = Util.getBTAddressPerf(mContext); // right earbud
                                String leftBTAddress = Util.getCoupledconnectionHeadset(mContext); // left earbud
                                String mBTAdressSO[] = Util.getBTAddressForSO(mContext);
                                String mDeviceSerialNumberSO[] = Util.getSerialNumberForSO(mContext);

                                String temp;
                                // When getMainConnectionDevice() returns 0, the two stored
                                // addresses are exchanged so that leftBTAddress and rightBTAddress
                                // line up with leftSN and rightSN before they are sent or
                                // compared.
                                if (remoteService.getMainConnectionDevice() == 0) {
                                    temp = leftBTAddress;
                                    leftBTAddress = rightBTAddress;
                                    rightBTAddress = temp;
                                }
                                Log.d("Triathlon_MainActivity(Fragment)", "Device - leftSN: " + leftSN + " , rightSN: " + rightSN + "\nDevice - leftBTAddress: " + leftBTAddress + " , rightBTAddress: " + rightBTAddress);
                                Log.d("Triathlon_MainActivity(Fragment)", "SO - leftSN: " + mDeviceSerialNumberSO[1] + " , rightSN: " + mDeviceSerialNumberSO[0] + "\nSO - leftBTAddress: " + mBTAdressSO[1] + " , rightBTAddress: " + mBTAdressSO[0]);
                                Log.d("Triathlon_MainActivity(Fragment)", "SellOutLoggingStatus: " + Util.getSellOutLoggingStatus(mContext));

                                // An empty address for either earbud means the pair is incomplete,
                                // and nothing is sent.
                                if (!leftBTAddress.equals("") && !rightBTAddress.equals("")) {
                                    // The order here is fixed: right serial, right address, left
                                    // serial, left address. SOAgentServiceTask reads indexes 0/1
                                    // as the right earbud and 2/3 as the left.
                                    String[] deviceInfo = new String[]{rightSN, rightBTAddress, leftSN, leftBTAddress};
                                    // Status false means no sell-out has been recorded yet, so the
                                    // pair is sent unconditionally.
                                    if (!Util.getSellOutLoggingStatus(mContext)) // this means first sell out
                                    {
                                        new SOAgentServiceTask().execute(deviceInfo);
                                    } else // send again only when the earbuds have changed
                                    {
                                        // Stored sell-out arrays hold the right earbud at index 0
                                        // and the left at index 1. Only a change of either serial
                                        // triggers a resend.
                                        if (mDeviceSerialNumberSO[0].equals(rightSN) && mDeviceSerialNumberSO[1].equals(leftSN)) {
                                            mIsSelloutTaskRunning = false;
                                        } else {
                                            Log.d("Triathlon_MainActivity(Fragment)", "Earbuds are changed!");
                                            new SOAgentServiceTask().execute(deviceInfo);
                                        }
                                    }
                                } else {
                                    mIsSelloutTaskRunning = false;
                                    Log.d("Triathlon_MainActivity(Fragment)", "Device information is not complite!");
                                }
                            }
                        } catch (NullPointerException e) {
                            Log.d("Triathlon_MainActivity(Fragment)", "NullPointerException: " + e);
                            e.printStackTrace();
                        } catch (RemoteException e) {
                            Log.d("Triathlon_MainActivity(Fragment)", "RemoteException: " + e);
                            e.printStackTrace();
                        } finally {
                            Log.d("Triathlon_MainActivity(Fragment)", "Task is finished!!");
                            // This runs on every path out of run(), including the early null
                            // return and caught exceptions.
                            mIsSelloutTaskRunning = false;
                        }
                    }
                }, 1500);
            } else {
                mIsSelloutTaskRunning = false;
            }
        } else {
            Log.d("Triathlon_MainActivity(Fragment)", "<<checkSellOutInfoUpdate>> Network is not available");
            mIsSelloutTaskRunning = false;
        }
    }
}
