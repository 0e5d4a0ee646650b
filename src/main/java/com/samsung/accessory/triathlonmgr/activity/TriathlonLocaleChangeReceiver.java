/*
 * Reacts to a system locale change by closing the manager's activities through
 * TriathlonMainFragmentActivity.finishAllActivity. The close is skipped when Util.isServiceRunning
 * reports true. Any other action is only logged.
 */
package com.samsung.accessory.triathlonmgr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;

public class TriathlonLocaleChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "Triathlon_LocaleChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SLog.i(TAG, "......" + action);
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            if (Util.isServiceRunning(context)) {
                // service is working
                return;
            }
            // getInstance is null when the main activity is not alive, in which case there is
            // nothing to close.
            if (TriathlonMainFragmentActivity.getInstance() != null) {
                TriathlonMainFragmentActivity.getInstance().finishAllActivity();
            }
        }
    }


}
