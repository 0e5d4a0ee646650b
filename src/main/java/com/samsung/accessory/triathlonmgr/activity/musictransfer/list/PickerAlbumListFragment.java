/*
 * Shows albums as a plain list: choice mode is off and select-all is hidden, so tapping an album
 * opens its tracks instead of checking it. The tapped row's key word and title go to
 * PickerAlbumTrackListFragment.getNewInstance, and launchTrackListFragment pushes the result onto
 * the back stack.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.view.View;
import android.widget.AbsListView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.AlbumListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.AlbumQueryArgs;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

public class PickerAlbumListFragment extends PickableListFragment<AlbumListAdapter> {

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base onResume so select-all stays hidden and disabled for this list.
        setSelectAllViewVisible(View.GONE);
        setSelectAllViewEnabled(false);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        return new AlbumQueryArgs(MusicContents.getMediaUriVersion(mContext));
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Replaces the multiple choice set by super.initView, which also makes
        // mUpdateCheckedItemIds disable select-all.
        mBaseListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }

    @Override
    protected AlbumListAdapter onCreateAdapter() {
        return new AlbumListAdapter.Builder(this)
            .setText1Col("album")
            .setText2Col("artist")
            .setAlbumIdCol("_id")
            .setLayout(
                    R.layout.music_transfer_list_item_check)
                    .build();
    }

    @Override
    protected int onSetListType() {
        // This is not 65540, so the base class starts no count loader for albums.
        return 65538;
    }

    @Override
    protected String onSetKeyWord() {
        return "_id";
    }

    @Override
    protected int onSetNoItemTextResId() {
        return R.string.no_albums;
    }

    @Override
    protected void onListItemClick(Object parent, View view, int position, long id) {
        // The tag 1048578 equals the album track list's own list type.
        launchTrackListFragment(PickerAlbumTrackListFragment.getNewInstance(getKeyWord(position), getTitle(position)),
                1048578);
    }

    @Override
    protected void initListDivider() {
        setAlbumArtListDivider();
    }
}
