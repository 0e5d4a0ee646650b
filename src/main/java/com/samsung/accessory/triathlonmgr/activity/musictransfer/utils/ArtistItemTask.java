/*
 * Loads the album art thumbnail for one artist row. The background step queries that artist's
 * tracks and takes the album id of the first row. On the UI thread, that id goes to ArtWorkTask,
 * which fills the row's album art view from its cache or starts an asynchronous load.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.BaseListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.ArtistTrackQueryArgs;

public class ArtistItemTask extends ListItemTask<ListItemTask.TaskResult> {
    public ArtistItemTask(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected Cursor onSetQueryCursor(long key) {
        BaseListFragment.QueryArgs artistTrackQueryArgs = new ArtistTrackQueryArgs(String.valueOf(key));
        // Projects only album_id; selection and order come from ArtistTrackQueryArgs built from
        // the artist key.
        return getContext().getContentResolver().query(artistTrackQueryArgs.uri, new String[]{"album_id"}, artistTrackQueryArgs.selection, artistTrackQueryArgs.selectionArgs, artistTrackQueryArgs.orderBy);
    }

    @Override
    protected ListItemTask.TaskResult processTask(Cursor cursor) {
        ListItemTask.TaskResult taskResult = new ListItemTask.TaskResult();
        // An empty or null cursor leaves mAlbumId at -1, which handleTaskResult treats as no art
        // to load.
        if (cursor != null && cursor.moveToFirst()) {
            taskResult.mAlbumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        }
        return taskResult;
    }

    @Override
    protected void handleTaskResult(ListItemTask.TaskResult taskResult) {
        if (taskResult.mAlbumId != -1) {
            ImageView imageView = (ImageView) getItemView().findViewById(R.id.albumart);
            if (imageView != null) {
                Context context = getContext();
                // The default icon is decoded from resources on each call. It serves as both the
                // placeholder and the cached fallback when loading fails.
                taskResult.mBitmap = ArtWorkTask.getAlbumArtBitmap(context, imageView, taskResult.mAlbumId, BitmapFactory.decodeResource(context.getResources(), R.drawable.manager_music_ic_album));
                // Null means the load is still in progress; the placeholder drawable is already in
                // place and the task will draw over it.
                if (taskResult.mBitmap != null) {
                    imageView.setImageBitmap(taskResult.mBitmap);
                }
            }
        }
    }
}
