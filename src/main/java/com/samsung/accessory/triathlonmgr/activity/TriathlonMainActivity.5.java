package com.samsung.accessory.triathlonmgr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.TriathlonMusicActivity;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.DeviceStorageUtil;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileListItem;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileSizeNotation;
import com.samsung.accessory.triathlonmgr.apk.update.util.StubListener;
import com.samsung.accessory.triathlonmgr.device.update.util.DeviceStubListener;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;
import java.util.ArrayList;

public class TriathlonMainActivity extends BaseFragment implements StubListener, DeviceStubListener {

	public int TAB_TAG;

	private View mView;
	private CustomDialog mConnectDialog = null;
	private Context mContext;
	private boolean IsConnected = false;
	/**
	 * Static, so every instance of this fragment shares one service reference.
	 */
	private static IBTRemoteService remoteService = null;
	private boolean IsOTGConnected = false;
	private int SETTINGS_TAB = 1;


	private View mMusicCardLayout;
	private TextView memoryUsedSizeText;
	private TextView memoryTotalSizeText;
	private LinearLayout mMemoryInfoLayout;
	private TextView memoryGetTimeText;

	private RelativeLayout mVoiceCommandsLayout1;
	private RelativeLayout mVoiceCommandsLayout2;
	private RelativeLayout mVoiceNotificationLayout;

	private View mSettingsTabConnected;
	private View mSettingsTabDisconnected;

	private TextView mDeviceConnectState;

	private void setOTGmemoryCard() {
		Log.d("Triathlon_MainActivity(Fragment)", "setOTGmemoryCard(): IsOTGConnected="+IsOTGConnected+", IsConnected="+IsConnected);

		Util.getLastStorageInfoLog(mContext);
		long totalSize = Util.getLastStorageTotalSize(mContext);
		long availSize = Util.getLastStorageAvailSize(mContext);
		int tracks = Util.getLastStorageTracks(mContext);
		TextView usedUnitTextView = (TextView) mMusicCardLayout.findViewById(R.id.memory_used_size_unit_text);

		// The track text is built from the stored count, before the OTG branch below refreshes
		// tracks, so it reflects the previous stored value.
		String numOfTrack = mContext.getResources().getQuantityString(R.plurals.NNNtrack, tracks, tracks);
		if (IsOTGConnected) {
			ArrayList<FileListItem> result = DeviceStorageUtil.createSyncedFileListArray();
			totalSize = DeviceStorageUtil.getOTGTotalSize();
			availSize = DeviceStorageUtil.getOTGAvailableSize();
			tracks = result.size();

			// Persists the live OTG values so the card can still show them later when only the BT
			// connection is up.
			Util.setLastStorageTotalSize(mContext, totalSize);
			Util.setLastStorageAvailSize(mContext, availSize);
			Util.setLastStorageTracks(mContext, tracks);

			// Used size is total minus available, e.g. 4,000,000,000 - 1,000,000,000 =
			// 3,000,000,000 bytes passed to FileSizeNotation.
			FileSizeNotation usedSizeNotation = new FileSizeNotation(totalSize-availSize);
			memoryUsedSizeText.setText(usedSizeNotation.getNumberString());
			usedUnitTextView.setText(usedSizeNotation.getUnitString());
			memoryTotalSizeText.setText("3.5");
			mMemoryInfoLayout.setVisibility(View.VISIBLE);
			memoryGetTimeText.setText(numOfTrack);
			memoryGetTimeText.setVisibility(View.VISIBLE);

		} else if (IsConnected && totalSize != -1L && availSize != -1L && tracks != -1) {
			// Not on OTG: show the last stored storage info
			Log.d("Triathlon_MainActivity(Fragment)", "setOTGmemoryCard(): IsConnected: totalSize= "+totalSize+", availSize="+availSize+", "+tracks);
			FileSizeNotation usedSizeNotation = new FileSizeNotation(totalSize-availSize);
			memoryUsedSizeText.setText(usedSizeNotation.getNumberString());
			usedUnitTextView.setText(usedSizeNotation.getUnitString());
			memoryTotalSizeText.setText("3.5");
			mMemoryInfoLayout.setVisibility(View.VISIBLE);
			memoryGetTimeText.setText(numOfTrack);
			memoryGetTimeText.setVisibility(View.VISIBLE);
		}else{
			mMemoryInfoLayout.setVisibility(View.GONE);
			memoryGetTimeText.setVisibility(View.GONE);
		}


	}

