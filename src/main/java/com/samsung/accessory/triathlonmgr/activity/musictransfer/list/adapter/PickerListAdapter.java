/*
 * Picker list adapter built on TrackListAdapter that also resolves the path, size and
 * is_support_format columns when the first cursor arrives. Each row's checkbox is enabled only for
 * files MusicContents.FileFormat accepts. Position-based getters return the path, size and support
 * flag for one row, and getTotalTrackSize sums the size over the whole cursor.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

/*
 * Adapter to bind each music file. In addition, show whether to select the checkbox or path with
 * file size
 */
public class PickerListAdapter extends TrackListAdapter {

    /**
     * self() returns this so chained setters keep this Builder type, and build() yields a
     * PickerListAdapter.
     */
    public static class Builder extends TrackListAdapter.AbsBuilder<Builder> {
        public Builder(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public PickerListAdapter build() {
            return new PickerListAdapter(this);
        }
    }

    public PickerListAdapter(TrackListAdapter.AbsBuilder<?> builder) {
        super(builder);
    }

    /**
     * Stay -1 until initColIndex runs, and the position getters then return their defaults.
     */
    private int mDataColIndex = -1;
    private int mSizeColIndex = -1;
    private int mIsSupportFormatColIndex = -1;

    @Override
    protected void bindCheckBoxView(final View v, final Context context, final Cursor c) {
        super.bindCheckBoxView(v, context, c);

        TrackListAdapter.TrackViewHolder vh = (TrackListAdapter.TrackViewHolder) v.getTag();
        // Rows that isSupportFormat rejects get a disabled checkbox, so the user cannot tick them.
        vh.checkbox.setEnabled(MusicContents.FileFormat.isSupportFormat(c));
    }

    @Override
    protected void initColIndex(final Cursor newCursor) {
        // This runs from the base swapCursor only for the first non-null cursor. All three columns
        // are required, so a cursor missing any of them throws IllegalArgumentException.
        // is_support_format is looked up by its literal name, so the query must supply a column
        // called exactly that.
        super.initColIndex(newCursor);
        mDataColIndex = newCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        mSizeColIndex = newCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
        mIsSupportFormatColIndex =
                newCursor.getColumnIndexOrThrow("is_support_format");
    }

    /**
     * Get path
     * 
     * @param pos position
     * @return path
     */
    public String getTrackPath(int pos) {
        String trackPath = null;
        // getItem moves the shared cursor to pos; the result is null when there is no row or the
        // path column is unresolved.
        Cursor c = (Cursor) getItem(pos);
        if (c != null) {
            if (mDataColIndex != -1) {
                trackPath = c.getString(mDataColIndex);
            }
        }
        return trackPath;
    }

    /**
     * Get size
     * 
     * @param pos position
     * @return track size
     */
    public long getTrackSize(int pos) {
        // -1 means there is no row or the size column is unresolved.
        long trackSize = -1;
        Cursor c = (Cursor) getItem(pos);
        if (c != null) {
            if (mSizeColIndex != -1) {
                trackSize = c.getLong(mSizeColIndex);
            }
        }
        return trackSize;
    }

    /**
     * Get total size
     * 
     * @return total track size
     */
    public long getTotalTrackSize() {
        long trackSize = 0;
        // A cursor must already have been swapped in.
        Cursor c = getCursor();
        // Every row is summed from the first: rows of 1000, 2000 and 500 bytes give 3500, and an
        // empty cursor gives 0. This moves the shared cursor, which ends past the last row.
        if (c.moveToFirst()) {
            do {
                trackSize += c.getLong(mSizeColIndex);
            } while (c.moveToNext());
        }
        return trackSize;
    }

    /**
     * check whether file format is supported or not
     * 
     * @param pos position
     * @return if supported, return true
     */
    public boolean isSupportFormatFile(int pos) {
        // Defaults to true, so a missing row or an unresolved column counts as supported;
        // otherwise only a stored value of exactly 1 counts as supported, and 0 or 2 give false.
        boolean ret = true;
        Cursor c = (Cursor) getItem(pos);
        if (c != null) {
            if (mIsSupportFormatColIndex != -1) {
                if (c.getInt(mIsSupportFormatColIndex) == 1) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        }
        return ret;
    }

}
