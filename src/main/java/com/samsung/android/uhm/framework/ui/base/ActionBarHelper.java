/*
 * Builds and drives a custom action bar for an Activity: it inflates one layout, keeps references
 * to its title, up button, spinner, check-all box and button and switch containers, and puts that
 * layout into the Activity's ActionBar as its custom view. createActionBar must run first, because
 * nearly every other method dereferences the views it looks up. Action buttons are inflated into
 * one container, with optional dividers between them, and the index-based methods count through
 * that container's children. The spinner is filled with device names from getOriginalBTName,
 * shortened by getSimpleBTName only where the short form stays unique. A click on the up-button
 * area is forwarded to the registered ActionBarListener.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.SQLiteSharedPreference;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButtonView;
import com.samsung.android.uhm.framework.ui.drawermenu.SpinnerMenuItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionBarHelper {

	private static String TAG = "Triathlon_ActionBarHelper";
	private RelativeLayout mButtonLayout;
	private LinearLayout mActionBarButtonContainer;
	private LinearLayout mActionBarSwitchContainer;
	private ImageView mUpButton;
	private LinearLayout mUpButtonLayout;
	private View mActionBarLayout;
	private Context mContext;
	private TextView mTitleText, mAllCheckCountText;
	private CheckBox mAllCheckBox;
	private LinearLayout mAllCheckBoxLayout;
	private Spinner mSpinner;
	private ArrayList<String> mSpinnerItemList;
	private ArrayAdapter<String> mSpinnerAdapter;
	private ActionBar mActionBar = null;
	private boolean mDisableDefaultButton = false;
	private boolean mDividerSet = true;
	/**
	 * Background drawable for the title button area and for action buttons without their own
	 * background; a change only affects views created after it.
	 */
	private int mActionBarButtonSelectorId = R.drawable.action_bar_button_background_selector_transparent;

    /**
     * Pixel sizes read once from dimension resources and rounded, so later layout code uses whole
     * pixels.
     */
    private final int ACTIONBAR_DIVIDER_WIDTH;
    private final int ACTIONBAR_DIVIDER_HEIGHT;
    private final int ACTIONBAR_BUTTON_MARGIN;
    private final int ACTIONBAR_BUTTON_WIDTH;

    /**
     * Stores the context for inflation and resources; createActionBar later casts this same
     * context to Activity.
     */
    ActionBarHelper(Context context) {
		mContext = context;

	    ACTIONBAR_DIVIDER_WIDTH = Math.round(mContext.getResources().getDimension(R.dimen.actionbar_divider_width));
	    ACTIONBAR_DIVIDER_HEIGHT = Math.round(mContext.getResources().getDimension(R.dimen.actionbar_divider_height));
	    ACTIONBAR_BUTTON_MARGIN = Math.round(mContext.getResources().getDimension(R.dimen.actionbar_button_margin));
	    ACTIONBAR_BUTTON_WIDTH = Math.round(mContext.getResources().getDimension(R.dimen.actionbar_button_width));
    }

    private ActionBarListener mActionBarListener;

    public interface ActionBarListener {
        public void closeScreen();
    }

    /**
     * The listener from setActionBarListener must be set before this runs, since it is called
     * without a null check.
     */
    public void setOriginTitleClick() {
        mActionBarListener.closeScreen();
    }

    /**
     * Default click handler, attached to the up-button layout in createActionBar;
     * getTitleClickListener exposes it so callers can reattach it through setTitleClickListener.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setOriginTitleClick();
        }
    };

    public void setTitleClickListener(View.OnClickListener listener) {
    	mButtonLayout.setOnClickListener(listener);
    }

    public View.OnClickListener getTitleClickListener() {
    	return mOnClickListener;
    }


	/**
	 * Inflates the layout, caches its child views, hides the ActionBar's home and title so only
	 * the custom view shows, then installs the view. Calling it again replaces every cached view
	 * reference with a fresh inflation.
	 */
	public void createActionBar() {
		mActionBarLayout = LayoutInflater.from(mContext).inflate(R.layout.custom_actionbar,
				null);

		mButtonLayout = (RelativeLayout)mActionBarLayout.findViewById(R.id.ly_action_bar_button);
		mActionBarButtonContainer = (LinearLayout) mActionBarLayout
				.findViewById(R.id.ly_action_btn_holder);
		mActionBarSwitchContainer = (LinearLayout) mActionBarLayout
				.findViewById(R.id.ly_action_switch_holder);
		mUpButton = (ImageView) mActionBarLayout.findViewById(R.id.action_up_button);
		mUpButtonLayout = (LinearLayout) mActionBarLayout.findViewById(R.id.layout_drawer);
		mTitleText = (TextView) mActionBarLayout.findViewById(R.id.tvActionTitle);
		mSpinner = (Spinner) mActionBarLayout.findViewById(R.id.pluginListSpinner);
		mAllCheckBoxLayout = (LinearLayout) mActionBarLayout.findViewById(R.id.all_checkbox_layout);
		mAllCheckBox = (CheckBox) mActionBarLayout.findViewById(R.id.all_checkbox);
		mAllCheckCountText = (TextView) mActionBarLayout.findViewById(R.id.check_count_txt);

		mUpButtonLayout.setOnClickListener(mOnClickListener);

		mActionBarButtonContainer.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
    	Activity activity = (Activity)mContext;
    	mActionBar = activity.getActionBar();

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    	restoreDefaultCustomView();
    	mButtonLayout.setBackgroundResource(mActionBarButtonSelectorId);
	}

	/**
	 * Switches between selection mode and normal mode: the check-all box and count take the given
	 * visibility, and the up button and title are shown only when it is GONE. VISIBLE or INVISIBLE
	 * therefore hide the up button and title.
	 */
	public void setCheckBox(int value) {
		mAllCheckBoxLayout.setVisibility(value);
		mAllCheckCountText.setVisibility(value);
		mUpButtonLayout.setVisibility((value == View.GONE) ? View.VISIBLE:View.GONE);
		mUpButton.setVisibility((value == View.GONE) ? View.VISIBLE:View.GONE);
		mTitleText.setVisibility((value == View.GONE) ? View.VISIBLE:View.GONE);
	}

	public CheckBox getCheckBox() {
		return mAllCheckBox;
	}

	public void setCheckCount(String str) {
		mAllCheckCountText.setText(str);
	}

	public void setSpinnerVisibility(int value) {
		Log.i(TAG, "setSpinnerVisibility()::value = " + value);

		if(mSpinner != null) {
			mSpinner.setVisibility(value);
		}
	}

	//Getting Bluetooth name. Simple style : the part before " (" is kept, eg.) device (00:00:00:00) -> device
	public String getSimpleBTName(String BTName, String BTAddress) {
		// If an address is given and the name differs from the registry name for that address, the
		// name is returned unchanged. Otherwise everything from the first "(" on is cut and the
		// rest trimmed, e.g. "Buds (A1)" becomes "Buds". A name starting with "(" has index 0 and
		// is kept whole; null returns null.
		String simpleName = BTName;

		if(simpleName != null) {
			Log.d(TAG, "getSimpleBTName BTName = " + simpleName);
			if( BTAddress != null ) {
			 	String BTOriginalName = DeviceRegistryData.getBTName(BTAddress, true);
			 	if( !simpleName.equals(BTOriginalName) ) {
			 		return simpleName;
			 	}
			}

			int lastPosition = simpleName.indexOf("(");
			if (lastPosition > 0) {
				simpleName = simpleName.substring(0, lastPosition).trim();
	            Log.d(TAG, "getSimpleBTName simpleName = " + simpleName);
	        }
		}
		return simpleName;
	}

	public String getSimpleBTName(String BTName) {
		return getSimpleBTName(BTName, null);
	}

	//Getting Bluetooth name as reported by the device, or the stored model name when Bluetooth is off
	public static String getOriginalBTName(String BTAddress, Context context) {
		BluetoothDevice device;
        BluetoothAdapter mBluetoothAdapter;
        String name = null;

        // No adapter gives null. An enabled adapter gives the remote device's name, or "Bluetooth"
        // if getRemoteDevice rejects the address. A disabled adapter gives the stored MODEL_NAME,
        // defaulting to "", or null without a context.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter != null) {
			if(mBluetoothAdapter.isEnabled()) {
				name = "Bluetooth";
		        try {
		            device = mBluetoothAdapter.getRemoteDevice(BTAddress);
		            name = device.getName();
		        } catch (IllegalArgumentException ie){
		            ie.printStackTrace();
		        }
		        Log.d(TAG, "getBTName = "+ name);
			}else{
				if(context != null) {
					name = SQLiteSharedPreference.getInstance(context, "preference_device_info", true).getString("MODEL_NAME", "");
					Log.d(TAG, "mBluetoothAdapter is disable !!!! get BTname from DeviceInfo.xml. device name = " + name);
				}else{
					Log.d(TAG, "BT is disabled, but Context is null !!!!");
					name = null;
				}
			}
        }else {
        	Log.d(TAG, "mBluetoothAdapter is null !!!!");
        }
        return name;
    }

	/**
	 * Appends one label per menu item to items, in menu order, without clearing items first; a
	 * null or empty menu adds nothing. The first pass resolves each device's name and counts how
	 * many names share each short form. The second pass uses the short form only when the item's
	 * display name equals the resolved name and that short form occurs once.
	 */
	public void refactorSpinnerItemList(ArrayList<SpinnerMenuItem> menuList, ArrayList<String> items) {
		Log.d(TAG, "refactorSpinnerItemList()");

		if(menuList == null || menuList.isEmpty()) {
			return;
		}

		ArrayList<String> fixedNameList = new ArrayList<String>();
		HashMap<String, Integer> simpleNameMap = new HashMap<String, Integer>();

		for(SpinnerMenuItem spinnerItem : menuList) {
			String devId = spinnerItem.getDeviceId();
			String fixedName = getOriginalBTName(devId, mContext);
			// The null check comes before simplifying, so a missing name is counted under the
			// empty string in the map.
			if(fixedName == null) {
				fixedName = "";
			}
			// Called without an address, so the result depends only on fixedName; the second loop
			// recomputes the same key and can rely on it being in the map.
			String simpleName = getSimpleBTName(fixedName);
			fixedNameList.add(fixedName);

			Integer value = simpleNameMap.get(simpleName);
			if(value == null) {
				simpleNameMap.put(simpleName, 1);
			} else {
				value++;
				simpleNameMap.put(simpleName, value);
			}
		}

		String aliasName, fixedName, simpleName;
		int listSize = menuList.size();

		Log.d(TAG, "refactorSpinnerItemList()::listSize = " + listSize);
		for(int i = 0; i < listSize; i++) {

			aliasName = menuList.get(i).getDisplayName();
			fixedName = fixedNameList.get(i);
			Log.d(TAG, "refactorSpinnerItemList()::mSpinnerItemList(" + i+ "), original = " + fixedName);

			if(TextUtils.equals(aliasName, fixedName)) {
				simpleName = getSimpleBTName(fixedName);
				Log.d(TAG, "refactorSpinnerItemList()::mSpinnerItemList(" + i+ "), simpleName = " + simpleName);
				// Example: "Buds (A1)" and "Buds (B2)" both shorten to "Buds", which counts 2, so
				// both keep their full names; a lone "Watch (C3)" becomes "Watch".
				if(simpleNameMap.get(simpleName) == 1) { //no duplicated name
					aliasName = simpleName;
				}
			}
			Log.d(TAG, "refactorSpinnerItemList()::mSpinnerItemList(" + i+ ") = " + aliasName);

			items.add(aliasName);
		}
	}

	/**
	 * Builds a new list and adapter on every call, so the spinner shows exactly the labels for the
	 * given menu. The spinner is looked up again if the cached reference is null.
	 */
	public void setSpinner(ArrayList<SpinnerMenuItem> mSpinnerMenuList) {
		ArrayList<String> mSpinnerItemList = new ArrayList<String>();
		refactorSpinnerItemList(mSpinnerMenuList, mSpinnerItemList);
		mSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_custom_item, mSpinnerItemList);
		mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_custom_dropdown_item);

		Log.d(TAG, "setSpinner()::mSpinner = " + mSpinner);
		if (mSpinner == null)
			mSpinner = (Spinner) mActionBarLayout.findViewById(R.id.pluginListSpinner);
		mSpinner.setAdapter(mSpinnerAdapter);
	}

	public void setSpinnerSelectedListener(AdapterView.OnItemSelectedListener spinnerSelectedListener ) {
		mSpinner.setOnItemSelectedListener(spinnerSelectedListener);
	}

	/**
	 * Inserts at position 0, ahead of buttons added by addActionButton, which shifts the child
	 * positions that the index-based methods count.
	 */
	public void addButtonView(View v) {
		mActionBarButtonContainer.addView(v,0);
	}

	public void addSwitchView(View v) {
		mActionBarSwitchContainer.addView(v,0);
	}

	/**
	 * Fills the bar's width and wraps the content height; also used to put the helper's own layout
	 * back after another custom view was set.
	 */
	public void restoreDefaultCustomView() {
		final ActionBar.LayoutParams actionLayout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);

		setActionCustomView(mActionBarLayout, actionLayout);
	}

	@SuppressLint("NewApi")
	public void setActionCustomView(View v, ActionBar.LayoutParams param) {
		mActionBar.setCustomView(v, param);
	}

	/**
	 * Appended after a button, so the container alternates button, divider, button; the button
	 * count and visibility methods depend on that pattern.
	 */
	private void addDivider() {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ACTIONBAR_DIVIDER_WIDTH, ACTIONBAR_DIVIDER_HEIGHT );
		param.topMargin =  ACTIONBAR_BUTTON_MARGIN;
		param.bottomMargin =  ACTIONBAR_BUTTON_MARGIN;

		View dividerView = new View(mContext);
		dividerView.setLayoutParams(param);
		dividerView.setBackgroundResource(R.drawable.manager_divider_ab);

		mActionBarButtonContainer.addView(dividerView);
	}

	public void setDividerEnable(boolean value) {
		mDividerSet = value;
	}

	/**
	 * Each button gets its own background or the selector fallback, an icon with the fixed button
	 * width, and text with a wrapped width and side padding. When a button has both icon and text,
	 * the text layout params are applied last and win. Dividers go between buttons only, never
	 * after the last, and only when mDividerSet is true.
	 */
	public void addActionButton(ActionBarButton ... actionButton) {

        for(int index = 0; index < actionButton.length; index++) {

			ActionBarButtonView actionButtonView =
					(ActionBarButtonView) LayoutInflater.from(mContext).inflate(R.layout.action_bar_button, null);
			actionButtonView.setGravity(Gravity.CENTER);
			actionButtonView.setFocusable(true);
			if (actionButton[index].mBtnBackground > 0) {
				actionButtonView.setBackgroundResource(actionButton[index].mBtnBackground);
			} else {
				actionButtonView.setBackgroundResource(mActionBarButtonSelectorId);
			}
			mActionBarButtonContainer.addView(actionButtonView);

			if(actionButton[index].iconResId > 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ACTIONBAR_BUTTON_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
				actionButtonView.setLayoutParams(params);
				actionButtonView.setActionIcon(actionButton[index].iconResId);
			}
			if(actionButton[index].listener != null) {
				actionButtonView.setOnClickListener(actionButton[index].listener);
			}

			if(actionButton[index].textResId > 0) {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				actionButtonView.setLayoutParams(param);
				actionButtonView.setTextSize(mActionButtonTextSize);
				actionButtonView.setText(actionButton[index].textResId);
				actionButtonView.setTextColor(mContext.getResources().getColor(R.color.actionbar_tint_title_color));
				actionButtonView.setPadding(ACTIONBAR_BUTTON_MARGIN, 0, ACTIONBAR_BUTTON_MARGIN, 0);
			}

			if(mDividerSet && index != actionButton.length -1) {
				addDivider();
			}
        }
	}

	/**
	 * Shows the up button with the given image and a spoken label; the title margin is reset to 0.
	 */
	public void setActionBarUpButton(int resId) {
		if(mUpButton != null) {
			mUpButton.setVisibility(View.VISIBLE);
			mUpButton.setBackground(null);
			mUpButton.setImageResource(resId);
			mUpButton.setContentDescription(mContext.getResources().getString(R.string.navigate_up));

            // LAYOUT_DIRECTION_RTL is 1, so the scale becomes -1 and the arrow image is mirrored
            // for right-to-left layouts.
            float layoutDirection = mContext.getResources().getConfiguration().getLayoutDirection();
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                mUpButton.setScaleX(-1 * layoutDirection);
            }

			setActionBarTitleLeftMargin(0);
		}
	}

	/**
	 * With the up button gone the title gets a 16 dp left margin, e.g. 48 px at density 3.
	 */
	public void hideActionBarUpButton() {
		if(mUpButtonLayout != null) {
			mUpButtonLayout.setVisibility(View.GONE);
		}

		if(mUpButton != null) {
			mUpButton.setVisibility(View.GONE);
		}
		setActionBarTitleLeftMargin(16);
	}

	/**
	 * Runs the hide steps, stops the title area from taking clicks or focus, then overrides the 16
	 * dp margin back to 0.
	 */
	public void disableActionBarUpButton() {
		hideActionBarUpButton();
		setUpButtonClickable(false);
		setActionBarTitleLeftMargin(0);
	}

	/**
	 * Assumes alternating buttons and dividers: 3 buttons and 2 dividers give 5 children, and (5 +
	 * 1) / 2 = 3.
	 */
	public int getTotalActionBarButtonCount() {
		return (mActionBarButtonContainer.getChildCount() + 1) / 2;
	}

	public void removeAllActionBarButtons() {
		mActionBarButtonContainer.removeAllViews();
		mActionBarSwitchContainer.removeAllViews();
	}

	/**
	 * Clears all switches, then removes children from count - 2 down to 0, which leaves only the
	 * last child; with 5 children indices 3..0 go and index 4 stays.
	 */
	public void removeActionBarButtons() {
		mActionBarSwitchContainer.removeAllViews();
		int count = mActionBarButtonContainer.getChildCount();
		for(int i = count - 2 ; i >= 0; i--) {
			mActionBarButtonContainer.removeViewAt(i);
		}
	}

	public void disableActionBarButton(int index) {
		Button button = getButtonByIndex(index);
		if(button != null) {
			button.setAlpha(0.4f);
			button.setEnabled(false);
		}
	}

	public void disableActionBarButtonNoAlpha(int index) {
		Button button = getButtonByIndex(index);
		if(button != null) {
			button.setEnabled(false);
		}
	}

	public void enableActionBarButton(int index) {
		Button button = getButtonByIndex(index);
		if(button != null) {
			button.setAlpha(1f);
			button.setEnabled(true);
		}
	}

	/**
	 * Counts only children that are Button instances, so dividers and other views do not take an
	 * index; returns null when fewer buttons exist than the index asks for.
	 */
	private Button getButtonByIndex(int button_index) {
		Button result = null;
		int buttonIndex = -1;
		for (int i = 0, to = mActionBarButtonContainer.getChildCount(); i < to; i++) {
			View view = mActionBarButtonContainer.getChildAt(i);
			if(view instanceof Button) {
				++buttonIndex;
				if(buttonIndex == button_index) {
					result = (Button) view;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Finds the view at index*2 and the divider after it at index*2+1, so it matches the
	 * alternating layout from addActionButton. INVISIBLE is used rather than GONE so the remaining
	 * buttons keep their positions.
	 */
	public void setActionBarButtonVisiblity(boolean visibility, int button_index) {
		View view = mActionBarButtonContainer.getChildAt(button_index*2);
		View divider = mActionBarButtonContainer.getChildAt(button_index*2+1);
		if( view != null ) {
			if( visibility == true ) {
				view.setVisibility(View.VISIBLE);
				if( divider != null ) {
					divider.setVisibility(View.VISIBLE);
				}
			} else {
				view.setVisibility(View.INVISIBLE);
				if( divider != null ) {
					divider.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void setActionBarTitleGravity(int value) {
		mButtonLayout = (RelativeLayout)mActionBarLayout.findViewById(R.id.ly_action_bar_button);
		mButtonLayout.setGravity(value);
    }

    /**
     * MATCH_PARENT equals -1 and here means no width was given, so the title area wraps its
     * content; any other value becomes a width of value + 16 px, e.g. 200 gives 216.
     */
    public void setActionBarTitleWidth(int value){

		Log.i(TAG, "setActionBarTitleWidth()");
		mButtonLayout = (RelativeLayout)mActionBarLayout.findViewById(R.id.ly_action_bar_button);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(value+16, RelativeLayout.LayoutParams.MATCH_PARENT);

        if(value == RelativeLayout.LayoutParams.MATCH_PARENT) {//no value
        	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        mButtonLayout.setLayoutParams(params);
    }

	/**
	 * Measured width of the title area; it is 0 until a layout pass has measured it.
	 */
	public int getActionBarWidth() {
		int actionBarWidth = mButtonLayout.getMeasuredWidth();
		Log.i(TAG, "getActionBarWidth() : " + actionBarWidth);
		return actionBarWidth;
	}

	public void setActionBarTitleVisibility(int value) {
		Log.i(TAG, "setActionBarTitleVisibility()::value = " + value);
		mTitleText.setVisibility(value);
	}

	public void setActionBarTitle(int textId) {
		Log.i(TAG, "setActionBarTitle(int)" + textId);
		mTitleText.setText(textId);
		mTitleText.setTextColor(mContext.getResources().getColor(R.color.color_black));
		setActionBarTitleTalkBack(mContext.getResources().getString(textId));
	}

	private float mActionButtonTextSize = 15;
	public void setActionBarTitle(String text) {
		Log.i(TAG, "setActionBarTitle(String)" + text);
		mTitleText.setText(text);
		mTitleText.setTextColor(mContext.getResources().getColor(R.color.color_black));
		setActionBarTitleTalkBack(text);
	}

	/**
	 * Spoken label joins the title and the navigate-up string with ", ", so the title text is
	 * announced together with its up action.
	 */
	private void setActionBarTitleTalkBack(String text) {
		mTitleText.setContentDescription(text + ", " + mContext.getResources().getString(R.string.navigate_up));
	}

	//for preventing from overlaping actionbar buttons.
	public void setActionBarTitleRightPadding() {
		int value = 0;

		Log.i(TAG, "setActionBarTitleRightPadding()");

		value = mActionBarLayout.getWidth() - ((int)mTitleText.getX() + mActionBarButtonContainer.getWidth()
			+ mActionBarSwitchContainer.getWidth()) - 16;

		if( value > 0 ) {
			mTitleText.setMaxWidth(value);
		}
	}

	/**
	 * Multiplies by display density, e.g. 16 dp at density 2.5 is 40 px; callers cast the result
	 * to int, which drops the fraction.
	 */
	private float pxFromDp(final float dp) {
	    return dp * mContext.getResources().getDisplayMetrics().density;
	}

	public void hideActionBar() {
		mActionBar.hide();
	}

	public void showActionBar() {
		mActionBar.show();
	}

	public void setActionBarListener(ActionBarListener listener, boolean isDrwaMenuEnabled) {
         mActionBarListener = listener;
    }

    public void setFocusOntheRootView() {
    	if(mButtonLayout != null) {
    		mButtonLayout.requestFocus();
    	}
    }

    public void setUpButtonClickable(boolean clickable) {
    	if(mButtonLayout != null) {
    		mButtonLayout.setClickable(clickable);
    		mButtonLayout.setFocusable(clickable);
    	}
    }


    /**
     * Looks the title view up again if it is not cached yet, so margins can be set even before the
     * cached field exists, provided the layout has been inflated.
     */
    public void setActionBarTitleLeftMargin(int value) {
		if(mTitleText == null) {
			mTitleText = (TextView) mActionBarLayout.findViewById(R.id.tvActionTitle);
		}

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleText.getLayoutParams();
        params.leftMargin = (int)pxFromDp(value);

        mTitleText.setLayoutParams(params);
    }

    public void setActionBarTitleRightMargin(int value) {
		if(mTitleText == null) {
			mTitleText = (TextView) mActionBarLayout.findViewById(R.id.tvActionTitle);
		}

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleText.getLayoutParams();
        params.rightMargin = (int)pxFromDp(value);

        mTitleText.setLayoutParams(params);
    }

    public void setDisabelDefaultButton(boolean bDisable) {
        mDisableDefaultButton = bDisable;
    }

    public boolean getDisableDefaultButton() {
    	return mDisableDefaultButton;
    }

    public void setActionBarButtonSelectorId(int id) {
    	mActionBarButtonSelectorId = id;
    }

    public LinearLayout getActionBarButtonContainer() {
    	return mActionBarButtonContainer;
    }

  	/**
  	 * Does nothing until createActionBar has inflated the layout.
  	 */
  	public void setDisableBgDivider(boolean disable) {
  		if (mActionBarLayout != null) {
  			View dividerView = mActionBarLayout.findViewById(R.id.action_bar_divider);
  			dividerView.setVisibility((disable ? View.GONE : View.VISIBLE));
  		}
    }

    public void setActionBarBackground(int resId) {
  		mActionBar.setBackgroundDrawable(mContext.getResources().getDrawable(resId));
    }

    public RelativeLayout getButtonLayout(){
  		return mButtonLayout;
   	}
    public TextView getTitleText(){
   		return mTitleText;
	}
}
