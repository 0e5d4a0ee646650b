/*
 * Lists every track for picking through the all-track query, using title and artist as the text
 * columns and the track _id as audio id. It needs no arguments, and its list type 1114113 is not
 * 65540, so the base class starts no count loader for it.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.TransferListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.AllTrackQueryArgs;

public class PickerAllTrackListFragment extends PickerTrackListFragment {

    @Override
    protected QueryArgs onCreateQueryArgs() {
        return new AllTrackQueryArgs();
    }

    @Override
    protected TransferListAdapter onCreateAdapter() {
        return ((TransferListAdapter.Builder) new TransferListAdapter.Builder(this)
            .setText1Col("title")
            .setText2Col("artist")
            .setAlbumIdCol("album_id")
            .setAudioIdCol("_id")
            .setLayout(R.layout.music_transfer_list_item_check)).build();
    }

    @Override
    protected int onSetListType() {
        return 1114113;
    }
}
