package com.samsung.android.uhm.framework.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.accessory.triathlonmgr.R;

/**
 * Split view with a first and a second pane separated by a draggable divider.
 */
public class SplitView extends LinearLayout {
    /**
     * Share of the width given to the second view; the first view gets 1 minus this. Dragging
     * never sets it below mMinSecondWeight.
     */
    private static final String TAG = SplitView.class.getSimpleName();
    private LayoutParams mFirstViewLayoutParams;
    private LayoutParams mSecondViewLayoutParams;
    private View mFirstView;
    private View mSecondView;
    private View mDivider;

    // mSecondWeight stands for the weight of second fragment and 34 percent of weight in screen width is
    // set as minimum area of second fragment.
    final private float mMinSecondWeight = 0.34f;
    // At or above this weight the second view takes the whole weight.
    final private float mSnapWeight = 0.92f;

    // mSnapSize is the width given to the first view once the second view has snapped.
    final private int mSnapSize;
    private float mSecondWeight;

    // Context used to read and store the second fragment weight.
    private Context mContext = null;

    // Divider touch listener, which handle the drag event on the divider.
    // The drag distance on divider triggers change of weight for the second fragment.
    private final OnTouchListener mDividerTouchListener = new OnTouchListener() {
        // Finger position and divider right edge are captured on ACTION_DOWN. Every move is
        // measured from them, not from the previous move.
        private float mStartX;
        private int mStartDividerRight;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "onTouch()");

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "onTouch() :: MotionEvent.ACTION_DOWN");
                    v.setSelected(true);

                    mStartDividerRight = v.getRight();
                    mStartX = event.getRawX();
                    break;

                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "onTouch() :: MotionEvent.ACTION_UP");
                    v.setSelected(false);

                    // Saving second fragment weight in shared preference
                    SharedPreferences sf = mContext.getSharedPreferences("SECOND_FRAG_WEIGHT",
                            Context.MODE_PRIVATE);
                    // Stored only on release, so the constructors and onConfigurationChanged
                    // restore the last dragged weight. The file name and key must match the ones
                    // read in getSecondFragmentWeight.
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putFloat("mSecondWeight", mSecondWeight);
                    editor.commit();
                    break;

                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "onTouch() :: MotionEvent.ACTION_MOVE");
                    // Only moves that follow an ACTION_DOWN on the divider resize the panes.
                    if (v.isSelected()) {
                        Log.d(TAG, "onTouch() :: v.isSelected()");
                        float deltaX = event.getRawX() - mStartX;
                        float secondViewLeft = mStartDividerRight + deltaX;
                        // Example: view width 1000 px, divider right edge at 400, finger moved
                        // +100 gives a left edge of 500 and a weight of 1 - 500/1000 = 0.5. A left
                        // edge of 800 gives 0.2, which is raised to 0.34.
                        float newSecondWeight = Math.max(1 - secondViewLeft / getWidth(), mMinSecondWeight);

                        // Changes under 0.001 (about one pixel on a 1000 px view) do not trigger a
                        // layout pass.
                        if (Math.abs(newSecondWeight - mSecondWeight) < 0.001f) {
                            break;
                        }

                        mSecondWeight = newSecondWeight;
                        Log.d(TAG, "onTouch() :: v.isSelected() " + mSecondWeight);
                        // This only requests layout; onMeasure turns the new weight into layout
                        // params.
                        requestLayout();
                    }
                    break;
            }

            // Returning true for ACTION_DOWN makes the divider receive the MOVE and UP events that
            // follow.
            return true; // Will consume all touch events
        }
    };

    public SplitView(Context context) {
        super(context);
        mContext = context;
        // mSnapSize is final, so every constructor must assign it.
        mSnapSize = getResources().getDimensionPixelSize(R.dimen.split_view_snap_size);
        getSecondFragmentWeight(context);
        Log.d(TAG, "SplitView(Context context) ::" + mSecondWeight);
    }

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSnapSize = getResources().getDimensionPixelSize(R.dimen.split_view_snap_size);
        getSecondFragmentWeight(context);
        Log.d(TAG, "SplitView(Context context, AttributeSet attrs) ::" + mSecondWeight);
    }

    public SplitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mSnapSize = getResources().getDimensionPixelSize(R.dimen.split_view_snap_size);
        getSecondFragmentWeight(context);
        Log.d(TAG, "SplitView(Context context, AttributeSet attrs, int defStyle) ::" + mSecondWeight);
    }

    // Method for reading second fragment weight from shared preference.
    private void getSecondFragmentWeight(Context context) {
        SharedPreferences sf = mContext.getSharedPreferences("SECOND_FRAG_WEIGHT",
                Context.MODE_PRIVATE);
        // If second fragment weight is already in shared preference, read from shared preference.
        // Else read from layout file.
        if (sf.contains("mSecondWeight") == true) {
            // The 0.6 default is never used, because the key was checked first.
            mSecondWeight = sf.getFloat("mSecondWeight", 0.6f);
            Log.d(TAG, "sSecond Weight from shared preferences :: " + mSecondWeight);
        } else {
            TypedValue typedValue = new TypedValue();
            Resources resources = context.getResources();
            resources.getValue(R.dimen.fragment2_weight, typedValue, true);
            // The resource holds ten times the weight: a value of 6 gives 0.6.
            mSecondWeight = (float) typedValue.getFloat() / 10;
            Log.d(TAG, "Second Weight from layout file :: " + mSecondWeight);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate()");

        // Children must be ordered first view, divider, second view. The casts below rely on
        // LinearLayout.LayoutParams, which children of this layout receive.
        mDivider = getChildAt(1);
        mDivider.setOnTouchListener(mDividerTouchListener);

        mFirstView = getChildAt(0);
        mSecondView = getChildAt(2);

        mFirstViewLayoutParams = (LayoutParams) mFirstView.getLayoutParams();
        mSecondViewLayoutParams = (LayoutParams) mSecondView.getLayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure() :: mSecondWeight = " + mSecondWeight);
        // Weights are set before super.onMeasure so LinearLayout shares out the width with them.
        // Below mSnapWeight the two weights sum to 1. At or above it, the first view gets the
        // fixed width mSnapSize and the second view takes the rest.
        if (mSecondWeight < mSnapWeight) {
            mFirstViewLayoutParams.weight = 1 - mSecondWeight;
            mFirstViewLayoutParams.width = 0;
            mSecondViewLayoutParams.weight = mSecondWeight;
        } else {
            mFirstViewLayoutParams.weight = 0;
            mFirstViewLayoutParams.width = mSnapSize;
            mSecondViewLayoutParams.weight = 1;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Get second fragment weight when configuration changes are made.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged() ");
        // Once a drag has been saved, the stored weight wins over the resource value.
        getSecondFragmentWeight(mContext);
        Log.d(TAG, "onConfigurationChanged() ::" + mSecondWeight);
    }
}
