/*
 * Lists the tracks of one audio folder, chosen by its bucket id, so they can be picked for
 * transfer. getNewInstance stores the bucket id and title in the fragment arguments, and
 * onSetKeyWord reads the id back. onCreateQueryArgs builds the track query from the inherited
 * mKeyWord. Rows show the display name and artist and carry the audio _ID.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.os.Bundle;
import android.provider.MediaStore;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.TransferListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.FolderTrackQueryArgs;

/**
 * <p>
 * Folder track list
 * </p>
 */
public class PickerFolderTrackListFragment extends PickerTrackListFragment {

    /**
     * New instance
     * 
     * @param bucketId
     *            bucket id
     * @return fragment
     */
    public static PickerFolderTrackListFragment getNewInstance(String bucketId, String bucketTitle) {
        PickerFolderTrackListFragment fg = new PickerFolderTrackListFragment();
        
        // The values go into arguments rather than fields so they survive the fragment being
        // recreated. "args_key_word" must match the key that onSetKeyWord reads.
        Bundle args = new Bundle();
        args.putString("args_key_word", bucketId);
        args.putString("args_title", bucketTitle);
        fg.setArguments(args);
        return fg;
    }

    @Override
    protected BaseListFragment.QueryArgs onCreateQueryArgs() {
        return new FolderTrackQueryArgs(mKeyWord);
    }

    @Override
    protected TransferListAdapter onCreateAdapter() {
        return ((TransferListAdapter.Builder) new TransferListAdapter.Builder(this) //
                .setText1Col(MediaStore.Audio.AudioColumns.DISPLAY_NAME) //
                .setText2Col(MediaStore.Audio.AudioColumns.ARTIST) //
                .setAlbumIdCol(MediaStore.Audio.AudioColumns.ALBUM_ID) //
                .setAudioIdCol(MediaStore.Audio.Media._ID) //
                .setLayout(R.layout.music_transfer_list_item_check)) //
                .build();
    }

    @Override
    protected int onSetListType() {
        return 1048583;
    }

    @Override
    protected String onSetKeyWord() {
        return getArguments().getString("args_key_word");
    }


}
