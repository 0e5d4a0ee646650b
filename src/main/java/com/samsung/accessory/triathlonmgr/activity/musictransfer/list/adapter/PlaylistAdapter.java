/*
 * Drives a playlist list view from a cursor whose _ID column holds a playlist id, where the ids
 * -16 and -15 mark the user-playlist and default-playlist section headers. newView inflates a
 * separate header layout with a null tag for those rows, and getView drops recycled views so
 * header and playlist views are never reused for each other. newView, bindPlaylistView and
 * swapCursor share mNonClickablePositions, which isEnabled checks before deferring to the base
 * class. Playlist details are filled in the background by a PlaylistItemTask started for each
 * bound row.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.PlaylistItemTask;

import java.util.HashSet;

public class PlaylistAdapter extends BaseListAdapter{

    private final static String TAG = "Triathlon_PlaylistAdapter";

    /**
     * Cursor positions that isEnabled reports as disabled; newView adds every new row, and
     * bindPlaylistView removes it again for rows it enables.
     */
    private final HashSet<Integer> mNonClickablePositions = new HashSet<Integer>();
    private boolean mIsPlaylistTransferEnabled = true;
    /**
     * Index of the _ID column in the current cursor, or -1 until initColIndex runs, in which case
     * every id reads as -1.
     */
    private int mPlaylistIdIndex = -1;
    private int mPlaylistCount;

    public PlaylistAdapter(AbsBuilder<?> builder) {
        super(builder);
        mIsVisibleCheckBox = ((Builder) builder).mCheckBoxVisible;
    }

    public static class Builder extends AbsBuilder<Builder> {

        private boolean mCheckBoxVisible = true;

        public Builder(Fragment fragment) {
            super(fragment);
        }

        public Builder setCheckBoxVisible(boolean enabled) {
            mCheckBoxVisible = enabled;
            return self();
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public PlaylistAdapter build() {
            return new PlaylistAdapter(this);
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Positions refer to the old cursor's rows, so they are dropped before the new cursor is
        // installed.
        mNonClickablePositions.clear();
        return super.swapCursor(newCursor);
    }

    @Override
    protected void initColIndex(Cursor newCursor) {
        super.initColIndex(newCursor);

        mPlaylistIdIndex = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new PlaylistViewHolder();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A non-null convertView with a null tag is a header view, so it is discarded and a fresh
        // view is built for this row.
        if (convertView != null && convertView.getTag() == null) {
            convertView = null;
        } else {
            Cursor cursor = getCursor();
            if (!cursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            long playlistId = getPlaylistId(cursor);
            // A header row also gets a fresh view rather than reusing a playlist row's view.
            if (isHeaderView(playlistId)) {
                convertView = null;
            }
        }

        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View v;
        final long playlistId = getPlaylistId(c);

        if (isHeaderView(playlistId)) {
            v = LayoutInflater.from(mContext).inflate(R.layout.music_transfer_playlist_header, parent, false);
            TextView t = (TextView) v.findViewById(R.id.playlist_header);
            String text1 = c.getString(mText1Index);
            int topBottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.list_header_margin_top_bottom);

            // The user-playlist header stays hidden unless updatePlaylistCount set a non-zero
            // count, but its padding is applied either way.
            if (isUserPlaylistHeaderView(playlistId)) {
                if (mPlaylistCount != 0) {
                    // Only the label equal to the my_playlist string gets the count suffix; with a
                    // count of 3 it becomes the label followed by "(3)".
                    if (text1.equalsIgnoreCase(context.getResources().getString(R.string.my_playlist)))
                        text1 = text1 + "(" + mPlaylistCount + ")";

                    t.setText(text1);
                    t.setVisibility(View.VISIBLE);
                }
                v.setPadding(0, topBottomMargin, 0, topBottomMargin);
            } else {
                t.setText(text1);
                t.setVisibility(View.VISIBLE);
                v.setPadding(0, 0, 0, topBottomMargin);
            }

            // The null tag is what getView and bindPlaylistView use to recognise a header view.
            v.setTag(null);

            // Headers stay non-clickable because bindPlaylistView returns early for them and never
            // removes the position.
            mNonClickablePositions.add(c.getPosition());
        } else {
            v = super.newView(context, c, parent);

            // Starts out disabled; bindPlaylistView decides whether the position is removed.
            mNonClickablePositions.add(c.getPosition());
        }

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        bindPlaylistView(v, context, c);
    }

    protected void bindPlaylistView(View v, Context context, Cursor c) {
        super.bindOtherView(v, context, c);

        final PlaylistViewHolder vh = (PlaylistViewHolder) v.getTag();
        // Header views carry no holder, so binding stops here.
        if (vh == null) {
            return;
        }

        final long playlistId = getPlaylistId(c);
        final int position = c.getPosition();
        // Ids below -10 that reach this point, such as -14, are always enabled whatever the
        // transfer flag says.
        if (playlistId < -10) {
            vh.rootView.setEnabled(true);
            mNonClickablePositions.remove(position);
            v.setTag(R.id.list_tag, Boolean.valueOf(true));
        } else {
            boolean enabled = mIsPlaylistTransferEnabled;
            vh.rootView.setEnabled(enabled);
            if (vh.checkbox != null) {
                vh.checkbox.setEnabled(enabled);
            }

            if (enabled) {
                mNonClickablePositions.remove(position);
            } else {
                mNonClickablePositions.add(position);
            }
            // The list_tag entry records the same enabled state on the view itself.
            v.setTag(R.id.list_tag, Boolean.valueOf(enabled));
        }

        bindText1View(vh.text1, context, c);

        PlaylistItemTask itemTask = new PlaylistItemTask(context, v);
        // Runs on the shared thread pool so several rows can load at the same time.
        itemTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playlistId);

        // Relies on mNonClickablePositions having just been updated above, so disabled rows are
        // dimmed to 37% opacity.
        if (isEnabled(position)) {
            vh.text1.setAlpha(1.0f);
            vh.text2.setAlpha(1.0f);
        } else {
            vh.text1.setAlpha(0.37f);
            vh.text2.setAlpha(0.37f);
        }
        v.findViewById(R.id.list_btn_layout).setVisibility(View.GONE);
    }

    @Override
    public boolean isEnabled(int position) {
        if (mNonClickablePositions.contains(position)) {
            return false;
        }
        return super.isEnabled(position);
    }

    private boolean isHeaderView(long id) {
        return isUserPlaylistHeaderView(id) || isDefaultPlaylistHeaderView(id);
    }

    private boolean isUserPlaylistHeaderView(long id) {
        return id == -16;
    }

    private boolean isDefaultPlaylistHeaderView(long id) {
        return id == -15;
    }

    /**
     * The count is read only when a user-playlist header view is created, so a new value shows
     * only on headers created after this call.
     */
    public void updatePlaylistCount(int cnt) {
        mPlaylistCount = cnt;
    }

    private class PlaylistViewHolder extends ViewHolder {
    }

    /**
     * Returns -1 when no _ID column index is known; -1 is neither a header id nor below -10.
     */
    private long getPlaylistId(Cursor c) {
        long playlistId = -1;
        if (mPlaylistIdIndex != -1) {
            playlistId = c.getLong(mPlaylistIdIndex);
        }
        return playlistId;
    }

    /**
     * Returns null when there is no row or no _ID index, and throws if the cursor has no playlist
     * name column.
     */
    public String getPlaylistName(int position) {
        Cursor c = (Cursor) getItem(position);

        String playlistName = null;
        if (c != null && mPlaylistIdIndex != -1) {
            int col = c.getColumnIndexOrThrow(MediaStore.Audio.PlaylistsColumns.NAME);
            playlistName = c.getString(col);
        }
        return playlistName;
    }

    /**
     * Walks the cursor from the first row and leaves it positioned on the match or on the last
     * row; returns -1 when the cursor is missing or empty.
     */
    public int getItemPosition(long playlistId, boolean defaultEnable) {
        int position = -1;

        int defaultPos = -1;

        Cursor cursor = getCursor();
        if (cursor == null || mPlaylistIdIndex == -1 ||  !cursor.moveToFirst()) {
            Log.e(TAG, "getItemPosition : cursor is null");
            return position;
        }

        do {
            long playlist = cursor.getLong(mPlaylistIdIndex);

            if (playlist == playlistId) {
                position = cursor.getPosition();
                break;

            } else if (playlist == -14) {
                defaultPos = cursor.getPosition();
            }
        } while (cursor.moveToNext());

        // Example: no row matches, a -14 row sits at position 2 and defaultEnable is true, so 2 is
        // returned; with defaultEnable false the result is -1.
        if (position < 0 && defaultEnable) {
            position = defaultPos;
        }

        return position;
    }

    public static interface OnListButtonClickListener {
        public void OnClick(String playlistName, String pathName);
    }
}
