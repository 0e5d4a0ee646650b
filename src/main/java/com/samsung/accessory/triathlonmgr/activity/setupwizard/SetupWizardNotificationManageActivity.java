/*
 * Shows the per-app notification list once VoiceNotificationUtil has built it, polling until then,
 * and sets each app's check from its saved per-app preference. The ignore switch is read at
 * creation and can be flipped by tapping its whole row. Next writes the switch, the checked count
 * and each app's on/off to preferences, then opens the device description step for a result. The
 * pending poll is removed in onDestroy.
 */
package com.samsung.accessory.triathlonmgr.activity.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationApp;
import com.samsung.accessory.triathlonmgr.activity.voicenotification.VoiceNotificationUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * The setup wizard's notification step: which apps read their notifications aloud, and whether
 * to stay silent while the screen is on. Next saves the choices and opens the tips page; its
 * result 2 is passed on to the EULA page.
 */
public class SetupWizardNotificationManageActivity extends BaseFragment
        implements SetupWizardMainNotificationAdapter.ICheckedNotificationApp {
    private static final String TAG = "SetupWizardNotificationManageActivity";
    /**
     * Milliseconds between checks of whether the app list has been built.
     */
    private static final long LIST_POLL_INTERVAL = 200;

    /**
     * Bound to the looper of the thread that creates the fragment. mShowList touches views, so
     * that thread must be the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Null until the list is ready, as is mAdapter.
     */
    private ArrayList<VoiceNotificationApp> mAppList;
    private SetupWizardMainNotificationAdapter mAdapter;
    private Switch mIgnoreSwitch;

    private final Runnable mShowList = new Runnable() {
        @Override
        public void run() {
            VoiceNotificationUtil util = VoiceNotificationUtil.getInstance(getActivity());
            // Re-posts itself instead of blocking, and keeps polling until the list exists or
            // onDestroy removes it.
            if (!util.isListCreated()) {
                mHandler.postDelayed(this, LIST_POLL_INTERVAL);
                return;
            }
            mAppList = util.getNotificationAppList(getActivity());
            for (VoiceNotificationApp app : mAppList) {
                // The check shown comes from the saved per-app setting, not from the list's own
                // state.
                app.setChecked(Util.isAppNotificationEnabled(getActivity(), app.getPackageName()));
            }
            // The saved Bluetooth address is passed along with the list and this fragment, which
            // acts as the checked-app callback.
            mAdapter = new SetupWizardMainNotificationAdapter(getActivity(), mAppList,
                    SetupWizardNotificationManageActivity.this, Util.getBTAddressPerf(getActivity()));
            ((ListView) getView().findViewById(R.id.setupwizard_notification)).setAdapter(mAdapter);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_setupwizard_voicenotification_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIgnoreSwitch = (Switch) getView().findViewById(R.id.setup_ignore_enable_switch);
        mIgnoreSwitch.setChecked(Util.isVnIgnoreEnable(getActivity()));
        // Tapping anywhere on the row flips the switch; the value is saved only when Next is
        // pressed.
        getView().findViewById(R.id.setup_ignore_notification_settingLayout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIgnoreSwitch.setChecked(!mIgnoreSwitch.isChecked());
                    }
                });
        Button next = (Button) getView().findViewById(R.id.next_noti_buttonright);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before leaving, so the choices are kept even if the next step never
                // returns a result.
                saveChoices();
                Intent intent = new Intent(getActivity(), SetupWizardFragmentActivity.class);
                intent.putExtra("class", SetupWizardMainDeviceDescription.class.getName());
                // Request code 0; onActivityResult looks only at the result code.
                startActivityForResult(intent, 0);
            }
        });
        mHandler.post(mShowList);
    }

    private void saveChoices() {
        Util.setVnIgnoreEnable(getActivity(), mIgnoreSwitch.isChecked());
        // If Next is pressed before the list is ready, only the ignore switch is saved, and the
        // per-app settings keep their earlier values.
        if (mAdapter == null) {
            return;
        }
        // The count comes from the adapter while the per-app flags come from mAppList, so both
        // must reflect the same checks.
        Util.setNotiCheckCountPrefs(getActivity(), mAdapter.getCheckedCount());
        for (VoiceNotificationApp app : mAppList) {
            // Each app is stored as "on" or "off" under its package name.
            Util.setNotiEnabledApplication(getActivity(), app.getPackageName(), app.isChecked() ? "on" : "off");
        }
    }

    @Override
    public void setCheckedApp(int position) {
        // Only logs; the checked state is read from mAppList when the choices are saved.
        Log.d(TAG, "checked " + mAppList.get(position).getPackageName() + " " + mAppList.get(position).isChecked());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 2 is acted on: it becomes this activity's result and the activity finishes,
        // so the code travels one step further back. Any other result leaves the user on this
        // page.
        if (resultCode == 2) {
            getActivity().setResult(2);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // Stops a poll still waiting for the list, which would otherwise call getActivity() and
        // getView() on a destroyed fragment.
        mHandler.removeCallbacks(mShowList);
        super.onDestroy();
    }
}
