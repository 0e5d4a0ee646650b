/*
 * Registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS between start and stop. It maps the
 * broadcast's reason extra to the listener's press or long-press call. The listener may be set or
 * replaced at any time; while none is set, broadcasts are ignored.
 */
package com.samsung.accessory.triathlonmgr.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears the Home key through the system's close-system-dialogs broadcast: its reason is
 * "homekey" for a press and "recentapps" for a long press. Listens between start and stop.
 */
public class HomeKeyListen {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_LONG_PRESS = "recentapps";

    public interface OnHomeBtnPressLitener {
        void onHomeBtnPress();

        void onHomeBtnLongPress();
    }

    private final Context mContext;
    private OnHomeBtnPressLitener mListener;
    /**
     * Guards both calls: a repeated start does not register twice, and stop without start never
     * calls unregisterReceiver, which throws for a receiver that is not registered.
     */
    private boolean mStarted;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A missing reason, or any value other than the two above, triggers no callback.
            if (mListener == null || reason == null) {
                return;
            }
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                mListener.onHomeBtnPress();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_LONG_PRESS)) {
                mListener.onHomeBtnLongPress();
            }
        }
    };

    public HomeKeyListen(Context context) {
        // The same context registers and unregisters the receiver, so stop must run on this
        // instance before that context goes away.
        mContext = context;
    }

    public void setOnHomeBtnPressListener(OnHomeBtnPressLitener listener) {
        mListener = listener;
    }

    public void start() {
        if (!mStarted) {
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            mStarted = true;
        }
    }

    public void stop() {
        if (mStarted) {
            mContext.unregisterReceiver(mReceiver);
            mStarted = false;
        }
    }
}
