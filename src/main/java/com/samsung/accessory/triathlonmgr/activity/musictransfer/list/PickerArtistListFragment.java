/*
 * Shows artists as a plain list with album and track counts. Choice mode is off and select-all is
 * hidden, so a tap opens that artist's tracks through PickerArtistTrackListFragment.getNewInstance
 * and launchTrackListFragment. The query is built from the context and the media uri version from
 * MusicContents.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.view.View;
import android.widget.AbsListView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.ArtistListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.ArtistQueryArgs;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppFeatures;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

public class PickerArtistListFragment extends PickableListFragment<ArtistListAdapter> {

    @Override
    public void onResume() {
        super.onResume();
        setSelectAllViewVisible(View.GONE);
        // Runs after the base onResume so select-all stays hidden and disabled for artists.
        setSelectAllViewEnabled(false);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        return new ArtistQueryArgs(mContext, MusicContents.getMediaUriVersion(mContext));
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Replaces the multiple choice set by super.initView, so a tap opens the artist instead of
        // checking the row.
        mBaseListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }

    @Override
    protected ArtistListAdapter onCreateAdapter() {
        return ((ArtistListAdapter.Builder) new ArtistListAdapter.Builder(this)
            .setText1Col("artist")
            .setText2Col("number_of_albums")
            .setTextOtherCol("number_of_tracks")
            .setAlbumIdCol(AppFeatures.isSamsungDevice(mContext)
                    ? "album_id" : null)
            .setLayout(
                    R.layout.music_transfer_list_item_check))
            .build();
    }

    @Override
    protected int onSetListType() {
        return 65539;
    }

    @Override
    protected String onSetKeyWord() {
        return "_id";
    }

    @Override
    protected int onSetNoItemTextResId() {
        return R.string.no_artists;
    }

    @Override
    protected void onListItemClick(Object parent, View view, int position, long id) {
        // The tag 1048579 equals the artist track list's own list type.
        launchTrackListFragment(PickerArtistTrackListFragment.getNewInstance(getKeyWord(position), getTitle(position)),
                1048579);
    }

    @Override
    protected void initListDivider() {
        setAlbumArtListDivider();
    }
}
