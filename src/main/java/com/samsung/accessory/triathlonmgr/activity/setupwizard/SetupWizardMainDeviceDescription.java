/*
 * Fragment for the setup wizard's tips page. onCreateView inflates the layout, and
 * onActivityCreated fills its text views from string resources. The manage-tracks image and text
 * depend on whether the device is a Samsung device and whether it is a Japan model. onStart looks
 * up views in the host activity: the Done button sends a batch of logging events that summarise
 * the current settings, then finishes the activity with result code 2. A scroll listener shows a
 * fake header once the header image has scrolled fully out of view.
 */
package com.samsung.accessory.triathlonmgr.activity.setupwizard;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.health.utils.SHealthSharedpreferences;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class SetupWizardMainDeviceDescription extends BaseFragment{

	private TextView mSelectMainEarbudDescTxt;
	private TextView mVolumeControlDescTxt;
	private TextView mMusicControlDescTxt;
	private TextView mMenuReadoutDescTxt;
	private TextView mMenuReadoutDescTxt1;
	private TextView mMenuReadoutDescTxt2;
	private StringBuffer selectMainEarbudDesc;
	private StringBuffer musicControlDesc;
	private StringBuffer readOutMenuOptionsDesc1;
	private StringBuffer readOutMenuOptionsDesc2;
	private FrameLayout mFakeHeaderLayout;
	private ImageView mManagetracksImage;
	private TextView mManageTracksDescTxt;
	private TextView mMeasureHearRateDesc1Txt;
	private TextView mMeasureHearRateDesc2Txt;
	private TextView mDoubleTapDescTxt;
	private TextView mTapAndHoldDescTxt;

	/**
	 * Fake header state: 0 means no state applied yet, 1 means hidden and 2 means shown. It lets
	 * the scroll listener change visibility only when the state changes, not on every scroll
	 * event.
	 */
	private int mFakeHeaderStatus;
	/**
	 * Header image height in pixels; the scroll offset at which the fake header appears.
	 */
	private int mHeaderImageHeight;
	private StringBuffer manageTracksDesc;

	private SetupWizardCustomScrollview mScrollView;
	private static final String TAG = "Triathlon_SetupWizardMainDeviceDescription";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_setupwizard_main_connection_description, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mSelectMainEarbudDescTxt = (TextView) getView().findViewById(R.id.select_main_device_desc_txt);
		mVolumeControlDescTxt = (TextView) getView().findViewById(R.id.volume_control_desc_txt);
		mMusicControlDescTxt = (TextView) getView().findViewById(R.id.music_control_desc_txt);
		mMenuReadoutDescTxt = (TextView) getView().findViewById(R.id.menu_readout_desc_txt);
		mMenuReadoutDescTxt1 = (TextView) getView().findViewById(R.id.menu_readout_desc_txt1);
		mMenuReadoutDescTxt2 = (TextView) getView().findViewById(R.id.menu_readout_desc_txt2);
		mManageTracksDescTxt = (TextView) getView().findViewById(R.id.add_delete_desc_txt);

		mMeasureHearRateDesc1Txt = (TextView) getView().findViewById(R.id.measure_heart_rate_txt_desc1);
		mMeasureHearRateDesc2Txt = (TextView) getView().findViewById(R.id.measure_heart_rate_txt_desc2);

		mDoubleTapDescTxt = (TextView) getView().findViewById(R.id.double_tap_desc);
		mTapAndHoldDescTxt = (TextView) getView().findViewById(R.id.tap_and_hold_desc);

		// Two resource sentences joined with a single space into one paragraph.
		selectMainEarbudDesc = new StringBuffer()
				.append(getString(R.string.tutorial_tips_select_main_device_description1))
				.append(" ")
				.append(getString(R.string.tutorial_tips_select_main_device_description2));
		mSelectMainEarbudDescTxt.setText(selectMainEarbudDesc);

		mVolumeControlDescTxt.setText(getResources().getString(R.string.tutorial_tips_volume_control_description));

		// The count 3 is formatted into the second music control sentence as its argument.
		int repeatCount = 3;
		musicControlDesc = new StringBuffer()
					.append(getString(R.string.tutorial_tips_music_control_description))
					.append(" ")
					.append(getString(R.string.tutorial_tips_music_control_description_add, repeatCount));
		mMusicControlDescTxt.setText(musicControlDesc);

		// Each readout option line starts with the dot symbol and a space, so the two lines read
		// as a bulleted list.
		readOutMenuOptionsDesc1 = new StringBuffer()
			.append(getString(R.string.dot_symbol))
			.append(" ")
			.append(getString(R.string.tutorial_tips_menu_readout_description1));
		readOutMenuOptionsDesc2 = new StringBuffer()
			.append(getString(R.string.dot_symbol))
			.append(" ")
			.append(getString(R.string.tutorial_tips_menu_readout_description2));
		mMenuReadoutDescTxt1.setText(readOutMenuOptionsDesc1);
		mMenuReadoutDescTxt2.setText(readOutMenuOptionsDesc2);

		mMenuReadoutDescTxt.setText(getResources().getString(R.string.tutorial_tips_menu_readout_description,getResources().getString(R.string.Gear_Triathlon_ABB)));
		mManagetracksImage = (ImageView) getView().findViewById(R.id.setuowizard_managetracks_image);

		// On Samsung devices the add/delete image and a two-part text are used; Japan models take
		// a different device-name string in the first part. Other devices get a single non-Samsung
		// text and a different image.
		if(Util.isSamsungDevice())
		{
			Log.d(TAG, "Samsung Device");

			mManagetracksImage.setImageResource(R.drawable.setupwizard_tips_img_addordeletetrack);

			if(Utilities.isJapanModel())
			{
				manageTracksDesc = new StringBuffer()
						.append(getString(R.string.tutorial_tips_add_delete_tracks_description,
								getString(R.string.update_gear_name_jp),
								getString(R.string.Gear_Iconx_PC_manager),
								getString(R.string.Gear_Triathlon_ABB)))
								.append(System.getProperty("line.separator"))
								.append(getString(R.string.tutorial_tips_add_delete_tracks_description2,
										getString(R.string.Gear_Triathlon_ABB),getString(R.string.Gear_Triathlon_ABB),getString(R.string.Gear_Triathlon_ABB)));
			}
			else
			{
				manageTracksDesc = new StringBuffer()
						.append(getString(R.string.tutorial_tips_add_delete_tracks_description,getString(R.string.update_gear_name), getString(R.string.Gear_Iconx_PC_manager), getString(R.string.Gear_Triathlon_ABB)))
						.append(System.getProperty("line.separator"))
						.append(getString(R.string.tutorial_tips_add_delete_tracks_description2, getString(R.string.Gear_Triathlon_ABB),getString(R.string.Gear_Triathlon_ABB),getString(R.string.Gear_Triathlon_ABB)));
			}

		}
		else
		{
			Log.d(TAG, "Non-Samsung Device");

			mManagetracksImage.setImageResource(R.drawable.setupwizard_tips_img_managetracks_otheros);
			manageTracksDesc = new StringBuffer()
					.append(getString(R.string.tutorial_tips_manage_tracks_description_non_samsung, getString(R.string.Gear_Iconx_PC_manager),getString(R.string.Gear_Triathlon_ABB)));

		}

		mManageTracksDescTxt.setText(manageTracksDesc);

		mMeasureHearRateDesc1Txt.setText(getResources().getString(R.string.tips_measure_heart_rate_desc1, getResources().getString(R.string.Gear_Triathlon_ABB)));
		// The number 10 is passed as the format argument of the second heart-rate string.
		mMeasureHearRateDesc2Txt.setText(getResources().getString(R.string.tips_measure_heart_rate_desc2, 10));

		// Each gesture view lists two actions, separated by a comma and a line break.
		mDoubleTapDescTxt.setText(getResources().getString(R.string.tips_next_track)+","
				+"\n"+getResources().getString(R.string.tips_answer_endcall));
		mTapAndHoldDescTxt.setText(getResources().getString(R.string.tips_readout_menu_options)+","
				+"\n"+getResources().getString(R.string.tips_decline_call));
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Button doneBtn = (Button) getActivity().findViewById(R.id.device_noti_buttonright);
		ImageView nextImage = (ImageView) getActivity().findViewById(R.id.main_nextImage);

		// In right-to-left layouts the next arrow is rotated 180 degrees so it points in the
		// reading direction.
		if (Util.isLayoutRTL(getActivity())){
			nextImage.setRotation(180);
		}

		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				sendDefaultGcimLoggingData();
				// The result is set before finish so the calling activity receives result code 2.
				getActivity().setResult(2);
				getActivity().finish();
			}
		});

		mScrollView = (SetupWizardCustomScrollview) getActivity().findViewById(R.id.main_connection_scrollview);
		mScrollView.setVerticalScrollBarEnabled(false);
		mFakeHeaderLayout = (FrameLayout)  getActivity().findViewById(R.id.fake_header_layout);
		// The fake header starts hidden with state 0, so the first scroll event always applies a
		// state.
		mFakeHeaderLayout.setVisibility(View.INVISIBLE);
		mHeaderImageHeight =  (int) getActivity().getResources().getDimensionPixelSize(R.dimen.setupwizard_main_image_height);
		mFakeHeaderStatus = 0;
		// Show the fake header once the header image has scrolled fully out of view
		mScrollView.setOnScrollListener(new SetupWizardCustomScrollview.OnScrollListener() {
			@Override
			public void onScrollOffset(int l, int t, int oldl, int oldt) {
				// Clamping the offset means equality holds only once the scroll reaches the header
				// height. For example, with a 300px header, t=120 gives 120 and hides the header,
				// while t=450 clamps to 300 and shows it. The scroll bar is enabled only while the
				// fake header is visible.
				int selectedTranslationY = Math.min(t, mHeaderImageHeight);
				if (selectedTranslationY == mHeaderImageHeight) {
						if (mFakeHeaderStatus != 2) {
							mFakeHeaderLayout.setVisibility(View.VISIBLE);
							mFakeHeaderStatus = 2;
							mScrollView.setVerticalScrollBarEnabled(true);
						}
				} else {
						if (mFakeHeaderStatus != 1) {
							mFakeHeaderLayout.setVisibility(View.INVISIBLE);
							mFakeHeaderStatus = 1;
							mScrollView.setVerticalScrollBarEnabled(false);
						}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting the state forces the next scroll listener to apply visibility from scratch.
		mFakeHeaderStatus = 0;
	}

	/**
	 * Sends one logging event per setting, each under a fixed category code. A two-valued
	 * preference maps 0 to the first array entry and any other value to the second.
	 */
	private void sendDefaultGcimLoggingData() {
		/**
		 * Select Main Earbud
		 */
		String value;

		if (Util.getMainConnectionStatusPrefs(getActivity()) == 0) {
			value = GcimLoggerUtil.SELECT_MAIN_EARBUD[0];
		} else {
			value = GcimLoggerUtil.SELECT_MAIN_EARBUD[1];
		}
		new GcimLoggerUtil.Builder(getActivity(), "SE01", false)
		.setExtra(value).buildAndSend();

		/**
		 * Music Control Shuffle, Feedback
		 */
		boolean aBoolean = Util.getPlayListShuffleEnablePrefs(getActivity());
		new GcimLoggerUtil.Builder(getActivity(), "MC02", false)
		.setOnOffValue(aBoolean).buildAndSend();

		if (Util.getMusicControlFeedbackPrefs(getActivity()) == 0) {
			value = GcimLoggerUtil.MUSIC_CONTROL_FEEDBACK[0];
		} else {
			value = GcimLoggerUtil.MUSIC_CONTROL_FEEDBACK[1];
		}
		new GcimLoggerUtil.Builder(getActivity(), "MC03", false)
		.setExtra(value).buildAndSend();

		/**
		 * Play music from stored on iconx/play music from stored on phone
		 */

		if (Util.getControlPhoneViaPrefs(getActivity())) {
			// The mapping is inverted here: true selects index 1 and false selects index 0.
			value = GcimLoggerUtil.PLAY_MUSIC_FROM[1];
		} else {
			value = GcimLoggerUtil.PLAY_MUSIC_FROM[0];
		}
		new GcimLoggerUtil.Builder(getActivity(), "MC04", false)
		.setExtra(value).buildAndSend();

		/**
		 * Voice notification
		 */

		if (Util.isAccessibilityON(getActivity()) && Util.getVoiceNotifcationEnable(getActivity())) {
			aBoolean = true;
		} else {
			aBoolean = false;
		}

		new GcimLoggerUtil.Builder(getActivity(), "NC01", false)
		.setOnOffValue(aBoolean).buildAndSend();

		/**
		 * Ignore Vibration
		 */

		aBoolean = Util.isVnIgnoreEnable(getActivity());
		new GcimLoggerUtil.Builder(getActivity(), "NC02", false)
		.setOnOffValue(aBoolean).buildAndSend();

		/**
		 * Incoming call, Message, Alarm
		 */

		String[] applications = {Constants.INCOMING_CALL_NAME, Constants.MESSAGE_NAME, Constants.ALARM_NAME};
		String[] categories = {"NC03", "NC04", "NC05"};

		String details;

		// Each of the three applications is logged as NOTIFICATION_OPTION[2] when its
		// notifications are off. When they are on, it is logged as [0] if its detail setting is
		// "app_name" and as [1] for any other detail.
		for (int i = 0; i < 3; i++) {
			value = GcimLoggerUtil.NOTIFICATION_OPTION[2];

			if (Util.isAppNotificationEnabled(getActivity(), applications[i])) {
				details = Util.getAppNotificationDetails(getActivity(), applications[i]);

				if (details.equals("app_name")) {
					value = GcimLoggerUtil.NOTIFICATION_OPTION[0];
				} else {
					value = GcimLoggerUtil.NOTIFICATION_OPTION[1];
				}
			}
			new GcimLoggerUtil.Builder(getActivity(), categories[i], false)
			.setExtra(value).buildAndSend();
		}

		/**
		 * Exercise Audio Guide
		 */
		aBoolean = Util.getAudioGuideEnablePrefs(getActivity());

		new GcimLoggerUtil.Builder(getActivity(), "AG01", false)
		.setOnOffValue(aBoolean).buildAndSend();

		/* Exercise Audio Guide Interval */
		int index = Util.getAudioGuideNotiIntervalPrefs(getActivity());

		// The stored interval index selects from the km table when the distance unit is 0, and
		// from the miles table otherwise, so the index must be valid for both tables.
		if (SHealthSharedpreferences.loadProfileDistanceUnit(getActivity(),
				0) == 0) {
			value = GcimLoggerUtil.EXERCISE_AUDIO_GUIDE_INTERVAL_KM[index];
		} else {
			value = GcimLoggerUtil.EXERCISE_AUDIO_GUIDE_INTERVAL_MI[index];
		}
		new GcimLoggerUtil.Builder(getActivity(), "AG02", false)
		.setExtra(value).buildAndSend();

		/* Exercise Audio Guide Info */
		boolean[] booleanArray = Util.getAudioGuideNotiInfoPrefs(getActivity());

		// One AG03 event is sent per enabled info flag, so this sends anywhere from zero to
		// booleanArray.length events.
		for (int i = 0; i < booleanArray.length; i++) {
			if (booleanArray[i]) {
				value = GcimLoggerUtil.EXERCISE_AUDIO_GUIDE_INFO[i];
				new GcimLoggerUtil.Builder(getActivity(), "AG03",
						false).setExtra(value).buildAndSend();
			}
		}

		/**
		 * Readout menu options
		 */
		aBoolean = Util.getMenuReadoutEnablePrefs(getActivity());

		new GcimLoggerUtil.Builder(getActivity(), "RO01", false)
		.setOnOffValue(aBoolean).buildAndSend();

		// workoutData[i] is the display position of sub-feature i, and the on/off flags are
		// indexed by sub-feature.
		int[] workoutData = Util.getMenuReadoutSubFeatureOrderPrefs(getActivity());
		boolean[] subFeatureOnOffValue = Util.getMenuReadoutSubFeatureEnablePrefs(getActivity());
		String[] categoryName = {"RO02", "RO03", "RO04"};
		// These arrays hold three entries and the loops run to workoutData.length, so that length
		// must not exceed three.
		int[] changedItemList = {0, 0, 0};
		int[] itemListOrder = {0, 1, 2};
		int totalListCount = workoutData.length;
		int totalDiabledItemCount = 0;
		boolean preItemIsDisabled = false;

		for (int i = 0; i < workoutData.length; i++)
		{
			if (!subFeatureOnOffValue[i])
			{
				totalDiabledItemCount++;
			}
			// Inverts the order mapping: itemListOrder[position] gives the sub-feature shown at
			// that position.
			itemListOrder[workoutData[i]] = i;
		}
		// Disabled items are placed from this index onward, at the end of the reordered list.
		int disableItemIdx = totalListCount - totalDiabledItemCount;

		// Keep enabled items in display order and move disabled items to the end
		for(int i = 0; i< totalListCount; i++)
		{
			int tempIndex = itemListOrder[i];
			if(subFeatureOnOffValue[tempIndex])
			{
				if (totalDiabledItemCount == 0)
				{
					changedItemList[i] = tempIndex;
				}else if(preItemIsDisabled)
				{
					int changedIndex = i - totalDiabledItemCount;

					if(changedIndex < 0) { changedIndex =  0;	}
					changedItemList[changedIndex] = tempIndex;
				}else				{
					changedItemList[i] = tempIndex;
				}
			}else			{
				preItemIsDisabled= true;
				changedItemList[disableItemIdx++] = tempIndex;
			}
		}

		// Position l is logged under RO02 to RO04. An enabled feature logs its own readout option,
		// and a disabled one logs READOUT_OPTION[3].
		for (int l = 0; l < totalListCount; l++)
		{
			if(subFeatureOnOffValue[changedItemList[l]])
			{
				value = GcimLoggerUtil.READOUT_OPTION[changedItemList[l]];
			}
			else			{
				value = GcimLoggerUtil.READOUT_OPTION[3];
			}
			Log.d(TAG,"changedItemList["+l+"]: "+changedItemList[l]+" featureValues: "+ subFeatureOnOffValue[changedItemList[l]]	+" , extraContent: " + value);
			new GcimLoggerUtil.Builder(getActivity(), categoryName[l], false)
			.setExtra(value).buildAndSend();
		}
	}
}
