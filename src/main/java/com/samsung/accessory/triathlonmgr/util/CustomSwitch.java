/*
 * Replaces the platform Switch's own measuring, layout, drawing, dragging and drawable selection
 * with its own versions on API levels below 21, and mostly defers to Switch on 21 and above. On
 * the old path, drawableStateChanged and onAttachedToWindow pick thumb and track resources from
 * the enabled, checked and pressed state, Utilities.isUSModel() and the locale language, and pass
 * them through setThumbResource and setTrackResource into mThumbDrawable and mTrackDrawable. The
 * sizes are then read by onMeasure, onLayout turns them into the switch rectangle and thumb
 * offset, and onDraw paints them. onTouchEvent drags the thumb through a small state machine and
 * stopDrag commits the result with setChecked. While isAsusDevice() is true, every drawable setter
 * ignores its argument.
 */
package com.samsung.accessory.triathlonmgr.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Switch;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;

import java.util.Locale;

/**
 * Most overrides branch on Build.VERSION.SDK_INT, so a change to the old custom path must be made
 * inside the below-21 branches. The 21-and-above branches call straight through to Switch.
 */
public class CustomSwitch extends Switch {
    private static final String TAG = CustomSwitch.class.getSimpleName();

    /**
     * Minimum width of mThumbDrawable, recorded in onMeasure on the old path. Together with the
     * track padding it sets how far the thumb can travel, and hitThumb and onDraw use it for the
     * thumb's horizontal extent.
     */
    private int mThumbWidth;

    /**
     * The track's minimum width and intrinsic height, recorded in onMeasure. onLayout places a
     * rectangle of exactly this size inside the view's padding.
     */
    private int mSwitchWidth;
    private int mSwitchHeight;
    /**
     * Switch rectangle in view coordinates, filled in by onLayout on the old path. onDraw uses it
     * for drawable bounds and hitThumb uses it for touch tests, so both are only meaningful after
     * a layout pass.
     */
    private int mSwitchLeft;
    private int mSwitchTop;
    private int mSwitchRight;
    private int mSwitchBottom;
    /**
     * One of the TOUCH_MODE_* constants. It is only set and read on the old touch path.
     */
    private int mTouchMode;
    /**
     * Stays 0 unless the constructor's below-21 branch reads the scaled value from
     * ViewConfiguration.
     */
    private int mTouchSlop = 0;
    /**
     * Last touch point used as the drag origin. It is reset when dragging starts and on every move
     * that shifts the thumb, so each move applies only the distance travelled since the previous
     * one.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Obtained once per view and fed every event on the old path. stopDrag reads the horizontal
     * fling speed from it.
     */
    private final VelocityTracker mVelocityTracker = VelocityTracker.obtain();
    private int mMinFlingVelocity = 0;

    /**
     * Drawable placed behind the thumb.
     */
    private Drawable mTrackDrawable;
    private Drawable mThumbDrawable;
    private int mSwitchPadding;

    /**
     * Thumb offset in pixels from the left end of the travel range, kept between 0 and
     * getThumbScrollRange(). In LTR, 0 means unchecked; in RTL, 0 means checked, as
     * setThumbPosition shows.
     */
    private float mThumbPosition;

    /**
     * Shared scratch rectangle that hitThumb, onDraw and getThumbScrollRange overwrite with
     * drawable padding. Each caller must read the values before calling another of these methods.
     */
    private final Rect mTempRect = new Rect();
    /**
     * The touch path moves IDLE to DOWN when a press lands on the thumb, DOWN to DRAGGING once
     * movement passes the slop, and back to IDLE on up or cancel.
     */
    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_DRAGGING = 2;

    /**
     * Loaded only by the constructor's below-21 branch, and null on newer API levels.
     */
    BitmapDrawable mBdOn;
    BitmapDrawable mBdOnPressed;
    BitmapDrawable mBdOnDisabled;
    BitmapDrawable mBdOff;
    BitmapDrawable mBdOffPressed;
    BitmapDrawable mBdOffDisabled;

