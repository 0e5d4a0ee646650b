/*
 * Shows a "sending failed" retry dialog as soon as the activity is created, and finishes the
 * activity whenever that dialog is dismissed. Choosing OK resets every row of the
 * FileTransferState table from 'failed' to 'waiting'. It then asks the bound IBTRemoteService to
 * perform the send and starts MainService with the show-send-fragment action. The remote service
 * is bound in onCreate and unbound in onDestroy. A receiver registered between onResume and
 * onPause cancels the dialog on an OTG unmount broadcast, and each onResume re-checks the basic
 * permissions.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.samsung.accessory.triathlon.service.FileTransferManager;
import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.service.MainService;
import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.accessory.triathlonmgr.permission.util.PermissionManager;

import java.util.Locale;

public class TriathlonMusicRetryPopupActivity extends Activity implements ServiceConnection {
    private static final String TAG = "TriathlonMusicRetryPopupActivity";
    /**
     * The retry dialog, kept in a field so the OTG receiver can cancel it from outside onCreate.
     */
    private AlertDialog mAlertDialog;
    /**
     * Seeded from the main activity's static binder so OK can work before binding completes. It is
     * replaced in onServiceConnected and set to null on unbind or disconnect.
     */
    private IBTRemoteService mRemoteService = null;
    private IntentFilter mIntentFilter;
    /**
     * Custom permission-settings dialog, kept so repeated onResume calls do not stack a second
     * copy.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations suppresses the enter transition; finish does the same for
        // the exit.
        overridePendingTransition(0, 0);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mRemoteService = TriathlonMainFragmentActivity.remoteService;
        bindRemoteService();

        // Both OTG actions are registered, but the receiver reacts only to the unmount action.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED");

        AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
        AlertBuilder.setTitle(R.string.sending_failed);
        AlertBuilder.setMessage(getString(R.string.failed_to_add, getString(R.string.Gear_Triathlon_ABB)));
        // Cancelable, so the back key cancels the dialog, which dismisses it and finishes the
        // activity.
        AlertBuilder.setCancelable(true);
        AlertBuilder.setPositiveButton(getString(R.string.ok).toUpperCase(Locale.US), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "OK");
                // With no service, nothing is reset or sent: failed rows stay failed and the
                // dialog simply closes.
                if (mRemoteService != null) {
                    Log.d(TAG, "Update DB");

                    FileTransferStateDB db = FileTransferStateDB
                            .newConnect(TriathlonMusicRetryPopupActivity.this, true);
                    // The reset runs in one transaction that is committed and closed before
                    // performSend is called.
                    db.getSQLiteDatabase().beginTransaction();
                    db.execSQL(String.format(Locale.US,
                            "UPDATE %s SET state='waiting' WHERE state='failed';",
                            "FileTransferState"));
                    db.getSQLiteDatabase().setTransactionSuccessful();
                    db.getSQLiteDatabase().endTransaction();
                    db.disconnect();

                    try {
                        // A RemoteException skips starting MainService, but the rows already set
                        // to 'waiting' are not rolled back.
                        mRemoteService.performSend();

                        Intent i = new Intent(TriathlonMusicRetryPopupActivity.this, MainService.class);
                        i.setAction(FileTransferManager.ACTION_SHOW_SEND_FRAGMENT);
                        startService(i);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Dismissing fires the dismiss listener below, which finishes the activity.
                dialog.dismiss();
            }
        });
        AlertBuilder.setNegativeButton(getString(R.string.cancel).toUpperCase(Locale.US), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "CANCEL");
                // Cancelling also dismisses the dialog, so this path finishes the activity too.
                dialog.cancel();
            }
        });
        // Every way the dialog closes (OK, Cancel, back key, OTG unmount) ends here and closes the
        // activity.
        AlertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface arg0) {
                finish();
            }
        });
        mAlertDialog = AlertBuilder.create();
        // The buttons exist only once the dialog is shown, so their colors are set in the show
        // listener.
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                ((AlertDialog)arg0).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.popup_btn_text));
                ((AlertDialog)arg0).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.popup_btn_text));
            }
        });
        mAlertDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit transition is also suppressed.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        // Registered on every resume and unregistered on every pause, so the two calls stay
        // paired.
        registerBroadcastReceiver();
        super.onResume();
        // Runs on each resume, so returning from the settings screen re-checks the permissions.
        if (!PermissionManager.getInstance().isBasicPermissionGranted(this, Constants.ALL_PERMISSONLIST)) {
            chkPermission();
        }
    }

    @Override
    public void onPause() {
        unregisterBroadcastReceiver();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        unbindRemoteService();
        super.onDestroy();
    }

    private void registerBroadcastReceiver() {
        Log.d(TAG, "registerBroadcastReceiver()");
        // Only senders holding the named signature permission can deliver these broadcasts to the
        // receiver.
        registerReceiver(mBroadcastReceiver, mIntentFilter, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE", null);
    }

    private void unregisterBroadcastReceiver() {
        Log.d(TAG, "unregisterBroadcastReceiver()");
        unregisterReceiver(mBroadcastReceiver);
    }

    private void bindRemoteService() {
        Log.d(TAG, "bindRemoteService()");
        // The intent uses the interface name as its action and is pinned to the app's own package.
        Intent i = new Intent(IBTRemoteService.class.getName());
        i.setPackage("com.samsung.accessory.triathlonmgr");
        bindService(i, this, BIND_AUTO_CREATE | BIND_IMPORTANT);
    }

    private void unbindRemoteService() {
        Log.d(TAG, "unbindRemoteService()");
        // Unbinding must use the same ServiceConnection (this) that was passed to bindService.
        unbindService(this);
        mRemoteService = null;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED")) {
                Log.d(TAG, "OTGStorageState.ACTION_OTG_UNMOUNTED");
                // Cancelling leads to dismissal, so an unmount closes the activity.
                if (mAlertDialog != null)
                    mAlertDialog.cancel();
            }
        }
    };

    //---------------------------------------------------------------------------------------
    // IBTRemoteService
    //---------------------------------------------------------------------------------------
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected()");
        mRemoteService = IBTRemoteService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected()");
        // After an unexpected disconnect the activity binds again, so the field is refilled on
        // reconnection.
        mRemoteService = null;
        bindRemoteService();
    }

    @TargetApi(23)
    public void chkPermission() {
        // Runtime permissions exist only on API 23 and later; older versions skip the check
        // entirely.
        if (Util.getSDKVer() > 22) {
            boolean isSystem = PermissionManager.getInstance().isSystemDialogEnable(this, Constants.ALL_PERMISSONLIST);
            SLog.d(TAG, "isSystemDialogEnable : " + isSystem);
            if (isSystem) {
                SLog.d(TAG, "show System Dialog");
                // Request code 0; the outcome arrives in onRequestPermissionsResult.
                requestPermissions(Constants.ALL_PERMISSONLIST, 0);
            } else {
                SLog.d(TAG, "show Custom Dialog");
                if (dialog != null && dialog.isShowing()) {
                    // skipped
                } else {
                    dialog = PermissionManager.getInstance().showPermissionSettingsDialog(this, getString(R.string.app_name), Constants.ALL_PERMISSONLIST, new PermissionManager.DialogListener() {
                        @Override
                        public void onRequestPositiveAction() {
                            // Opens the system app-details screen for this package, where the user
                            // can grant permissions manually.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);

                            startActivity(permissionIntent);
                        }

                        @Override
                        public void onRequestNegativeAction() {
                            if (dialog != null)
                                dialog.dismiss();
                            // Refusing closes this activity and the activities below it in the
                            // task that share its affinity.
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

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SLog.d(TAG, "onRequestPermissionsResult()");
        if (Util.getSDKVer() > 22) {
            if (permissions != null && permissions.length > 0) {
                // Starts at 1 and becomes -1 on any denial. For example, grants [GRANTED, DENIED]
                // give -1, which calls finishAffinity.
                int result = 1;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        SLog.v(TAG, "permission = " + permissions[i] + " , " + grantResults[i] + " , " + shouldShowRequestPermissionRationale(permissions[i]));
                        result = -1;
                        // never ask again
                        if (shouldShowRequestPermissionRationale(permissions[i]) == false) PermissionManager.setPermissionNeverAskAgain(this, permissions[i], true);
                    }
                }
                switch (result) {
                    case -2:
                    case -1:
                        finishAffinity();
                        break;
                    default:
                        break;
                }
            } else {
                Log.e(TAG, "wrong permission list");
            }
        }
    }
}
