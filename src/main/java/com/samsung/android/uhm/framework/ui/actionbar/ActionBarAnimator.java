/*
 * Drives an action bar collapse animation from one progress value between 0 and 1. As the value
 * rises, the button and switch containers fade out and the back button's left margin slides from a
 * maximum down to a minimum. Both distances come from dimension resources read once in the
 * constructor.
 */
package com.samsung.android.uhm.framework.ui.actionbar;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.accessory.triathlonmgr.R;

public class ActionBarAnimator {

    private String TAG = ActionBarAnimator.class.getSimpleName();
    private Context mContext;
    private View mButtonsContainer;
    private View mSwitchContainer;
    private View mBackButton;
    private final int MOVE_RANGE;
    private final int MOVE_MAX;
    private final int MOVE_MIN;
    private LinearLayout.LayoutParams mMoveLp;

    public ActionBarAnimator(Context context, View hideView, View hideSwitchView, View moveView) {
        mContext = context;
        mButtonsContainer = hideView;
        mSwitchContainer = hideSwitchView;
        mBackButton = moveView;

        MOVE_RANGE = (int) mContext.getResources().getDimension(R.dimen.action_bar_back_button_move_animation_range);
        MOVE_MAX = (int) mContext.getResources().getDimension(R.dimen.action_bar_back_button_margin_left);
        // With, say, a 48px margin and a 16px range, the margin travels from 48 at value 0 to 32
        // at value 1.
        MOVE_MIN = MOVE_MAX - MOVE_RANGE;
        if (moveView != null) {
            // The cast requires the back button to sit in a LinearLayout; these params are changed
            // in place later.
            mMoveLp = (LinearLayout.LayoutParams) mBackButton.getLayoutParams();
        }

        Log.i(TAG, "MOVE_RANGE : " + MOVE_RANGE + " MOVE_MAX : " + MOVE_MAX + " MOVE_MIN : " + MOVE_MIN);
    }

    public void animateActionBar(float value) {
        changeViewVisibility(mButtonsContainer, value);
        changeViewVisibility(mSwitchContainer, value);
        updateViewToMove((int) (MOVE_MIN + MOVE_RANGE * (1 - value)));
        Log.d(TAG, "updateViewToMove = " + (int) (MOVE_MIN + MOVE_RANGE * (1 - value)));
    }

    private void changeViewVisibility(View view, float value) {
        if (view != null) {
            view.setAlpha(1 - value);
            // Visibility becomes GONE only at exactly 1, so any smaller value keeps the view laid
            // out while it fades.
            view.setVisibility(value == 1 ? View.GONE : View.VISIBLE);
        }
    }

    public void updateViewToMove(int leftMargin) {
        if (mBackButton == null) {
            return;
        }
        mMoveLp.leftMargin = leftMargin;
        mBackButton.requestLayout();
    }
}