    /**
     * Bitmaps taken from the drawables above in the constructor, with the same null rule on API 21
     * and above.
     */
    Bitmap mBitOn;
    Bitmap mBitOnPressed;
    Bitmap mBitOnDisabled;
    Bitmap mBitOff;
    Bitmap mBitOffPressed;
    Bitmap mBitOffDisabled;

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installs the custom track resource on every API level unless isAsusDevice() is true, in
        // which case the inherited track is kept.
        if (!isAsusDevice()) {
            super.setTrackResource(R.drawable.manager_switch_custom_track);
        }

        // Everything below runs only on API levels below 21, where this class draws and drags the
        // switch itself.
        if(android.os.Build.VERSION.SDK_INT < 21) {
            Resources resources = getResources();
            Configuration configuration = getResources().getConfiguration();
            Locale locale = configuration.locale;
            String language = locale.getLanguage();
            // Which image set is loaded depends on the model check and, for US models, on whether
            // the locale language is English.
            if (Utilities.isUSModel()) {

                Log.i(TAG, "US Model.. language = " + language);

                if ("en".equals(language)) {
                    mBdOn = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_delta_on_normal);
                    mBdOnPressed = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_delta_on_pressed);
                    mBdOnDisabled = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_delta_on_disabled);

                    mBdOff = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_delta_off_normal);
                    mBdOffPressed = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_delta_off_pressed);
                    mBdOffDisabled = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_delta_off_disabled);
                } else {
                    mBdOn = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_on_normal);
                    mBdOnPressed = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_on_pressed);
                    mBdOnDisabled = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_disabled);

                    mBdOff = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_off_normal);
                    mBdOffPressed = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_off_pressed);
                    mBdOffDisabled = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_disabled);
                }


            } else {

                Log.i(TAG, "None-US,None-Korea Model.. language = " + language);

                mBdOn = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_on_normal);
                mBdOnPressed = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_on_normal);
                mBdOnDisabled = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_disabled);

                mBdOff = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_off_normal);
                mBdOffPressed = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_off_normal);
                mBdOffDisabled = (BitmapDrawable) resources.getDrawable(R.drawable.winset_switch_disabled);
            }

            // The casts above need each resource to be a BitmapDrawable; any other drawable type
            // throws ClassCastException at construction.
            mBitOn = mBdOn.getBitmap();
            mBitOnPressed = mBdOnPressed.getBitmap();
            mBitOnDisabled = mBdOnDisabled.getBitmap();

            mBitOff = mBdOff.getBitmap();
            mBitOffPressed = mBdOffPressed.getBitmap();
            mBitOffDisabled = mBdOffDisabled.getBitmap();

            // Slop and fling threshold are scaled to screen density, so the drag thresholds stay
            // physically similar across devices.
            final ViewConfiguration config = ViewConfiguration.get(context);
            mTouchSlop = config.getScaledTouchSlop();
            mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
            // Re-applies the current checked state so the drawable state includes state_checked
            // and mThumbPosition matches isChecked(). onLayout repeats the positioning once real
            // sizes are known.
            refreshDrawableState();
            setChecked(isChecked());
        }
    }

    @Override
    public void onAttachedToWindow() {
        Log.i(TAG, "onAttachedToWindow()");
        super.onAttachedToWindow();
        // On API levels below 21, this picks the thumb and track for the enabled and checked state
        // at attach time, so the first draw shows the right images before any state change occurs.
        // Pressed variants are not chosen here.
        if(android.os.Build.VERSION.SDK_INT < 21) {
            Configuration configuration = getResources().getConfiguration();
            Locale locale = configuration.locale;
            String language = locale.getLanguage();
            if (Utilities.isUSModel()) {
                Log.i(TAG, "US Model.. language = " + language);

                // Locale.getLanguage() returns a lowercase code, so only English locales take the
                // variant image branch.
                if ("en".equals(language)) {
                    if (isEnabled()) {
                        if (isChecked())
                        {
                            setThumbResource(R.drawable.winset_switch_delta_on_normal);
                            setTrackResource(R.drawable.winset_switch_track_on_normal);
                        } else {
                            setThumbResource(R.drawable.winset_switch_delta_off_normal);
                            setTrackResource(R.drawable.winset_switch_track_off_normal);
                        }
                    } else {
                        if (isChecked()) {
                            setThumbResource(R.drawable.winset_switch_delta_on_disabled);
                            setTrackResource(R.drawable.winset_switch_track_off_normal);
                        } else {
                            setThumbResource(R.drawable.winset_switch_delta_off_disabled);
                            setTrackResource(R.drawable.winset_switch_track_off_normal);
                        }
                    }
                } else {
                    if (isEnabled()) {
                        if (isChecked())
                        {
                            setThumbResource(R.drawable.winset_switch_on_normal);
                            setTrackResource(R.drawable.winset_switch_track_on_normal);
                        } else {
                            setThumbResource(R.drawable.winset_switch_off_normal);
                            setTrackResource(R.drawable.winset_switch_track_off_normal);
                        }
                    } else {
                        if (isChecked()) {
                            setThumbResource(R.drawable.winset_switch_disabled);
                            setTrackResource(R.drawable.winset_switch_track_on_normal);
                        } else {
                            setThumbResource(R.drawable.winset_switch_disabled);
                            setTrackResource(R.drawable.winset_switch_track_off_normal);
                        }
                    }
                }
            } else {
                if (isEnabled()) {
                    if (isChecked())
                    {
                        setThumbResource(R.drawable.winset_switch_on_normal);
                        setTrackResource(R.drawable.winset_switch_track_on_normal);
                    } else {
                        setThumbResource(R.drawable.winset_switch_off_normal);
                        setTrackResource(R.drawable.winset_switch_track_off_normal);
                    }
                } else {
                    if (isChecked()) {
                        setThumbResource(R.drawable.winset_switch_disabled);
                        setTrackResource(R.drawable.winset_switch_track_on_normal);
                    } else {
                        setThumbResource(R.drawable.winset_switch_disabled);
                        setTrackResource(R.drawable.winset_switch_track_off_normal);
                    }
                }
            }
        }
    }

    @Override
    public void setTrackDrawable(Drawable track) {
        Log.i(TAG, "setTrackDrawable()");
        // While isAsusDevice() is true the call is dropped entirely, on every API level.
        if (!isAsusDevice()) {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                super.setTrackDrawable(track);
            } else {
                // On the old path the drawable is only stored here. requestLayout makes onMeasure
                // and onLayout re-read its size before the next draw.
                mTrackDrawable = track;
                requestLayout();
            }
        }
    }

    @Override
    public void setTrackResource(int resId) {
        Log.i(TAG, "setTrackResource()");
        if (!isAsusDevice()) {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                super.setTrackResource(resId);
            } else {
                // Goes through this class's setTrackDrawable, so the same device check and
                // old-path storage apply.
                setTrackDrawable(getContext().getResources().getDrawable(resId));
            }
        }
    }

    @Override
    public void setThumbDrawable(Drawable thumb) {
        Log.i(TAG, "setThumbDrawable()");
        if (!isAsusDevice()) {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                super.setThumbDrawable(thumb);
            } else {
                mThumbDrawable = thumb;
                requestLayout();
            }
        }
    }

    @Override
    public void setThumbResource(int resId) {
        Log.i(TAG, "setThumbResource()");
        if (!isAsusDevice()) {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                super.setThumbResource(resId);
            } else {
                // Routed through the overridden setThumbDrawable, which stores the drawable in
                // mThumbDrawable and requests layout on the old path.
                setThumbDrawable(getContext().getResources().getDrawable(resId));
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(TAG, "onMeasure()");
        // The custom sizing only applies below API 21, and only once both thumb and track
        // drawables exist; otherwise Switch measures alone.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int switchWidth = 0;
            int switchHeight = 0;

            if (mTrackDrawable != null && mThumbDrawable != null) {
                switchWidth = mTrackDrawable.getMinimumWidth();
                switchHeight = mTrackDrawable.getIntrinsicHeight();
                final int thumbWidth = mThumbDrawable.getMinimumWidth();
                mThumbWidth = thumbWidth;
                mSwitchWidth = switchWidth;
                mSwitchHeight = switchHeight;
                // Switch still measures the text and padding. Afterwards the height is raised to
                // the track height when it is shorter; the width is left as measured.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                final int measuredHeight = getMeasuredHeight();
                if (measuredHeight < switchHeight) {
                    setMeasuredDimension(getMeasuredWidthAndState(), switchHeight);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Tests the thumb area widened by mTouchSlop. For example, with mSwitchLeft 200,
     * mThumbPosition 24.6 (rounded to 25), slop 8, thumb width 40 and thumb padding 3 and 3, the
     * horizontal hit range is the open interval 217 to 271. Vertically it covers the whole switch
     * height plus slop on both sides.
     */
    private boolean hitThumb(float x, float y) {
        Log.i(TAG, "hitThumb()");
        if (mThumbDrawable != null) {
            mThumbDrawable.getPadding(mTempRect);
            final int thumbTop = mSwitchTop - mTouchSlop;
            final int thumbLeft = mSwitchLeft + (int) (mThumbPosition + 0.5f)  - mTouchSlop;
            final int thumbRight = thumbLeft + mThumbWidth + mTempRect.left + mTempRect.right + mTouchSlop;
            final int thumbBottom = mSwitchBottom + mTouchSlop;
            return x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            return super.onTouchEvent(ev);
        } else {
            // Every event is recorded, including those that do not start a drag, so the fling
            // speed at release reflects the whole gesture.
            mVelocityTracker.addMovement(ev);
            final int action = ev.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    // A press on a disabled switch or off the thumb leaves the mode at IDLE.
                    // Either way the event still falls through to Switch below.
                    if (isEnabled() && hitThumb(x, y)) {
                        mTouchMode = TOUCH_MODE_DOWN;
                        mTouchX = x;
                        mTouchY = y;
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    switch (mTouchMode) {
                        case TOUCH_MODE_IDLE:
                            // Didn't target the thumb, treat normally.
                            break;

                        case TOUCH_MODE_DOWN: {
                            final float x = ev.getX();
                            final float y = ev.getY();
                            // The drag only starts after movement passes the slop on either axis,
                            // so a small jitter during a tap still counts as a tap.
                            if (Math.abs(x - mTouchX) > mTouchSlop ||
                                    Math.abs(y - mTouchY) > mTouchSlop) {
                                mTouchMode = TOUCH_MODE_DRAGGING;
                                // Stops a scrolling parent from taking the gesture over while the
                                // thumb is being dragged.
                                getParent().requestDisallowInterceptTouchEvent(true);
                                mTouchX = x;
                                mTouchY = y;
                                return true;
                            }
                            break;
                        }

                        case TOUCH_MODE_DRAGGING: {
                            final float x = ev.getX();
                            final float dx = x - mTouchX;
                            // Clamps to the travel range. With range 50, position 45 and dx 12,
                            // the new position is 50; a move toward the left past 0 stops at 0.
                            float newPos = Math.max(0,
                                    Math.min(mThumbPosition + dx, getThumbScrollRange()));
                            if (newPos != mThumbPosition) {
                                mThumbPosition = newPos;
                                mTouchX = x;
                                invalidate();
                            }
                            // While dragging, move events are consumed and never reach Switch.
                            return true;
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // A finished drag is settled by stopDrag and consumed. Without a drag, the tap
                    // is left to Switch's own click handling below.
                    if (mTouchMode == TOUCH_MODE_DRAGGING) {
                        stopDrag(ev);
                        return true;
                    }
                    mTouchMode = TOUCH_MODE_IDLE;
                    mVelocityTracker.clear();
                    break;
                }
            }

            return super.onTouchEvent(ev);
        }
    }

    /**
     * Sends Switch a cancel copy of the event, so the superclass treats the gesture as aborted
     * rather than as a click that would toggle the switch a second time. The copy is recycled
     * after use.
     */
    private void cancelSuperTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void stopDrag(MotionEvent ev) {
        mTouchMode = TOUCH_MODE_IDLE;

        // Commit the change if the event is up and not canceled and the switch
        // has not been disabled during the drag.
        final boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();

        // The cancel is sent before the new state is applied, so the superclass cannot process
        // this release as a click on top of the drag result.
        cancelSuperTouch(ev);

        if (commitChange) {
            boolean newState;
            // The units argument of 1000 gives velocity in pixels per second, compared with
            // mMinFlingVelocity below.
            mVelocityTracker.computeCurrentVelocity(1000);
            final float xvel = mVelocityTracker.getXVelocity();
            // A fast enough fling decides by direction regardless of where the thumb stopped: in
            // LTR a rightward fling (positive xvel) checks the switch, and RTL inverts this.
            if (Math.abs(xvel) > mMinFlingVelocity) {
                if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    newState = xvel < 0;
                } else {
                    newState = xvel > 0;
                }
            } else {
                // A slow release picks whichever half of the travel range the thumb is in.
                newState = getTargetCheckedState();
            }
            animateThumbToCheckedState(newState);
        } else {
            animateThumbToCheckedState(isChecked());
        }
    }

    /**
     * No animation is run: setChecked jumps the thumb directly to the end for the new state.
     */
    private void animateThumbToCheckedState(boolean newCheckedState) {
        setChecked(newCheckedState);
    }

    /**
     * Compares against half the range using integer division. With range 51 the midpoint is 25, so
     * in LTR a thumb at 25 or more resolves to checked.
     */
    private boolean getTargetCheckedState() {
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            return mThumbPosition <= getThumbScrollRange() / 2;
        } else {
            return mThumbPosition >= getThumbScrollRange() / 2;
        }
    }

    /**
     * Puts the thumb at the end of the range for the given state, mirrored for RTL. With range 50
     * in LTR, checked gives 50 and unchecked gives 0.
     */
    private void setThumbPosition(boolean checked) {
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            mThumbPosition = checked ? 0 : getThumbScrollRange();
        } else {
            mThumbPosition = checked ? getThumbScrollRange() : 0;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            super.setChecked(checked);
        } else {
            super.setChecked(checked);
            // Positions the thumb from isChecked() after the superclass has applied the value,
            // then redraws.
            setThumbPosition(isChecked());
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Below API 21, the switch rectangle is recomputed here from the measured track size, and
        // the thumb is snapped to the end that matches the current state.
        super.onLayout(changed, left, top, right, bottom);
        if (android.os.Build.VERSION.SDK_INT < 21) {
            setThumbPosition(isChecked());
            int switchRight;
            int switchLeft;
            // In RTL the switch sits against the left padding; otherwise it is right-aligned
            // inside the right padding.
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                switchLeft = getPaddingLeft();
                switchRight = switchLeft + mSwitchWidth;
            } else {
                switchRight = getWidth() - getPaddingRight();
                switchLeft = switchRight - mSwitchWidth;
            }

            int switchTop = 0;
            int switchBottom = 0;
            // Only the vertical part of the gravity is used, and any value other than center or
            // bottom is treated as top.
            switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                default:
                case Gravity.TOP:
                    switchTop = getPaddingTop();
                    switchBottom = switchTop + mSwitchHeight;
                    break;

                case Gravity.CENTER_VERTICAL:
                    // Centres the track in the padded area. With top padding 4, height 60, bottom
                    // padding 4 and track height 30, the top is (4 + 60 - 4) / 2 - 15 = 15 and the
                    // bottom is 45.
                    switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 -
                            mSwitchHeight / 2;
                    switchBottom = switchTop + mSwitchHeight;
                    break;

                case Gravity.BOTTOM:
                    switchBottom = getHeight() - getPaddingBottom();
                    switchTop = switchBottom - mSwitchHeight;
                    break;
            }

            mSwitchLeft = switchLeft;
            mSwitchTop = switchTop;
            mSwitchBottom = switchBottom;
            mSwitchRight = switchRight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i(TAG, "onDraw()");
        super.onDraw(canvas);
        // Draws only on the old path, and only when both drawables exist. Switch's own drawing has
        // already run above.
        if (android.os.Build.VERSION.SDK_INT < 21 && mTrackDrawable != null && mThumbDrawable != null) {
            final int switchLeft = mSwitchLeft;
            final int switchTop = mSwitchTop;
            final int switchRight = mSwitchRight;
            final int switchBottom = mSwitchBottom;

            mTrackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);

            mTrackDrawable.draw(canvas);

            canvas.save();
            mTrackDrawable.getPadding(mTempRect);
            final int switchInnerLeft = switchLeft + mTempRect.left;
            final int switchInnerRight = switchRight - mTempRect.right;
            // Clips horizontally to the track's inner area inside its padding, so the thumb cannot
            // paint past the track ends.
            canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom);
            mThumbDrawable.getPadding(mTempRect);
            final int thumbPos = (int) (mThumbPosition + 0.5f);

            // The thumb drawable is shifted so that its padding overlaps the track padding. With
            // inner left 105, thumb padding 3 and 3, position 50 and width 40, the bounds run from
            // 152 to 198.
            final int thumbLeft = switchInnerLeft - mTempRect.left + thumbPos;
            final int thumbRight = switchInnerLeft + thumbPos +
                    mThumbWidth + mTempRect.right;
            mThumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
            mThumbDrawable.draw(canvas);

            Rect rectThumb = new Rect();
            mThumbDrawable.getPadding(rectThumb);
            final int dstLeft = (thumbLeft + thumbRight) / 2 - mBitOn.getWidth() / 2;
            final int dstTop = (rectThumb.top + switchTop + (switchBottom - rectThumb.bottom)) / 2 - mBitOn.getHeight() / 2;

            canvas.translate(dstLeft, dstTop);

            canvas.restore();
        }
    }

    @Override
    public int getCompoundPaddingLeft() {
        // Below API 21 in RTL, the switch sits on the left, so the text's left padding grows by
        // the switch width, plus mSwitchPadding when there is text. This keeps the text from being
        // drawn under the switch.
        if (android.os.Build.VERSION.SDK_INT < 21 && getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            int padding = super.getCompoundPaddingLeft() + mSwitchWidth;
            if (!TextUtils.isEmpty(getText())) {
                padding += mSwitchPadding;
            }
            return padding;
        } else {
            return super.getCompoundPaddingLeft();
        }
    }

    @Override
    public int getCompoundPaddingRight() {
        // In LTR below API 21, only mSwitchPadding is added, and only when text is non-empty.
        if (android.os.Build.VERSION.SDK_INT < 21 && getLayoutDirection() != LAYOUT_DIRECTION_RTL) {
            int padding = super.getCompoundPaddingRight();
            if (!TextUtils.isEmpty(getText())) {
                padding += mSwitchPadding;
            }
            return padding;
        } else {
            return super.getCompoundPaddingRight();
        }
    }

    /**
     * Thumb travel is the track width minus the thumb width and the track's horizontal padding.
     * For example, 100 - 40 - 5 - 5 = 50. The result is 0 without a track, and negative when the
     * thumb and padding exceed the track width; the drag clamp in onTouchEvent then pins the thumb
     * at 0.
     */
    private int getThumbScrollRange() {
        if (mTrackDrawable == null) {
            return 0;
        } else {
            final Rect padding = mTempRect;
            mTrackDrawable.getPadding(padding);
            return mSwitchWidth - mThumbWidth - padding.left - padding.right;
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            return super.onCreateDrawableState(extraSpace);
        } else {
            // One extra slot is reserved so mergeDrawableStates has room to add state_checked when
            // the switch is checked.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            if (isChecked()) {
                mergeDrawableStates(drawableState, CHECKED_STATE_SET);
            }
            return drawableState;
        }
    }

    /**
     * Merged into the drawable state so state-list drawables can react to the checked state.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    @Override
    protected void drawableStateChanged() {
        Log.i(TAG, "drawableStateChanged()");
        super.drawableStateChanged();

        if (android.os.Build.VERSION.SDK_INT < 21) {
            // Passes the current state to the existing drawables before new ones are chosen below.
            final int[] myDrawableState = getDrawableState();

            if (mThumbDrawable != null) {
                mThumbDrawable.setState(myDrawableState);
            }

            if (mTrackDrawable != null) {
                mTrackDrawable.setState(myDrawableState);
            }

            Configuration configuration = getResources().getConfiguration();

            Locale locale = configuration.locale;
            String language = locale.getLanguage();
            Log.i(TAG, "language = " + language);

            // Selects a thumb and track by model, language, enabled, checked and pressed state.
            // Each setter call replaces the drawable and requests layout on the old path.
            if (Utilities.isUSModel()) {
                Log.i(TAG, "US Model.. language = " + language);

                if ("en".equals(language)) {
                    if (isEnabled()) {
                        if (isChecked()) {
                            if (isPressed()) {
                                setThumbResource(R.drawable.winset_switch_delta_on_pressed);
                                setTrackResource(R.drawable.winset_switch_track_on_normal);
                            } else {
                                setThumbResource(R.drawable.winset_switch_delta_on_normal);
                                setTrackResource(R.drawable.winset_switch_track_on_normal);
                            }
                        } else {
                            if (isPressed()) {
                                setThumbResource(R.drawable.winset_switch_delta_off_pressed);
                                setTrackResource(R.drawable.winset_switch_track_off_normal);
                            } else {
                                setThumbResource(R.drawable.winset_switch_delta_off_normal);
                                setTrackResource(R.drawable.winset_switch_track_off_normal);
                            }
                        }
                    } else {
                        if (isChecked()) {
                            setThumbResource(R.drawable.winset_switch_delta_on_disabled);
                        } else {
                            setThumbResource(R.drawable.winset_switch_delta_off_disabled);
                        }
                        // A disabled switch always gets the disabled track here, whatever its
                        // checked state; only the thumb image differs.
                        setTrackResource(R.drawable.winset_switch_track_disabled);
                    }
                } else {
                    if (isEnabled()) {
                        if (isChecked()) {
                            if (isPressed()) {
                                setThumbResource(R.drawable.winset_switch_on_pressed);
                                setTrackResource(R.drawable.winset_switch_track_on_normal);
                            } else {
                                setThumbResource(R.drawable.winset_switch_on_normal);
                                setTrackResource(R.drawable.winset_switch_track_on_normal);
                            }
                        } else {
                            if (isPressed()) {
                                setThumbResource(R.drawable.winset_switch_off_pressed);
                                setTrackResource(R.drawable.winset_switch_track_off_normal);
                            } else {
                                setThumbResource(R.drawable.winset_switch_off_normal);
                                setTrackResource(R.drawable.winset_switch_track_off_normal);
                            }
                        }
                    } else {
                        setThumbResource(R.drawable.winset_switch_disabled);
                        setTrackResource(R.drawable.winset_switch_track_disabled);
                    }
                }
            } else {
                if (isEnabled()) {
                    if (isChecked()) {
                        if (isPressed()) {
                            setThumbResource(R.drawable.winset_switch_on_pressed);
                            setTrackResource(R.drawable.winset_switch_track_on_normal);
                        } else {
                            setThumbResource(R.drawable.winset_switch_on_normal);
                            setTrackResource(R.drawable.winset_switch_track_on_normal);
                        }
                    } else {
                        if (isPressed()) {
                            setThumbResource(R.drawable.winset_switch_off_pressed);
                            setTrackResource(R.drawable.winset_switch_track_off_normal);
                        } else {
                            setThumbResource(R.drawable.winset_switch_off_normal);
                            setTrackResource(R.drawable.winset_switch_track_off_normal);
                        }
                    }
                } else {
                    setThumbResource(R.drawable.winset_switch_disabled);
                    setTrackResource(R.drawable.winset_switch_track_disabled);
                }
            }

            // Redraws so the newly chosen thumb and track appear.
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            super.verifyDrawable(who);
        }
        // Reporting its own thumb and track here lets invalidations coming from those drawables
        // redraw this view.
        return super.verifyDrawable(who) || who == mThumbDrawable || who == mTrackDrawable;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        // Below API 21, the thumb and track also skip any pending state transition, so they match
        // the current state immediately.
        super.jumpDrawablesToCurrentState();

        if (android.os.Build.VERSION.SDK_INT < 21) {
            if (mThumbDrawable != null) {
                mThumbDrawable.jumpToCurrentState();
            }

            if (mTrackDrawable != null) {
                mTrackDrawable.jumpToCurrentState();
            }
        }
    }

    /**
     * Compares Build.BRAND and Build.MANUFACTURER case-insensitively on every call, and logs a
     * warning only when either matches. All four drawable setters and the constructor consult it.
     */
    private boolean isAsusDevice() {
        boolean ret = false;

        if (Build.BRAND.equalsIgnoreCase("asus") || Build.MANUFACTURER.equalsIgnoreCase("asus")) {
            ret = true;
            android.util.Log.w(TAG, "isAsusDevice(): " + ret);
        }

        return ret;
    }
}
