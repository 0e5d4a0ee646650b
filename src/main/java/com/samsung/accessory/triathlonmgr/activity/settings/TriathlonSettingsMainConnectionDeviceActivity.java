/*
 * A settings screen where the user picks the left or right earbud as the main connection device.
 * Each tap on the unselected row of a two-row radio list opens a confirmation dialog. Its OK
 * button checks both battery levels, shows a progress dialog with a 50-second timeout and asks the
 * remote service to switch on a background thread. A broadcast receiver then closes the progress
 * dialog: on the stop action it moves the radio check and image to the index stored in
 * preferences, and on the fail action it leaves them as they were. If neither broadcast arrives in
 * time, the timeout shows a no-response dialog. The receiver and the wearing handler are
 * registered in onActivityCreated and removed in onDestroyView.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.ServiceCallBack;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;

public class TriathlonSettingsMainConnectionDeviceActivity extends SettingsBaseFragment {

    /**
     * Timeout in milliseconds (50 seconds) that showProgressDialog posts for
     * mMainConnectionTimeOut.
     */
    private static final int MAIN_DEVICE_SWITCING_DELAY = 50000;

    private static final String TAG = "Triathlon_SettingsMainConnectionDeviceActivity";
    private Context mContext;
    ListView mListView;
    ImageView mImageView;
    /**
     * Index of the row currently shown as checked: 0 for left, 1 for right. Set in
     * onActivityCreated and updated only by the stop broadcast; read by getView and onItemClick.
     */
    int oldSelect;

    private Handler mHandler;
    private CustomDialog mProgressDialog = null;
    private CustomDialog mChangeDialog = null;
    private CustomDialog mNoResponseDialog = null;

    /**
     * Runs only if neither the stop nor the fail broadcast closed the progress dialog first,
     * because the dialog's onDismiss removes this callback.
     */
    Runnable mMainConnectionTimeOut = new Runnable() {
        @Override
        public void run() {
            SLog.i(TAG, "mMainConnectionTimeOut run");
            closeProgressDialog();
            showNoResponseDialog();

        }
    };

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SLog.d(TAG, "onReceive : " + intent.getAction());
            if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action_start_change_main_device")) {
            } else if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action_stop_change_main_device")) {

                closeProgressDialog();

                // The new index is read from stored preferences, not from the intent extras.
                int newPosition = Util.getMainConnectionStatusPrefs(getActivity());
                SLog.d(TAG, "onMainConnectionDeviceChanged : " + newPosition);

                // Only 0 and 1 are row indexes; any other stored value leaves the radios
                // untouched. Example: stored 1 with oldSelect 0 unchecks row 0, checks row 1 and
                // shows the right image. getChildAt takes visible-child positions, which match row
                // positions because setListViewSize makes the list tall enough to show both rows.
                if (newPosition >= 0 && newPosition < 2) {

                    ((RadioButton) mListView.getChildAt(oldSelect).findViewById(R.id.single_settings_list_radiobutton)).setChecked(false);
                    ((RadioButton) mListView.getChildAt(newPosition).findViewById(R.id.single_settings_list_radiobutton)).setChecked(true);

                    oldSelect = newPosition;

                    if (oldSelect == 0)
                        mImageView.setImageResource(R.drawable.gm_info_master_device_left);
                    else
                        mImageView.setImageResource(R.drawable.gm_info_master_device_right);

                    // Sends a log event carrying the SELECT_MAIN_EARBUD entry for the side now
                    // selected.
                    new GcimLoggerUtil.Builder(getActivity(), "SE01", false).setExtra(oldSelect == 0 ? GcimLoggerUtil.SELECT_MAIN_EARBUD[0] : GcimLoggerUtil.SELECT_MAIN_EARBUD[1]).buildAndSend();
                }

            } else if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action_fail_change_main_device")) {

                // A failed switch only closes the progress dialog, so the radios stay on
                // oldSelect.
                closeProgressDialog();
            }
        }
    };

    /**
     * Registered with the main activity through addCMHandler in onActivityCreated and removed in
     * onDestroyView.
     */
    private final Handler mCMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "TriathlonSettingsAmbientSoundActivity, mCMHandler, msg=" + msg.what);
            switch (msg.what) {
                // wearing detection callback
                case ServiceCallBack.CB_WEARING_DETECTION:
                    SLog.d(TAG, "mCMHandler CB_WEARING_DETECTION");
                    try {
                        // When both battery levels are -1 the screen stays open; any other
                        // combination finishes the activity. The NullPointerException catch covers
                        // a null remote service or a detached activity.
                        if (getRemoteService().getBTDeviceBatLvL() == -1 && getRemoteService().getBTDeviceBatLvR() == -1) {

                        }else{
                            getActivity().finish();
                        }

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * Does nothing while a change dialog is already showing, so repeated taps cannot stack
     * dialogs.
     */
    private void showDialog(final int newPosition) {
        Log.d(TAG, "showDialog()");
        if (mChangeDialog != null && mChangeDialog.isShowing()) {
            Log.d(TAG, "Dialog is showing.");
        } else {
            String left = getResources().getString(R.string.settings_main_connection_device_left_gear_triathlon);
            String right = getResources().getString(R.string.settings_main_connection_device_right_gear_triathlon);

            mChangeDialog = new CustomDialog(getActivity(), 13);
            mChangeDialog.setTitleText(getResources().getString(R.string.settings_main_connection_device_dialog_title));
            // For newPosition 1 the first format argument is the left-side name, while the image
            // below shows the right device.
            mChangeDialog.setMessageText(getString(R.string.settings_main_connection_device_dialog_message2,
                    newPosition != 0 ? left : right, getString(R.string.Gear_Triathlon_ABB), getString(R.string.Gear_Triathlon_ABB)));
            mChangeDialog.setMessageImage(newPosition == 0 ? R.drawable.gm_info_master_device_left : R.drawable.gm_info_master_device_right);

            mChangeDialog.setOkHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (getRemoteService() != null) {
                        try {
                            // Both earbuds need a battery level of at least 2. Example: L=5 and
                            // R=1 shows the toast, and no switch is requested.
                            if (getRemoteService().getBTDeviceBatLvL() >= 2 && getRemoteService().getBTDeviceBatLvR() >= 2) {
                                showProgressDialog();
                                // setMainConnChange runs off the UI thread while the progress
                                // dialog, already shown, waits for a broadcast.
                                new Thread(new Runnable() {

                                    public void run() {
                                        if (getRemoteService() != null) {
                                            try {
                                                Log.d(TAG, " main device: " + newPosition);
                                                getRemoteService().setMainConnChange(newPosition);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).start();
                            } else {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), mContext.getString(R.string.unable_to_switch_main_device), Toast.LENGTH_SHORT).show();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached on every path, including a null remote service or a RemoteException,
                    // so the dialog never stays open after OK.
                    mChangeDialog.dismiss();
                }
            });
            mChangeDialog.setCancelHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Both -1 and 0 dismiss the dialog; other message codes leave it showing.
                    if (msg.what == -1) {
                        mChangeDialog.dismiss();
                    } else if (msg.what == 0) {
                        mChangeDialog.dismiss();
                    }
                }
            });

            mChangeDialog.show();
        }
    }

    private void showNoResponseDialog() {
        Log.d(TAG, "showNoResponseDialog()");
        if (mNoResponseDialog != null && mNoResponseDialog.isShowing()) {
            Log.d(TAG, "No response Dialog is showing.");
        } else {

            mNoResponseDialog = new CustomDialog(getActivity(), 8);
            mNoResponseDialog.setTitleText(getResources().getString(R.string.settings_main_connection_device_no_response_dialog_title));
            mNoResponseDialog.setMessageText(getString(R.string.settings_main_connection_device_dialog_message4,
                    getString(R.string.Gear_Triathlon_ABB), getString(R.string.Gear_Triathlon_ABB)));
            mNoResponseDialog.setOkHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // OK leaves this screen for the new-device flow through the main activity
                    // singleton.
                    TriathlonMainFragmentActivity.getInstance().startNewDeviceActivity(false);
                    mNoResponseDialog.dismiss();
                }
            });
            mNoResponseDialog.show();
        }
    }


    /**
     * Creates the handler on first use. Otherwise it removes any pending timeout before posting a
     * new one, so at most one timeout is queued.
     */
    private void showProgressDialog() {
        SLog.i(TAG, "showProgressDialog");
        if (mHandler == null) {
            mHandler = new Handler();
        } else {
            try {
                mHandler.removeCallbacks(mMainConnectionTimeOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mHandler.postDelayed(mMainConnectionTimeOut, MAIN_DEVICE_SWITCING_DELAY);

        // The dialog object is reused if it still exists; closeProgressDialog sets it to null
        // after each close.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomDialog(getActivity(), 10);
        }
        mProgressDialog.setMessageText(getActivity().getResources().getString(R.string.settings_main_connection_device_dialog_processing));
        // The user cannot cancel it with back or an outside touch. Only a broadcast, the timeout
        // or onDestroyView closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Dismissing stops the pending timeout and sets mHandler to null, so the next
        // showProgressDialog builds a fresh Handler.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SLog.i(TAG, "ProgressDialog onDismiss");
                try {
                    mHandler.removeCallbacks(mMainConnectionTimeOut);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mHandler = null;
                }
            }
        });

        mProgressDialog.show();
    }

    /**
     * Dismisses only while the host activity is alive, but sets the reference to null in every
     * case. onResume therefore cannot reshow a dialog already closed here.
     */
    private void closeProgressDialog() {
        if (getActivity() != null && !getActivity().isDestroyed())
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        mProgressDialog = null;

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base context kept for the toast string lookup in the OK handler.
        mContext = getActivity().getBaseContext();
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.settings_main_connection_device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_main_connection_device, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        SLog.i(TAG, "onResume : " + mProgressDialog);

        // Reshows progress only when preferences still flag a switch in progress and a hidden
        // dialog object remains; showProgressDialog also restarts the 50-second timeout.
        if (Util.getStatusOfChangeMainDevicePrefs(getActivity()) && mProgressDialog != null) {
            SLog.i(TAG, "mProgressDialog.isShowing : " + mProgressDialog.isShowing());
            if (!mProgressDialog.isShowing()) showProgressDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are cleared only for dialogs that were showing; hidden ones keep their
        // reference.
        if (mChangeDialog != null && mChangeDialog.isShowing()) {
            mChangeDialog.dismiss();
            mChangeDialog = null;
        }
        if (mNoResponseDialog != null && mNoResponseDialog.isShowing()) {
            mNoResponseDialog.dismiss();
            mNoResponseDialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        SLog.d(TAG, "onActivityCreated");
        // Looked up in the activity's view hierarchy, not in this fragment's own view.
        mImageView = (ImageView) getActivity().findViewById(R.id.imageView1);

        TriathlonMainFragmentActivity.getInstance().addCMHandler(mCMHandler);

        // A stored value of 2 maps to row 0; any other value is used as the row index directly.
        if (Util.getMainConnectionStatusPrefs(getActivity()) == 2)
            oldSelect = 0;
        else
            oldSelect = Util.getMainConnectionStatusPrefs(getActivity());

        mListView = (ListView) getView().findViewById(R.id.main_connection_device_list);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        String[] arr = {getResources().getString(R.string.settings_main_connection_device_left_gear_triathlon),
                getResources().getString(R.string.settings_main_connection_device_right_gear_triathlon)};


        // Each getView call applies the custom radio drawable with its color filter cleared,
        // checks the button only at oldSelect and sets the help image for oldSelect.
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_settings_radio, R.id.single_settings_list_title, arr) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Drawable dw = getActivity().getResources().getDrawable(R.drawable.manager_radio_btn_los);
                dw.clearColorFilter();
                ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).setButtonDrawable(dw);

                if (oldSelect == 0)
                    mImageView.setImageResource(R.drawable.quick_tutorial_help_maindevice_left);
                else
                    mImageView.setImageResource(R.drawable.quick_tutorial_help_maindevice_right);
                // The return value is not used.
                areAllItemsEnabled();
                if (position == oldSelect) {
                    ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).setChecked(true);
                } else {
                    ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).setChecked(false);
                }
                ((RadioButton) v.findViewById(R.id.single_settings_list_radiobutton)).setEnabled(true);
                return v;
            }
        });

        // Must follow setAdapter, because the height is measured from the adapter's rows.
        setListViewSize(mListView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                int newPosition = position;
                SLog.i(TAG, "onItemClick : " + oldSelect + " , " + newPosition);
                // Tapping the row already checked opens no dialog.
                if (position != oldSelect) {
                    showDialog(newPosition);
                }
            }

        });
        super.onActivityCreated(savedInstanceState);

        IntentFilter iF = new IntentFilter();
        iF.addAction("com.samsung.accessory.triathlon.service.action_start_change_main_device");
        iF.addAction("com.samsung.accessory.triathlon.service.action_stop_change_main_device");
        iF.addAction("com.samsung.accessory.triathlon.service.action_fail_change_main_device");
        // Only senders holding the named permission can deliver these three actions.
        getActivity().registerReceiver(mReceiver, iF, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE", null);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SLog.i(TAG, "onDestroyView");
        // Closing the dialog before clearing the handler lets onDismiss remove the timeout as
        // well; the block below covers a handler still present without a showing dialog.
        closeProgressDialog();

        if (mHandler != null) {
            mHandler.removeCallbacks(mMainConnectionTimeOut);
            mHandler = null;
        }

        if (TriathlonMainFragmentActivity.getInstance() != null)
            TriathlonMainFragmentActivity.getInstance().removeCMHandler(mCMHandler);


        // Matches the registration in onActivityCreated; a second call without a new registration
        // would throw.
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Sets the list height to the sum of row heights plus one divider between each pair of rows.
     * Example: two 120px rows with a 2px divider give 242px. measure(0, 0) measures each row with
     * unspecified width and height. An adapter with no rows gives -1 divider heights.
     */
    public void setListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter != null) {
            int totalHeight = 0;
            for (int size = 0; size < myListAdapter.getCount(); size++) {
                View listItem = myListAdapter.getView(size, null, myListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
            myListView.setLayoutParams(params);
        }
    }

}
