/*
 * Shows one fragment, named by the fully qualified class name in the launching intent's "class"
 * extra. onCreate hides the action bar and tints the status bar on Lollipop and later. On
 * non-tablets it locks the screen to portrait, then builds the fragment by reflection, marks it
 * second-depth and shows it. A back press goes to the registered listener when one is set, and to
 * the default handling otherwise. Finishing and resuming both use the fade animation pair.
 */
package com.samsung.accessory.triathlonmgr.activity.setupwizard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;
import com.samsung.android.uhm.framework.ui.base.GeneralActivity;

public class SetupWizardFragmentActivity extends GeneralActivity {

	private static final String TAG = "TriathlonSecondFragmentActivity";
	private Class<?> activityClass;
	/**
	 * When set, this listener replaces the default back handling completely, so the activity
	 * finishes on back only if the listener itself finishes it.
	 */
	private onKeyBackPressedListener mOnKeyBackPressedListener;
	private String classname;
	public static IBTRemoteService remoteService = null;

	public void setOnKeyBackPressedListener(final onKeyBackPressedListener listener) {
		mOnKeyBackPressedListener = listener;
	}

	@Override
	public void onBackPressed() {
		if (mOnKeyBackPressedListener != null) {
			mOnKeyBackPressedListener.onBack();
		} else {
			super.onBackPressed();
		}
	}

	public interface onKeyBackPressedListener {
		public void onBack();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		Log.d(TAG, "TriathlonSecondFragmentActivity --> onCreate()");

		mActionBarButtonSelectorId = R.drawable.action_bar_button_background_selector;
		super.onCreate(savedInstanceState);
		getActionBarHelper().hideActionBar();

		// setStatusBarColor exists only from API 21 (Lollipop), which is why it is guarded by the
		// SDK check and why NewApi is suppressed.
		if (Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT) {
			this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.l_os_actionbar_color));
		}
		if (!Utilities.isTablet())
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Utilities.enableStatusBarOpenByNotification(getWindow());

		Intent i = getIntent();
		classname = i.getStringExtra("class");
		Log.d(TAG, "name:" + classname);

		// The fragment to show is named by the "class" extra
		try {
			// With no "class" extra, classname is null and Class.forName throws
			// NullPointerException, which none of these catch clauses handle. A class that is not
			// a BaseFragment fails the cast with ClassCastException, also unhandled. The caught
			// exceptions only print a trace, which leaves the activity with no fragment.
			activityClass = Class.forName(classname);
			BaseFragment fm1= (BaseFragment) activityClass.newInstance();
			fm1.setSecondDepth(true);
			showFragment(fm1);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is overridden right after finish so the closing activity fades out
		// instead of using the default animation.
		this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "TriathlonSecondFragmentActivity --> onDestroy");
		try {
			if (TriathlonMainFragmentActivity.getInstance() != null) {
			}
			classname = null;
		} catch (NullPointerException e) {
			Log.d(TAG, "TriathlonSecondFragmentActivity.getInstance() is null");
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onUserLeaveHint() {
		Log.d(TAG, "TriathlonSecondFragmentActivity onUserLeaveHint");
		super.onUserLeaveHint();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "TriathlonSecondFragmentActivity onResume");
		super.onResume();
		// Reapplying the fade pair here gives the same fade whenever the activity comes back to
		// the foreground.
		this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

	}

	@Override
	protected void onPause() {
		Log.d(TAG, "TriathlonSecondFragmentActivity onPause");
		super.onPause();
	}
}
