/*
 * A button that can draw an icon centered on its face while shifting its text right by half the
 * icon's width. setActionIcon loads the drawable, onMeasure raises the height to fit it, and
 * onDraw paints the shifted text and then the icon. Without an icon it behaves like a plain
 * Button. It also stores an index for callers to read back and sets its content description from a
 * string resource.
 */
package com.samsung.android.uhm.framework.ui.actionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

public class ActionBarButtonView extends Button {

    private final String TAG = "ActionBarButtonView";
    private int mButtonIndex;
    private Drawable mLeftDrawable;
    private Context mContext;

    public ActionBarButtonView(Context context) {
        super(context);
        mContext = context;
        // Both minimum-width setters are zeroed so the button can shrink to its content.
        setMinimumWidth(0);
        setMinWidth(0);
    }

    public ActionBarButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setMinimumWidth(0);
        setMinWidth(0);
    }

    public void setActionButtonIndex(int index) {
        mButtonIndex = index;
    }

    public int getActionButtonIndex() {
        return mButtonIndex;
    }

    /**
     * @param iconResId
     *            Resource ID of a drawable to show with the text
     */
    public void setActionIcon(int iconResId) {
        // Ids of 0 or less are ignored and keep any earlier icon; the bounds are set because
        // Drawable.draw paints within them.
        if (iconResId > 0) {
            Drawable d = getResources().getDrawable(iconResId);
            if (d != null) {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                mLeftDrawable = d;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLeftDrawable == null) {
            super.onDraw(canvas);
        } else {
            //Shift the text right by half the icon width
            canvas.save();
            canvas.translate((float) mLeftDrawable.getIntrinsicWidth() / 2, 0);
            super.onDraw(canvas);
            canvas.restore();

            //Draw the icon centered in the button
            canvas.save();
            // For a 200px-wide button with a 40px icon, the text is shifted 20px and the icon is
            // drawn from x=80, with the vertical offset centering it by height.
            int drawWidth = getWidth() / 2 - mLeftDrawable.getIntrinsicWidth() / 2;
            canvas.translate(drawWidth, ((float) getHeight() - mLeftDrawable.getIntrinsicHeight()) / 2);
            mLeftDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Make sure we're big enough to hold our icon
        if (mLeftDrawable != null) {
            int drawableHeight = mLeftDrawable.getIntrinsicHeight() + getPaddingTop()
                    + getPaddingBottom();
            int height = getMeasuredHeight();
            height = Math.max(height, drawableHeight);

            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }
    
    public void setContentDescriptionStringid(int contentDescription) {
        String id = mContext.getResources().getString(contentDescription);
        Log.d(TAG, "setContentDescriptionStringid contentDescriptionStr = " + id);
        setContentDescription(id);
    }
}
