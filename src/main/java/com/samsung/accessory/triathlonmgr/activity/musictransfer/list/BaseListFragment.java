/*
 * Abstract list fragment that fills an AbsListView from a cursor loaded through the LoaderManager.
 * onCreate asks the subclass for its list type and key-word column. onViewCreated then runs
 * initView, which binds the adapter from onCreateAdapter and starts the loader whose id is that
 * list type. onCreateLoader builds a CursorLoader from onCreateQueryArgs, and onLoadFinished swaps
 * the cursor into the adapter, shows the empty-text view when there are no rows and reveals the
 * list. setListShown switches between the progress and list containers, tracking the current state
 * in mListShown.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.BaseListAdapter;

public abstract class BaseListFragment<T extends BaseListAdapter> extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final boolean DEBUG = true;
    private static final String TAG = "Triathlon_BaseListFragment";
    /**
     * Minimum interval in milliseconds between reloads after the content changes, passed to
     * CursorLoader.setUpdateThrottle.
     */
    private static final int BASE_THROTTLE_TIME = 2000;

    /**
     * Application context rather than the activity, taken in onAttach and used for the loader,
     * animations and divider drawables.
     */
    protected Context mContext = null;
    protected Activity mAttachedActivity = null;

    private View mProgressContainer;
    private View mListContainer;
    /**
     * Records which container setListShown last made visible; it starts false.
     */
    private boolean mListShown;

    T mAdapter;
    protected AbsListView mBaseListView;
    protected String mKeyWord = null;
    /**
     * Serves both as the loader id and as the id matched in onLoadFinished. It stays -1 until
     * onCreate reads onSetListType, so onCreate must run before initView.
     */
    protected int mListType = -1;

    /**
     * Holds the ContentResolver query parameters that onCreateQueryArgs returns and onCreateLoader
     * passes to CursorLoader.
     */
    public static class QueryArgs {
        /**
         * Selection for music rows with a non-empty title; subclasses may use it as their
         * selection.
         */
        public final static String DEFAULT_SELECTION = Audio.AudioColumns.TITLE + " != '' AND " + Audio.AudioColumns.IS_MUSIC + "=1";
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String orderBy;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttachedActivity = activity;
        mContext = activity.getApplicationContext();

        if (DEBUG) Log.d(TAG, "onAttach(mAttachedActivity: " + mAttachedActivity + ", mContext: " + mContext + ")");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListType = onSetListType();
        mKeyWord = onSetKeyWord();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, this + " onCreateView()");

        return inflater.inflate(R.layout.music_transfer_list_contents_common, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * initLoader reuses an existing loader with this id and its last result, so a recreated view
     * gets the cached cursor without a new query.
     */
    protected void initLoader(int id) {
        Loader<Cursor> l = getLoaderManager().initLoader(id, null, this);
        Log.d(TAG, this + " initLoader() - loader : "+l + " l.isReset() : "+ (l==null ? " Loader is null" : l.isReset()));

    }

    /**
     * restartLoader discards any existing loader with this id and queries again through
     * onCreateLoader.
     */
    protected void reInitLoader(int id) {
        Log.d(TAG, this + " reInitLoader() - id: " + id);

        getLoaderManager().restartLoader(id, null, this);
    }

    protected abstract int onSetListType();

    protected abstract String onSetKeyWord();

    protected abstract QueryArgs onCreateQueryArgs();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader cursorLoader = null;
        // When the subclass returns null, no loader is created and null goes back to the
        // LoaderManager.
        QueryArgs args = onCreateQueryArgs();
        if (args != null) {
            Log.d(TAG, this + " onCreateLoader() - id: " + id + " uri: " + args.uri.toString() + " selection: " + args.selection + " orderBy: " + args.orderBy);
        }
        if (args != null) {
            cursorLoader = new CursorLoader(mContext, args.uri, args.projection, args.selection, args.selectionArgs, args.orderBy);
            cursorLoader.setUpdateThrottle(BASE_THROTTLE_TIME);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, this + " onLoadFinished() - data size: " + (data==null ? "Cursor is null" : data.getCount()) + " id: " + loader.getId() + " mListType: " + mListType);
        // Results for any id other than the current list type are ignored, which leaves the
        // adapter and the progress state unchanged.
        if (loader.getId() == mListType) {
            onSwapCursor(data);

            // A null cursor counts as zero rows, so the empty text is shown. A cursor with 0 rows
            // also sets it, while one with 5 rows does not.
            int empty = data == null?0:data.getCount();
            if (empty == 0) { // set NoItem text
                setEmptyView(onSetNoItemTextResId());
            }
            setListShown(true);
        }
    }
    protected void onSwapCursor(Cursor c) {
        Log.d(TAG, this + " onSwapCursor() - c: " + c);
        mAdapter.swapCursor(c);
    }
    protected abstract int onSetNoItemTextResId();

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d(TAG, this + " onLoaderReset()");
        // Drops the cursor from the adapter so the adapter no longer reads data the loader is
        // about to close.
        mAdapter.swapCursor(null);
    }

    protected abstract T onCreateAdapter();
    protected void setEmptyView(int noItemTextId) {
        // The string resource is resolved through the hosting activity, so the fragment must be
        // attached.
        setEmptyView(getActivity().getResources().getText(noItemTextId));
    }
    protected void setEmptyView(CharSequence noItemText) {
        Log.d(TAG, this + " setEmptyView() - noItemText: " + noItemText);

        ViewGroup root = (ViewGroup) getView();
        // The empty view is installed only once; later calls only replace its text.
        if (mBaseListView.getEmptyView() == null) {
            View emptyViewStub = root.findViewById(R.id.empty_view_stub);
            if (emptyViewStub instanceof ViewStub) {
                ((ViewStub) emptyViewStub).inflate();
            }
            mBaseListView.setEmptyView(emptyViewStub);
        }

        TextView noItemTextView = (TextView) root.findViewById(R.id.no_item_text);
        setEmptyViewText(noItemTextView, noItemText);
    }

    public int getListType() {
        Log.d(TAG, this + " getListType() - ListType: " + mListType);

        return mListType;
    }

    public String getKeyWord() {
        Log.d(TAG, this + " getKeyWord() - keyWord: " + mKeyWord);

        return mKeyWord;
    }

    /**
     * Reads the mKeyWord column from the adapter's row at position. It returns an empty string
     * when the row or the column name is null.
     */
    public String getKeyWord(int position) {
        String keyWord = "";
        Cursor c = (Cursor) mAdapter.getItem(position);
        if (c != null && mKeyWord != null) {
            keyWord = c.getString(c.getColumnIndex(mKeyWord));
        }
        Log.d(TAG, this + " getKeyword() - position: " + position + " keyWord: " + keyWord + " KeyWordColName: " + mKeyWord    );

        return keyWord;
    }

    public String getTitle(int position) {
        return mAdapter.getTitle(position);
    }

    public final T getAdapter() {
        return mAdapter;
    }

    protected final Context getAttachedContext() {
        if (DEBUG) Log.d(TAG, "getAttachedContext(): " + mContext);
        return mContext;
    }

    protected final Activity getAttachedActivity() {
        if (DEBUG) Log.d(TAG, "getAttachedActivity(): " + mAttachedActivity);
        return mAttachedActivity;
    }

    protected void initView(View view) {
        initView(view,false);
    }

    protected void initView(View view,boolean switchtolist) {
        mProgressContainer = view.findViewById(R.id.progressContainer);
        mListContainer = view.findViewById(R.id.listContainer);
        mBaseListView = (AbsListView) view.findViewById(R.id.list);
        mBaseListView.setOnItemClickListener(this);
        // The adapter is created here, so mAdapter is null until the view exists and the cursor
        // callbacks rely on initView having run.
        mAdapter = onCreateAdapter();
        mBaseListView.setAdapter(mAdapter);
        initListDivider();
        // mListShown starts false, so this call first forces the list visible, animated only if
        // the view is already attached to a window. The next call then flips to the loading state,
        // so both calls really run and set the container visibilities explicitly.
        setListShown(true, getView().getWindowToken() != null);
        setListShown(false);
        // switchtolist forces a fresh query instead of reusing a cached loader.
        if(switchtolist){
            reInitLoader(mListType);
        }else{
            initLoader(mListType);
        }

        Log.d(TAG, this + " initView()");
    }
    protected void setEmptyViewText(TextView noItemTextView, CharSequence noItemText) {
        noItemTextView.setText(noItemText);
    }

    /**
     * Detaches the adapter and drops the list reference. Afterwards getMultiListView returns null
     * and getValidItemCount returns 0.
     */
    protected void releaseAbsListView() {
        Log.d(TAG, this + " releaseAbsListView()");

        if (mBaseListView != null) {
            mBaseListView.setAdapter(null);
        }
        mBaseListView = null;
    }

    /**
     * Clicks are forwarded only while the fragment is resumed; others are dropped.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isResumed()) {
            onListItemClick(parent, view, position, id);
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return onListItemLongClick(parent, view, position, id);
    }

    protected void onListItemClick(Object parent, View view, int position, long id) {
        Log.d(TAG, this + " onListItemClick() - position: " + position + " id: " + id);
    }

    /**
     * By default the long click is not consumed.
     */
    protected boolean onListItemLongClick(Object parent, View view, int position, long id) {
        Log.d(TAG, this + " onListItemLongClick() - position: " + position + " id: " + id);

        return false;
    }
    public final AbsListView getMultiListView() {
        return mBaseListView;
    }

    protected final void invalidateViews() {
        mBaseListView.invalidateViews();
    }

    public void setListShown(boolean shown) {
        setListShown(shown, isListShownAnimationEnabled());
    }

    void setListShown(boolean shown, boolean animate) {
        Log.d(TAG, this + " setListShown() - shown: " + shown + " animate: " + animate + " mListShown: " + mListShown);
        // Both containers come from the common layout, and a null here means initView did not find
        // them.
        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        // A call that repeats the current state does nothing, not even the visibility changes
        // below.
        if (mListShown != shown) {
            mListShown = shown;
            if (shown) {
                if (animate) {
                    mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                            mContext, android.R.anim.fade_out));
                    mListContainer.startAnimation(AnimationUtils.loadAnimation(
                            mContext, android.R.anim.fade_in));
                } else {
                    mProgressContainer.clearAnimation();
                    mListContainer.clearAnimation();
                }
                mProgressContainer.setVisibility(View.GONE);
                mListContainer.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                            mContext, android.R.anim.fade_in));
                    mListContainer.startAnimation(AnimationUtils.loadAnimation(
                            mContext, android.R.anim.fade_out));
                } else {
                    mProgressContainer.clearAnimation();
                    mListContainer.clearAnimation();
                }
                mProgressContainer.setVisibility(View.VISIBLE);
                mListContainer.setVisibility(View.GONE);
            }
            // With loading progress disabled, which is the default, the progress view stays
            // hidden, so during a load neither container is visible.
            if (!isLoadingProgressEnabled()) {
                mProgressContainer.setVisibility(View.GONE);
            }
        }
    }

    protected boolean isLoadingProgressEnabled() {
        return false;
    }

    protected boolean isListShownAnimationEnabled() {
        return false;
    }

    /**
     * Counts the adapter positions whose id is positive, up to the list view's item count. For
     * example, ids 3, 0 and 7 give 2.
     */
    public int getValidItemCount() {
        int itemCount = 0;
        if (mBaseListView != null) {
            for (int i = 0, len = mBaseListView.getCount(); i < len; i++) {
                if (mAdapter.getItemId(i) > 0) {
                    itemCount++;
                }
            }
        }
        return itemCount;
    }

    /**
     * Hook called from initView after the adapter is set; subclasses may apply one of the divider
     * helpers below.
     */
    protected void initListDivider() {
        // do nothing yet.
    }

    /**
     * Applies only when the list is a ListView; other AbsListView types keep their divider.
     */
    protected void setAlbumArtListDivider() {
        if (mBaseListView instanceof ListView) {
            ((ListView)mBaseListView).setDivider(
                mContext.getResources().getDrawable(R.drawable.music_transfer_divider_albumart_inset));
        }
    }

    protected void setCheckboxAlbumArtListDivider() {
        if (mBaseListView instanceof ListView) {
            ((ListView)mBaseListView).setDivider(
                mContext.getResources().getDrawable(R.drawable.music_transfer_divider_checkbox_albumart_inset));
        }
    }
}
