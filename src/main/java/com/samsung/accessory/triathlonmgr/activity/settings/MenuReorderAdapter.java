/*
 * Adapts a list of SettingMenuContent into rows that each hold a title, a subtext and a checkbox.
 * A single isEnabled flag, set through setEnabled, decides whether rows are drawn enabled and
 * whether the list treats them as selectable. The row whose title equals the
 * settings_menu_readout_start_workout string is never selectable, and its checkbox never becomes
 * interactive. getView and isEnabled(int) apply the same rule, so a row's look and its
 * clickability agree.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;

import java.util.ArrayList;

class MenuReorderAdapter extends BaseAdapter {

    /**
     * Holds the list given to the constructor; setArrayList replaces only mArray and leaves this
     * reference as it was.
     */
    protected ArrayList<SettingMenuContent> mBackupArray;
    private ArrayList<SettingMenuContent> mArray;
    private Context mContext = null;
    private boolean isEnabled = false;

    public MenuReorderAdapter(Context context, ChangeOrderListView listview, ArrayList<SettingMenuContent> item) {
        this.mContext = context;
        this.mArray = item;
        this.mBackupArray = item;
    }

    public void setArrayList(ArrayList<SettingMenuContent> item) {
        mArray = item;
    }

    @Override
    public int getCount() {
        return mArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list is reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View view = convertView;
        // Reuses a recycled row when the list passes one; otherwise inflates a new row with no
        // parent.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.change_order_list_row, null);
        }

        SettingMenuContent item = (SettingMenuContent) getItem(position);
        TextView mTextView01 = (TextView) view.findViewById(R.id.single_settings_list_title);
        TextView mTextView02 = (TextView) view.findViewById(R.id.single_settings_list_subtext);

        mTextView01.setText(item.title);
        mTextView02.setText(item.subText);

        CheckBox chb = (CheckBox) view.findViewById(R.id.single_settings_list_checkbox);
        // With the flag off, every view in the row is disabled. With it on, the readout start
        // workout row keeps only its checkbox disabled and unclickable while both texts are
        // enabled, and every other row is fully enabled.
        if (!isEnabled) {
            setEnabledWithChildren(view, false);
            mTextView01.setSelected(false);
            mTextView02.setSelected(false);
        } else {
            if (item.title.equals(this.mContext.getString(R.string.settings_menu_readout_start_workout))) {
                setEnabledWithChildren(chb, false);
                chb.setFocusable(false);
                chb.setClickable(false);
                setEnabledWithChildren(mTextView01, true);
                setEnabledWithChildren(mTextView02, true);
            } else {
                setEnabledWithChildren(view, true);
            }
            mTextView01.setSelected(true);
            mTextView02.setSelected(true);
        }
        Drawable dw = mContext.getResources().getDrawable(R.drawable.manager_checkbox_selector);
        dw.clearColorFilter();
        chb.setButtonDrawable(dw);
        chb.setChecked(item.isChecked);
        chb.setBackground(null);

        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled(int) for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        SettingMenuContent  item = (SettingMenuContent) getItem(position);
        return isEnabled && !item.title.equals(this.mContext.getString(R.string.settings_menu_readout_start_workout));
    }

    public ArrayList<SettingMenuContent> getArrayList() {
        // Returns a shallow copy: the copy can be reordered without changing the adapter's list,
        // but the SettingMenuContent objects are shared.
        return (ArrayList<SettingMenuContent>) mArray.clone();
    }

    /**
     * Depth-first: enables or disables the view, then every descendant if it is a ViewGroup.
     */
    protected void setEnabledWithChildren(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabledWithChildren(vg.getChildAt(i), enabled);
            }
        }
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
