/*
 * Full-screen prompt that brings the user to a connected state before returning. The connect
 * button closes the screen at once when Util.isDeviceEnable reports true. Otherwise it opens the
 * Bluetooth settings screen when the adapter is on, or shows a turn-on dialog when it is off.
 * Choosing OK in that dialog enables the adapter and then opens settings. onResume closes the
 * dialog once the adapter reports enabled, so returning from settings with Bluetooth on clears the
 * prompt.
 */
package com.samsung.accessory.triathlonmgr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;

public class ConnectActivity extends Activity {
    private final static String TAG = "Triathlon_ConnectActivity";
    /**
     * Static handle to the live instance, set in onCreate and reset to null in onDestroy, so it is
     * null whenever no instance exists.
     */
    public static Activity sActivity = null;

    private Button CS_btnCon;
    private Button CS_btnExit;
    private RelativeLayout mConnectScreen;

    /**
     * Stays null until showDialog first asks onCreateDialog to build the dialog; onResume checks
     * it for null before dismissing.
     */
    private Dialog mBTStatusDialog;

    /**
     * The only dialog id this activity builds; showDialog, onCreateDialog and onDialogDismiss all
     * key on this value.
     */
    private final int DIALOG_SELECT_CANCLE_OK = 1;

    /**
     * Fetched once when the instance is constructed and shared by onResume, callBTSettings and
     * onDialogDismiss; onDestroy sets it to null.
     */
    BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();

    public ConnectActivity() {
        mBTStatusDialog = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        sActivity = this;

        // Flags are applied before setContentView so the layout is inflated into a window without
        // a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_connect);

        mConnectScreen = (RelativeLayout) findViewById(R.id.connect_frame);

        CS_btnCon = (Button) super.findViewById(R.id.btcon_connect);
        CS_btnCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SLog.d(TAG, "connect clicked");
                // When the device check passes, nothing else is needed and the screen just closes;
                // otherwise callBTSettings picks between settings and the dialog based on the
                // adapter state.
                if (Util.isDeviceEnable(getApplicationContext())) {
                    finish();
                } else {
                    callBTSettings();
                }
            }
        });

        CS_btnExit = (Button) super.findViewById(R.id.btcon_exit);
        CS_btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ConnectActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");

        super.onResume();

        // Covers the return from Bluetooth settings: if the user turned the adapter on there, the
        // still-open turn-on dialog is closed here.
        if (mBTAdapter.isEnabled() && mBTStatusDialog != null) {
            mBTStatusDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");

        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");

        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        super.onDestroy();

        // Must run before the fields are cleared, because it reads mConnectScreen and then sets it
        // to null itself.
        unbindBitmap();

        sActivity = null;
        CS_btnExit = null;
        CS_btnCon = null;
        mBTAdapter = null;

    }

    @Override
    public void onBackPressed() {
        SLog.d(TAG, "onBackPressed()");

        super.onBackPressed();
    }

    /**
     * item_index is the dialog id and btn is "ok" or "cancel", as passed by the dialog's buttons;
     * cancel only logs, since the dialog closes on its own.
     */
    public void onDialogDismiss(int item_index, String btn) {
        SLog.d(TAG, "onDialogDismiss:" + btn);

        switch (item_index) {
        case DIALOG_SELECT_CANCLE_OK: {
            if (btn.equals("ok")) {
                // The enable request is made first, and the settings screen is opened right after
                // so the user can watch the adapter come up and pair.
                mBTAdapter.enable();

                Intent inte = new Intent("android.settings.BLUETOOTH_SETTINGS");
                // SINGLE_TOP reuses a settings screen already on top instead of stacking another
                // copy.
                inte.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(inte);
            }
        }
            break;
        default:
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Ids other than the Bluetooth prompt are handed to the base class unchanged.
        if (id != DIALOG_SELECT_CANCLE_OK) {
            return super.onCreateDialog(id);
        }
        // Held so that onResume can close it once Bluetooth is on.
        mBTStatusDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.connect_turn_on_bluetooth)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogDismiss(id, "ok");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogDismiss(id, "cancel");
                    }
                })
                .create();
        return mBTStatusDialog;
    }

    /**
     * Adapter on: settings opens and this screen finishes. Adapter off: the dialog is shown and
     * the screen stays, so onResume can later dismiss the dialog.
     */
    private void callBTSettings() {
        if (mBTAdapter.isEnabled()) {
            Intent inte = new Intent("android.settings.BLUETOOTH_SETTINGS");
            inte.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(inte);
            finish();
        } else {

            showDialog(DIALOG_SELECT_CANCLE_OK);
        }
    }

    /**
     * Clears the background's callback and then the background itself, so the drawable no longer
     * links back to the layout; afterward mConnectScreen is null.
     */
    private void unbindBitmap() {
        Drawable d = mConnectScreen.getBackground();
        if (d != null) {
            d.setCallback(null);
        }
        mConnectScreen.setBackground(null);
        mConnectScreen = null;

    }

}
