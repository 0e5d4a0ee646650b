/*
 * Shows a guide screen asking the user to connect the device by USB, and switches to
 * FileManagerActivity once storage is connected. onResume first checks whether storage is already
 * connected, then registers a receiver for mount and unmount broadcasts, which onPause
 * unregisters. A mount broadcast while resumed closes this screen and opens the file manager. Each
 * resume also checks the basic permissions: it requests them through the system prompt or offers
 * the app settings screen, and any denial closes the whole task with finishAffinity.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.permission.util.PermissionManager;
import com.samsung.android.uhm.framework.ui.base.GeneralActivity;

public class FileManagerGuideActivity extends GeneralActivity {
    private static final String TAG = "Triathlon_FileManagerGuideActivity";
    private AlertDialog dialog;
    private IntentFilter mIntentFilter;
    /**
     * The mount action switches screens; any other action, which can only be the registered
     * unmount action, calls updateUI.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED")) {
                Log.d(TAG, "onReceive(): com.samsung.accessory.triathlon.service.action.OTG_MOUNTED");
                changeToFileManagerActivity();
            }
            else {
                updateUI();
            }
        }
    };

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fade animations are used on entry here and on exit in finish.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.background));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.indicator_bar_color_los));
        }

        // Broadcast receiver
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED");

        setContentView(R.layout.activity_music_file_manager_guide);

        ((TextView) findViewById(R.id.manage_tracks_explanation_text)).setText(String.format(getString(R.string.music_manage_tracks_connect_your),
                                                                                            getString(R.string.Gear_Triathlon_ABB)));
        ((TextView) findViewById(R.id.manage_tracks_guide_text)).setText(String.format(getString(R.string.music_manage_tracks_connect_use_usb_connector),
                                                                                       getString(R.string.Gear_Triathlon_ABB),
                                                                                       getString(R.string.Gear_Iconx_PC_manager)));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    private void updateUI() {
    }

    @Override
    public void onResume() {
        // Checking before registering means a device that is already connected switches screens at
        // once; the receiver then catches mounts that happen while the screen is visible.
        checkIsOTGConnected();
        registerBroadcastReceiver();
        updateUI();

        super.onResume();

        if (!PermissionManager.getInstance().isBasicPermissionGranted(this, Constants.ALL_PERMISSONLIST)) {
            chkPermission();
        }
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in each onResume, keeping the receiver
        // active only while resumed.
        unregisterBroadcastReceiver();

        super.onPause();
    }

    private void registerBroadcastReceiver() {
        Log.d(TAG, "registerBroadcastReceiver()");
        // Only senders holding the named permission can deliver these broadcasts to this receiver.
        registerReceiver(mBroadcastReceiver, mIntentFilter, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE", null);
    }

    private void unregisterBroadcastReceiver() {
        Log.d(TAG, "unregisterBroadcastReceiver()");
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void customizeActionBar() {

        getActionBarHelper().setActionBarTitle(R.string.music_manage_tracks);
    }

    private void checkIsOTGConnected() {
        if (DeviceStorageUtil.isOTGConnected()) {
            changeToFileManagerActivity();
        }
    }

    /**
     * finish() plays the fade transition, and this screen is then replaced by the file manager
     * screen.
     */
    private void changeToFileManagerActivity() {
        finish();
        FileManagerActivity.launchFileManagerActivity(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void chkPermission(){
        // Runtime permission requests apply only above API 22.
        if (Util.getSDKVer() > 22) {
            boolean isSystemDialogEnable=PermissionManager.getInstance().isSystemDialogEnable(this, Constants.ALL_PERMISSONLIST);
            SLog.d(TAG,"isSystemDialogEnable : "+isSystemDialogEnable);
            if(isSystemDialogEnable) {
                // show System Dialog
                SLog.d(TAG,"show System Dialog");
                // Request code 0; the answer arrives in onRequestPermissionsResult.
                requestPermissions(Constants.ALL_PERMISSONLIST, 0);
            } else {
                // show Custom Dialog
                SLog.d(TAG,"show Custom Dialog");
                // Skips building a new dialog while one is already showing, so repeated resumes do
                // not stack dialogs.
                if (dialog == null || !dialog.isShowing()){
                    dialog = PermissionManager.getInstance().showPermissionSettingsDialog(this,
                            getString(R.string.app_name), Constants.ALL_PERMISSONLIST, new PermissionManager.DialogListener() {
                                @Override
                                public void onRequestNegativeAction() {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    // Declining closes this activity and the activities below it
                                    // that share its affinity.
                                    finishAffinity();
                                }

                                @Override
                                public void onRequestPositiveAction() {
                                    // Opens this package's app details settings page; onResume
                                    // checks the permissions again on return.
                                    Uri packageURI = Uri.parse("package:" + getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }

                                @Override
                                public void onRequestDismissAction() { }
                            });
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SLog.d(TAG,"onRequestPermissionsResult()");
        // 1: all granted, -1: at least one denied
        int ret = 1;
        if (Util.getSDKVer() > 22) {
            if (permissions != null && permissions.length > 0) {
                for (int i=0; i<grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        SLog.v(TAG,"permission = " + permissions[i] + " , "
                                + grantResults[i] + " , " + shouldShowRequestPermissionRationale(permissions[i]));
                        ret = -1;
                        // A denial for which no rationale is to be shown is recorded through
                        // PermissionManager as never-ask-again.
                        if (!shouldShowRequestPermissionRationale(permissions[i])) { // never ask again
                            PermissionManager.setPermissionNeverAskAgain(this, permissions[i], true);
                        }
                    }
                }
                // Any denied permission closes the task with finishAffinity.
                switch(ret) {
                    case -2:
                    case -1:
                        finishAffinity();
                        break;
                }
            } else {
                // An empty or null permission list, such as from an interrupted request, is only
                // logged.
                Log.e(TAG,"wrong permission list");
            }
        }
    }
}
