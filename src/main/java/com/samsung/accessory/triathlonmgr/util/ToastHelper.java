/*
 * Holds one lazily created custom Toast on the application context. Each setter and show go
 * through toast(), so settings made before show apply to the Toast that is shown.
 */
package com.samsung.accessory.triathlonmgr.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * One Toast reused for every message, so a new message replaces the one on screen.
 */
public class ToastHelper {
    private final Context mContext;
    private Toast mToast;

    public ToastHelper(Context context) {
        // The application context keeps the helper from holding an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * A Toast made with the constructor has no view, so setView must be called before show.
     */
    private Toast toast() {
        if (mToast == null) {
            mToast = new Toast(mContext);
        }
        return mToast;
    }

    public void setView(View view) {
        toast().setView(view);
    }

    public void setDuration(int duration) {
        toast().setDuration(duration);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast().setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast().show();
    }
}
