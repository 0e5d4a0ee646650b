/*
 * Lists the tracks of one album for picking. getNewInstance stores the album id and title as
 * arguments, onSetKeyWord reads the id back, and onCreateQueryArgs builds the album track query
 * from mKeyWord. Checking and transfer come from the inherited picker classes.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.os.Bundle;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.TransferListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.AlbumTrackQueryArgs;

public class PickerAlbumTrackListFragment extends PickerTrackListFragment {

    /**
     * Create the fragment here, or with the same argument keys, since onSetKeyWord reads
     * "args_key_word" from the arguments.
     */
    public static PickerAlbumTrackListFragment getNewInstance(String albumId, String title) {
        PickerAlbumTrackListFragment fg = new PickerAlbumTrackListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args_key_word", albumId);
        bundle.putString("args_title", title);
        fg.setArguments(bundle);
        return fg;
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        return new AlbumTrackQueryArgs(mKeyWord);
    }

    @Override
    protected TransferListAdapter onCreateAdapter() {
        // Binds only a first text column, title, with no second text column.
        return new TransferListAdapter.Builder(this)
            .setText1Col("title")
            .setAlbumIdCol("album_id")
            .setAudioIdCol("_id")
            .setLayout(R.layout.music_transfer_list_item_check).build();
    }

    @Override
    protected int onSetListType() {
        return 1048578;
    }

    @Override
    protected String onSetKeyWord() {
        // Throws NullPointerException if the fragment was given no arguments bundle.
        return getArguments().getString("args_key_word");
    }
}
