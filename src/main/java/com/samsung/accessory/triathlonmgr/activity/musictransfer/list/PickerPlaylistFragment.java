/*
 * Shows the device's playlists as rows without check boxes, adds fixed extra entries after the
 * stored playlists, and opens a playlist's tracks on tap. onCreate picks the extra ids, and
 * onSwapCursor merges them into each loaded cursor through PlaylistCursorBuilder. onLoadFinished
 * then passes the valid row count to the adapter. A tap records the row id and title, updates the
 * menu and launches PickerPlaylistTrackListFragment with selection enabled. Menu id 3 sends the
 * stored playlist to a service through transferManual.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.PlaylistAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.PlaylistQueryArgs;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppFeatures;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.PlaylistCursorBuilder;

/**
 * <p>
 * Playlist fragment
 * </p>
 */
public class PickerPlaylistFragment extends PickableListFragment<PlaylistAdapter> {
    private static final String TAG = "Triathlon_PickerPlaylistFragment";
    public static final String EXTRA_UNSUPPORT_FILE_COUNT = "unsupport_file_count";

    /**
     * Id and title of the last tapped row. They stay -1 and null until a row is tapped, and the
     * transfer sends whatever they hold.
     */
    private long mSelectedId = -1;
    private String mSelectedName = null;
    /**
     * Extra playlist ids added to every loaded cursor. onCreate fills the array, and it must run
     * before onSwapCursor, which loops over it.
     */
    private int mDefaultPlaylistIds[];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, this + "onCreate()");
        super.onCreate(savedInstanceState); 
        boolean isSamsungDevice = AppFeatures.isSamsungDevice(mContext);
        boolean isFavoriteListExist = MusicContents.getFavoriteListId(mContext) >= 0;
        Log.d(TAG, "isSamsungDevice : " + isSamsungDevice);
        // default playlist ids appended after the stored playlists
        if (isSamsungDevice) {
            // On a Samsung device with a favorite list id of 0 or more, this gives four ids, -11
            // to -14. Without that list, -11 is dropped. Other devices get only -14.
            mDefaultPlaylistIds = isFavoriteListExist ?
                    new int[]{-11, -12, -13, -14} : new int[]{-12, -13, -14};
        } else {
            mDefaultPlaylistIds = new int[]{-14};
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_transfer_playlist_layout, container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mBaseListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setSelectAllViewVisible(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected BaseListFragment.QueryArgs onCreateQueryArgs() {
        return new PlaylistQueryArgs(MusicContents.getFavoriteListName(mContext));
    }

    @Override
    protected PlaylistAdapter onCreateAdapter() {
        return new PlaylistAdapter.Builder(this) //
                .setText1Col(MediaStore.Audio.PlaylistsColumns.NAME) //
                .setAlbumIdCol(MediaStore.Audio.Playlists._ID) //
                .setCheckBoxVisible(false) //
                .setLayout(R.layout.music_transfer_list_item) //
                .build();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        PlaylistAdapter adapter = getAdapter();
        // This runs after super so the count is read once the new cursor is in place.
        adapter.updatePlaylistCount(getValidItemCount());
    }

    @Override
    protected void onListItemClick(Object parent, View view, int position, long id) {
        mSelectedId = id;
        // The name is empty when no row view is given, so the title passed on and sent later is
        // never null.
        mSelectedName = "";
        if(view != null) {
            mSelectedName = ((TextView)view.findViewById(R.id.text1)).getText().toString();
        }
        updateMenu(3);
        
        updateMenu(1);

        // launch playlist track fragment
        PickerPlaylistTrackListFragment fragment = PickerPlaylistTrackListFragment.getNewInstance(
                Long.toString(mSelectedId), true, mSelectedName);
        // The id goes as a decimal string because the track fragment parses it back with
        // Long.valueOf. The list type equals the track fragment's onSetListType value.
        launchTrackListFragment(fragment,
                1048580);
    }

    @Override
    protected void onMenuSelected(int menuItemId) {
        switch (menuItemId) {
            case 3:
                onTransferMenuSelected();
                break;
            default:
                break;
        }
    }

    protected void onTransferMenuSelected() {
        transferManual();
        // Once the transfer has been sent, checks are cleared and rows are redrawn so no stale
        // state stays on screen.
        mBaseListView.clearChoices();
        invalidateViews();
        updateMenu(1);
    }

    private void transferManual() {
        Log.d(TAG, "transferManual()");
        // Only the one tapped playlist is sent, as one-element arrays under the "ids" and "names"
        // extras.
        long[] selectedListItemsId = new long[1];
        String[] names= new String[1];
        selectedListItemsId[0] = mSelectedId;
        names[0] = mSelectedName;

        Intent intent = new Intent();
        intent.putExtra("ids", selectedListItemsId);
        intent.putExtra("names", names);
        mContext.startService(intent);
    }


    @Override
    protected void onSwapCursor(Cursor c) {
        // Each new cursor is rebuilt with every extra id added before the base class takes it.
        PlaylistCursorBuilder cursorBuilder = new PlaylistCursorBuilder(mContext, c);
        for(int el : mDefaultPlaylistIds) {
            cursorBuilder.add(el);
        }
        super.onSwapCursor(cursorBuilder.build());
    }

    @Override
    protected int onSetListType() {
        return 65540;
    }

    @Override
    protected String onSetKeyWord() {
        return MediaStore.Audio.Playlists._ID;
    }

    @Override
    protected int onSetNoItemTextResId() {
        return R.string.no_playlists;
    }

    @Override
    protected void initListDivider() {
        setAlbumArtListDivider();
    }
}
