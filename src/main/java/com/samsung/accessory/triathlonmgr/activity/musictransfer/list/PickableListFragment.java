/*
 * Lets the user pick list rows for transfer. The checked ids are kept in the host activity, which
 * every call here casts to CheckedItemIdsManager, so that activity must implement it. After each
 * normal cursor load, mUpdateCheckedItemIds is posted to re-check rows from the activity's id set,
 * enable select-all and refresh the menu. Row taps and the select-all listener write to both the
 * list view and the activity, then call updateMenu. For list type 65540, a count loader starts
 * RefreshSelectedItemsUpdateTask, which drops checked ids no longer found in the media database.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.DeviceStorageUtil;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.BaseListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.PickerListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.AllTrackQueryArgs;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppFeatures;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class PickableListFragment<T extends BaseListAdapter> extends BaseListFragment<T> {
    /**
     * Loader id for the count query started in initView; onCreateLoader and onLoadFinished compare
     * against it to tell that query apart from the base list loader.
     */
    private static final int PICKER_ALL_ITEM_COUNT = 77777;
    /**
     * Row count of the last loaded cursor; -1 means no cursor has been seen yet, and
     * setSelectAllViewEnabled treats -1 like a non-empty list so select-all is not disabled before
     * the first load.
     */
    private int mItemCount = -1;
    /**
     * Menu state read by onPrepareOptionsMenu: 3 shows transfer, 4 shows cancel, and any other
     * value (1 by default) hides both.
     */
    private int mMenu = 1;
    /**
     * Set by the select-all listener only after its capacity check has passed.
     */
    private boolean mIsSelectAllChecked = false;

    // for update checked states
    private final Handler mUiUpdateHandler = new Handler();

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Multiple choice is needed for isItemChecked and getCheckedItemCount to track picks; the
        // album and artist subclasses switch it back to none after calling this.
        mBaseListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        setSendingListViewVisible(View.GONE);
        setSendingListViewEnabled(false);

        // Only list type 65540 starts the count loader, whose finish validates the activity's
        // checked ids against the database.
        if (getListType() == 65540) {
            getLoaderManager().initLoader(PICKER_ALL_ITEM_COUNT, null, this);
        }
    }

    @Override
    protected void onListItemClick(Object parent, View view, int position, long id) {
        // A host activity that does not implement CheckedItemIdsManager fails here with
        // ClassCastException.
        CheckedItemIdsManager checkedIds = (CheckedItemIdsManager) getActivity();
        // The list view has already toggled the row, so its current state is copied into the
        // activity under the row id.
        checkedIds.setItemChecked(id, ((AbsListView) parent).isItemChecked(position));
        // Passes true only when every valid row is checked, e.g. 5 checked of 5 valid items, so
        // the activity can update its select-all view.
        checkedIds.updateCheckedRelatedView((mBaseListView.getCheckedItemCount() == getValidItemCount()));
        // Any checked row shows the transfer item (3); no checked rows hide both items (1).
        updateMenu(mBaseListView.getCheckedItemCount() > 0 ? 3
                : 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on each resume so the sending list stays hidden and disabled whenever this
        // fragment is shown again.
        setSendingListViewVisible(View.GONE);
        setSendingListViewEnabled(false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;
        if (id == PICKER_ALL_ITEM_COUNT) {
            QueryArgs query = new AllTrackQueryArgs();
            // Selects count(*) over the all-track query's uri and selection, giving a single-row
            // cursor.
            loader = new CursorLoader(mContext, query.uri, new String[] {
                "count(*)"
            }, query.selection, null, null);
        } else {
            loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == PICKER_ALL_ITEM_COUNT) {
            CheckedItemIdsManager checkedImteIdsManager = (CheckedItemIdsManager) getActivity();
            // With no checked ids there is nothing to validate, so the task is skipped; it
            // receives its own copy of the id list.
            if (checkedImteIdsManager.getCount() != 0) {
                new RefreshSelectedItemsUpdateTask(mContext)
                        .execute(new ArrayList<Long>(checkedImteIdsManager.getCheckedItemIds()));
            }
        } else {
            super.onLoadFinished(loader, data);
            // Posting defers the re-check to a later main-thread message, after
            // super.onLoadFinished has returned.
            mUiUpdateHandler.post(mUpdateCheckedItemIds);

            // While a send fragment is present, the cancel item (4) is shown instead of transfer.
            if(UiUtils.hasSendFragment(getActivity())) {
                updateMenu(4);
            } else {
                updateMenu(mBaseListView.getCheckedItemCount() > 0 ? 3
                        : 1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        CheckedItemIdsManager checkedImteIdsManager = (CheckedItemIdsManager) getActivity();
        // Clears the activity's checked ids when this list's views go away, before the base
        // teardown runs.
        checkedImteIdsManager.removeAllCheckedItemIds();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops a pending re-check so it cannot run after the fragment is destroyed.
        mUiUpdateHandler.removeCallbacks(mUpdateCheckedItemIds);
        super.onDestroy();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.music_transfer, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem transferMenuItem = menu.findItem(R.id.menu_transfer);
        MenuItem cancelMenuItem = menu.findItem(R.id.menu_cancel);
        switch (mMenu) {
            case 3:
                transferMenuItem.setVisible(true);
                cancelMenuItem.setVisible(false);
                break;
            case 4:
                transferMenuItem.setVisible(false);
                cancelMenuItem.setVisible(true);
                break;
            default:
                transferMenuItem.setVisible(false);
                cancelMenuItem.setVisible(false);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items are forwarded to onMenuSelected with the same codes as mMenu, 3 for transfer
        // and 4 for cancel, then to the superclass.
        if (item.getItemId() == R.id.menu_transfer) {
            onMenuSelected(3);
        } else if (item.getItemId() == R.id.menu_cancel) {
            onMenuSelected(4);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    protected void onMenuSelected(int menu) {
    }

    protected final void setSendingListViewVisible(int visibility) {
        ((CheckedItemIdsManager) getActivity()).setSendingListViewVisible(visibility);
    }

    protected final void setSendingListViewEnabled(boolean enabled) {
        ((CheckedItemIdsManager) getActivity()).setSendingListViewEnabled(enabled);
    }

    /**
     * Disabling also removes the click listener. Enabling turns the view on only while mItemCount
     * is -1 or above zero, so an empty list (0) keeps select-all off even when enabled is true.
     */
    protected final void setSelectAllViewEnabled(boolean enabled) {
        ((CheckedItemIdsManager) getActivity())
                .setOnSelectAllClickListener(enabled ? mOnSelectAllClickListener : null);
        ((CheckedItemIdsManager) getActivity())
                .setSelectAllViewEnabled((mItemCount == -1 || mItemCount > 0) && enabled);
    }

    protected final void setSelectAllViewVisible(int visibility) {
        ((CheckedItemIdsManager) getActivity()).setSelecAllViewVisible(visibility);
    }

    /**
     * Replaces the list_content container with fg and adds it to the back stack, using type as
     * both tag and back stack name, so Back returns to the calling list.
     */
    protected final void launchTrackListFragment(PickableListFragment<?> fg, int type) {
        FragmentTransaction ftrans = getFragmentManager().beginTransaction();
        ftrans.replace(R.id.list_content, fg, String.valueOf(type));
        ftrans.addToBackStack(String.valueOf(type));
        ftrans.commit();
    }

    /**
     * Stores the state and asks the activity to rebuild the menu; with no attached activity the
     * value is kept for the next onPrepareOptionsMenu.
     */
    protected void updateMenu(int menu) {
        mMenu = menu;
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    protected boolean isCheckedSelectAll() {
        return mIsSelectAllChecked;
    }

    /**
     * Subclasses may return false to keep a row out of select-all; here every row is checkable.
     */
    protected boolean isCheckableItem(int position) {
        return true;
    }

    protected void setSelectAllChecked(boolean checked) {
        mIsSelectAllChecked = checked;
    }

    /**
     * Re-applies the activity's checked ids to the rows of a freshly loaded list.
     */
    private final Runnable mUpdateCheckedItemIds = new Runnable() {
        @Override
        public void run() {
            T adapter = getAdapter();
            Cursor c = adapter.getCursor();

            // A missing cursor or list view is treated as an empty list: count 0 and select-all
            // disabled.
            if (c == null || mBaseListView == null) {
                mItemCount = 0;
                setSelectAllViewEnabled(false);
                return;
            }

            mItemCount = c.getCount();
            if (mItemCount > 0) {
                CheckedItemIdsManager checkedItemIdsManager =
                        (CheckedItemIdsManager) getActivity();
                if (mBaseListView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
                    int checkedCount = checkedItemIdsManager.getCount();
                    if (checkedCount >= 0) {
                        int len = mBaseListView.getCount();
                        // Each row's check state is looked up in the activity by the adapter's
                        // valid item id, so picks made before a reload reappear.
                        for (int i = 0; i < len; ++i) {
                            mBaseListView.setItemChecked(i, checkedItemIdsManager
                                    .isItemChecked(adapter.getValidItemId(i)));
                        }
                    }
                    // Only multiple-choice lists get select-all; the album and artist lists use no
                    // choice mode and take the else branch.
                    setSelectAllViewEnabled(true);
                } else {
                    setSelectAllViewEnabled(false);
                }

                // Passes true when every valid row is checked after the restore.
                checkedItemIdsManager.updateCheckedRelatedView(mBaseListView.getCheckedItemCount() == getValidItemCount());
            } else {
                setSelectAllViewEnabled(false);
            }
            getActivity().invalidateOptionsMenu();
        }
    };

    private final View.OnClickListener mOnSelectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click lands on the select-all view, and its check box is toggled here by hand;
            // checked keeps the state before the toggle.
            CheckBox checkbox = (CheckBox) v.findViewById(R.id.select_all_checkbox);
            boolean checked = checkbox.isChecked();
            checkbox.setChecked(!checked);

            T adapter = getAdapter();
            // check capacity
            if(checkbox.isChecked() && adapter instanceof PickerListAdapter){
                long totalSize = ((PickerListAdapter) adapter).getTotalTrackSize();
                long spaceSize = DeviceStorageUtil.getOTGAvailableSize();
                Log.d("Triathlon_PickableListFragment", "totalSize:" + totalSize + ", spaceSize:" + spaceSize);
                if (totalSize > spaceSize) {
                    Log.d("Triathlon_PickableListFragment", "Checked cancel.");
                    checkbox.setChecked(false);
                    Toast.makeText(getActivity(), getString(R.string.not_enough_space),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The custom check box drawable is set unless both AppFeatures checks pass.
            if(!AppFeatures.isOverLollipopVersion() || !AppFeatures.isSamsungDevice(mContext)) {
                checkbox.setButtonDrawable(R.drawable.manager_checkbox_selector);
            }

            setSelectAllChecked(!checked);

            Activity activity = getActivity();
            CheckedItemIdsManager checkedImteIdsManager = (CheckedItemIdsManager) activity;
            int len = mBaseListView.getCount();
            for (int i = 0; i < len; i++) {
                // Rows with an id of zero or below, or rejected by isCheckableItem, are skipped
                // and stay out of both the list view and the activity.
                if (adapter.getItemId(i) <= 0 || !isCheckableItem(i)) {
                    continue;
                }
                checkedImteIdsManager.setItemChecked(adapter.getItemId(i), !checked);
                mBaseListView.setItemChecked(i, !checked);
            }

            // Uses the same all-checked test and menu update as a single row tap.
            checkedImteIdsManager.updateCheckedRelatedView(mBaseListView
                    .getCheckedItemCount() == getValidItemCount());
            updateMenu(mBaseListView.getCheckedItemCount() > 0 ? 3
                    : 1);
        }

    };

    /**
     * Finds, off the main thread, which checked ids are gone from the database, then hands them to
     * the activity on the main thread.
     */
    public class RefreshSelectedItemsUpdateTask extends
            AsyncTask<ArrayList<Long>, Void, ArrayList<Long>> {
        private final Context mContext;

        public RefreshSelectedItemsUpdateTask(Context context) {
            mContext = context;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected ArrayList<Long> doInBackground(ArrayList<Long>... params) {
            ArrayList<Long> checkedItemIds = params[0];
            long[] prevList = new long[checkedItemIds.size()];
            for (int i = 0; i < checkedItemIds.size(); i++) {
                prevList[i] = checkedItemIds.get(i);
            }
            long[] realList = getRealCursorIndex(mContext.getContentResolver(), prevList);
            ArrayList<Long> removedItemIds = new ArrayList<Long>();
            // Only counts are compared: when as many rows come back as ids were sent, nothing is
            // searched and the result stays empty.
            if (prevList.length != realList.length) {
                removeDeletedItemsInDb(prevList, realList, checkedItemIds, removedItemIds);
            }
            return removedItemIds;

        }

        @Override
        protected void onPostExecute(ArrayList<Long> result) {
            // An empty result leaves the activity untouched; the instanceof check also skips the
            // update when getActivity returns null after detaching.
            if(!result.isEmpty()) {
                Activity a = getActivity();
                if(a instanceof  CheckedItemIdsManager) {
                    CheckedItemIdsManager checkedItemIdsManager = (CheckedItemIdsManager) a;
                    checkedItemIdsManager.updateCheckedItemIds(result);
                    checkedItemIdsManager.updateCheckedRelatedView(
                            checkedItemIdsManager.getCount() == getValidItemCount());
                }
            }
        }

        private void removeDeletedItemsInDb(long[] prevList, long[] realList,
                                            ArrayList<Long> checkedItemIds, ArrayList<Long> removedItemIds) {
            // Reports each id that is missing from realList and still checked. Binary search works
            // because the query sorts by _id. For example, prev [5, 9, 12] and real [5, 12] give
            // [9]. Ids below -10 are never reported.
            for (int i = prevList.length - 1; i >= 0; i--) {
                long trackid = prevList[i];
                int crsridx = Arrays.binarySearch(realList, trackid);
                if ( crsridx< 0 && checkedItemIds.contains(trackid)) {
                    if (trackid >= -10) {
                        removedItemIds.add(Long.valueOf(trackid));
                    }
                }
            }
        }

        /**
         * Builds a clause such as _id IN (5,9,12) and returns the ids that still exist, ascending
         * by _id; with no matching rows or a null cursor it returns an empty array.
         */
        private long[] getRealCursorIndex(ContentResolver cr, long[] list) {
            StringBuilder where = new StringBuilder();
            if (getListType() == 65540) {
                where.append("_id IN (");
            } else {
                where.append("_id IN (");
            }
            for (int i = 0, size = list.length - 1; i <= size; i++) {
                where.append(list[i]);
                if (i < size) {
                    where.append(',');
                }
            }
            where.append(')');
            Cursor c = null;
            try {
                // List type 65540 is checked against playlists; every other type is checked
                // against tracks.
                if (getListType() == 65540) {
                    c = cr.query(MusicContents.Audio.Playlists.CONTENT_URI,
                            new String[] {
                                "_id"
                            }, where.toString(), null, "_id");
                } else {
                    c = cr.query(MusicContents.Audio.Tracks.CONTENT_URI,
                            new String[] {
                                "_id"
                            }, where.toString(), null, "_id");
                }
                if (null != c && c.moveToFirst()) {
                    int size = c.getCount();
                    long ids[] = new long[size];

                    int colidx;
                    if (getListType() == 65540) {
                        colidx = c.getColumnIndexOrThrow("_id");
                    } else {
                        colidx = c.getColumnIndexOrThrow("_id");
                    }

                    // Reads rows in cursor order, which the _id sort makes ascending, as the
                    // binary search needs.
                    for (int i = 0; i < size; i++) {
                        ids[i] = c.getLong(colidx);
                        c.moveToNext();
                    }

                    return ids;
                }
                return new long[0];
            } finally {
                // The cursor is closed on every path, including when getColumnIndexOrThrow throws.
                if (null != c) {
                    c.close();
                }
            }
        }
    }
}
