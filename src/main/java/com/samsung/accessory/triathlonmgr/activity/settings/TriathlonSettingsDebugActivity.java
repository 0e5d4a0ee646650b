/*
 * Debug screen that fetches debug text and both serial numbers from the remote service on request
 * and shows them in one text view. The action bar's request button sends two requests and
 * schedules handler message 2 for 1500 ms later, which reads the results, joins them and updates
 * the view. The heart-rate sensor is switched on when the activity is created and off when the
 * view is destroyed, at which point pending reads are also dropped.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButtonView;

/**
 * Debug screen showing the device debug info and serial numbers.
 */
public class TriathlonSettingsDebugActivity extends SettingsBaseFragment {
    ActionBarButton actionbtnConnect = null;
    private static final String TAG = "Triathlon_SettingsSHealthDebugActivity";
    /**
     * Static, so the last fetched debug text and serial numbers carry over across instances, while
     * finalDebug starts as "no data" for each new screen.
     */
    private static String debugMessage = "no data";
    private static String serialNumber = "no data";
    private String finalDebug = "no data";

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.debug_title);
        // The button only sends the requests; the answers are read later by the handler, not here.
        actionbtnConnect = new ActionBarButton(0, R.string.request,
                0, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            getRemoteService().getDebugStatus();
                            getRemoteService().getSerialNumberRequest();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Message 2 is queued even if the requests threw.
                        handler.sendEmptyMessageDelayed(2, 1500);
                    }
                });
        mActionBarHelper.addActionButton(actionbtnConnect);
        try {
            // Uses the main activity's static service reference; when the saved address is not
            // connected the request button is disabled, otherwise its label is set to the request
            // text.
            if (TriathlonMainFragmentActivity.remoteService.isConnected(Util.getBTAddressPerf(getActivity()))){
                ((ActionBarButtonView)mActionBarHelper.getActionBarButtonContainer().getChildAt(0)).setText(getResources().getString(R.string.request));
            }
            else
                mActionBarHelper.disableActionBarButton(0);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_debug, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getActivity().findViewById(R.id.textView1)).setText(finalDebug);
        try {
            getRemoteService().enableHRsensor(true);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            getRemoteService().enableHRsensor(false);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        // Removing pending message 2 keeps a delayed read from updating a view that no longer
        // exists.
        if (handler != null) {
            handler.removeMessages(2);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Message 1 re-enables the request button.
                case 1:
                    mActionBarHelper.enableActionBarButton(0);
                    break;
                case 2:
                    try {
                        debugMessage = getRemoteService().getDebug();
                        // Result text is the debug string followed by the left and right serial
                        // numbers on their own lines; on RemoteException the earlier finalDebug is
                        // shown again.
                        serialNumber = "\n[Serial Number Left] : " + getRemoteService().getSerialNumberLeft() + "\n[Serial Number Right] : "+ getRemoteService().getSerialNumberRight();
                        finalDebug = debugMessage + serialNumber;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    ((TextView) getActivity().findViewById(R.id.textView1)).setText(finalDebug);
                    break;
                default:
                    break;
            }
        }
    };
}
