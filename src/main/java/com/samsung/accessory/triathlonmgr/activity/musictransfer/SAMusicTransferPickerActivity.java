/*
 * Lets the user pick music tracks from several library list views and hands over to a send screen
 * while the bound remote service reports that a transfer is in progress. onCreate binds the remote
 * service, restores checked ids and builds an action-bar spinner popup whose selection decides
 * which list fragment fills R.id.list_content. Checked track ids live in a list and a hash set
 * that every mutator updates together, and they survive recreation through the saved-instance
 * bundle. showSendFragment is reached from onResume, onServiceConnected and the SENDING_STARTED
 * broadcast. It either swaps in the send fragment or finishes the activity, and it skips its
 * fragment commit between onSaveInstanceState and the next onResume.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.dialog.SAMusicTransferDialogManager;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.dialog.SAMusicTransferSendFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.BaseListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.CheckedItemIdsManager;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.PickerAlbumListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.PickerAllTrackListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.PickerArtistListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.PickerFolderListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.PickerPlaylistFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.UiUtils;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.widget.LibrarySpinnerPopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Serves as the checked-id store for CheckedItemIdsManager and as the ServiceConnection for the
 * remote service; the connection callbacks set mRemoteService, which showSendFragment reads.
 */
public class SAMusicTransferPickerActivity extends SAMusicTransferBaseActivity implements CheckedItemIdsManager,
        ServiceConnection {

    /**
     * Holds the last value passed to setSelectAllViewEnabled; updateCheckedRelatedView ticks the
     * action-bar check box only when this is true and every item is checked.
     */
    private boolean mSelectAllEnabled;

    private static final String TAG = "Triathlon_SAMusicTransferPickerActivity";
    public static final String KEY_EXTRA_SHOW_FRAGMENT = "SHOW_FRAGMENT";
    public static final String KEY_EXTRA_SHOW_DEVICE = "SHOW_DEVICE";
    /**
     * The same literal is written directly in onSaveInstanceState and read through this constant
     * in initLibrarySpinner, so the two must stay equal.
     */
    private static final String SAVED_INSTANCE_STATE_SHOW_LIBRARY_SPINNER = "saved_instance_state_show_spinner_library";
    private static final String SAVED_INSTANCE_STATE_CHECKED_ITEM_IDS = "saved_instance_state_checked_item_ids";

    /**
     * Set from saved state when the popup was open at save time; onWindowFocusChanged reopens the
     * popup once, on the first focus gain, and then clears the flag.
     */
    private boolean mShowLibrarySpinner = false;

    private TextView mCheckedItemCountTextView;
    private CheckBox mActionBarCheckBox;

    private LibrarySpinnerPopupWindow mLibrarySpinnerListPopupWindow;

    /**
     * Keeps ids in the order they were checked and is what gets saved, counted and returned;
     * callers of getCheckedItemIds receive this live list, not a copy.
     */
    private final ArrayList<Long> mCheckedItemIds = new ArrayList<Long>();
    /**
     * Mirrors mCheckedItemIds for constant-time lookups in isItemChecked and setItemChecked; every
     * method here that adds or removes ids touches both collections.
     */
    private final HashSet<Long> mCheckedItemIdsHashSet = new HashSet<Long>();

    private SAMusicTransferDialogManager mDialogManager;
    private IntentFilter mIntentFilter;
    private IBTRemoteService mRemoteService = null;
    /**
     * True from onSaveInstanceState until the next onResume; showSendFragment skips its plain
     * commit() while this is set, since committing after state is saved throws
     * IllegalStateException.
     */
    private boolean mStateSaved = false;

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The tab id and popup visibility are stored only once the spinner exists; without them
        // initLibrarySpinner falls back to list type 1114113 and a closed popup.
        if (mLibrarySpinnerListPopupWindow != null) {
            final int currentListType = mLibrarySpinnerListPopupWindow.getCurrentListType();
            outState.putInt("saved_instance_state_tab_id", currentListType);
            outState.putBoolean("saved_instance_state_show_spinner_library", mLibrarySpinnerListPopupWindow
                    .isShowing());
        }
        // Saved as a long[] in check order, which restoreCheckedItemIds reads back in the same
        // order.
        outState.putLongArray(SAVED_INSTANCE_STATE_CHECKED_ITEM_IDS, getCheckedItemIdsInArray());
        super.onSaveInstanceState(outState);
        mStateSaved = true;
    }

    /**
     * Rebuilds both collections from the array written by onSaveInstanceState; the fields start
     * empty on a new instance, so each saved id appears once.
     */
    protected void restoreCheckedItemIds(final Bundle savedInstanceState) {
        final long[] checkedItemIds = savedInstanceState.getLongArray(SAVED_INSTANCE_STATE_CHECKED_ITEM_IDS);
        for (final long id : checkedItemIds) {
            mCheckedItemIds.add(Long.valueOf(id));
            mCheckedItemIdsHashSet.add(Long.valueOf(id));
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the picker to portrait, so the landscape-only path in setHasEmbeddedTabs returns
        // early under this lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // On API 23+ the status bar gets the background colour with dark icons; on API 21–22 it
        // gets a separate colour; below 21 it is left alone, because setStatusBarColor arrived in
        // API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.background));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.indicator_bar_color_los));
        }
        Utilities.enableStatusBarOpenByNotification(getWindow());
        // Starts with the reference the main activity holds, which may be null, so
        // showSendFragment can work before this activity's own bind completes; onServiceConnected
        // then replaces it.
        mRemoteService = TriathlonMainFragmentActivity.remoteService;
        bindRemoteService();

        // The four service actions handled by mBroadcastReceiver; the filter is registered in
        // onResume and unregistered in onPause.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.SENDING_STARTED");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.SENDING_FINISHED");

        mDialogManager = new SAMusicTransferDialogManager(this);

        Log.d(TAG, "onCreate - this : " + this);

        // Lets the window show over the lock screen and turn the screen on; mScreenOnReceiver
        // clears these flags at the next screen-on, and it stays registered until onDestroy.
        setWakeLockWindowFlag(true);
        registerReceiver(mScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        // Ids are restored before initActionBar attaches the list fragment, so they are already in
        // place when that fragment is built.
        if (savedInstanceState != null) {
            restoreCheckedItemIds(savedInstanceState);

        }
        // The bundle is passed on so the saved tab id and popup visibility pick the list to show.
        initActionBar(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // Reopening is deferred until the window gains focus, and the flag is cleared first so
        // later focus changes do not reopen the popup.
        if (hasFocus && mShowLibrarySpinner) {
            mShowLibrarySpinner = false;
            if (mLibrarySpinnerListPopupWindow != null) {
                mLibrarySpinnerListPopupWindow.show();
            }
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-arms the wake flags; setIntent makes onResume's showSendFragment read the new
        // intent's KEY_EXTRA_SHOW_FRAGMENT extra instead of the launching one.
        setWakeLockWindowFlag(true);
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d(TAG, "onNewIntent - this : " + this + " extra " + intent.getExtras());
    }

    /**
     * Rebuilds the action bar while keeping the popup's current list type; onBackPressed calls it
     * after the default back handling.
     */
    public void initActionBar() {
        initActionBar(null);
    }

    private void initActionBar(final Bundle savedInstanceState) {
        Log.d(TAG, "initActionBar()");

        // On the first call there is no popup yet, so -1 makes initLibrarySpinner take the type
        // from preferences or saved state; later calls pass the current type so a rebuild keeps
        // the selection.
        if (mLibrarySpinnerListPopupWindow == null) {
            initLibrarySpinner(savedInstanceState, -1);
        } else {
            initLibrarySpinner(savedInstanceState, mLibrarySpinnerListPopupWindow.getCurrentListType());
        }

    }

    /**
     * The layout must be set before initSelectAllView, because that method looks up its views in
     * this layout.
     */
    @Override
    protected void initializeView() {
        super.initializeView();

        setContentView(R.layout.music_transfer_main_spinner);
        initSelectAllView();
    }

    private void initLibrarySpinner(final Bundle savedInstanceState, int listType) {
        // Resolution order: an explicit type wins; otherwise a fresh start reads
        // "music_spinner_list_type" from preferences, giving -1 if absent, and a restore reads the
        // saved tab id (default 1114113) plus the popup flag.
        if (listType == -1) {
            if (savedInstanceState == null) {
                final SharedPreferences prefs = getSharedPreferences("preferences_music_transfer_picker", 0);
                listType = prefs.getInt("music_spinner_list_type", -1);
            } else {
                listType = savedInstanceState.getInt("saved_instance_state_tab_id", 1114113);
                mShowLibrarySpinner = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_SHOW_LIBRARY_SPINNER);
            }
        }

        final ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.music_transfer_library_spinner_button);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // The inflated custom view serves as both the popup anchor and its tap target.
        final View v = actionBar.getCustomView();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mLibrarySpinnerListPopupWindow != null) {
                    mLibrarySpinnerListPopupWindow.show();
                }

            }
        });

        // A new popup is built on every call; when listType is still -1, the popup keeps whatever
        // type it starts with.
        mLibrarySpinnerListPopupWindow = new LibrarySpinnerPopupWindow(this, v);
        if ((listType != -1) && (listType != mLibrarySpinnerListPopupWindow.getCurrentListType())) {
            mLibrarySpinnerListPopupWindow.setCurrentListType(listType);
        }

        mLibrarySpinnerListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Spinner entries are boxed list types, and an entry of -1 is ignored, so tapping
                // it neither switches the list nor closes the popup.
                final int listType = (Integer) parent.getItemAtPosition(position);
                if (listType != -1) {
                    // The fragment is attached before the popup records the new type, and the
                    // title text is set inside attachLibraryFragment.
                    attachLibraryFragment(listType);
                    mLibrarySpinnerListPopupWindow.setCurrentListType(listType);
                    mLibrarySpinnerListPopupWindow.dismiss();

                }
            }
        });

        // Every initialisation attaches the resolved type, so an action-bar rebuild also
        // reattaches or keeps the matching list.
        attachLibraryFragment(mLibrarySpinnerListPopupWindow.getCurrentListType());
    }


    /*
     * switch fragment due to different listType, and update ActionBar Spinner's text view
     */
    protected void attachLibraryFragment(final int listType) {
        // The spinner title is updated even when the fragment switch below is skipped.
        final TextView titleView = (TextView) getActionBar().getCustomView().findViewById(
                R.id.library_spinner_button_text);
        final int listTypeResId = UiUtils.getListTypeTextResId(listType);
        if (titleView != null) {
            titleView.setText(listTypeResId);
        }

        // When the sub-list fragment for this type is present, it stays on screen; after
        // destruction no transaction is started.
        if (hasSubListFragment(listType) || isDestroyed()) {
            return;
        }

        final FragmentManager fm = getFragmentManager();
        // Pops the top back-stack entry first, such as the send fragment that showSendFragment
        // adds. Fragments are tagged with their list type, so type 65539 looks for tag "65539"
        // and, if found, no transaction runs.
        fm.popBackStack();
        final String tag = Integer.toString(listType);
        Fragment fg = fm.findFragmentByTag(tag);
        if (fg == null) {
            fg = getListFragment(listType);

            // commitAllowingStateLoss lets this run even after state was saved, at the cost of the
            // change being lost on restore.
            fm.beginTransaction().replace(R.id.list_content, fg, tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Example: 1114113 always gives false; 65538 looks for a fragment tagged "1048578"; any other
     * type makes getSubListType throw.
     */
    private boolean hasSubListFragment(final int listType) {
        boolean hasSubListFragment = false;

        if (listType != 1114113) {
            final FragmentManager fm = getFragmentManager();
            if (fm.findFragmentByTag(String.valueOf(getSubListType(listType))) != null) {
                hasSubListFragment = true;
            } else {
                hasSubListFragment = false;
            }
        }

        return hasSubListFragment;
    }

    /**
     * Maps each of the four types that own a sub-list to its sub-list tag value; any other value,
     * including -1, throws IllegalArgumentException.
     */
    private int getSubListType(final int listType) {
        int subListType = -1;
        switch (listType) {
            case 65538:
                subListType = 1048578;
                break;
            case 65539:
                subListType = 1048579;
                break;
            case 65540:
                subListType = 1048580;
                break;
            case 65543:
                subListType = 1048583;
                break;
            default:
                throw new IllegalArgumentException("wrong listType: " + listType);
        }
        return subListType;
    }

    /**
     * Creates the list fragment for one of five types and throws for anything else, so every type
     * the popup can hold must appear here.
     */
    protected Fragment getListFragment(final int listType) {
        BaseListFragment<?> fg = null;
        switch (listType) {
            case 1114113:
                fg = new PickerAllTrackListFragment();
                break;
            case 65538:
                fg = new PickerAlbumListFragment();
                break;
            case 65539:
                fg = new PickerArtistListFragment();
                break;
            case 65540:
                fg = new PickerPlaylistFragment();
                break;
            case 65543:
                fg = new PickerFolderListFragment();
                break;
            default:
                throw new IllegalArgumentException("not matched listType: " + listType);
        }

        return fg;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before showSendFragment runs, so the send fragment can be committed again.
        mStateSaved = false;
        // Requires senders to hold the signature permission; the registration is paired with
        // unregisterReceiver in onPause.
        registerReceiver(mBroadcastReceiver, mIntentFilter,
                "com.samsung.accessory.triathlonmgr.permission.SIGNATURE", null);
        // The dialog manager receives a fresh filter for the dialog-trigger actions on each resume
        // and is paused in onPause.
        mDialogManager.resume(getReceiverFilter());
        // Rechecks the sending state, since SENDING_STARTED broadcasts sent while paused were not
        // received.
        showSendFragment();
        setWakeLockWindowFlag(true);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mBroadcastReceiver);
        mDialogManager.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Unbinds before the reference is dropped, pairing with bindRemoteService in onCreate.
        unbindRemoteService();
        mRemoteService = null;

        // Pairs with the registration in onCreate, which lasts for the activity's whole life
        // rather than just while resumed.
        unregisterReceiver(mScreenOnReceiver);
        // The manager is released and dropped here, after onPause has already paused it.
        mDialogManager.release();
        mDialogManager = null;

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Builds the action set handed to the dialog manager, one action per dialog it may be asked to
     * show.
     */
    protected IntentFilter getReceiverFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.accessory.triathlonmgr.activity.music.action_show_send_dialog");
        filter.addAction("com.samsung.accessory.triathlonmgr.activity.music.action_show_low_memory_manual_dialog");
        filter.addAction("com.samsung.accessory.triathlonmgr.activity.music.action_show_low_memory_auto_dialog");
        filter.addAction("com.samsung.accessory.triathlonmgr.activity.music.action_show_failed_dialog");
        filter.addAction("com.samsung.accessory.triathlonmgr.activity.music.action_show_init_failed_dialog");
        filter.addAction("com.samsung.accessory.triathlonmgr.activity.music.action_duplicate_track_dialog");
        filter.addAction("com.samsung.accessory.triathlonmgr.activity.music.action_playlist_check_dialog");
        filter.addAction("com.samsung.accessory.triathlonmgr.activity.music.action_show_unformat_file_check_dialog");
        filter.addAction("com.samsung.accessory.triathlonmgr.activity.music.action_show_preparing_dialog");

        return filter;
    }

    @Override
    public void initSelectAllView() {
        // Views are cached once; they are null when the layout lacks them, which
        // updateCheckedRelatedView checks for.
        mActionBarCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
        mCheckedItemCountTextView = (TextView) findViewById(R.id.select_all_text);
    }

    @Override
    public void setSelectAllViewEnabled(final boolean enabled) {
        // Stored even when the layout has no checkbox view, so updateCheckedRelatedView still
        // honours it.
        mSelectAllEnabled = enabled;

        final View actionBarcheckBox = findViewById(R.id.action_bar_check_box_layout);
        final View selectAllView = findViewById(R.id.action_bar_check_box_layout);
        final View selectAllCheckboxView = findViewById(R.id.select_all_checkbox_layout);
        // Clickability goes on the checkbox layout, while the enabled state and alpha go on the
        // action-bar check box layout; disabling dims it to 0.6.
        if (selectAllCheckboxView != null) {
            if (enabled) {
                selectAllCheckboxView.setClickable(true);
                selectAllView.setEnabled(true);
                selectAllView.setAlpha(1.0f);
            } else {
                selectAllCheckboxView.setClickable(false);
                selectAllView.setEnabled(false);
                actionBarcheckBox.setAlpha(0.6f);
            }
        }
    }

    @Override
    public void setSelecAllViewVisible(final int visibility) {
        final View selectAllView = findViewById(R.id.action_bar_check_box_layout);
        if (selectAllView != null) {
            selectAllView.setVisibility(visibility);
            // Hiding the view also disables it, so a hidden select-all never leaves the action-bar
            // box ticked.
            if (visibility == View.GONE) {
                setSelectAllViewEnabled(false);
            }

            // adjust the list's top margin and padding to the select-all view
            setListMarginTopVisible(visibility);

        }
    }

    /*
     * set list's top margin
     */
    private void setListMarginTopVisible(final int visibility) {
        // With a send fragment present, the list gets a top margin of
        // list_header_margin_top_bottom. Otherwise the margin is 0 and the top padding is 14 dp,
        // except when select-all is hidden on type 65540. Example: GONE with type 65540 gives 0
        // padding; GONE with 65538 gives 14 dp.
        final ListView list = (ListView) findViewById(R.id.list);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) list.getLayoutParams();

        int marginValue = getResources().getDimensionPixelSize(R.dimen.list_margin_top);

        if (UiUtils.hasSendFragment(this)) {
            marginValue = getResources().getDimensionPixelSize(
                    R.dimen.list_header_margin_top_bottom);
            params.setMargins(0, marginValue, 0, 0);

        } else {
            params.setMargins(0, 0, 0, 0);
            // set playlist top padding to 0 while the select-all view is not visible
            if (visibility == View.VISIBLE
                    || (mLibrarySpinnerListPopupWindow.getCurrentListType() != 65540)) {
                list.setPadding(0, Util.convertDpToPx(this, 14.0f), 0, 0);
            } else {
                list.setPadding(0, 0, 0, 0);
            }

        }

        // The params are set back onto the list so the margin change takes effect, and
        // invalidateViews redraws the visible rows.
        list.setLayoutParams(params);
        list.invalidateViews();

    }

    @Override
    public void setOnSelectAllClickListener(final View.OnClickListener l) {
        // The listener is attached to the whole checkbox layout rather than the CheckBox itself.
        final View selectAllView = findViewById(R.id.select_all_checkbox_layout);
        if (selectAllView != null) {
            selectAllView.setOnClickListener(l);
        }
    }

    @Override
    public void setSendingListViewEnabled(final boolean enabled) {
        // Leaves the sending box untouched when the current layout does not contain it.
        final View sendingListView = findViewById(R.id.sending_box_layout);
        if (sendingListView != null) {
            sendingListView.setEnabled(enabled);
        }
    }

    @Override
    public void setSendingListViewVisible(final int visibility) {
        Log.e(TAG, this + "setSendingListViewVisible visibility  " + visibility);
        final View sendingListView = findViewById(R.id.sending_box_layout);
        if (sendingListView != null) {
            sendingListView.setVisibility(visibility);
        }
    }

    /**
     * Only logs; nothing here attaches a fragment.
     */
    protected void attachPickerTabFragment() {
        Log.d(TAG, "attachPickerTabFragment()");
    }

    @Override
    public long[] getCheckedItemIdsInArray() {
        // Unboxes into a new array in check order; an empty selection gives a zero-length array.
        final int size = mCheckedItemIds.size();
        final long[] checkedItemIds = new long[size];
        for (int i = 0; i < size; i++) {
            checkedItemIds[i] = mCheckedItemIds.get(i).longValue();
        }
        return checkedItemIds;
    }

    @Override
    public ArrayList<Long> getCheckedItemIds() {
        return mCheckedItemIds;
    }

    @Override
    public void setItemChecked(final long id, final boolean value) {
        // The hash set check prevents duplicates: checking id 5 twice leaves [5] once.
        // Long.valueOf selects remove(Object), so the id is removed by value, not used as an
        // index.
        if (value) {
            if (!mCheckedItemIdsHashSet.contains(id)) {
                mCheckedItemIdsHashSet.add(id);
                mCheckedItemIds.add(id);
            }
        } else {
            mCheckedItemIdsHashSet.remove(id);
            mCheckedItemIds.remove(Long.valueOf(id));
        }
    }

    @Override
    public boolean isItemChecked(final long id) {
        return mCheckedItemIdsHashSet.contains(id);
    }

    @Override
    public int getCount() {
        // Counts from the hash set, which equals the list size as long as both collections are
        // changed together.
        return mCheckedItemIdsHashSet.size();
    }

    @Override
    public void updateCheckedRelatedView(final boolean allItemChecked) {
        // With no ids checked the text is the "select tracks" string; otherwise it is the count,
        // e.g. 3 gives "3".
        final int count = mCheckedItemIds.size();
        final String countText = (count == 0 ? getResources().getString(R.string.music_select_tracks) : String
                .valueOf(count));

        if (mCheckedItemCountTextView != null) {
            mCheckedItemCountTextView.setText(countText);
        }

        if (mActionBarCheckBox != null) {
            mActionBarCheckBox.setChecked(mSelectAllEnabled && allItemChecked);
        }
    }

    @Override
    public void updateCheckedItemIds(final ArrayList<Long> removeIds) {
        // removeAll drops every listed id from both collections; ids that were not checked are
        // ignored.
        mCheckedItemIds.removeAll(removeIds);
        mCheckedItemIdsHashSet.removeAll(removeIds);
    }

    @Override
    public void removeAllCheckedItemIds() {
        mCheckedItemIds.clear();
        mCheckedItemIdsHashSet.clear();
        // The views are refreshed with false so the action-bar box is unticked after clearing.
        updateCheckedRelatedView(false);
    }

    /**
     * true adds and false clears the same three window flags: dismiss keyguard, turn screen on and
     * show when locked.
     */
    private void setWakeLockWindowFlag(boolean isOn) {
        Window window = getWindow();

        if (isOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Runs only in landscape, and calls the hidden setHasEmbeddedTabs on the ActionBar's
     * implementation class by reflection; reflection failures are logged and otherwise ignored.
     */
    private void setHasEmbeddedTabs(boolean hasEmbeddedTabs) {

        final int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        try {
            ActionBar actionBar = getActionBar();
            Method method = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            if (method != null) {
                method.setAccessible(true);
                method.invoke(actionBar, hasEmbeddedTabs);
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "setHasEmbeddedTabs() - NoSuchMethodException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "setHasEmbeddedTabs() - IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "setHasEmbeddedTabs() - IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "setHasEmbeddedTabs() - InvocationTargetException");
        }
    }

    /**
     * Reaches the action bar's tab container by reflection and sets its mStackedTabMaxWidth to
     * 100000; the three listed reflection exceptions are logged and otherwise ignored.
     */
    public void setStackedTabMaxWidth() {
        try {

            ActionBar actionBar = getActionBar();
            Field tabScrollViewField = actionBar.getClass().getDeclaredField("mTabScrollView");
            tabScrollViewField.setAccessible(true);
            Object scrollingTabContainerView = tabScrollViewField.get(actionBar);

            Field tabField = scrollingTabContainerView.getClass().getDeclaredField("mStackedTabMaxWidth");
            tabField.setAccessible(true);

            tabField.setInt(scrollingTabContainerView, 100000);

        } catch (NoSuchFieldException e) {
            Log.e(TAG, "setStackedTabMaxWidth() - NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "setStackedTabMaxWidth() - IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "setStackedTabMaxWidth() - IllegalAccessException");
        }
    }

    @Override
    public void onBackPressed() {
        // While the send fragment is showing, back closes the activity; otherwise the default back
        // handling runs, then the action bar is rebuilt so title and list match the current type.
        if (UiUtils.hasSendFragment(this)) {
            finish();
        } else {
            super.onBackPressed();
            initActionBar();
        }

    }

    /**
     * Receives intended broad casted actions related to picker.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // OTG_UNMOUNTED closes the picker, and SENDING_STARTED switches to the send fragment
            // while resumed, since the receiver is registered only between onResume and onPause.
            if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED")) {
            } else if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED")) {
                finish();
            } else if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.SENDING_STARTED")) {
                showSendFragment();
            } else if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.SENDING_FINISHED")) {
            }
        }
    };


    /**
     * Nothing happens while mRemoteService is null; onServiceConnected calls this again once the
     * binder arrives. Any RemoteException from the service calls shows a short toast.
     */
    private void showSendFragment() {
        Log.e(TAG, "showSendFragment");

        try {
            if (mRemoteService != null) {
                if(!mRemoteService.isOTGConnected()){
                    finish();
                }

                // Read before the branch, because the not-sending path decides from the launching
                // intent's extra.
                final Intent intent = getIntent();
                if (mRemoteService.isOnSending()) { // sending
                    // The check keeps repeated calls from stacking several send fragments. The
                    // send fragment goes onto the back stack.
                    // Skipped after state is saved; onResume calls this again.
                    if (!UiUtils.hasSendFragment(this) && !mStateSaved) {
                        getFragmentManager().popBackStack();
                        // The new send fragment replaces the list under tag
                        // "Triathlon_SAMusicTransferSendFragment" and goes on the back stack.
                        SAMusicTransferSendFragment fg = new SAMusicTransferSendFragment();
                        fg.show();
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.list_content, fg, "Triathlon_SAMusicTransferSendFragment")
                                .addToBackStack(null).commit();
                    }
                } else { // end of sending
                    // Example: launched with SHOW_FRAGMENT=true and no transfer running, the
                    // activity finishes; without the extra it stays on the picker lists.
                    if ((intent != null) && (intent.getBooleanExtra(KEY_EXTRA_SHOW_FRAGMENT, false))) {
                        Log.d(TAG, "finish() : KEY_EXTRA_SHOW_FRAGMENT && isOnSending() == false");
                        finish();
                    }
                }
            }
        } catch (RemoteException e) {
            Toast.makeText(this,"Failed to communicate with MainService." , Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Clears the wake flags on the first screen-on, so the window stops turning the screen on and
     * bypassing the keyguard after that.
     */
    private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "onRecevie - screen on");
                setWakeLockWindowFlag(false);
            }
        }
    };





    private void bindRemoteService(){
        SLog.d("bindRemoteService()");
        // The intent action is the AIDL interface's class name, limited to the app's own package;
        // BIND_AUTO_CREATE creates the service if needed, and this activity receives the
        // connection callbacks.
        Intent intent = new Intent(IBTRemoteService.class.getName());
        intent.setPackage("com.samsung.accessory.triathlonmgr");
        bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    private void unbindRemoteService(){
        SLog.d("unbindRemoteService()");
        // Pairs with the bind in onCreate and is called once, from onDestroy.
        unbindService(this);
        mRemoteService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        SLog.d("onServiceConnected()");
        // Wraps the binder in the AIDL proxy, then checks the sending state at once, since earlier
        // calls may have found no service.
        mRemoteService = IBTRemoteService.Stub.asInterface(service);
        showSendFragment();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        SLog.d("onServiceDisconnected()");
        // Clears the dead reference so showSendFragment does nothing until a new connection
        // arrives, then binds again.
        mRemoteService = null;
        bindRemoteService();
    }
}
