package com.samsung.android.uhm.framework.ui.actionbar;

import android.view.View;

/**
 * What ActionBarHelper.addActionButton makes one action bar button from: an icon, a text, a
 * description and a background (resource ids, 0 for none) and its click listener.
 */
public class ActionBarButton {
    public final int iconResId;
    public final int textResId;
    public final int descriptionResId;
    public final int mBtnBackground;
    public final View.OnClickListener listener;

    public ActionBarButton(int iconResId, int textResId, int descriptionResId, View.OnClickListener listener) {
        this(iconResId, textResId, descriptionResId, listener, 0);
    }

    public ActionBarButton(int iconResId, int textResId, int descriptionResId, View.OnClickListener listener,
            int btnBackground) {
        this.iconResId = iconResId;
        this.textResId = textResId;
        this.descriptionResId = descriptionResId;
        this.listener = listener;
        this.mBtnBackground = btnBackground;
    }
}
