/*
 * Extends the base cursor adapter for track rows with an audio id column and an album-art button
 * that plays the row's track. The builder's column name is resolved to an index in initColIndex,
 * and getAudioId reads that column for the row being bound. newView puts the button in the view
 * holder, and bindOtherView stores the current audio id on the button for its click listener.
 * bindView also marks each view under list_tag with whether the track's file format is supported.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.UiUtils;

public class TrackListAdapter extends BaseListAdapter {

    private final String mAudioIdCol;
    /**
     * Index of the audio id column, or -1 when the builder gave no column name, in which case
     * getAudioId returns -1.
     */
    private int mAudioIdColIndex = -1;

    public TrackListAdapter(AbsBuilder<?> builder) {
        super(builder);
        mAudioIdCol = builder.mAudioIdCol;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new TrackViewHolder();
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View v = super.newView(context, c, parent);

        final TrackViewHolder vh = (TrackViewHolder) v.getTag();
        // The album-art area doubles as the play button; it is kept in the holder so bindOtherView
        // does not look it up on every bind.
        vh.mSoundPlayerButton = (View) v.findViewById(R.id.albumart_layout);
        v.setTag(vh);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);
        // Records whether the track's format is supported, for code that reads list_tag from the
        // view.
        v.setTag(R.id.list_tag, MusicContents.FileFormat.isSupportFormat(c));
    }

    @Override
    protected void bindOtherView(View v, Context context, Cursor c) {
        super.bindOtherView(v, context, c);

        TrackViewHolder vh = (TrackViewHolder) v.getTag();
        if (vh.mSoundPlayerButton != null) {
            bindSoundPlayerButtonView(vh.mSoundPlayerButton, c);
        }
    }

    private void bindSoundPlayerButtonView(View v, Cursor c) {
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the id from the clicked view at click time, so a recycled row plays
                // whichever track was bound to it last.
                Object obj = v.getTag(R.id.albumart_layout);
                if (obj != null) {
                    UiUtils.playSoundPlayer(mContext, Long.parseLong(obj.toString()));
                }
            }
        });
        // The tag is overwritten on every bind, so the listener always sees the row's current
        // audio id.
        v.setTag(R.id.albumart_layout, Long.valueOf(getAudioId(c)));
    }

    protected final long getAudioId(Cursor c) {
        long audioId = -1;
        if (mAudioIdColIndex != -1) {
            audioId = c.getLong(mAudioIdColIndex);
        }
        return audioId;
    }

    @Override
    protected void initColIndex(Cursor newCursor) {
        super.initColIndex(newCursor);

        if (mAudioIdCol != null) {
            // Throws if the cursor lacks the named column; with no name set the index stays -1.
            mAudioIdColIndex = newCursor.getColumnIndexOrThrow(mAudioIdCol);
        }
    }

    /**
     * The generic self-type lets subclass builders chain setAudioIdCol and still get their own
     * builder type back through self().
     */
    protected abstract static class AbsBuilder<T extends AbsBuilder<T>> extends BaseListAdapter.AbsBuilder<T> {

        private String mAudioIdCol = null;

        public AbsBuilder(Fragment fragment) {
            super(fragment);
        }

        public T setAudioIdCol(String audioIdCol) {
            mAudioIdCol = audioIdCol;
            return self();
        }

        @Override
        public TrackListAdapter build() {
            return new TrackListAdapter(this);
        }
    }

    public static class Builder extends AbsBuilder<Builder> {

        public Builder(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    protected class TrackViewHolder extends ViewHolder {
        public View mSoundPlayerButton;
    }
}