	private void initSettingsTabMenu() {
		Log.d("Triathlon_MainActivity(Fragment)", "onActivityCreated()");

		if(!Util.getVoiceNotificationSupported(mContext)) {
			Log.d("Triathlon_MainActivity(Fragment)", "voice notification disabled!");
			mVoiceNotificationLayout.setVisibility(View.GONE);
		} else {
			mVoiceNotificationLayout.setVisibility(View.VISIBLE);
		}

		if(IsConnected) {
			setConnectedSettingTab();
		} else {
			setDisconnectedSettingTab();

		}
		// Voice command rows stay visible only on a Samsung device that supports
		// "bluetooth_hfp_ibr"; otherwise both are hidden.
		if(Util.isSamsungDevice() &&
				Util.isSupportVoiceControl(mContext,"bluetooth_hfp_ibr")) {
			SLog.d("Triathlon_MainActivity(Fragment)","isInbandRingtoneSupproted true");
			((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_voice_commands_sub_txt))
					.setText(mContext.getString(R.string.settings_answer_calls_by_expl,
							mContext.getString(R.string.settings_answer_calls_Answer),
							mContext.getString(R.string.settings_answer_calls_Reject)));
			((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_voice_commands_sub_txt))
					.setText(mContext.getString(R.string.settings_answer_calls_by_expl,
							mContext.getString(R.string.settings_answer_calls_Answer),
							mContext.getString(R.string.settings_answer_calls_Reject)));
		} else {
			Log.d("Triathlon_MainActivity(Fragment)", "isInbandRingtoneSupproted false");
			showVoiceCommandsSettingsTab(false);

		}

		((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_about_gear_txt))
			.setText(mContext.getString(R.string.settings_about_gear,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_about_gear_txt))
			.setText(mContext.getString(R.string.settings_about_gear,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_notification_sub_txt))
			.setText(mContext.getString(R.string.menu_noti_sub_txt,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_notification_sub_txt))
			.setText(mContext.getString(R.string.menu_noti_sub_txt,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_ambient_sound_sub_txt))
			.setText(mContext.getString(R.string.settings_ambient_sound_expl,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_ambient_sound_sub_txt))
			.setText(mContext.getString(R.string.settings_ambient_sound_expl,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_menu_readout_sub_txt))
			.setText(mContext.getString(R.string.settings_menu_readout_explain,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_menu_readout_sub_txt))
			.setText(mContext.getString(R.string.settings_menu_readout_explain,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabConnected.findViewById(R.id.menu_list_select_device_sub_txt))
			.setText(mContext.getString(R.string.tutorial_tips_select_main_device_description1,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		((TextView)mSettingsTabDisconnected.findViewById(R.id.menu_list_select_device_sub_txt))
			.setText(mContext.getString(R.string.tutorial_tips_select_main_device_description1,
				mContext.getString(R.string.Gear_Triathlon_ABB)));

		// Called after all texts and visibilities are set.
		initViewList();
	}

	private void showVoiceCommandsSettingsTab(boolean show) {
		Log.d("Triathlon_MainActivity(Fragment)", "showVoiceCommandsSettingsTab()::"+ show);

		// GONE rather than INVISIBLE, so the hidden rows take no space in the list.
		int visivility = show?View.VISIBLE:View.GONE;
		mVoiceCommandsLayout1.setVisibility(visivility);
		mVoiceCommandsLayout2.setVisibility(visivility);
	}

	private void setOnclickListenerMenuItem(int id, final int num, final Class<?> cls) {
		mView.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Triathlon_MainActivity(Fragment)", "UI::TriathlonMainActivity(Fragment) --> addSecondFragment(" + cls.getName() + ")");
				// Closes any open connect dialog before leaving the screen, so it is not left
				// showing over the next screen.
				if (mConnectDialog != null && mConnectDialog.isShowing()) {
					mConnectDialog.dismiss();
					mConnectDialog = null;
				}
				// Activity subclasses are started with an Intent; any other class is handed to the
				// host as a second fragment.
				if (Activity.class.isAssignableFrom(cls)) {
					Intent intent = new Intent(mContext, cls);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				} else {
					TriathlonMainFragmentActivity.getInstance().addSecondFragment(cls);
				}
				// Logs the music entry only when it is opened from the settings tab (TAB_TAG equal
				// to SETTINGS_TAB, which is 1).
				if (cls.equals(TriathlonMusicActivity.class) && TAB_TAG == SETTINGS_TAB) {
					new GcimLoggerUtil.
							Builder(mContext, "MC05", true).
							setExtra(GcimLoggerUtil.ENTERING_PATH[1]).
							buildAndSend();
				}

			}
		});
	}

	public int updateHomeMenu() {
		// Returns 2 only when mDeviceConnectState exists and IsConnected is true; otherwise 1,
		// even when connected, if the view is not bound yet.
		int stage = 1;
		// Without the remote service, OTG is inferred from how many USB storage paths exist; zero
		// or one path means no OTG.
		if(remoteService == null) {
			ArrayList<String> result = DeviceStorageUtil.getUsbStoragePaths();
			// A second storage path means an OTG storage is attached
			if(result.size() >= 2) {
				IsOTGConnected = true;
			} else {
				IsOTGConnected = false;
			}
			Log.d("Triathlon_MainActivity(Fragment)", "storage size = "+result.size());
		} else {
			try {
				// On RemoteException IsOTGConnected keeps its previous value rather than being
				// reset.
				IsOTGConnected = remoteService.isOTGConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// DEVELOP_MODE overrides both detection paths, so the OTG card always shows live storage.
		if (DeviceStorageUtil.DEVELOP_MODE) {
			IsOTGConnected = true;	// for test
		}

		if (mDeviceConnectState != null) {
			if (IsConnected) {
				Log.d("Triathlon_MainActivity(Fragment)", "updateHomeMenu()::only BT connected/ "+IsConnected+ " "+IsOTGConnected);
				setConnectedMainScreen();
				stage = 2;
			} else {
				Log.d("Triathlon_MainActivity(Fragment)", "updateHomeMenu()::BT and OTG all disconnected/ "+IsConnected+IsOTGConnected);
				setDisconnectedMainScreen();
				stage = 1;
			}
			setBatteryIcon();
			initSettingsTabMenu();
		}

		// Runs even when mDeviceConnectState is null, so the memory card is refreshed before the
		// screen views are set up.
		setOTGmemoryCard();

		return stage;
	}

}
