/*
 * Shows a checkable list of apps for voice notifications, where each row's description says
 * whether the app name or the full description is read out; incoming call also shows its repeat
 * option. Tapping a row's right-hand area flips the item's checked flag and tells the listener.
 * Tapping the row itself opens a single-choice dialog whose answer is held in a pending map until
 * saveNotificationDetails writes it through Util. Binding the incoming call, message and alarm
 * rows records their stored enabled state and detail type. At save time sendGcimLoggingData
 * compares that snapshot, and the checked count taken in the constructor, with the stored values
 * and sends usage logs.
 */
package com.samsung.accessory.triathlonmgr.activity.voicenotification;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.accessory.triathlonmgr.util.TalkbackUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VoiceNotificationListAdapter extends BaseAdapter {
    private static final String TAG = "Triathlon_VoiceNotificationListAdapter";

    /**
     * Kept by reference, not copied: getList hands back this same list, and checked flags set by
     * the click listener are visible to the caller.
     */
    private final ArrayList<VoiceNotificationApp> mAppList;
    /**
     * May be null; the click listener checks for that before calling it.
     */
    private ICheckedNotificationApp mListener;
    private LayoutInflater mInflater;
    private String mDeviceId;
    private Activity mActivity;
    private Context mContext;

    /**
     * Gets a weak reference to every ViewHolder made in getView, so holding them here does not
     * keep rows alive.
     */
    private List<WeakReference<ViewHolder>> mRecycleHolderList = new ArrayList<WeakReference<ViewHolder>>();

    /**
     * Pending detail choices keyed by package name, each TYPE_NAME or TYPE_DESCRIPTION. They take
     * priority over stored values when a row is bound, and saveNotificationDetails clears them
     * after writing them.
     */
    private HashMap<String, String> mNotificationDetails = new HashMap<String, String>();

    /**
     * Index 0 is incoming call, 1 is message and 2 is alarm, matching the name array in
     * sendGcimLoggingData. A slot stays true until its row is bound.
     */
    private boolean[] mPreCheckBtnStatus = {true, true, true};
    /**
     * Static, so it is shared by every adapter instance. getView sets it from the stored repeat
     * setting, and the dialog handler reads it to rebuild the incoming call description.
     */
    public static boolean IsIncomingCallRepeat = true;
    /**
     * Checked total at construction, compared at save time to decide whether the app-count logs
     * are sent.
     */
    private int mPreCheckedTotalAppListCount;
    /**
     * Same index order as mPreCheckBtnStatus. Each slot holds only TYPE_NAME or TYPE_DESCRIPTION.
     */
    private String[] mPreDescrptionStatus = {TYPE_NAME, TYPE_NAME, TYPE_NAME};
    /**
     * True unless set otherwise. When false, new rows use the shorter item height, the description
     * is hidden and tapping the row does nothing.
     */
    private boolean descriptionVisibility;
    private TalkbackUtils talkback;
    public CustomDialog dialogBox;

    public static final String TYPE_DESCRIPTION = "full_description";
    public static final String TYPE_NAME = "app_name";
    /**
     * Dialog positions: the dialog lists the full-description string first (0) and the app-name
     * string second (1), and the selection handler reads msg.what against the same codes.
     */
    public static final int TYPE_INT_DESCRIPTION = 0;
    public static final int TYPE_INT_NAME = 1;

    /**
     * Called with the row position after that item's checked flag has changed.
     */
    public interface ICheckedNotificationApp {
        void setCheckedApp(int position);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. A null list gives a
     * zero count here, since getCount guards it.
     */
    public VoiceNotificationListAdapter(Context context, ArrayList<VoiceNotificationApp> iAppList, ICheckedNotificationApp listener, String deviceId) {
        mActivity = (Activity) context;
        mAppList = iAppList;
        mListener = listener;
        mDeviceId = deviceId;
        mContext = context;
        descriptionVisibility = true;
        talkback = new TalkbackUtils(context);
        mPreCheckedTotalAppListCount = getCheckedCount();
    }

    public ArrayList<VoiceNotificationApp> getList() {
        return mAppList;
    }

    /**
     * Null-safe, unlike getItem and the other direct uses of mAppList, which would throw on a null
     * list.
     */
    public int getCount() {
        return mAppList != null ? mAppList.size() : 0;
    }

    public Object getItem(int position) {
        return mAppList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Visibility and click handling follow this flag on the next bind. Row height is set only when
     * a row is inflated, so recycled rows keep their earlier height.
     */
    public void setDescriptionVisibility(boolean visibility) {
        descriptionVisibility = visibility;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parents) {
        RelativeLayout listlayout = null;
        RelativeLayout checkBoxlayout = null;
        ViewHolder viewHolder = null;
        String packageName;

        mInflater = mActivity.getLayoutInflater();

        // Builds a new row and holder only when there is no recycled view. Recycled rows reuse the
        // holder stored as the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_checkbox_with_settingbtn, null);
            viewHolder = new ViewHolder();
            listlayout = (RelativeLayout) convertView.findViewById(R.id.notifiation_list);
            checkBoxlayout = (RelativeLayout) convertView.findViewById(R.id.notifiation_setting_btn);
            viewHolder.listlayout = listlayout;
            viewHolder.checkBoxlayout = checkBoxlayout;
            viewHolder.selectApp = (CheckBox) convertView.findViewById(R.id.listview_cb);
            viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.listview_iconimg);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.textview1);

            // Add the scroll
            viewHolder.appName.setSelected(true);
            viewHolder.appDescription = (TextView) convertView.findViewById(R.id.textview2_second);
            viewHolder.appDescription.setSelected(true);

            // Worked once per inflated row, from the screen width, so the name leaves room for the
            // row's other parts.
            int nWidth = calcMaxWidthForAppName();
            viewHolder.appName.setMaxWidth(nWidth);

            convertView.setTag(viewHolder);
            mRecycleHolderList.add(new WeakReference<ViewHolder>(viewHolder));
            LinearLayout item_layout = (LinearLayout) convertView.findViewById(R.id.notifiation_list_li);
            int itemHeight;
            if (descriptionVisibility) {
                // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the row
                // height is the dimen's pixel size as is.
                itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().
                        getDimensionPixelSize(R.dimen.notification_list_item), mContext.getResources().getDisplayMetrics());
            } else {
                itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().
                        getDimensionPixelSize(R.dimen.setupwizard_notification_list_item), mContext.getResources().getDisplayMetrics());
            }
            item_layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Null entries skip the icon, text, checkbox and snapshot binding, but still get
        // visibility, listeners and accessibility text below.
        if (mAppList.get(position) != null) {
            int index = -1; // save check state
            viewHolder.appIcon.setImageDrawable(mAppList.get(position).getAppIconImg());
            viewHolder.appName.setText(mAppList.get(position).getAppName());

            // The incoming call row is found by its displayed name matching the string resource.
            // Its description becomes "<detail choice>, <repeat choice>".
            if (mAppList.get(position).getAppName().equals(mContext.getString(R.string.notification_incoming_call))) {
                String temp = "";
                // A pending choice from the dialog wins over the stored one, so unsaved edits
                // survive scrolling.
                if (getPendingOrSavedDetails(mAppList.get(position).getPackageName()).
                        equals(TYPE_NAME)) {
                    temp += mContext.getString(R.string.voice_notification_details01) + ", ";
                } else {
                    temp += mContext.getString(R.string.voice_notification_details02) + ", ";
                }
                // The repeat choice is reread from storage on each bind and mirrored into the
                // static flag that the dialog handler uses.
                if (Util.getIncomingCallRepeat(mContext)) {
                    temp += mContext.getString(R.string.repeat_once);
                    IsIncomingCallRepeat = true;
                } else {
                    temp += mContext.getString(R.string.do_not_repeat);
                    IsIncomingCallRepeat = false;
                }
                viewHolder.appDescription.setText(temp);
            } else {
                viewHolder.appDescription.setText(
                        getPendingOrSavedDetails(mAppList.get(position).getPackageName()).
                                equals(TYPE_NAME) ? R.string.voice_notification_details01 : R.string.voice_notification_details02);
            }

            packageName = mAppList.get(position).getPackageName();
            boolean setCheck = mAppList.get(position).isChecked();
            viewHolder.selectApp.setChecked(setCheck);
            SLog.d(TAG, "getView() : mAppList :: position =" + position + " packageName = " + packageName
                    + " isAppNotificationEnabled() = " + setCheck + " Desc. Setting = " + viewHolder.appDescription.getText().toString());

            // Only the three fixed packages get a snapshot slot; any other package leaves index at
            // -1 and is skipped.
            if (packageName.equals(Constants.INCOMING_CALL_NAME)) {
                index = 0;
            } else if (packageName.equals(Constants.MESSAGE_NAME)) {
                index = 1;
            } else if (packageName.equals(Constants.ALARM_NAME)) {
                index = 2;
            }

            if (index >= 0) {
                // The snapshot comes from storage, not the pending map, so it holds the state
                // before saving even after a dialog choice. Stored values other than TYPE_NAME are
                // recorded as TYPE_DESCRIPTION.
                mPreCheckBtnStatus[index] = Util.isAppNotificationEnabled(mContext, packageName);
                mPreDescrptionStatus[index] = (Util.getAppNotificationDetails(mContext, packageName).equals(TYPE_NAME))
                        ? TYPE_NAME : TYPE_DESCRIPTION;
            }
        }
        viewHolder.appIcon.setVisibility(View.VISIBLE);
        if (descriptionVisibility) {
            viewHolder.appDescription.setVisibility(View.VISIBLE);
            // A new listener is made on every bind, so a recycled row always acts on its current
            // position and holder.
            viewHolder.listlayout.setOnClickListener(new selectSettingBtnClickListener(position, viewHolder));
        } else {
            viewHolder.listlayout.setClickable(false);
            viewHolder.appDescription.setVisibility(View.GONE);
        }
        // The right-hand area always toggles the checkbox, whether or not descriptions are shown.
        viewHolder.checkBoxlayout.setOnClickListener(new selectAppClickListener(position, viewHolder));
        viewHolder.checkBoxlayout.setContentDescription(mContext.getResources().getString(R.string.menu_settings) + ", " + talkback.tbButtonString());
        // Builds the accessibility text from tick state, name and description, in that order; both
        // click listeners rebuild it the same way after a change.
        if (viewHolder.selectApp.isChecked()) {
            viewHolder.listlayout.setContentDescription(talkback.tbTick_box_String()
                    + ", " + talkback.tbTickedString()
                    + ", " + viewHolder.appName.getText().toString()
                    + ", " + viewHolder.appDescription.getText().toString());
        } else {
            viewHolder.listlayout.setContentDescription(talkback.tbTick_box_String()
                    + ", " + talkback.tbNot_ticked_String()
                    + ", " + viewHolder.appName.getText().toString()
                    + ", " + viewHolder.appDescription.getText().toString());
        }
        return convertView;
    }

    /**
     * Example: a 1080 px wide screen at density 3 takes off 114 dp, which is 342 px, leaving 738
     * px for the name.
     */
    private int calcMaxWidthForAppName() {
        // Get device screen width
        DisplayMetrics dm = mActivity.getApplicationContext().getResources().getDisplayMetrics();
        int nWidth = dm.widthPixels;

        // Subtract the width taken by the other items in the row
        nWidth -= convertDipToPixels(14 + 60 + 10 + 30);
        return nWidth;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 114 × 3 + 0.5 = 342.5, which
     * gives 342.
     */
    private int convertDipToPixels(float dips) {
        return (int) (dips * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns the pending choice if the dialog set one, otherwise the value stored through Util
     * for that package.
     */
    private String getPendingOrSavedDetails(String packageName) {
        String pending = mNotificationDetails.get(packageName);
        return pending != null ? pending : Util.getAppNotificationDetails(mActivity.getApplicationContext(), packageName);
    }

    /**
     * Cached row views, kept in the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public View listlayout;
        public View checkBoxlayout;
        public TextView appDescription;
        public ImageView appIcon;
        public ImageView settingBtn;
        public CheckBox selectApp;
        public TextView appName;
    }

    /**
     * Flips the checkbox itself rather than relying on the tapped view, so the row area and the
     * checkbox stay in step.
     */
    private class selectAppClickListener implements android.view.View.OnClickListener {
        private final int mPosition;
        private final CheckBox checkBox;
        private final ViewHolder viewHolder;

        public selectAppClickListener(int position, ViewHolder mViewHolder) {
            mPosition = position;
            checkBox = mViewHolder.selectApp;
            viewHolder = mViewHolder;
        }

        public void onClick(View v) {
            Log.d(TAG, "list clicked.");
            try {
                // Read before any change, so if the list has shrunk since binding, the exception
                // is caught and nothing is altered.
                VoiceNotificationApp selectednotiApp = mAppList.get(mPosition);
                boolean check;
                if (checkBox.isChecked()) {
                    check = false;
                } else {
                    check = true;
                }
                checkBox.setChecked(check);
                if (check) {
                    viewHolder.listlayout.setContentDescription(talkback.tbTick_box_String()
                            + ", " + talkback.tbTickedString()
                            + ", " + viewHolder.appName.getText().toString()
                            + ", " + viewHolder.appDescription.getText().toString());
                } else {
                    viewHolder.listlayout.setContentDescription(talkback.tbTick_box_String()
                            + ", " + talkback.tbNot_ticked_String()
                            + ", " + viewHolder.appName.getText().toString()
                            + ", " + viewHolder.appDescription.getText().toString());
                }
                // The model is updated before the listener runs, so the callback sees the new
                // checked state.
                selectednotiApp.setChecked(check);
                if (mListener != null) {
                    mListener.setCheckedApp(mPosition);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    private class selectSettingBtnClickListener implements android.view.View.OnClickListener {
        private final int mPosition;
        private final TextView textDescrption;
        private final ViewHolder mViewHolder;

        public selectSettingBtnClickListener(int position, ViewHolder mViewHolder) {
            mPosition = position;
            textDescrption = mViewHolder.appDescription;
            this.mViewHolder = mViewHolder;
        }

        public void onClick(View v) {
            // Ignores taps while a dialog from an earlier tap is still open, so dialogs never
            // stack.
            if (dialogBox != null) {
                if (dialogBox.isShowing()) {
                    return;
                }
            }
            final VoiceNotificationApp selectednotiApp = mAppList.get(mPosition);
            Log.d(TAG, "selectSettingBtnClickListener pkgName = " + selectednotiApp.getPackageName());

            final String firstItem = mActivity.getString(R.string.voice_notification_details02);
            final String seconedItem = mActivity.getString(R.string.voice_notification_details01);
            // The current choice is read from the shown text. The incoming call text also contains
            // the app-name string, so contains rather than equals detects it.
            String strType = textDescrption.getText().toString();

            int type;
            if (strType.contains(mContext.getString(R.string.voice_notification_details01))) {
                type = TYPE_INT_NAME;
            } else {
                type = TYPE_INT_DESCRIPTION;
            }
            final boolean isIncomingCall = selectednotiApp.getAppName().equals(mContext.getString(R.string.notification_incoming_call));

            dialogBox = new CustomDialog(mActivity, 5);
            Log.d(TAG, "dialog create.");
            if (isIncomingCall) {
                dialogBox.setIsIncomingdall(true);
            } else {
                dialogBox.setIsIncomingdall(false);
            }
            // Passes the current type as the preselected position, using the TYPE_INT codes.
            dialogBox.setIncomingcallPosition(type);
            dialogBox.setCanceledOnTouchOutside(false);
            dialogBox.setTitleText(selectednotiApp.getAppName());
            // Saving a choice only records it in mNotificationDetails and updates the text.
            // Nothing is stored until saveNotificationDetails runs.
            dialogBox.setSingleSelectHandler(new Handler() {
                public void handleMessage(Message msg) {
                    if (isIncomingCall) {
                        String temp = "";
                        // The incoming call dialog stays open here, and any what other than 1
                        // counts as full description.
                        if (msg.what == 1) {
                            mNotificationDetails.put(selectednotiApp.getPackageName(), TYPE_NAME);
                            temp += mContext.getString(R.string.voice_notification_details01) + ", ";
                        } else {
                            mNotificationDetails.put(selectednotiApp.getPackageName(), TYPE_DESCRIPTION);
                            temp += mContext.getString(R.string.voice_notification_details02) + ", ";
                        }
                        // Uses the repeat flag from the last bind, not a fresh read from storage.
                        if (IsIncomingCallRepeat) {
                            temp += mContext.getString(R.string.repeat_once);
                        } else {
                            temp += mContext.getString(R.string.do_not_repeat);
                        }
                        textDescrption.setText(temp);
                    } else {
                        // Other apps close the dialog on any message; only what values 1 and 0
                        // change the choice, and others leave it as it was.
                        dialogBox.dismiss();
                        if (msg.what == 1) {
                            Log.d(TAG, "details:: name selected.");
                            mNotificationDetails.put(selectednotiApp.getPackageName(), TYPE_NAME);
                            textDescrption.setText(R.string.voice_notification_details01);
                        } else if (msg.what == 0) {
                            Log.d(TAG, "details:: description selected");
                            mNotificationDetails.put(selectednotiApp.getPackageName(), TYPE_DESCRIPTION);
                            textDescrption.setText(R.string.voice_notification_details02);
                        }
                    }
                    // Rebuilds the accessibility text so screen readers hear the new description.
                    if (mViewHolder.selectApp.isChecked()) {
                        mViewHolder.listlayout.setContentDescription(talkback.tbTick_box_String()
                                + ", " + talkback.tbTickedString()
                                + ", " + mViewHolder.appName.getText().toString()
                                + ", " + mViewHolder.appDescription.getText().toString());
                    } else {
                        mViewHolder.listlayout.setContentDescription(talkback.tbTick_box_String()
                                + ", " + talkback.tbNot_ticked_String()
                                + ", " + mViewHolder.appName.getText().toString()
                                + ", " + mViewHolder.appDescription.getText().toString());
                    }
                }
            });
            dialogBox.setCancelHandler(new Handler() {
                public void handleMessage(Message msg) {
                    dialogBox.dismiss();
                }
            });
            dialogBox.show();
            // Items are ordered so their positions match TYPE_INT_DESCRIPTION (0) and
            // TYPE_INT_NAME (1), with type preselected.
            dialogBox.setListAdapter(new String[]{firstItem, seconedItem}, type);
        }
    }

    /**
     * Walks the whole list each call; an empty or null list gives 0.
     */
    public int getCheckedCount() {
        Log.d(TAG, "getCheckedCount()");
        int markCount = 0;
        for (int i = 0; i < getCount(); i++) {
            if (mAppList.get(i).isChecked()) {
                markCount++;
            }
        }
        return markCount;
    }

    /**
     * Writes every pending choice to storage before logging, so sendGcimLoggingData compares the
     * snapshot against the saved values. The pending map is then emptied.
     */
    public void saveNotificationDetails() {
        if (mNotificationDetails != null && mNotificationDetails.size() >= 0) {
            Set<String> set = mNotificationDetails.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String k = iterator.next();
                String value = mNotificationDetails.get(k);
                Util.setAppNotificationDetails(mActivity, k, value);
                Log.d(TAG, k + " / " + value);
            }
            sendGcimLoggingData();
            mNotificationDetails.clear();
        } else {
            sendGcimLoggingData();
        }
    }

    /**
     * For each fixed feature, a change in enabled state logs OFF if it was on. Otherwise it logs
     * the current detail type. Example: message was on with TYPE_NAME and is now on with
     * TYPE_DESCRIPTION, so the state is unchanged but the type differs, and NC04 is sent with the
     * full-description option.
     */
    private void sendGcimLoggingData() {
        String[] notificationFeatureIDs = {"NC03", "NC04", "NC05"};
        String[] notificationNames = {Constants.INCOMING_CALL_NAME, Constants.MESSAGE_NAME, Constants.ALARM_NAME};
        String logMsg = null;
        int idx;

        for (idx = 0; idx < notificationFeatureIDs.length; ++idx) {
            Log.d(TAG, "mPreCheckBtnStatus[" + idx + "]: " + mPreCheckBtnStatus[idx]
                    + " , " + Util.isAppNotificationEnabled(mContext, notificationNames[idx])
                    + " ,  mPreDescrptionStatus[" + idx + "]: " + mPreDescrptionStatus[idx]
                    + " , " + Util.getAppNotificationDetails(mContext, notificationNames[idx]));
            if (Util.isAppNotificationEnabled(mContext, notificationNames[idx]) != mPreCheckBtnStatus[idx]) {
                if (mPreCheckBtnStatus[idx]) {
                    logMsg = GcimLoggerUtil.NOTIFICATION_OPTION[2]; // OFF
                } else {
                    if (Util.getAppNotificationDetails(mContext, notificationNames[idx]).equals(TYPE_NAME)) {
                        logMsg = GcimLoggerUtil.NOTIFICATION_OPTION[0]; // AppName
                    } else {
                        logMsg = GcimLoggerUtil.NOTIFICATION_OPTION[1]; // Full desc.
                    }
                }
                new GcimLoggerUtil.Builder(mContext, notificationFeatureIDs[idx], false).setExtra(logMsg).buildAndSend();
            } else {
                // With the enabled state unchanged, a detail change is logged only if the feature
                // was on. Changes made while it stays off are not logged.
                if (mPreCheckBtnStatus[idx] && !mPreDescrptionStatus[idx].equals(Util.getAppNotificationDetails(mContext, notificationNames[idx]))) {
                    if (Util.getAppNotificationDetails(mContext, notificationNames[idx]).equals(TYPE_NAME)) {
                        logMsg = GcimLoggerUtil.NOTIFICATION_OPTION[0]; // AppName
                    } else {
                        logMsg = GcimLoggerUtil.NOTIFICATION_OPTION[1]; // Full desc.
                    }
                    new GcimLoggerUtil.Builder(mContext, notificationFeatureIDs[idx], false).setExtra(logMsg).buildAndSend();
                }
            }
        }
        // number of apps
        int mCurCheckedTotalAppListCount = getCheckedCount();

        // App logs are sent only when the checked total differs from the constructor's count: one
        // NC06 entry per checked package, then NC07 with the bucketed total.
        if (mPreCheckedTotalAppListCount != mCurCheckedTotalAppListCount) {
            for (idx = 0; idx < getCount(); ++idx) {
                if (mAppList.get(idx).isChecked()) {
                    new GcimLoggerUtil.Builder(mContext, "NC06", false).setExtra(mAppList.get(idx).getPackageName()).buildAndSend();
                }
            }

            String applistCount;
            // Totals up to 20 are sent as the number itself, for example 7 becomes "7". Larger
            // totals are bucketed, so 25 becomes "21to30" and 55 becomes "51over".
            if (mCurCheckedTotalAppListCount <= 20) {
                applistCount = Integer.toString(mCurCheckedTotalAppListCount);
            } else if (mCurCheckedTotalAppListCount <= 30) {
                applistCount = "21to30";
            } else if (mCurCheckedTotalAppListCount <= 40) {
                applistCount = "31to40";
            } else if (mCurCheckedTotalAppListCount <= 50) {
                applistCount = "41to50";
            } else {
                applistCount = "51over";
            }

            new GcimLoggerUtil.Builder(mContext, "NC07", false).setExtra(applistCount).buildAndSend();
        }
    }
}
