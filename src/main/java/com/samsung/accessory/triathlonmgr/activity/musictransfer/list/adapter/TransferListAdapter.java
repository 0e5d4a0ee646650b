/*
 * Shows tracks being transferred, using a list of SendTrack entries in place of the cursor's
 * contents whenever that list is non-empty. With a non-empty list, getCount returns the list size,
 * and the title, status text and album art of each row come from the entry at the row's cursor
 * position. setTransferStatus replaces one entry and triggers a rebind so the new status appears.
 * With no tracks, or after release, each bind method falls back to the picker adapter's
 * cursor-based behaviour.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppConstants;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.ArtWorkTask;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.UiUtils;

import java.util.ArrayList;

public class TransferListAdapter extends PickerListAdapter{

    private static final String TAG = TransferListAdapter.class.getSimpleName();

    /**
     * Entries are indexed by the row's cursor position, so entry i describes row i.
     */
    private ArrayList<AppConstants.SendTrack> mSendTracks;

    /**
     * Field initializers run after the superclass constructor, which is what lets mContext be used
     * here.
     */
    private final Bitmap mDefaultAlbumArtImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.manager_music_ic_album);

    public TransferListAdapter(TrackListAdapter.AbsBuilder<?> builder) {
        super(builder);
        // The builder must be a TransferListAdapter.Builder; any other builder causes a
        // ClassCastException here.
        mIsVisibleCheckBox = ((Builder) builder).mCheckBoxVisible;
    }

    @Override
    public void release() {

        if (mSendTracks != null) {
            Log.e(TAG, "release mSendTracks " + mSendTracks.size());
            // Cleared and nulled before the base release, so later binds take the cursor-based
            // path.
            mSendTracks.clear();
            mSendTracks = null;
        }

        super.release();
    }

    public void setSelectedTracks(ArrayList<AppConstants.SendTrack> tracks, int totalCount) {
        mSendTracks = tracks;
        if (mSendTracks == null) {
            // A null list becomes empty, which means the adapter shows cursor data.
            mSendTracks = new ArrayList<AppConstants.SendTrack>();
        }
        Log.v(TAG, "setSelectedTracks  tracks size  " + mSendTracks.size());
        // A size mismatch is only logged; the given list is still used.
        if (mSendTracks.size() == 0 || totalCount != mSendTracks.size()) {
            Log.e(TAG, "setSelectedTracks error different  totalCount  " + totalCount + "  tracks size  " + mSendTracks.size());
        }
    }

    public void setTransferStatus(int position, String transferStatus) {
        if (mSendTracks == null || mSendTracks.size() == 0 || position >= mSendTracks.size()) {
            return;
        }
        // A new SendTrack copies the title and album id and carries the new status in place of the
        // old entry.
        AppConstants.SendTrack track = new AppConstants.SendTrack(mSendTracks.get(position).mTrackTitle, mSendTracks.get(position).mAlbumId, transferStatus);
        mSendTracks.set(position, track);
        // Rebinds visible rows so the new status text is shown.
        notifyDataSetChanged();
    }

    @Override
    protected void bindThumbnailView(View v, Context context, Cursor c) {
        final ViewHolder vh = (ViewHolder) v.getTag();
        if (mSendTracks == null || mSendTracks.size() == 0) {
            super.bindThumbnailView(v, context, c);
        } else {
            // Uses the entry's album id, falling back to the default image; the thumbnail is set
            // only when a bitmap comes back.
            Bitmap bmp = ArtWorkTask.getAlbumArtBitmap(context, vh.thumbnail, mSendTracks.get(c.getPosition()).mAlbumId, mDefaultAlbumArtImage);
            if (bmp != null) {
                vh.thumbnail.setImageBitmap(bmp);
            }
        }
    }

    @Override
    protected void bindText2View(TextView tv, Context context, Cursor c) {
        if (mSendTracks == null || mSendTracks.size() == 0) {
            super.bindText2View(tv, context, c);
        } else {
            String status = mSendTracks.get(c.getPosition()).mTransferStatus;
            // A missing status and "waiting" both show the wait-to-send text.
            if (status == null) {
                status = mContext.getString(R.string.music_transfer_wait_to_send);
            } else if (status.equals("waiting")) {
                status = mContext.getString(R.string.music_transfer_wait_to_send);
            } else if (status.equals("sending")) {
                status = mContext.getString(R.string.music_transfer_adding);
            } else if (status.equals("sent")) {
                status = mContext.getString(R.string.music_transfer_added);
            } else if (status.equals("failed")) {
                status = mContext.getString(R.string.music_transfer_failed);
            }
            tv.setText(UiUtils.transUnknownString(context, status));
        }
    }

    @Override
    protected void bindText1View(TextView tv, Context context, Cursor c) {
        if (mSendTracks == null || mSendTracks.size() == 0) {
            super.bindText1View(tv, context, c);
        } else {
            tv.setText(UiUtils.transUnknownString(context, mSendTracks.get(c.getPosition()).mTrackTitle));
        }
    }

    @Override
    protected void bindOtherView(View v, Context context, Cursor c) {
        // With a non-empty track list the picker's other bindings are skipped entirely.
        if (mSendTracks == null || mSendTracks.size() == 0) {
            super.bindOtherView(v, context, c);
        }
    }

    @Override
    public int getCount() {
        // Example: three tracks set means three rows, whatever the cursor's own count is.
        if (mSendTracks != null && mSendTracks.size() != 0) {
            return mSendTracks.size();
        } else {
            return super.getCount();
        }
    }

    public static class Builder extends TrackListAdapter.AbsBuilder<Builder> {

        /**
         * Read by the adapter constructor to decide whether the checkbox is shown; it defaults to
         * visible.
         */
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
        public TransferListAdapter build() {
            return new TransferListAdapter(this);
        }
    }
}
