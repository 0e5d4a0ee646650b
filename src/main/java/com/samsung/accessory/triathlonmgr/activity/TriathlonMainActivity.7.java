package com.samsung.accessory.triathlonmgr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubListener;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubListener;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Fragment for the main screen. Each dialog method returns early when the fragment is detached,
 * because it needs mActivity and mContext to build and show the dialog.
 */
public class TriathlonMainActivity extends BaseFragment implements StubListener, DeviceStubListener {

    private SeekBar mConnectedDeviceVolumeSeekbar;

    private Handler mChangeDeviceHandler;

    private CustomDialog mProgressDialog = null;
    private CustomDialog mChangeDeviceDialog = null;
    private CustomDialog mMainDeviceDialog = null;
    private CustomDialog mNoResponseDialog = null;
    private CustomDialog mNoCoupledDeviceDialog = null;

    private LinearLayout mMainConnectionBtnLayout;

    private TextView mVolumeTitle;
    private ImageView mVolumeIconImg;
    private Context mContext;
    private Activity mActivity;

    private View mDeviceCardDisconnectLayout;
    private View mDeviceCardConnectLayout;
    private TextView mDeviceConnectState;
    private Button mDeviceConnectStateBtn;
    private StringBuffer mDeviceConnectStateDesc;

    /**
     * Static, so it is shared by every instance and may be null; each remote call checks it first.
     */
    private static IBTRemoteService remoteService;

