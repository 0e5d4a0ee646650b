/*
 * Shows the installed version names of this app and a companion package, plus controls for
 * updating them. onStart looks up both version names, then picks one of two layouts. When the Util
 * device check passes, it builds the stub download handler and shows one update button that is
 * enabled only if the "versionState" argument says an update is available. Clicking it leads to
 * getDownloadUrl, then the StubListener callback onGetDownloadUrlSuccess, then downloadAPK, and
 * finally onDownloadApkSuccess installs the file. Otherwise two MarketUtils helpers back two
 * buttons that each open a store page. onDestroy closes whichever of these setups was built.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.activity.TriathlonSecondFragmentActivity;
import com.samsung.accessory.triathlonmgr.apk.update.util.MarketUtils;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubData;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubListener;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubUtil;

import java.util.concurrent.ExecutionException;

public class TriathlonSettingsAppVersionActivity extends SettingsBaseFragment implements StubListener {

    private static final String TAG = "TriathlonSettingsAppVersionActivity";
    private String gearVersionName;
    private String iconXVersionName;
    private TextView app_version_c_txt;
    private TextView app_version_gear_txt;
    public static TextView percentAPKCopied;
    public static ProgressBar apkProgressBar;
    private Button app_version_btnUpdate;
    /**
     * Static, so it is shared across instances; it is set in onStart only on the device-check path
     * and set back to null in onDestroy.
     */
    public static Handler apkHandler;
    private TextView gear_version_h_txt;
    private Button gearCheckVersion_other;
    private Button iconXCheckVersion_other;
    private TextView gear_version_txt;
    private TextView iconX_version_txt;
    /**
     * Counts taps on the version row; the tenth tap opens the debug screen and starts the count
     * again at zero.
     */
    private int sHealthDebugEnterCnt = 0;
    /**
     * Both store helpers are created only on the path where the device check fails and stay null
     * otherwise, which is what onDestroy checks.
     */
    private MarketUtils iconxStore;
    private MarketUtils gearStore;

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        try {
            // If this package is missing, the exception also skips the lookup on the next line, so
            // both names stay null.
            gearVersionName = getActivity()
                    .getPackageManager()
                    .getPackageInfo("com.samsung.android.app.watchmanager", 0).versionName;
            iconXVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Util.isSamsungMobile()) {
            apkHandler = StubUtil.createHandler(getActivity());
            // Replacing the activity content must come before samsungUpdateInit, because its
            // findViewById calls look up views in this new layout.
            getActivity().setContentView(R.layout.activity_update_app_version);
            samsungUpdateInit();
        } else {

            getActivity().setContentView(R.layout.activity_update_app_version_other_company);
            gearStore = new MarketUtils(getActivity().getApplicationContext(), "com.samsung.android.app.watchmanager");
            iconxStore = new MarketUtils(getActivity().getApplicationContext(), "com.samsung.accessory.triathlonmgr");
            try {
                // otherUpdateInit must run first, because it assigns the two buttons that
                // otherUpdateCheck then configures.
                otherUpdateInit();
                otherUpdateCheck();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

    }

    public void samsungUpdateInit() {
        app_version_btnUpdate = (Button) getActivity().findViewById(R.id.app_version_btnUpdate);
        app_version_c_txt = (TextView) getActivity().findViewById(R.id.setting_app_version_c_txt);
        app_version_gear_txt = (TextView) getActivity().findViewById(R.id.setting_gear_version_c_txt);

        app_version_c_txt.setText(iconXVersionName);
        app_version_gear_txt.setText(gearVersionName);

        gear_version_h_txt = (TextView) getActivity().findViewById(R.id.setting_gear_version_h_txt);

        final Bundle extra = getArguments();

        if (Utilities.isJapanModel()) {
            gear_version_h_txt.setText(getResources().getString(R.string.update_gear_name_jp));
        }

        String versionState = null;
        // Only the exact value "UPDATE_AVAILABLE" shows the update text; any other value, such as
        // "LATEST", shows the latest-installed text.
        if (extra.getString("versionState").equals("UPDATE_AVAILABLE")) {
            versionState = getResources().getString(R.string.update_available);
        } else {
            versionState = getResources().getString(R.string.latest_version_installed);
        }
        Log.d(TAG, "version state == >" + versionState);
        app_version_btnUpdate.setSelected(true);
        if (versionState != null) {
            app_version_btnUpdate.setEnabled(true);
            app_version_btnUpdate.setText(versionState);
            // Compares with the same resource string chosen above, so the button is clickable only
            // in the update-available case and is disabled otherwise.
            if (versionState.equals(getResources().getString(R.string.update_available))) {
                app_version_btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        apkUpdateNow();
                    }
                });
            } else {
                app_version_btnUpdate.setEnabled(false);
            }
        }

        /* For Triathlon S-Health Test Activity */
        LinearLayout testMode = (LinearLayout) getActivity().findViewById(R.id.setting_app_version_lay);
        testMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sHealthDebugEnterCnt++;
                // After the tenth tap the screen is opened through
                // TriathlonSecondFragmentActivity, which gets the class name as an extra, and the
                // count resets, so the twentieth tap opens it again.
                if (sHealthDebugEnterCnt == 10) {
                    sHealthDebugEnterCnt = 0;
                    Intent intent = new Intent(getActivity(), TriathlonSecondFragmentActivity.class);
                    intent.putExtra("class", TriathlonSettingsSHealthDebugActivity.class.getName());
                    startActivity(intent);
                }
            }
        });
    }

    public void otherUpdateCheck() throws InterruptedException, ExecutionException {


            // Each button is enabled at full opacity, and a click opens the store page for its own
            // package through the helper made in onStart.
            gearCheckVersion_other.setEnabled(true);
            gearCheckVersion_other.setAlpha(1f);
            gearCheckVersion_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    gearStore.launchPlayStore();
                }
            });

            iconXCheckVersion_other.setEnabled(true);
            iconXCheckVersion_other.setAlpha(1f);
            iconXCheckVersion_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    iconxStore.launchPlayStore();
                }
            });
    }

    @Override
    public void onDestroy() {
        // apkHandler is non-null only on the device-check path, so the download is closed only
        // there, and the static is cleared for the next instance.
        if (apkHandler != null) {
            StubUtil.closeApkDownload();
            apkHandler = null;
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Cancels both store helpers; they exist together only on the path where the device check
        // fails.
        if (iconxStore != null && gearStore != null) {
            iconxStore.cancel(true);
            gearStore.cancel(true);
        }
    }

    public void otherUpdateInit() {

        gearCheckVersion_other = (Button) getActivity().findViewById(R.id.gear_version_chk_btn_other);
        iconXCheckVersion_other = (Button) getActivity().findViewById(R.id.iconx_version_chk_btn_other);
        gear_version_txt = (TextView) getActivity().findViewById(R.id.setting_gear_version_c_txt_other);
        iconX_version_txt = (TextView) getActivity().findViewById(R.id.setting_app_version_c_txt_other);
        gear_version_h_txt = (TextView) getActivity().findViewById(R.id.setting_gear_version_h_txt);

        iconX_version_txt.setText(iconXVersionName);
        gear_version_txt.setText(gearVersionName);

        if (Utilities.isJapanModel()) {
            gear_version_h_txt.setText(getResources().getString(R.string.update_gear_name_jp));
        }
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.setting_app_ver);
    }

    /**
     * Only asks for the download URL; the download itself starts later from
     * onGetDownloadUrlSuccess.
     */
    public void apkStartDownload() {

        getDownloadUrl();
    }

    private void callGalaxyApps() {
        StubUtil.callGalaxyApps(getActivity());
    }

    /**
     * get Download url
     */
    private void getDownloadUrl() {
        // Passes this fragment as the StubListener, so the result comes back through
        // onGetDownloadUrlSuccess or onGetDownloadUrlFail.
        StubUtil.getDownloadUrl(getActivity().getApplicationContext(), this);
    }

    /**
     * This callback and the other empty ones below take no action on check results or failures, so
     * a failed step just ends the update flow without feedback here.
     */
    @Override
    public void onUpdateCheckFail(final StubData stubData) {}

    @Override
    public void onNoMatchingApplication(final StubData stubData) {
    }

    @Override
    public void onUpdateNotNecessary(final StubData stubData) {
    }

    @Override
    public void onUpdateAvailable(final StubData stubData) {
    }

    @Override
    public void onDownloadApkSuccess(final String apkFilePath) {

        // Last step of the chain: installs the file that downloadAPK saved at apkFilePath.
        StubUtil.installApkNormally(getActivity(), apkFilePath);
    }

    @Override
    public void onDownloadApkFail() {

    }

    @Override
    public void onGetDownloadUrlSuccess(StubData stubData) {
        // Downloads from the URI given by the stub data, passing its signature along, and reports
        // the result back to this listener.
        StubUtil.downloadAPK(stubData.getDownloadURI(), stubData.getSignature(),
                this);
    }

    @Override
    public void onGetDownloadUrlFail(StubData stubData) {

    }
    private void apkUpdateNow() {
        // The connect popup is shown first on both branches, before the network check decides
        // between downloading and the no-network popup.
        StubUtil.showPopupForGearConnect(getActivity());
        if (StubUtil.isNetworkAvailable(getActivity())) {
            apkStartDownload();
        } else {
            StubUtil.showPopupForNoNetwork(getActivity());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        // The home (up) item closes the host activity and counts as handled; any other item goes
        // to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            getActivity().finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }}
