/*
 * Contract for a component that keeps the set of checked list item ids and keeps the related
 * select-all and sending views in step with it. getCheckedItemIds and updateCheckedItemIds use
 * Long ids, while the per-item methods and getCheckedItemIdsInArray use primitive longs.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.view.View;

import java.util.ArrayList;

public interface CheckedItemIdsManager {

    public void removeAllCheckedItemIds();
    public void updateCheckedItemIds(ArrayList<Long> checkedItemIds);
    public void setItemChecked(long checkedItemId,boolean isChecked);
    public ArrayList<Long> getCheckedItemIds();
    public boolean isItemChecked(long checkedItemId);
    public void setSendingListViewVisible(int visibility);
    public void setSelecAllViewVisible(int visibility);
    public void setSendingListViewEnabled(boolean enabled);
    public void setSelectAllViewEnabled(boolean enabled);
    public void initSelectAllView();
    public void updateCheckedRelatedView(boolean isChange);
    public long[] getCheckedItemIdsInArray();
    public int getCount();
    public void setOnSelectAllClickListener(View.OnClickListener selectAllViewClickListener);
}