    /**
     * At most one change-device dialog is shown at a time; a call made while it is showing does
     * nothing.
     */
    private void showChangeDeviceDialog(final int device) {
        Log.d("Triathlon_MainActivity(Fragment)", "showChangeDeviceDialog()::" + device);
        if (getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (showChangeDeviceDialog)");
            return;
        }
        String mMasterStringTextLeft = mContext.getString(R.string.settings_main_connection_device_left_gear_triathlon);
        String mMasterStringTextRight = mContext.getString(R.string.settings_main_connection_device_right_gear_triathlon);
        if (mChangeDeviceDialog != null && mChangeDeviceDialog.isShowing()) {
            Log.d("Triathlon_MainActivity(Fragment)", "ChangeDevice dialog is showing.");
            return;
        }
        mChangeDeviceDialog = new CustomDialog(mActivity, 13);
        mChangeDeviceDialog.setTitleText(mContext.getString(R.string.settings_main_connection_device_dialog_title));
        mChangeDeviceDialog.setMessageText(mContext.getString(R.string.settings_main_connection_device_dialog_message2,
                (device != 0) ? mMasterStringTextLeft : mMasterStringTextRight,
                mContext.getString(R.string.Gear_Triathlon_ABB), mContext.getString(R.string.Gear_Triathlon_ABB)));
        mChangeDeviceDialog.setMessageImage((device == 0) ? R.drawable.gm_info_master_device_left : R.drawable.gm_info_master_device_right);
        // The dialog is dismissed whatever the outcome, including a RemoteException or a null
        // service.
        mChangeDeviceDialog.setOkHandler(new Handler() {
            public void handleMessage(Message message2) {
                if (remoteService != null) {
                    try {
                        // Switching the main earbud needs enough battery on both sides
                        if (remoteService.getBTDeviceBatLvL() >= 2 && remoteService.getBTDeviceBatLvR() >= 2) {
                            // The progress dialog starts the 50 s timeout before the request goes
                            // out, so a reply that never arrives still ends in the no-response
                            // dialog.
                            showChangeDeviceProgressDialog();
                            // The remote call runs on a new thread so the handler thread is not
                            // blocked while the service answers.
                            new Thread(new Runnable() {
                                public void run() {
                                    // Checked again because the static field can be cleared
                                    // between scheduling and running this thread.
                                    if (remoteService != null) {
                                        try {
                                            Log.d("Triathlon_MainActivity(Fragment)", " main device: " + device);
                                            remoteService.setMainConnChange(device);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                        } else if (TriathlonMainActivity.this.getActivity() != null) {

                            Toast toast = Toast.makeText(mActivity,
                                    mContext.getString(R.string.unable_to_switch_main_device), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } catch (RemoteException e2) {
                        e2.printStackTrace();
                    }
                }
                TriathlonMainActivity.this.mChangeDeviceDialog.dismiss();
            }
        });
        mChangeDeviceDialog.setCancelHandler(new Handler() {
            public void handleMessage(Message message) {
                // Only what values -1 and 0 close the dialog; any other value leaves it open.
                if (message.what == -1) {
                    TriathlonMainActivity.this.mChangeDeviceDialog.dismiss();
                } else if (message.what == 0) {
                    TriathlonMainActivity.this.mChangeDeviceDialog.dismiss();
                }
            }
        });
        mChangeDeviceDialog.show();
    }

    /**
     * Fires 50 s after the most recent showChangeDeviceProgressDialog(), unless the progress
     * dialog was dismissed first.
     */
    Runnable mMainConnectionTimeOut = new Runnable() {
        @Override
        public void run() {
            SLog.i("Triathlon_MainActivity(Fragment)",
                    "mMainConnectionTimeOut run");
            closeProgressDialog();
            showNoResponseDialog();
        }
    };

    private void showChangeDeviceProgressDialog() {
        SLog.i("Triathlon_MainActivity(Fragment)", "showProgressDialog");
        if (getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (showChangeDeviceProgressDialog)");
            return;
        }
        // The Handler binds to the Looper of the calling thread. An existing handler has its
        // pending timeout removed, so calling again restarts the 50 s window instead of stacking a
        // second timeout.
        if (null == mChangeDeviceHandler) {
            mChangeDeviceHandler = new Handler();
        } else {
            try {
                mChangeDeviceHandler.removeCallbacks(mMainConnectionTimeOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 50 * 1000 = 50,000 ms.
        mChangeDeviceHandler.postDelayed(mMainConnectionTimeOut, 50 * 1000);

        // The dialog is reused while the field is set; closeProgressDialog() clears it, so the
        // next call builds a fresh one.
        if (null == mProgressDialog) {
            mProgressDialog = new CustomDialog(mActivity, 10);
        }
        mProgressDialog.setMessageText(mContext.getString(R.string.settings_main_connection_device_dialog_processing));

        // The user cannot dismiss it; only closeProgressDialog() ends it, either on a reply or on
        // the timeout.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Dismissal cancels the timeout and drops the handler. If the handler is already null, the
        // NullPointerException is caught, and finally still clears the field.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                SLog.i("Triathlon_MainActivity(Fragment)", "ProgressDialog onDismiss");
                try {
                    mChangeDeviceHandler
                            .removeCallbacks(mMainConnectionTimeOut);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mChangeDeviceHandler = null;
                }

            }
        });

        mProgressDialog.show();
    }

    /**
     * At most one main-device dialog is shown at a time. Both buttons dismiss it and clear the
     * field.
     */
    private void showMainDeviceDialog(final int device) {
        Log.d("Triathlon_MainActivity(Fragment)", "showMainDeviceDialog()");
        if (getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (showMainDeviceDialog)");
            return;
        }
        String mMasterStringTextLeft = mContext.getString(R.string.settings_main_connection_device_left_gear_triathlon);
        String mMasterStringTextRight = mContext.getString(R.string.settings_main_connection_device_right_gear_triathlon);
        if (mMainDeviceDialog != null && mMainDeviceDialog.isShowing()) {
            Log.d("Triathlon_MainActivity(Fragment)", "MainDevice dialog is showing.");
            return;
        }
        mMainDeviceDialog = new CustomDialog(mActivity, 13, 0);
        mMainDeviceDialog.setTitleText(mContext.getString(R.string.settings_main_connection_device_dialog_title));
        mMainDeviceDialog.setMessageText(mContext.getString(R.string.settings_main_connection_device_dialog_message3,
                (device != 0) ? mMasterStringTextRight : mMasterStringTextLeft, mContext.getString(R.string.Gear_Triathlon_ABB)));
        mMainDeviceDialog.setMessageImage((device == 0) ? R.drawable.gm_info_master_device_left : R.drawable.gm_info_master_device_right);
        mMainDeviceDialog.setOkHandler(new Handler() {
            public void handleMessage(Message message) {
                // OK dismisses only a dialog that is showing; Cancel below dismisses it whenever
                // the field is set.
                if (mMainDeviceDialog != null && mMainDeviceDialog.isShowing()) {
                    mMainDeviceDialog.dismiss();
                    mMainDeviceDialog = null;
                }
            }
        });
        mMainDeviceDialog.setCancelHandler(new Handler() {
            public void handleMessage(Message message) {
                if (mMainDeviceDialog != null) {
                    mMainDeviceDialog.dismiss();
                    mMainDeviceDialog = null;
                }
            }
        });
        mMainDeviceDialog.show();
    }

    /**
     * This method has no is-showing check. Each call builds a new dialog, and the field refers
     * only to the latest one.
     */
    private void showNoCoupledDevice(int device) {
        Log.d("Triathlon_MainActivity(Fragment)", "showNoCoupledDevice()");
        if (getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (showNoCoupledDevice)");
            return;
        }
        String masterStringTextLeft = mContext.getString(R.string.settings_main_connection_device_left_gear_triathlon);
        String masterStringTextRight = mContext.getString(R.string.settings_main_connection_device_right_gear_triathlon);
        mNoCoupledDeviceDialog = new CustomDialog(mActivity, 8);
        mNoCoupledDeviceDialog.setTitleText(mContext.getString(R.string.earbud_not_coupled_title));
        mNoCoupledDeviceDialog.setMessageText(mContext.getString(R.string.earbud_not_coupled_body,
                (device != 0) ? masterStringTextRight : masterStringTextLeft));
        mNoCoupledDeviceDialog.setOkHandler(new Handler() {
            public void handleMessage(Message message) {
                TriathlonMainActivity.this.mNoCoupledDeviceDialog.dismiss();
            }
        });
        mNoCoupledDeviceDialog.show();
    }

    /**
     * At most one no-response dialog is shown at a time.
     */
    private void showNoResponseDialog() {
        Log.d("Triathlon_MainActivity(Fragment)", "showNoResponseDialog()");
        if (getActivity() == null) {
            Log.d("Triathlon_MainActivity(Fragment)", "Activity is detached!! (showNoResponseDialog)");
            return;
        }
        if (mNoResponseDialog != null && mNoResponseDialog.isShowing()) {
            Log.d("Triathlon_MainActivity(Fragment)", "No response Dialog is showing.");
            return;
        }
        mNoResponseDialog = new CustomDialog(mActivity, 8);
        mNoResponseDialog.setTitleText(mContext.getString(R.string.settings_main_connection_device_no_response_dialog_title));
        mNoResponseDialog.setMessageText(mContext.getString(
                R.string.settings_main_connection_device_dialog_message4,
                mContext.getString(R.string.Gear_Triathlon_ABB), mContext.getString(R.string.Gear_Triathlon_ABB)));
        mNoResponseDialog.setOkHandler(new Handler() {
            public void handleMessage(Message message) {
                // The new-device screen is started before this dialog is dismissed.
                TriathlonMainFragmentActivity.getInstance().startNewDeviceActivity(false);
                TriathlonMainActivity.this.mNoResponseDialog.dismiss();
            }
        });
        mNoResponseDialog.show();
    }

    /**
     * The dialog is dismissed only while the activity is alive and the dialog is showing. The
     * reference is cleared in every case, so the next progress call creates a new dialog.
     */
    private void closeProgressDialog() {
        SLog.d("Triathlon_MainActivity(Fragment)", "closeProgressDialog()");

        if (mActivity != null && !mActivity.isDestroyed()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        mProgressDialog = null;
    }

    /**
     * Requires the views and mContext to be set. It shows the disconnected card, hides the
     * connected card and dims the volume controls.
     */
    private void setDisconnectedMainScreen() {
        Log.d("Triathlon_MainActivity(Fragment)", "setDisconnectedMainScreen()");
        mMainConnectionBtnLayout.setVisibility(View.VISIBLE);


        mDeviceConnectStateBtn.setText(mContext.getString(R.string.wearable_connection));


        // Two sentences joined by one space, each with the short device name filled in.
        mDeviceConnectStateDesc = new StringBuffer()
                .append(mContext.getString(R.string.main_disconnected_txt1, mContext.getString(R.string.Gear_Triathlon_ABB)))
                .append(" ")
                .append(mContext.getString(R.string.main_disconnected_txt2, mContext.getString(R.string.Gear_Triathlon_ABB)));
        mDeviceConnectState.setText(mDeviceConnectStateDesc);
        mDeviceConnectStateBtn.setVisibility(View.VISIBLE);
        mDeviceConnectStateBtn.setOnClickListener(setOnclickListener);
        mDeviceCardConnectLayout.setVisibility(View.GONE);
        mDeviceCardDisconnectLayout.setVisibility(View.VISIBLE);

        mVolumeTitle.setTextColor(getColor(R.color.list_item_main_text_color_dim));
        mConnectedDeviceVolumeSeekbar.setEnabled(false);
        mVolumeIconImg.setImageResource(R.drawable.gm_info_volume_off);

        // The disabled seekbar still shows the stored A2DP volume level from prefs.
        mConnectedDeviceVolumeSeekbar.setProgress(Util.getA2DPVolumeLevelPrefs(mContext));
        Drawable thumb = mContext.getResources().getDrawable(R.drawable.tw_scrubber_control_off);
        mConnectedDeviceVolumeSeekbar.setThumb(thumb);

        setDisconnectedSettingTab();
    }


}
