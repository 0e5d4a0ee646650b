/*
 * Builds one cursor that puts generated list rows ahead of an existing playlist cursor. Callers
 * chain add() calls to queue item ids and then call build(). The merged cursor yields, in order, a
 * head row with id -15, one row per queued id in insertion order (duplicates kept), a tail row
 * with id -16, then every row of the original cursor. The tail row is dropped only when the
 * original cursor is non-null and empty.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;

import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.query.PlaylistQueryArgs;

import java.util.ArrayList;

public class PlaylistCursorBuilder {
    private final Context mContext;
    private final Cursor mOriginalCursor;
    private final ArrayList<Long> mListItemIds = new ArrayList<Long>();

    public PlaylistCursorBuilder(Context context, Cursor cursor) {
        mContext = context;
        mOriginalCursor = cursor;
    }

    public PlaylistCursorBuilder add(long listItemId) {
        mListItemIds.add(listItemId);
        return this;
    }

    public Cursor build() {
        // Column names come from the same PlaylistQueryArgs projection that makeListItem pads to,
        // so each generated row supplies exactly one value per column.
        String[] projections = new PlaylistQueryArgs(MusicContents.getFavoriteListName(mContext)).projection;

        MatrixCursor headCursor = new MatrixCursor(projections);
        MatrixCursor middleCursor = new MatrixCursor(projections);
        MatrixCursor tailCursor = new MatrixCursor(projections);

        headCursor.addRow(makeListItem(-15L, UiUtils.getListItemTextResId(-15L)));

        for (final long listItemId : mListItemIds) {
            middleCursor.addRow(makeListItem(listItemId, UiUtils.getListItemTextResId(listItemId)));
        }
        tailCursor.addRow(makeListItem(-16L, UiUtils.getListItemTextResId(-16L)));

        Cursor cursor;
        // A null original cursor does not count as empty, so in that case the tail row is still
        // added.
        if (mOriginalCursor != null && mOriginalCursor.getCount() == 0) {
            // No original rows: leave out the trailing item
            tailCursor.close();
            cursor = new MergeCursor(new Cursor[] { headCursor, middleCursor, mOriginalCursor });
        } else {
            cursor = new MergeCursor(new Cursor[] { headCursor, middleCursor, tailCursor, mOriginalCursor });
        }
        return cursor;
    }

    /**
     * Makes one row: the id, then the title string resolved from the resource id, then one "@" for
     * each remaining projection column. With a five-column projection, that is id, title and three
     * "@" values, which matches the MatrixCursor width.
     */
    private ArrayList<Object> makeListItem(long listItemId, int listItemTitleResId) {
        ArrayList<Object> listItem = new ArrayList<Object>();
        listItem.add(listItemId);
        listItem.add(mContext.getString(listItemTitleResId));

        PlaylistQueryArgs args = new PlaylistQueryArgs(MusicContents.getFavoriteListName(mContext));

        // Fill the remaining projection columns with placeholders
        for (int i = 0; i < args.projection.length - 2; i++) {
            listItem.add("@");
        }
        return listItem;
    }
}
