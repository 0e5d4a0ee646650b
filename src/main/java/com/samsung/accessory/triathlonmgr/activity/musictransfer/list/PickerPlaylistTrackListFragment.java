/*
 * Lists the tracks of one playlist, either as plain rows or with check boxes and a select-all
 * control, depending on a flag given at creation. getNewInstance stores the playlist id, name and
 * flag in the arguments. onCreate copies the flag into mIsSelectEnabled and passes the name to
 * setPlaylistName. initView, onCreateAdapter and initListDivider all read the flag, so it must be
 * set before the view and adapter are built. The playlist id, parsed as a long, drives the track
 * query.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.TransferListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.PlaylistTrackQueryArgs;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

/**
 * <p>
 * Transfer Playlist track fragment
 * </p>
 */
public class PickerPlaylistTrackListFragment extends PickerTrackListFragment {
    /**
     * Set only from the arguments in onCreate; false keeps rows uncheckable.
     */
    private boolean mIsSelectEnabled = false;

    /**
     * New instance
     * 
     * @param playlistId
     *            playlist db id
     * @return fragment
     */
    public static PickerPlaylistTrackListFragment getNewInstance(String playlistId, boolean isSelectEnabled, String playlistName) {
        PickerPlaylistTrackListFragment fg = new PickerPlaylistTrackListFragment();

        Bundle args = new Bundle();
        args.putString("args_key_word", playlistId);
        args.putString("args_title", playlistName);
        args.putBoolean("args_is_select_enabled", isSelectEnabled);
        fg.setArguments(args);
        return fg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsSelectEnabled = getArguments().getBoolean("args_is_select_enabled");
        String playlistName = getArguments().getString("args_title");
        setPlaylistName(playlistName);
    }

    @Override
    protected BaseListFragment.QueryArgs onCreateQueryArgs() {
        // mKeyWord must hold a decimal number, or Long.valueOf throws NumberFormatException.
        // PickerPlaylistFragment passes Long.toString of the row id.
        return new PlaylistTrackQueryArgs(mContext, Long.valueOf(mKeyWord));
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        if (!mIsSelectEnabled) {
            mBaseListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The control is refreshed both here and after each load, because the item count it checks
        // changes once data arrives.
        setSelectAllView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        setSelectAllView();
    }

    @Override
    protected TransferListAdapter onCreateAdapter() {
        return ((TransferListAdapter.Builder) new TransferListAdapter.Builder(this) //
                .setText1Col(MediaStore.Audio.AudioColumns.TITLE) //
                .setText2Col(MediaStore.Audio.AudioColumns.ARTIST) //
                .setAlbumIdCol(MediaStore.Audio.AudioColumns.ALBUM_ID) //
                .setAudioIdCol(MusicContents.getMatchedAudioCol(getKeyWord())) //
                .setCheckBoxVisible(mIsSelectEnabled) //
                .setLayout(R.layout.music_transfer_list_item_check)) //
                .build();
    }

    @Override
    protected int onSetListType() {
        return 1048580;
    }

    @Override
    protected String onSetKeyWord() {
        return getArguments().getString("args_key_word");
    }


    @Override
    protected void initListDivider() {
        // The divider style follows the row layout, which has a visible check box only when
        // selection is enabled.
        if (mIsSelectEnabled)
            setCheckboxAlbumArtListDivider();
        else
            setAlbumArtListDivider();
    }

    private void setSelectAllView() {
        // With selection enabled and zero valid items, the control is disabled and GONE. With
        // three items, it is enabled and VISIBLE. With selection off, it stays hidden whatever the
        // count.
        boolean isSelectAllViewEnabled = mIsSelectEnabled && getValidItemCount() > 0;
        int selectAllViewVisibility = isSelectAllViewEnabled ? View.VISIBLE : View.GONE;
        setSelectAllViewEnabled(isSelectAllViewEnabled);
        setSelectAllViewVisible(selectAllViewVisibility);
    }
}
