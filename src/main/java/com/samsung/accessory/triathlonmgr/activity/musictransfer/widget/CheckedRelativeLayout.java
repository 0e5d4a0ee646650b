/*
 * A RelativeLayout that reports and changes its checked state through one descendant implementing
 * Checkable, picked by the checkableId attribute in the app namespace. Each Checkable call looks
 * that view up again by id. If it is absent, isChecked returns false and setChecked and toggle do
 * nothing.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable {
    private static final String NAME_SPACE = "http://schemas.android.com/apk/res-auto";

    private static final String ATT_CHECKABLE = "checkableId";

    private Checkable mCheckable;

    private int mCheckableId;

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attrs must be non-null; a missing attribute gives id 0.
        mCheckableId = attrs.getAttributeResourceValue(NAME_SPACE, ATT_CHECKABLE, 0);
    }

    @Override
    public boolean isChecked() {
        mCheckable = (Checkable) findViewById(mCheckableId);
        return mCheckable != null ? mCheckable.isChecked() : false;
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckable = (Checkable) findViewById(mCheckableId);
        if (mCheckable != null) {
            mCheckable.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        mCheckable = (Checkable) findViewById(mCheckableId);
        if (mCheckable != null) {
            mCheckable.toggle();
        }
    }

}
