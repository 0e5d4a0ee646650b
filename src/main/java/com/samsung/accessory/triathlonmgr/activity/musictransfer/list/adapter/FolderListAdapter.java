/*
 * Folder list adapter whose rows inflate an extra album-art icon stub and whose secondary text
 * shows the configured path column with its last segment removed. It replaces newOtherView
 * outright, so the base class's checkbox inflation never runs for folder rows.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;

/*
 * Adapter to bind folder item(folder name and folder path)
 */
public class FolderListAdapter extends BaseListAdapter {
    public static class Builder extends BaseListAdapter.AbsBuilder<Builder> {
        public Builder(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public FolderListAdapter build() {
            return new FolderListAdapter(this);
        }
    }

    public FolderListAdapter(final AbsBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void newOtherView(final View v) {
        View thumbnailIconStub = (View) v.findViewById(R.id.album_art_icon_stub);
        // The stub is inflated once per new row view; if the id does not refer to a ViewStub,
        // nothing is inflated.
        if (thumbnailIconStub instanceof ViewStub) {
            ((ViewStub) thumbnailIconStub).inflate();
        }
    }

    @Override
    protected void bindText2View(final TextView textView, final Context context, final Cursor c) {
        // The base call sets the full value, which the next line replaces; mText2Index is read
        // directly here, so a text2 column must be configured.
        super.bindText2View(textView, context, c);
        textView.setText(getFolderDirectoryName(c.getString(mText2Index)));
    }

    /**
     * Cuts the string at its last '/': "/storage/Music/song.mp3" becomes "/storage/Music". An
     * empty string or one without '/' is returned unchanged, and origin must not be null.
     */
    private String getFolderDirectoryName(final String origin) {
        String temp = origin;
        if (temp.length() != 0) {
            int end = temp.lastIndexOf('/');
            if (end != -1) {
                temp = temp.substring(0, end);
            }
        }
        return temp;
    }

}
