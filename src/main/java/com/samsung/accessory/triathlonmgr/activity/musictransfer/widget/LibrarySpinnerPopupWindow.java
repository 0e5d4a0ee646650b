/*
 * A modal drop-down, anchored to a view, that lists library list types and remembers the current
 * one. setCurrentListType stores the choice, marks the matching row once the list exists, and
 * commits the value to shared preferences. show sizes the popup to its widest row, displays it,
 * then switches the list to single choice and marks the current row again. Row labels come from
 * UiUtils.getListTypeTextResId.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.UiUtils;

public class LibrarySpinnerPopupWindow extends ListPopupWindow {
    /**
     * Entry order is row order, and the first entry is the initial list type.
     */
    private final Integer[] mLibraryItemList = {
            65540,
            1114113,
            65538,
            65539,
            65543
    };

    private final Context mContext;

    private final View mAnchor;

    private SpinnerPopupWindowAdapter mAdapter;

    private int mCurrentListType;

    public LibrarySpinnerPopupWindow(Context context, View anchor) {
        super(context);

        mContext = context;
        mAnchor = anchor;

        setAnchorView(anchor);

        Resources res = mContext.getResources();
        // The negative vertical offset lifts the popup by the top spacing dimension.
        setVerticalOffset(-res
                .getDimensionPixelOffset(R.dimen.winset_spinner_popup_window_spacing_top));
        setHorizontalOffset(res
                .getDimensionPixelOffset(R.dimen.winset_spinner_popup_window_spacing_left));

        setModal(true);

        // Runs before the adapter is set, while mAdapter is still null; updateSpinnerListView
        // avoids it only because no list view exists before the first show.
        setCurrentListType(mLibraryItemList[0]);

        final SpinnerPopupWindowAdapter adapter = new SpinnerPopupWindowAdapter(mContext,
                R.layout.music_transfer_spinner_list_item, mLibraryItemList);
        setAdapter(adapter);
    }

    private void setAdapter(SpinnerPopupWindowAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setCurrentListType(int listType) {
        mCurrentListType = listType;
        updateSpinnerListView();
        // Mode 0 is private; commit writes synchronously before returning.
        SharedPreferences.Editor ps = mContext.getSharedPreferences(
                "preferences_music_transfer_picker", 0).edit();
        ps.putInt("music_spinner_list_type", mCurrentListType);
        ps.commit();

    }

    public int getCurrentListType() {
        return mCurrentListType;
    }

    /**
     * The Integer items unbox for the comparison, so values are compared rather than identities.
     * In single choice mode, checking one row clears the previous one.
     */
    private void updateSpinnerListView() {
        if (getListView() != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                if (mAdapter.getItem(i) == mCurrentListType) {
                    getListView().setItemChecked(i, true);
                }
            }
        }

    }

    @Override
    public void show() {
        int contentWidth = measureContentWidth(mAdapter);
        int contentWidthMinLimit = mContext.getResources().getDimensionPixelSize(
                R.dimen.winset_spinner_min_width);
        int anchorWidth = mAnchor.getWidth();

        // The width is the largest of measured content, the minimum dimension and the anchor
        // width. Content 200, minimum 250 and anchor 300 give 300.
        contentWidth = contentWidthMinLimit > contentWidth ? contentWidthMinLimit : contentWidth;
        setContentWidth(Math.max(contentWidth, anchorWidth));

        super.show();

        // Set after super.show because the list view exists only once the popup is shown.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        updateSpinnerListView();
    }

    /**
     * Measures each row unconstrained and returns the widest; a null adapter gives 0.
     */
    private int measureContentWidth(ListAdapter adapter) {
        if (adapter == null) {
            return 0;
        }
        int width = 0;
        int defaultSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int itemCount = adapter.getCount();
        for (int i = 0; i < itemCount; i++) {
            int itemType = adapter.getItemViewType(i);
            if (itemType == ListAdapter.IGNORE_ITEM_VIEW_TYPE) {
                continue;
            }

            View itemView = adapter.getView(i, null, getListView());
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Rows without layout params get wrap_content ones so that measuring has params to
            // use.
            if (lp == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemView.measure(defaultSpec, defaultSpec);
            width = Math.max(width, itemView.getMeasuredWidth());
        }
        return width;

    }

    private static class SpinnerPopupWindowAdapter extends ArrayAdapter<Integer> {

        public SpinnerPopupWindowAdapter(Context context, int textViewResourceId, Integer[] objects) {
            super(context, textViewResourceId, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // Replaces the row text with the localized label for its list-type value; the row
            // layout must hold a TextView with id text1.
            textView.setText(UiUtils.getListTypeTextResId(getItem(position)));
            return view;
        }

    }

}
