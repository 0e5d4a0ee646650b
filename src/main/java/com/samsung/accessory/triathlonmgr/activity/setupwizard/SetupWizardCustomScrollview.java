/*
 * A ScrollView that passes each scroll position and its delta to one listener. It also sends
 * message 4 to an optional Handler once a scroll brings the visible bottom to the child's full
 * height, that is, the end of the content.
 */
package com.samsung.accessory.triathlonmgr.activity.setupwizard;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class SetupWizardCustomScrollview extends ScrollView {
    private OnScrollListener mListener;
    /**
     * The visible rectangle from the previous scroll event. Its bottom is compared with the new
     * one to tell whether the view actually moved.
     */
    private Rect mRect;
    private Handler mHandler = null;

    public interface OnScrollListener {
        public void onScrollOffset(int l, int t, int dx, int dy);
    }

    public SetupWizardCustomScrollview(Context context) {
        super(context);
    }

    public SetupWizardCustomScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetupWizardCustomScrollview(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
        	// The end check runs only while a listener is set, so a Handler on its own gets no
        	// message.
        	checkIsLocatedAtFooter();
            // For example, a scroll from t=100 to t=140 reports dy=40.
            mListener.onScrollOffset(l, t, l - oldl, t - oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    private void checkIsLocatedAtFooter() {
		// The first call only records a baseline, so the first scroll event never sends the
		// message.
		if (mRect == null) {
			mRect = new Rect();
			getLocalVisibleRect(mRect);
		} else {
			int oldBottom = mRect.bottom;
			getLocalVisibleRect(mRect);
			int height = getMeasuredHeight();

			View v = getChildAt(0);

			// A bottom that moves from 800 to 1200 with a 1200-high child sends the message once.
			// Further events at the end leave the bottom unchanged and send nothing.
			if (oldBottom > 0 && height > 0 && oldBottom != mRect.bottom && mRect.bottom == v.getMeasuredHeight()) {
                if (mHandler != null)
                	mHandler.sendEmptyMessage(4);
			}
		}
	}

	public void setHandler(Handler hd){
        mHandler = hd;
    }
    
}
