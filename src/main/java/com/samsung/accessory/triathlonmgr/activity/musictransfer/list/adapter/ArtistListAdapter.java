/*
 * Artist list adapter that reuses BaseListAdapter's row setup and overrides two bind steps. The
 * secondary text shows a pluralised album count, followed by a pluralised track count when a third
 * column was configured. For the thumbnail, the base album-art lookup is used on devices
 * AppFeatures reports as Samsung; on other devices the row's media _ID is handed to an
 * ArtistItemTask together with the row view.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppFeatures;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.ArtistItemTask;

/*
 * Adapter to bind each Artist(Artist name, album count and track count)
 */
public class ArtistListAdapter extends BaseListAdapter {
    public static class Builder extends BaseListAdapter.AbsBuilder<Builder> {
        public Builder(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public ArtistListAdapter build() {
            return new ArtistListAdapter(this);
        }
    }

    public ArtistListAdapter(BaseListAdapter.AbsBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void bindText2View(TextView textView, Context context, Cursor c) {
        // Nothing is written when no text2 column was resolved; newTextView has already hidden
        // text2 in that case.
        if (mText2Index != -1) {
            Resources res = context.getResources();
            int albumCount = c.getInt(mText2Index);
            // albumCount is passed twice: once to pick the plural form and once as the format
            // argument.
            CharSequence text = res.getQuantityString(R.plurals.NNNalbum, albumCount, albumCount);
            StringBuilder sb = new StringBuilder(text);
            
            if(mTextOtherIndex != -1){                
                int trackCount = c.getInt(mTextOtherIndex);
                // Three spaces separate the album count from the track count on the same line.
                sb = sb.append("   ")
                    .append(
                    res.getQuantityString(R.plurals.NNNtrack, trackCount, trackCount));
            }
            textView.setText(sb);
        }
    }

    @Override
    protected void bindThumbnailView(View v, Context context, Cursor c) {
        if (AppFeatures.isSamsungDevice(context)) {
            super.bindThumbnailView(v, context, c);
        } else {
            ArtistItemTask task = new ArtistItemTask(context, v);
            // The _ID column is looked up by name on each bind rather than through a cached index,
            // so the cursor must include MediaStore's _ID column.
            task.execute(c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID)));
        }
    }
}
