/*
 * A ListView with three changes. It clears a row's pressed look when a pointer lifts. It lets a
 * row avoid changing the checked state by tagging itself. It can drop checked choices after
 * restoring saved state.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.samsung.accessory.triathlonmgr.R;

public class SAMusicListView extends ListView {
    public static final int TAG_KEY = R.id.list_tag;

    private boolean mIsRestoreChoices = true;

    public SAMusicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public SAMusicListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SAMusicListView(Context context) {
        super(context);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_POINTER_UP:
                // pointToPosition may return -1 when no row is under the point; getChildAt then
                // gives null, which the check below handles.
                int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
                View view = getChildAt(pos - getFirstVisiblePosition());
                if (view != null) {
                    view.setPressed(false);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // A Boolean false under TAG_KEY marks the row as not updateable; no tag, or a tag of
        // another type, means updateable.
        Object tagObj = view == null ? null : view.getTag(TAG_KEY);
        boolean updateable = true;
        if (tagObj != null && tagObj instanceof Boolean) {
            updateable = (Boolean) tagObj;
        }
        int oldMode = getChoiceMode();
        // Choice mode NONE for the length of the click lets listeners run without changing checked
        // rows; the old mode is restored right after.
        if (!updateable) {
            setChoiceMode(CHOICE_MODE_NONE);
        }
        boolean scuccess = super.performItemClick(view, position, id);
        if (!updateable) {
            setChoiceMode(oldMode);
        }
        return scuccess;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (!mIsRestoreChoices) {// clear
            clearChoices();
        }
    }

}
