/*
 * Base activity for the music transfer screens that styles the status bar, plays fade transitions
 * and enforces the app's permission list. onCreate colours the status bar and then calls the
 * initializeView and initializeActionBar hooks, which subclasses override. Every onResume rechecks
 * the permissions. When any are missing, chkPermission either asks the system for them or shows a
 * custom dialog that leads to the app's settings page. onRequestPermissionsResult closes the whole
 * task if any permission was denied.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.permission.util.PermissionManager;

public abstract class SAMusicTransferBaseActivity extends Activity {
    private static final String TAG = "Triathlon_SAMusicTransferBaseActivity";
    /**
     * The custom settings dialog that is currently shown, kept so that repeated resumes do not
     * stack a second copy on top of it.
     */
    private AlertDialog dialog;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        Log.d(TAG, "onCreate");

        // On API 23 and up, the status bar takes the background colour and gets dark icons. On API
        // 21–22 it uses a separate colour, and below 21 it is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.background));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.indicator_bar_color_los));
        }

        // The hooks run after the status bar setup and are empty by default, so subclasses build
        // their layout and action bar here.
        initializeView();
        initializeActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // This runs on every resume, so coming back from the settings page or from the system
        // dialog triggers a fresh check.
        if (!PermissionManager.getInstance().isBasicPermissionGranted(this, Constants.ALL_PERMISSONLIST)) {
            chkPermission();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden after super.finish(), because overridePendingTransition
        // only affects the transition that has just been started.
        setExitActivityAnimation();
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        // The fade is applied each time a layout is set, so it needs no separate call in onCreate.
        setEnterActivityAnimation();
    }

    protected void initializeView() {
    }

    protected void initializeActionBar() {
    }

    protected void setEnterActivityAnimation() {
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    protected void setExitActivityAnimation() {
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Check permission requirement for this app
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void chkPermission() {
        // Util.getSDKVer() > 22 means API 23 and later, where runtime permissions exist. On older
        // versions the method does nothing.
        if(Util.getSDKVer() > 22) {
            boolean isSystemDialogEnable = PermissionManager.getInstance()
                    .isSystemDialogEnable(this, Constants.ALL_PERMISSONLIST);
            SLog.d(TAG, "isSystemDialogEnable : " + isSystemDialogEnable);
            if (isSystemDialogEnable) {
                SLog.d(TAG, "show System Dialog");
                // Request code 0 is not checked in onRequestPermissionsResult; every result is
                // handled the same way.
                requestPermissions(Constants.ALL_PERMISSONLIST, 0);
            } else {
                SLog.d(TAG, "show Custom Dialog");
                // A new dialog is built only when none exists or the previous one is no longer
                // showing.
                if(dialog == null || !dialog.isShowing()) {
                    dialog = PermissionManager.getInstance().showPermissionSettingsDialog(
                            SAMusicTransferBaseActivity.this, getString(R.string.app_name),
                            Constants.ALL_PERMISSONLIST,
                            new PermissionManager.DialogListener() {
                                @Override
                                public void onRequestPositiveAction() {
                                    // The "package:" URI opens the system detail page for this
                                    // app, where the user can grant the permissions. onResume
                                    // checks again when they return.
                                    Uri packageURI = Uri.parse("package:" + getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }

                                @Override
                                public void onRequestNegativeAction() {
                                    if (dialog != null) dialog.dismiss();
                                    // A negative answer closes this activity and every activity
                                    // below it in the same task.
                                    finishAffinity();
                                }

                                @Override
                                public void onRequestDismissAction() {
                                }
                            });
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        SLog.d(TAG, "onRequestPermissionsResult()");
        if(Util.getSDKVer() > 22) {
            if (permissions != null && permissions.length > 0) {
                // ret starts as 1 and drops to PERMISSION_DENIED (-1) on the first denial. For
                // example, results {0, -1} give -1 and close the task.
                int ret = 1;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        SLog.v(TAG, "permission = " + permissions[i] + " , "
                                + grantResults[i] + " , "
                                + shouldShowRequestPermissionRationale(permissions[i]));
                        ret = PackageManager.PERMISSION_DENIED;

                        // A denial with no rationale to show is recorded as "never ask again" for
                        // that permission.
                        if (!shouldShowRequestPermissionRationale(permissions[i]))
                            PermissionManager.setPermissionNeverAskAgain(this, permissions[i], true);
                    }
                }
                switch (ret) {
                    case -2:
                    case PackageManager.PERMISSION_DENIED:
                        finishAffinity();
                        break;
                }
            }
            else
                Log.e(TAG, "wrong permission list");
        }
    }
}
