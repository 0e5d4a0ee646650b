/*
 * Shows audio folders as a plain list without check boxes and opens a folder's tracks when a row
 * is tapped. The adapter takes each row's title from bucket_display_name and its second line from
 * the file path column. Each row's key word comes from the bucket_id column. A tap passes that
 * bucket id and the row title to PickerFolderTrackListFragment, which queries the tracks of that
 * one bucket.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.FolderListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.FolderQueryArgs;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

/**
 * <p>
 * Folder list
 * </p>
 */
public class PickerFolderListFragment extends PickableListFragment<FolderListAdapter> {

    @Override
    public void onResume() {
        super.onResume();
        // Rows here cannot be checked because the choice mode is none, so the select-all control
        // is both hidden and disabled on every resume.
        setSelectAllViewVisible(View.GONE);
        setSelectAllViewEnabled(false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // With no choice mode, a tap only navigates; it never leaves a row checked behind when the
        // user returns.
        mBaseListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }

    @Override
    protected BaseListFragment.QueryArgs onCreateQueryArgs() {
            return new FolderQueryArgs(getResources(), MusicContents.getMediaUriVersion(mContext));
    }

    @Override
    protected FolderListAdapter onCreateAdapter() {
        return new FolderListAdapter.Builder(this) //
                .setText1Col("bucket_display_name") //
                .setText2Col(MediaStore.Audio.AudioColumns.DATA) //
                .setAlbumIdCol(MediaStore.Audio.AudioColumns.ALBUM_ID) //
                .setLayout(R.layout.music_transfer_list_item_check) //
                .build();
    }

    @Override
    protected int onSetListType() {
        return 65543;
    }

    @Override
    protected String onSetKeyWord() {
        return "bucket_id";
    }

    @Override
    protected int onSetNoItemTextResId() {
        return R.string.no_folders;
    }

    @Override
    protected void onListItemClick(Object parent, View view, int position, long id) {
        // The list type passed here is the same value PickerFolderTrackListFragment reports from
        // onSetListType.
        launchTrackListFragment(PickerFolderTrackListFragment.getNewInstance(getKeyWord(position), getTitle(position)),
                1048583);
    }

    @Override
    protected void initListDivider() {
        setAlbumArtListDivider();
    }
}
