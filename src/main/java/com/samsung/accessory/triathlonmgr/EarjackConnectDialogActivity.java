/*
 * Shows an OK dialog whose title and message come from the launching intent. It closes on the OK
 * button or on a finish-dialog broadcast that matches its title or id. The broadcast listener is
 * registered in onCreate and unregistered in onDestroy, after the earphone-connected and
 * dialog-dismissed broadcasts are sent. EarJackReceiver.showDialog launches it with id 9, and its
 * closeDialog sends the matching finish broadcast.
 */
package com.samsung.accessory.triathlonmgr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.SLog;

public class EarjackConnectDialogActivity extends Activity {
    private static final String TAG = "Triathlon_EarjackConnectDialogActivity";
    private String mTitle = null;
    /**
     * Defaults to -1, while the receiver reads a missing id as -2, so an absent id on either side
     * never matches.
     */
    private int mId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SLog.d(TAG, "onCreate() : " + getIntent().getAction());
        super.onCreate(savedInstanceState);
        String dialogContent=null;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ok);
        // Width comes from calcPopupWidth. Height wraps the content.
        getWindow().setLayout(calcPopupWidth(),WindowManager.LayoutParams.WRAP_CONTENT);
        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra("title");
            dialogContent = getIntent().getStringExtra("content");
            mId = getIntent().getIntExtra("id", -1);

            // finish() only schedules the close. onCreate still runs to the end, so the receiver
            // is registered before onDestroy unregisters it.
            if (mTitle == null || dialogContent == null) {
                finish();
            }
        } else {
            finish();
        }
        TextView txtTitle = (TextView) findViewById(R.id.textView1);
        TextView txtContent = (TextView) findViewById(R.id.textView2);
        txtTitle.setText(mTitle);
        txtContent.setText(dialogContent);
        TextView ok_button = (TextView) findViewById(R.id.btn_ok);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SLog.d(TAG, "onClick()");
                finish();
            }
        });
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.sec.samsungsound.action_finish_earjack_dialog");
        registerReceiver(mFinishActivityReceiver, iF);
    }

    private final BroadcastReceiver mFinishActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String title = null;
            SLog.d(TAG,"mFinishActivityReceiver action :" + intent.getAction());
            if (action.equals("com.sec.samsungsound.action_finish_earjack_dialog")) {
                title = intent.getStringExtra("title");
                int id = intent.getIntExtra("id", -2);

                SLog.d(TAG,"title :" + title + " , id :" + id);
                // Example: closeDialog sends the notification title with id 9. The title differs
                // from the notice title, but mId is 9, so the dialog finishes.
                if ((mTitle != null && mTitle.equals(title))
                        || mId == id) {
                    finish();
                }
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        SLog.d(TAG, "onDestroy()");
        // Both broadcasts are sent on every destroy, whether the close came from OK, from a
        // matching broadcast or from an early finish.
        sendVolumeMonitorFinish();
        Intent intent = new Intent();
        intent.setAction("com.sec.samsungsound.action_earjack_dialog_dismissed");
        sendBroadcast(intent);
        unregisterReceiver(mFinishActivityReceiver);
    }

    private void sendVolumeMonitorFinish(){
        Intent intent = new Intent();
        intent.setAction("com.samsung.earphone.connected");
        sendBroadcast(intent);
    }
    public int convertDipToPixels(float dips) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 570 dp at density
        // 2.0 gives 1140.5, which becomes 1140.
        return (int) (dips * getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }
    private int calcPopupWidth() {
        int nWidth = 0;
        // Takes 95% of the screen width, capped at 570 dp. At 1440 px and density 3 this gives
        // 1368, below the 1710 px cap. At 2560 px and density 2, 2432 is cut to 1140.
        nWidth = (int) (getApplication().getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels * 0.95);
        if (nWidth > convertDipToPixels((float) 570)) {
            nWidth = convertDipToPixels((float) 570);
        }
        return nWidth;
    }
}
