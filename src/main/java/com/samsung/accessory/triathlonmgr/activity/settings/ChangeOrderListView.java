/*
 * Turns a press on a row's handle into a drag. onInterceptTouchEvent records the pressed row in
 * mDragFrom and claims the gesture. onTouchEvent then consumes every event until the finger lifts,
 * and on ACTION_UP reports the start row and the row under the finger to the OnDropListener.
 * mDragFrom is the only state the two handlers share. It returns to INVALID_POSITION on up or
 * cancel, so the next gesture gets ordinary list handling. Nothing moves on screen during the
 * drag; the listener has to reorder the data itself.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.samsung.accessory.triathlonmgr.R;

/**
 * A list whose rows are moved by dragging their handle (single_settings_reorder_list_iv): a drag
 * that starts on a row's handle and ends over another row reports both positions to the
 * OnDropListener.
 */
public class ChangeOrderListView extends ListView {
    private OnDropListener mDropListener;
    /**
     * Adapter position of the row whose handle was pressed, or INVALID_POSITION while no drag is
     * in progress.
     */
    private int mDragFrom = INVALID_POSITION;

    public ChangeOrderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(OnDropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Returning true takes the rest of the gesture from the rows, so their click listeners
            // do not fire and later events go to onTouchEvent.
            if (position != INVALID_POSITION && onHandle(position, ev)) {
                mDragFrom = position;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // Example: a drag from row 1 released over row 3 calls onDrop(1, 3). A release over
            // row 1 itself, or outside any row, reports nothing.
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (to != INVALID_POSITION && to != mDragFrom && mDropListener != null) {
                mDropListener.onDrop(mDragFrom, to);
            }
            mDragFrom = INVALID_POSITION;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mDragFrom = INVALID_POSITION;
        }
        // Consumed for the whole drag, so the list does not scroll under the finger.
        return true;
    }

    private boolean onHandle(int position, MotionEvent ev) {
        // Children are indexed from the first visible row, so position 5 with first visible
        // position 3 is child 2.
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row != null ? row.findViewById(R.id.single_settings_reorder_list_iv) : null;
        if (handle == null) {
            return false;
        }
        Rect hit = new Rect();
        handle.getHitRect(hit);
        // getHitRect gives the handle's bounds in its parent's coordinates. Adding the row's left
        // and top moves them into the list's coordinates, which ev's x and y use, provided the
        // handle sits directly in the row.
        hit.offset(row.getLeft(), row.getTop());
        return hit.contains((int) ev.getX(), (int) ev.getY());
    }
}
