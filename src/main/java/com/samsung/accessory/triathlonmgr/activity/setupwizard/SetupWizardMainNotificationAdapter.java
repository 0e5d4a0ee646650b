/*
 * Binds a list of VoiceNotificationApp entries to setup wizard rows, each showing an icon, a name
 * and a checkbox that mirrors the entry's checked flag. getView inflates or reuses a row through a
 * MainViewHolder kept as the view tag, then attaches a click listener bound to that row's
 * position. The listener copies the new checkbox state into the entry. For the
 * "com.android.incoming" entry it also reads a voice control setting before changing the in-band
 * ringtone for mDeviceId. Every click then reports its position through ICheckedNotificationApp,
 * and getCheckedCount tallies the checked entries.
 */
package com.samsung.accessory.triathlonmgr.activity.setupwizard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationApp;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SetupWizardMainNotificationAdapter extends BaseAdapter {

	private static final String TAG = "SetupWizardMainNotificationAdapter";
	/**
	 * getList returns this same list object, so changes made by the caller show up in the rows on
	 * the next getView.
	 */
	private final ArrayList<VoiceNotificationApp> mAppList;
	private String mDeviceId;
	private LayoutInflater mInflater;
	private Activity mActivity;
	private Context mContext;
	/**
	 * Only weak references are kept, so holders of dropped rows can still be garbage collected.
	 */
	private List<WeakReference<MainViewHolder>> mRecycleHolderList = new ArrayList<WeakReference<MainViewHolder>>();
	private ICheckedNotificationApp mListener;
	public static final String TYPE_NAME = "app_name";
	public static final String TYPE_DESCRIPTION = "full_description";
	public static final int TYPE_INT_DESCRIPTION = 0;
	public static final int TYPE_INT_NAME = 1;
	public CustomDialog dialogBox;

	public SetupWizardMainNotificationAdapter(Context context,
			ArrayList<VoiceNotificationApp> iAppList,
			ICheckedNotificationApp listener, String deviceId) {
		mActivity = (Activity) context;
		mAppList = iAppList;
		mDeviceId = deviceId;
		mContext = context;
		mListener = listener;
		Log.d(TAG, "Start SetupWizardMainNotificationAdapter");
	}

	public ArrayList<VoiceNotificationApp> getList() {
		return mAppList;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so no position is ever requested from it.
		return (mAppList != null) ? mAppList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		MainViewHolder mainViewHolder;
		mInflater = mActivity.getLayoutInflater();

		Log.d(TAG, "Create App list");
		// A null convertView means there is no row to recycle: the layout is inflated and its
		// child views are looked up once, then stored in the tag for later reuse.
		if (convertView == null) {
			itemView = mInflater.inflate(R.layout.setupwizard_listview, parent, false);
			mainViewHolder = new MainViewHolder();
			mainViewHolder.listlayout = (RelativeLayout)itemView.findViewById(R.id.main_notifiation_list);
			mainViewHolder.selectApp = (CheckBox) itemView	.findViewById(R.id.setup_listview_cb);
			mainViewHolder.appIcon = (ImageView) itemView	.findViewById(R.id.main_listview_iconimg);
			mainViewHolder.appName = (TextView) itemView.findViewById(R.id.main_textview1);
			mainViewHolder.appName.setSelected(true);
			// The name gets the screen width minus 114 dips; for example, a 1080 px wide screen at
			// density 3.0 gives 1080 - 342 = 738 px.
			int listMaxWidth = calcMaxWidthForAppName();
			mainViewHolder.appName.setMaxWidth(listMaxWidth);
			itemView.setTag(mainViewHolder);
			mRecycleHolderList
					.add(new WeakReference<SetupWizardMainNotificationAdapter.MainViewHolder>(
							mainViewHolder));
		} else {
			itemView = convertView;
			mainViewHolder = (MainViewHolder) convertView.getTag();
		}
		// Icon and name are set on every call, because a recycled row still shows the previous
		// app's values.
		if (mAppList.get(position) != null) {

			mainViewHolder.appIcon.setImageDrawable((mAppList.get(position))
					.getAppIconImg());
			mainViewHolder.appName.setText((mAppList.get(position)).getAppName());
		}
		mainViewHolder.appIcon.setVisibility(View.VISIBLE);

		mainViewHolder.listlayout.setClickable(false);
		boolean setCheck = mAppList.get(position).isChecked();
		mainViewHolder.selectApp.setChecked(setCheck);
		// A new listener replaces the old one, so a recycled checkbox reports its current position
		// and not the one it was first bound to.
		mainViewHolder.selectApp.setOnClickListener(new selectAppClickListener(
				position, mainViewHolder));
		return itemView;
	}

	private int calcMaxWidthForAppName() {
		int nWidth = mActivity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		return (int) (nWidth - convertDipToPixels(114));
	}

	private int convertDipToPixels(float dips) {
		// Adding 0.5 before the int cast rounds to the nearest pixel; 114 dips at density 2.625
		// gives 299.25 + 0.5, truncated to 299.
		return (int) (dips * this.mActivity.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static class MainViewHolder {
		public View listlayout;
		public ImageView appIcon;
		public ImageView settingBtn;
		public TextView appName;
		public CheckBox selectApp;
	}

	public interface ICheckedNotificationApp {
		public void setCheckedApp(int position);
	}

	private class selectAppClickListener implements CheckBox.OnClickListener {
		private final int mPosition;
		private final CheckBox checkBox;

		public selectAppClickListener(int position, MainViewHolder mViewHolder) {
			mPosition = position;
			// The checkbox is captured when the row is bound; onClick runs after the checkbox has
			// toggled, so isChecked() returns the new state.
			checkBox = mViewHolder.selectApp;
		}

		@Override
		public void onClick(View v) {
			Log.d(TAG, "list clicked.");
			try {
				VoiceNotificationApp selectednotiApp = mAppList.get(mPosition);
				selectednotiApp.setChecked((checkBox.isChecked()));

				if(selectednotiApp.getPackageName().equals("com.android.incoming")){
					// Stays false when the setting or the provider is missing, the provider returns
					// no bundle, or the value is neither 0 nor 1.
					boolean sat = false;
					try {
						// From API 23 the voice control state is read from the call settings provider
						if(Build.VERSION.SDK_INT < 23) {
							sat = (Settings.System.getInt(mActivity.getApplicationContext().getContentResolver(), "voice_input_control_incomming_calls") == 1);
						} else {
							ContentResolver resolver = mContext.getContentResolver();
							Uri uri = Uri.parse("content://com.android.phone.callsettings");
							Bundle bundle = resolver.call(uri, "get_voice_control_incoming", null, null);
							if(bundle != null) {
								if(bundle.getInt("voice_control_incoming") == 0) {
									sat = false;
								} else if(bundle.getInt("voice_control_incoming") == 1) {
									sat = true;
								}
							}
						}
					} catch (Settings.SettingNotFoundException | IllegalArgumentException e) {
						e.printStackTrace();
					}
					SLog.d(TAG, "sat = "+sat);
                    // Unchecking while voice control for incoming calls is on leaves the in-band
                    // ringtone unchanged; every other case writes the new checkbox state.
                    if ( !checkBox.isChecked()&&sat) {
                    	SLog.d(TAG, "want to off, but already on for Voice Control");
                    	
                    } else {
                    	Util.setInbandRingtone(mActivity.getApplicationContext(), mDeviceId, checkBox.isChecked());
                    }

				}
			} catch (IndexOutOfBoundsException e) {
				// If the position is out of range, the exception is only printed, and the callback
				// below still runs.
				e.printStackTrace();
			}
			// The callback always gets the position, even when the entry update failed.
			if (null != mListener) {
				mListener.setCheckedApp(mPosition);
			}
		}
	}

	public int getCheckedCount() {
		Log.d(TAG, "getCheckedCount()");
		int markCount = 0;
		// The loop is bounded by getCount, so a null list yields 0 and the list is never read.
		for (int i = 0; getCount() > i; i++) {
			if (mAppList.get(i).isChecked()) {
				markCount++;
			}
		}
		return markCount;
	}

}
