/*
 * Shows a checkable list of apps for voice notifications, lets the user tick apps one by one or
 * all at once, and on Done saves each app's on/off choice and related call settings before closing
 * the host activity. The fragment builds the list in initAppList from VoiceNotificationUtil. If
 * that list is not ready yet, it shows a wait dialog while a background task polls until the list
 * exists, then posts a message to RetrieveHandler, which rebuilds the list on the main thread.
 * Broadcasts for list updates and locale changes reach the same handler, and changes to the global
 * zen mode setting go to the util. The mPause flag is set in onPause and cleared in onResume or by
 * a handler message. While it is set, the list is neither rebuilt nor reloaded, so a fragment
 * returning from a pause keeps the list it already had.
 */
package com.samsung.accessory.triathlonmgr.activity.voicenotification;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VoiceNotificationManageActivity extends BaseFragment {
    private static final String TAG = "Triathlon_VoiceNotificationManagerActivity";
    private static final int MSG_RETRIEVE_CHANGE_STATE = 0;
    /**
     * Message codes handled by RetrieveHandler; each one ends in a fresh initAppList call.
     */
    private static final int MSG_RETRIEVE_LIST_COMPLETE = 1;
    private static final int MSG_RETRIEVE_LIST_UPDATE = 2;
    private static final int MSG_RETRIEVE_APPNAME_UPDATE = 3;

    /**
     * Rows in display order. refeshList clears and refills this same instance, which is the one
     * passed to the adapter.
     */
    ArrayList<VoiceNotificationApp> mNotificationAppList;
    /**
     * Copy of the app elements as first fetched, in fetch order. refeshList clears the displayed
     * list and refills it from this copy, so the copy must be filled before refeshList runs.
     */
    ArrayList<VoiceNotificationApp> mUnchangedNotificationAppList;
    /**
     * True from onPause until onResume or a RetrieveHandler message clears it. While it is true,
     * initAppList returns without building anything.
     */
    private boolean mPause = false;

    protected Context mContext;
    private CheckBox mSelectAllCB;
    private ListView mNotificationAppListView;
    private VoiceNotificationListAdapter mNotificationAppAdapter = null;
    private ScrollView mScrollView;
    private VoiceNotificationListAdapter.ICheckedNotificationApp mListener;
    /**
     * Wait dialog shown while the app list is not yet created. It is kept in this field so later
     * calls to showRetrieveDialog reuse it instead of creating another.
     */
    private CustomDialog retrieveDialog = null;
    /**
     * Created in onStart and set to null in onDestroy. Every sender checks it for null, so
     * messages sent before onStart or after onDestroy are dropped.
     */
    private RetrieveHandler retrieveHandler;
    /**
     * Read once in onCreate from Util.getBTAddressPerf and handed to the adapter.
     */
    private String deviceId;
    ActionBarButton actionBtnDone = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()::savedInstanceState =" + savedInstanceState);
        mContext = getActivity();
        mPause = false;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.hostmanager.action.NOTIFICATION_LIST_UPDATE");
        filter.addAction("android.intent.hostmanager.action.NOTIFICATION_SETTTING_UPDATE");

        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registered here, before onStart creates retrieveHandler, so the receiver's null checks
        // cover that gap. It is unregistered in onDestroy.
        getActivity().registerReceiver(mListUpdateReceiver, filter);

        deviceId = Util.getBTAddressPerf(mContext);

        // The zen mode setting is read through Settings.Global only on API levels above
        // KITKAT_WATCH. onDestroy repeats the same check, so register and unregister stay paired.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            final Uri interruptmodeUri = Settings.Global.getUriFor(Constants.ZEN_MODE);
            getActivity().getContentResolver().registerContentObserver(interruptmodeUri, false, interruptionsModeObserver);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        return inflater.inflate(R.layout.activity_triathlonmanager_voicenotification_list, container, false);
    }

    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");

        // A new handler on each start. onStart runs before onResume, so after a pause and stop
        // mPause is still true here and initAppList below returns at once, keeping the list built
        // earlier.
        retrieveHandler = new RetrieveHandler();
        mScrollView = (ScrollView) getActivity().findViewById(R.id.notification_scrollview);

        onListDisplay();

        initAppList();
    }

    private void onListDisplay() {
        mNotificationAppListView = (ListView) getActivity().findViewById(R.id.notifiation_menu_list);
        // With a null divider the list's divider height is zero, so setListViewHight adds nothing
        // per row for dividers.
        mNotificationAppListView.setDivider(null);
    }

    private void initAppList() {
        Log.d(TAG, "initAppList()::");
        if (mPause) {
            Log.d(TAG, "after pause, do not init Applist");
            return;
        }

        // When the list is not ready, the dialog's RetrievingTask later posts
        // MSG_RETRIEVE_LIST_COMPLETE, which calls this method again with mPause cleared.
        if (!(VoiceNotificationUtil.getInstance(mContext).isListCreated())) {
            Log.d(TAG, "initAppList not yet!");
            showRetrieveDialog();
        } else {
            mNotificationAppList = VoiceNotificationUtil.getInstance(mContext).getNotificationAppList(mContext);
            mUnchangedNotificationAppList = new ArrayList<VoiceNotificationApp>();
            mUnchangedNotificationAppList.addAll(mNotificationAppList);

            mNotificationAppAdapter = new VoiceNotificationListAdapter(mContext, mNotificationAppList,
                    new VoiceNotificationListAdapter.ICheckedNotificationApp() {
                        @Override
                        public void setCheckedApp(int position) {
                            Log.d(TAG, "updateTitleCount(mNotificationTitle)");
                            refreshSelectAllCheckBox(mNotificationAppList.get(position));
                        }
                    }, deviceId);
            // Called after the adapter field is set, so the height uses the new adapter's row
            // count.
            setListViewHight();
            mNotificationAppListView.setAdapter(mNotificationAppAdapter);
            mNotificationAppAdapter.notifyDataSetChanged();

            String mCurLocale = getResources().getConfiguration().locale.toString();
            Log.d(TAG, "Util.getConfigChange(getActivity()):" + Util.getConfigChange(getActivity()) + ":");
            Log.d(TAG, "mCurLocale:" + mCurLocale + ":");
            // A stored locale that differs from the current one means app names may be stale. The
            // handler stores the current locale before calling initAppList again, so the second
            // pass finds the two equal and does not post the message again.
            if (!mCurLocale.equals(Util.getConfigChange(getActivity()))) {
                if (retrieveHandler != null) {
                    Log.d(TAG, "handle MSG_RETRIEVE_APPNAME_UPDATE");
                    retrieveHandler.sendMessage(MSG_RETRIEVE_APPNAME_UPDATE);
                }
            }

            refeshList();
        }
    }

    /**
     * Sizes the list view to show every row at once, as (item height + divider height) × row
     * count, so the rows lay out in full inside the enclosing ScrollView. For example, 12 rows of
     * 72 px with no divider give 864 px. With no adapter yet the count is 0 and so is the height.
     */
    private void setListViewHight() {
        int dividerHeight = mNotificationAppListView.getDividerHeight();

        int itemListNotiHeight = getResources().getDimensionPixelSize(R.dimen.notification_list_item);
        int itemCount = 0;
        if (mNotificationAppAdapter != null) {
            itemCount = mNotificationAppAdapter.getCount();
        }

        int listHeight = (itemListNotiHeight + dividerHeight) * itemCount;

        ViewGroup.LayoutParams lp = mNotificationAppListView.getLayoutParams();
        lp.height = listHeight;
        mNotificationAppListView.setLayoutParams(lp);
    }

    /**
     * Rebuilds the displayed list from mUnchangedNotificationAppList: checked apps first, then
     * unchecked apps, each group sorted by app name. For example, checked B and A with unchecked D
     * and C become A, B, C, D. It then resizes the list view and syncs the select-all box and the
     * header count; mSelectAllCB must already be set when an adapter exists.
     */
    private void refeshList() {
        mNotificationAppList.clear();
        ArrayList<VoiceNotificationApp> tempNotiEnable = new ArrayList<VoiceNotificationApp>();
        ArrayList<VoiceNotificationApp> tempNotiDisable = new ArrayList<VoiceNotificationApp>();
        for (int i = 0; i < mUnchangedNotificationAppList.size(); i++) {
            if (mUnchangedNotificationAppList.get(i).isChecked() == true) {
                tempNotiEnable.add(mUnchangedNotificationAppList.get(i));
            } else {
                tempNotiDisable.add(mUnchangedNotificationAppList.get(i));
            }
        }
        Collections.sort(tempNotiEnable, new AppListComparator());
        mNotificationAppList.addAll(tempNotiEnable);
        Collections.sort(tempNotiDisable, new AppListComparator());
        mNotificationAppList.addAll(tempNotiDisable);

        setListViewHight();

        if (mNotificationAppAdapter != null) {
            // The box is checked only when every row is checked. With zero rows, 0 == 0, so it
            // shows as checked.
            mSelectAllCB.setChecked(mNotificationAppAdapter.getCheckedCount() == mNotificationAppAdapter.getCount());
            mActionBarHelper.setCheckCount(getResources().getString(R.string.manage_notification_header_select, mNotificationAppAdapter.getCheckedCount()));
        }
    }

    // Orders the given apps by the package order of VoiceNotificationUtil.mAlertApps
    private ArrayList<VoiceNotificationApp> sortInstanceAppList(ArrayList<VoiceNotificationApp> list) {
        // Apps whose package is not in mAlertApps are dropped, and only the first match for each
        // package is kept. For example, mAlertApps [p, q] and list [q, r, p, q] give [p, q].
        ArrayList<VoiceNotificationApp> temp = new ArrayList<VoiceNotificationApp>();
        for (int i = 0; i < VoiceNotificationUtil.getInstance(mContext).mAlertApps.length; i++) {
            for (int j = 0; j < list.size(); j++) {
                if ((VoiceNotificationUtil.getInstance(mContext).mAlertApps[i]).equals(list.get(j).getPackageName())) {
                    temp.add(list.get(j));
                    break;
                }
            }
        }
        return temp;
    }

    /**
     * True when pkg equals some entry of mAlertApps. pkg must be non-null, because equals is
     * called on it.
     */
    private boolean isCotainInstance(String pkg) {
        boolean result = false;
        for (int i = 0; i < VoiceNotificationUtil.getInstance(mContext).mAlertApps.length; i++) {
            if (pkg.equals(VoiceNotificationUtil.getInstance(mContext).mAlertApps[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Rebuilds the action bar from scratch with a select-all checkbox, a title and a Done button
     * that saves the choices. mSelectAllCB is assigned only here, yet refeshList,
     * refreshSelectAllCheckBox and onResume all use it.
     */
    protected void customizeActionBar() {
        Log.d(TAG, "customizeActionBar()");
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setCheckBox(0);
        mActionBarHelper.setUpButtonClickable(false);
        mActionBarHelper.setActionBarTitle(getString(R.string.vn_manage_notifications));
        actionBtnDone = new ActionBarButton(0, R.string.btn_done, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved count is the adapter's checked count at the moment Done is pressed,
                // stored before the per-app states are written.
                Util.setNotiCheckCountPrefs(mContext, mNotificationAppAdapter.getCheckedCount());
                for (int i = 0; i < mNotificationAppList.size(); i++) {
                    // Each app's choice is stored as the string on or off under its package name.
                    Util.setNotiEnabledApplication(getActivity(), mNotificationAppList.get(i).getPackageName(),
                            mNotificationAppList.get(i).isChecked() ? "on" : "off");

                    // For this package, the choice also sets the in-band ringtone, unless voice
                    // control of incoming calls is on.
                    if (mNotificationAppList.get(i).getPackageName().equals("com.android.incoming")) {
                        boolean sat = false;
                        try {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                // A missing setting throws SettingNotFoundException and leaves sat
                                // false. From M on, the value comes from the call settings
                                // provider instead; a phone without it also leaves sat false.
                                if (Settings.System.getInt(mContext.getContentResolver(), "voice_input_control_incomming_calls") == 1) {
                                    sat = true;
                                } else {
                                    sat = false;
                                }
                            } else {
                                ContentResolver resolver = mContext.getContentResolver();
                                Uri uri = Uri.parse("content://com.android.phone.callsettings");
                                Bundle bundle = resolver.call(uri, "get_voice_control_incoming", null, null);

                                if (bundle != null) {
                                    // Values other than 0 and 1 leave sat false.
                                    if (bundle.getInt("voice_control_incoming") == 0) {
                                        sat = false;
                                    } else if (bundle.getInt("voice_control_incoming") == 1) {
                                        sat = true;
                                    }
                                }
                            }
                        } catch (Settings.SettingNotFoundException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        SLog.d(TAG, "sat = " + sat);
                        // Unchecking is not applied while voice control is on (sat true). In every
                        // other case, including checking, the in-band ringtone is set to match the
                        // row.
                        if (mNotificationAppList.get(i).isChecked() == false && sat == true) {
                            SLog.d(TAG, "want to off, but already on for Voice Control");
                        } else {
                            Util.setInbandRingtone(mContext, Util.getBTAddressPerf(mContext), mNotificationAppList.get(i).isChecked());
                        }
                    }
                }

                // Copies the adapter's static repeat flag into the stored setting.
                if (VoiceNotificationListAdapter.IsIncomingCallRepeat) {
                    Util.setIncomingCallRepeat(mContext, true);
                } else {
                    Util.setIncomingCallRepeat(mContext, false);
                }

                // Details are saved before finish closes the host activity.
                mNotificationAppAdapter.saveNotificationDetails();
                getActivity().finish();
            }
        }, R.xml.xml_button_selector);
        mActionBarHelper.addActionButton(actionBtnDone);
        mSelectAllCB = mActionBarHelper.getCheckBox();

        // forced change for check box drawable
        final Drawable dw = getActivity().getResources().getDrawable(R.drawable.manager_checkbox_selector);
        final Drawable newDw = dw.getConstantState().newDrawable();
        mSelectAllCB.setButtonDrawable(newDw);
    }

    /**
     * Called through the adapter callback when one row is toggled. The box is checked only when
     * all rows are checked, and the header shows the checked count.
     */
    private void refreshSelectAllCheckBox(VoiceNotificationApp app) {
        Log.d(TAG, "refreshSelectAllCheckBox()");
        app.setChecked(app.isChecked());
        mSelectAllCB.setChecked(mNotificationAppAdapter.getCheckedCount() == mNotificationAppAdapter.getCount());
        mActionBarHelper.setCheckCount(getResources().getString(R.string.manage_notification_header_select, mNotificationAppAdapter.getCheckedCount()));
    }

    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Scrolls to the top only on a fresh resume, not when coming back from a pause.
        if (!mPause) {
            mScrollView.smoothScrollTo(0, 0);
        }

        // Select-all sets every row to the box's new state, then refreshes the header count and
        // the rows. It does not reorder them.
        mSelectAllCB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Log.d(TAG, "onResume()::select all click.");
                for (int i = 0; i < mNotificationAppList.size(); i++) {
                    mNotificationAppList.get(i).setChecked(mSelectAllCB.isChecked());
                    if (mListener != null) {
                        mListener.setCheckedApp(i);
                    }
                }
                mActionBarHelper.setCheckCount(getResources().getString(R.string.manage_notification_header_select,
                        mNotificationAppAdapter.getCheckedCount()));
                mNotificationAppAdapter.notifyDataSetChanged();
            }
        });

        // On a fresh resume, check states are reloaded from stored settings and the list is
        // reordered. Coming back from a pause skips this, so ticks the user has not yet saved with
        // Done are not overwritten.
        if (!mPause && mNotificationAppList != null && mNotificationAppAdapter != null) {
            for (int i = 0; i < mNotificationAppList.size(); i++) {
                mNotificationAppList.get(i).setChecked(
                        Util.isAppNotificationEnabled(getActivity(), mNotificationAppList.get(i).getPackageName()));
            }
            mNotificationAppAdapter.notifyDataSetChanged();
            refeshList();
        }

        // Cleared last, so the checks above can still tell whether this resume follows a pause.
        mPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        mPause = true;
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        getActivity().unregisterReceiver(mListUpdateReceiver);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            getActivity().getContentResolver().unregisterContentObserver(interruptionsModeObserver);
        }
        // A RetrievingTask still polling finds no handler, so it rebuilds no list once the
        // fragment is gone.
        if (retrieveHandler != null) {
            retrieveHandler.removeCallbacksAndMessages(null);
            retrieveHandler = null;
        }
    }

    private void showRetrieveDialog() {
        if (retrieveDialog == null) {
            destroyDialog(retrieveDialog);
            retrieveDialog = new CustomDialog(getActivity(), 10);
            retrieveDialog.setCanceledOnTouchOutside(false);
            retrieveDialog.setMessageText(getString(R.string.retrieve_dialog_desc));
            retrieveDialog.show();
        } else {
            // A dialog that is still showing means a polling task was already started by an
            // earlier call, so no second task is started.
            if (retrieveDialog.isShowing()) {
                return;
            }
            retrieveDialog.show();
        }
        // Its result reaches RetrieveHandler as MSG_RETRIEVE_LIST_COMPLETE.
        new RetrievingTask().execute();
    }

    private void destroyDialog(CustomDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static class AppListComparator implements Comparator<VoiceNotificationApp> {

        @Override
        public int compare(VoiceNotificationApp o1, VoiceNotificationApp o2) {
            // Compares app names with String.compareTo, which works by UTF-16 code and is
            // case-sensitive, so "Zoom" sorts before "app". A null name throws.
            return o1.getAppName().compareTo(o2.getAppName());

        }
    }

    /**
     * Runs every list rebuild on the main thread, where onStart creates it. Each case clears
     * mPause first, because initAppList does nothing while the flag is set.
     */
    private final class RetrieveHandler extends Handler {

        public void sendMessage(int what) {
            // Message.obtain takes a pooled message with this handler as its target and the given
            // code as what.
            Message m = Message.obtain(this, what);
            sendMessage(m);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RETRIEVE_LIST_COMPLETE:
                    Log.d(TAG, "MSG_RETRIEVE_LIST_COMPLETE");
                    mPause = false;
                    initAppList();
                    mScrollView.smoothScrollTo(0, 0);
                    // The wait dialog is closed only after the list has been built.
                    if (retrieveDialog != null && retrieveDialog.isShowing()) {
                        SLog.d(TAG, "retrieveDialog = isShowing() && not null -> dismiss");
                        retrieveDialog.dismiss();
                    }
                    break;
                case MSG_RETRIEVE_LIST_UPDATE:
                    Log.d(TAG, "MSG_RETRIEVE_LIST_UPDATE");
                    mPause = false;
                    // Any dialog the adapter is showing is closed before the list is rebuilt.
                    if (mNotificationAppAdapter != null && mNotificationAppAdapter.dialogBox != null &&
                            mNotificationAppAdapter.dialogBox.isShowing()) {
                        mNotificationAppAdapter.dialogBox.dismiss();
                    }
                    initAppList();
                    break;
                case MSG_RETRIEVE_APPNAME_UPDATE:
                    String mPrevLocale;
                    if (VoiceNotificationUtil.getInstance(mContext) != null) {
                        Log.d(TAG, "MSG_RETRIEVE_APPNAME_UPDATE");
                        // The current locale is stored as the last one seen, and the names in the
                        // displayed list are then updated in place.
                        mPrevLocale = getResources().getConfiguration().locale.toString();
                        Util.setConfigChange(getActivity(), mPrevLocale);

                        if (mNotificationAppList != null) {
                            VoiceNotificationUtil.getInstance(mContext).updateAppNameApp(mContext, mNotificationAppList);
                        }
                    }
                    mPause = false;
                    if (mNotificationAppAdapter != null && mNotificationAppAdapter.dialogBox != null &&
                            mNotificationAppAdapter.dialogBox.isShowing()) {
                        mNotificationAppAdapter.dialogBox.dismiss();
                    }
                    initAppList();
                    break;
            }
        }
    }

    private BroadcastReceiver mListUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            // Only the list-update and locale-change actions lead to a message; any other action
            // received does nothing here.
            if (action != null) {
                if (action.equals("android.intent.hostmanager.action.NOTIFICATION_LIST_UPDATE")) {
                    SLog.d(TAG, "ACTION_NOTIFICATION_LIST_UPDATE");
                    if (retrieveHandler != null) {
                        retrieveHandler.sendMessage(MSG_RETRIEVE_LIST_UPDATE);
                    }
                } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    SLog.d(TAG, "ACTION_LOCALE_CHANGED");
                    if (retrieveHandler != null) {
                        retrieveHandler.sendMessage(MSG_RETRIEVE_APPNAME_UPDATE);
                    }
                }
            }
        }
    };

    private class RetrievingTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Poll once a second until the app list has been created
            do {
                try {
                    // Sleeps before the first check, so completion takes at least a second even
                    // when the list is already created. An interrupt is logged and polling
                    // continues.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!(VoiceNotificationUtil.getInstance(mContext).isListCreated()));
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread. After onDestroy the handler is null and the
            // result is dropped.
            if (retrieveHandler != null) {
                retrieveHandler.sendMessage(MSG_RETRIEVE_LIST_COMPLETE);
            }
        }
    }

    /**
     * Each change of the zen mode setting asks VoiceNotificationUtil to signal a list update; the
     * fragment does not rebuild the list here itself.
     */
    private final ContentObserver interruptionsModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Log.d(TAG, "after L, if interruption mode changed, App list have to update");
            VoiceNotificationUtil.getInstance(mContext).notifyOnlyListUpdated(mContext);

        }
    };
}
