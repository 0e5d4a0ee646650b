/*
 * Activity that hosts one BaseFragment in general_layout. It owns the ActionBarHelper that
 * second-depth fragments fetch in their onStart. onCreate builds the bar in a fixed order:
 * optional selector, bar creation, up button, listener, subclass customization, then a delayed
 * title padding. It tracks whether state has been saved, so that showFragment can choose the
 * commit mode. The up button finishes the activity.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.samsung.accessory.triathlonmgr.R;

/**
 * Activity that shows a single {@link BaseFragment} with its own ActionBar.
 */
public class GeneralActivity extends Activity implements ActionBarHelper.ActionBarListener {
    private static String TAG = GeneralActivity.class.getSimpleName();
    private ActionBarHelper mActionBarHelper;
    protected boolean isSaveInstanceState = false;
    /**
     * A subclass must set a nonzero value before the check in onCreate runs; 0 keeps the helper's
     * default selector.
     */
    protected int mActionBarButtonSelectorId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");
        brandGlowEffect();
        setContentView(R.layout.general_layout);
        // The helper must exist before customizeActionBar runs and before any hosted fragment
        // reaches onStart, which reads it through getActionBarHelper.
        mActionBarHelper = new ActionBarHelper(this);

        if (mActionBarButtonSelectorId != 0) {
            mActionBarHelper.setActionBarButtonSelectorId(mActionBarButtonSelectorId);
        }

        mActionBarHelper.createActionBar();
        mActionBarHelper.setActionBarUpButton(R.drawable.tw_ic_ab_back_mtrl);
        mActionBarHelper.setActionBarListener(this, false);
        customizeActionBar();
        Handler handler = new Handler();
        // Handler() binds to the looper of the thread running onCreate, so the padding is applied
        // on that thread about 100 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("GeneralActivity", "action::postDelayed()");
                if(mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleRightPadding();
                }

            }
        }, 100);
    }
    public void showFragment(BaseFragment fragmentClass) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        ft.replace(R.id.general_layout, fragmentClass);

        // After onSaveInstanceState, commit() throws IllegalStateException.
        // commitAllowingStateLoss still does the replace, but the change can be lost if the
        // activity is recreated from saved state.
        if(isSaveInstanceState){
            ft.commitAllowingStateLoss();
        }else{
            ft.commit();
        }
    }

    public ActionBarHelper getActionBarHelper() {
        return mActionBarHelper;
    }

    /**
     * Child class would customize ActionBar overriding this function.
     */
    protected void customizeActionBar() {
        // should be overridden
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed starts");

        try {
            // An IllegalStateException from the default back handling is printed instead of
            // crashing the activity.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "onBackPressed ends");
    }

    /**
     * It's called when up-button is clicked.
     */
    @Override
    public void closeScreen() {
        finish();
    }

    /**
     * Converts dp to pixels
     *
     * @param dp Dp
     */
    private float pxFromDp(float dp) {
        // Example: 16 dp at density 2.0 gives 32 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here on, showFragment commits with state loss allowed until onRestoreInstanceState
        // clears the flag.
        isSaveInstanceState = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isSaveInstanceState = false;
    }

    /*
    * change the boundary color of scroll list
    * */
    void brandGlowEffect() {
        // Only on API 19 and below. It looks up the framework's overscroll drawables by name and
        // tints them with SRC_IN, which keeps their shape and replaces their color.
        if (Build.VERSION.SDK_INT <= 19) {
            int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable",
                    "android");
            Drawable androidGlow = getResources().getDrawable(glowDrawableId);
            androidGlow.setColorFilter(getResources().getColor(R.color.boundry_effect_color), PorterDuff.Mode.SRC_IN);

            int edgeDrawableId = getResources().getIdentifier("overscroll_edge", "drawable", "android");
            Drawable androidEdge = getResources().getDrawable(edgeDrawableId);
            androidEdge.setColorFilter(getResources().getColor(R.color.boundry_effect_color), PorterDuff.Mode.SRC_IN);
        }
    }
}
