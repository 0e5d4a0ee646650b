/*
 * Fills one playlist list item from that playlist's tracks, using a query cursor, a summarized
 * result and a view update. onSetQueryCursor asks the content resolver for each track's album id
 * and duration. processTask turns that cursor into a PlaylistTaskResult: a label holding the track
 * count and the total play time, plus the first track's album id. handleTaskResult writes the
 * label into the item's text2 view and loads album art into the albumart view.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.PlaylistTrackQueryArgs;

public class PlaylistItemTask extends ListItemTask<PlaylistItemTask.PlaylistTaskResult> {
    public PlaylistItemTask(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected Cursor onSetQueryCursor(long id) {
        Cursor cursor = null;
        Context context = getContext();
        PlaylistTrackQueryArgs args = new PlaylistTrackQueryArgs(context, id);
        // Only album id and duration are requested. The uri, selection and sort order all come
        // from PlaylistTrackQueryArgs, and that sort order decides which track's album id
        // processTask reads.
        cursor = context.getContentResolver().query(args.uri, new String[] { 
                Audio.Media.ALBUM_ID,
                Audio.Media.DURATION
        }, args.selection, args.selectionArgs, args.orderBy);
        return cursor;
    }

    @Override
    protected PlaylistTaskResult processTask(Cursor cursor) {
        PlaylistTaskResult result = new PlaylistTaskResult();

        int count = 0;
        int totalDuration = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getCount();

            int albumIndex = cursor.getColumnIndex(Audio.Media.ALBUM_ID);
            // The album id is read from the first row only and stands for the whole playlist.
            result.mAlbumId = cursor.getLong(albumIndex);

            if (count > 0) {
                int durationIndex = cursor.getColumnIndex(Audio.Media.DURATION);
                do {
                    long duration = cursor.getLong(durationIndex);
                    // Durations of zero or less are skipped. Each remaining duration is truncated
                    // to whole seconds before it is added, so 1999 ms and 2500 ms add 1 + 2 = 3
                    // seconds.
                    if (duration > 0)
                        totalDuration += duration / 1000;
                } while (cursor.moveToNext());
            }
        }

        Context context = getContext();
        Resources r = context.getResources();
        // The count selects the plural form and is also formatted into it. A null or empty cursor
        // leaves the count and the time at 0, so the label still gets built.
        result.mTrackCount = r.getQuantityString(R.plurals.NNNtrack, count, count);
        result.mTrackCount += " | " + UiUtils.makeTimeString(context, totalDuration);
        return result;
    }

    @Override
    protected void handleTaskResult(PlaylistTaskResult result) {
        Context context = getContext();
        View view = getItemView();
        
        TextView countView = (TextView) view.findViewById(R.id.text2);
        if (countView != null) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(result.mTrackCount);
            
            // Album art is loaded only when the view has a text2 view, the album id is not -1 and
            // an albumart view exists. The decoded default album drawable is passed along as an
            // argument to the art lookup.
            if (result.mAlbumId != -1L) {
                ImageView albumArtView = (ImageView) view.findViewById(R.id.albumart);
                if (albumArtView != null) { 
                    Resources resources = context.getResources();
                    result.mBitmap = ArtWorkTask.getAlbumArtBitmap(context, albumArtView, result.mAlbumId, BitmapFactory.decodeResource(resources, R.drawable.manager_music_ic_album));
                    if (result.mBitmap != null) {
                        albumArtView.setImageBitmap(result.mBitmap);
                    }
                }
            }
        }
    }
    
    /**
     * Adds the display label to the base result. mAlbumId and mBitmap are set and read through the
     * ListItemTask.TaskResult type.
     */
    protected static class PlaylistTaskResult extends ListItemTask.TaskResult {
        public String mTrackCount;        
    }
}
