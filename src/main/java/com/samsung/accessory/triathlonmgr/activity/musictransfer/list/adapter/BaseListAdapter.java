/*
 * Cursor-backed list adapter for music rows. Column names given to a fluent builder are resolved
 * to indexes once, when the first non-null cursor is swapped in. Each row view gets a ViewHolder
 * whose child views are found in newView and filled in bindView from the cached indexes, so a
 * cursor must be swapped in before rows bind. Subclasses change behaviour by overriding the new*
 * and bind* hooks, getViewHolder, getArtKey and isCheckBoxVisible. Album art comes from
 * ArtWorkTask, with a default bitmap decoded once per adapter, and the header-count helpers map
 * list positions to cursor positions.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppFeatures;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.ArtWorkTask;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.UiUtils;

/*
 * Adapter to bind each item
 */
public class BaseListAdapter extends ResourceCursorAdapter {
    private static final String TAG = "Triathlon_" + BaseListAdapter.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Caches the child views found in newView so binding does not search the hierarchy for every
     * row; a field stays null when the layout lacks that view, and bindView skips null parts.
     */
    protected class ViewHolder {
        public View rootView;
        public ImageView thumbnail;
        public CheckBox checkbox;
        public TextView text1;
        public TextView text2;
    }

    /**
     * Set once in the constructor from isCheckBoxVisible(); newOtherView inflates a checkbox only
     * when this is true.
     */
    protected boolean mIsVisibleCheckBox = false;

    /**
     * Cursor column indexes, -1 until initColIndex resolves a configured column; for text2, other
     * and album id, -1 makes the matching bind or lookup fall back to its default.
     */
    protected int mText1Index = -1;
    protected int mText2Index = -1;
    protected int mTextOtherIndex = -1;    
    protected int mAlbumIdIndex = -1;

    /**
     * Number of leading list rows that are not cursor rows; it is private and nothing in this
     * class changes it from 0.
     */
    private int mHeaderCount = 0;

    /**
     * Column names copied from the builder; null means the column is not resolved.
     */
    protected final String mText1Col;
    protected final String mText2Col;
    protected final String mTextOtherCol;
    protected final String mAlbumIdCol;
    protected final Fragment mFragment;
    protected final Context mContext;

    /**
     * Decoded once in the constructor and shared by every row as the placeholder and the fallback
     * album art.
     */
    private final Bitmap mDefaultAlbumArtImage;

    /**
     * Concrete builder for a plain BaseListAdapter; it relies on AbsBuilder.build().
     */
    public static class Builder extends AbsBuilder<Builder> {
        public Builder(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * Self-typed builder: T is the concrete builder, so setters inherited by subclass builders
     * return that subclass type and build() can be chained to the right adapter. Every setter logs
     * its value while DEBUG_BUILDER is true.
     */
    protected static abstract class AbsBuilder<T extends AbsBuilder<T>> {
        /** if true, print builder setter logs */
        protected static final boolean DEBUG_BUILDER = true;

        protected final Fragment mFragment;
        /**
         * Application context taken from the fragment's activity, so the fragment must be attached
         * when the builder is created; otherwise getActivity() returns null and the constructor
         * throws.
         */
        private final Context mContext;

        private String mText1Col = null;
        private String mText2Col = null;
        private String mTextOtherCol = null;
        private String mAlbumIdCol = null;
        /**
         * Stays -1 until setLayout is called and is passed unchanged to ResourceCursorAdapter as
         * the row layout.
         */
        private int mLayout = -1;

        public AbsBuilder(Fragment fragment) {
            this.mFragment = fragment;
            this.mContext = fragment.getActivity().getApplicationContext();
        }

        /**
         * set Song/Album/Artist title Column - Must!
         * 
         * @param column column
         * @return Builder
         */
        public T setText1Col(String column) {
            if (DEBUG_BUILDER) {
                Log.d(TAG, mFragment + " setText1Col() - col: " + column);
            }

            mText1Col = column;
            return self();
        }

        /**
         * set Album/Artist/Track count Column - Can be null
         * 
         * @param column column
         * @return Builder
         */
        public T setText2Col(String column) {
            if (DEBUG_BUILDER) {
                Log.d(TAG, mFragment + " setText2Col() - col: " + column);
            }

            mText2Col = column;
            return self();
        }
        
        
        /**
         * set Album/Artist/Track count Column - Can be null
         * 
         * @param column column
         * @return Builder
         */
        public T setTextOtherCol(String column) {
            if (DEBUG_BUILDER) {
                Log.d(TAG, mFragment + " setText3Col() - col: " + column);
            }

            mTextOtherCol = column;
            return self();
        }  
        

        /**
         * set Album_id Column - Can be null
         * 
         * @param column column
         * @return Builder
         */
        public T setAlbumIdCol(String column) {
            if (DEBUG_BUILDER) {
                Log.d(TAG, mFragment + " setAlbumIdCol() - col: " + column);
            }

            mAlbumIdCol = column;
            return self();
        }

        /**
         * set list item layout
         * 
         * @param resId resId
         * @return Builder
         */
        public T setLayout(int resId) {
            if (DEBUG_BUILDER) {
                Log.d(TAG, mFragment + " setLayout() - resId: " + resId);
            }

            mLayout = resId;
            return self();
        }

        /**
         * Each concrete builder returns this, which gives the setters their subclass-typed return
         * value.
         */
        protected abstract T self();

        /**
         * Subclass builders override this to construct their own adapter type.
         */
        public BaseListAdapter build() {
            return new BaseListAdapter(this);
        }
    }

    public BaseListAdapter(final AbsBuilder<?> builder) {
        // The adapter starts with no cursor and flags 0, so no automatic requery or content
        // observer is set up; data arrives through swapCursor.
        super(builder.mContext, builder.mLayout, null, 0);
        this.mFragment = builder.mFragment;
        this.mContext = builder.mContext;
        this.mText1Col = builder.mText1Col;
        this.mText2Col = builder.mText2Col;
        this.mTextOtherCol = builder.mTextOtherCol;
        this.mAlbumIdCol = builder.mAlbumIdCol;
        // isCheckBoxVisible is overridable and runs here, before a subclass's own field
        // initializers, so an override must not depend on subclass fields.
        this.mIsVisibleCheckBox = isCheckBoxVisible();

        this.mDefaultAlbumArtImage =
                BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.manager_music_ic_album);
    }

    @Override
    public Cursor swapCursor(final Cursor newCursor) {
        // Indexes are resolved only on the change from no cursor to a cursor. Later swaps keep the
        // cached indexes, so a replacement cursor must have the same column layout; swapping to
        // null and then to a new cursor resolves them again.
        if (getCursor() == null && newCursor != null) {
            initColIndex(newCursor);
        }
        return super.swapCursor(newCursor);
    }

    protected void initColIndex(final Cursor newCursor) {
        if (mText1Col != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException when a configured column is
            // missing, so a builder column that the query does not project fails at the first
            // swap.
            mText1Index = newCursor.getColumnIndexOrThrow(mText1Col);
        }
        if (mText2Col != null) {
            mText2Index = newCursor.getColumnIndexOrThrow(mText2Col);
        }
        if (mTextOtherCol != null) {
            mTextOtherIndex = newCursor.getColumnIndexOrThrow(mTextOtherCol);
        }        
        if (mAlbumIdCol != null) {
            mAlbumIdIndex = newCursor.getColumnIndexOrThrow(mAlbumIdCol);
        }
    }

    @Override
    public View getView(final int pos, final View convertView, final ViewGroup parent) {
        View mConvertView = convertView;
        // A recycled view without a tag has no ViewHolder, so it is dropped and the superclass
        // creates a fresh row; bindView would otherwise fail reading a null holder.
        if ((convertView != null) && convertView.getTag() == null) {
            mConvertView = null;
        }
        return super.getView(pos, mConvertView, parent);
    }

    @Override
    public View newView(final Context context, final Cursor c, final ViewGroup parent) {
        final View v = super.newView(context, c, parent);
        ViewHolder vh = getViewHolder();
        // The holder is tagged before the new* steps because each of them reads it back with
        // getTag().
        v.setTag(vh);

        newRootView(v);
        newThumbnailView(v);
        // newTextView reads mText2Index, so rows must be created after initColIndex has run.
        newTextView(v);
        newOtherView(v);
        return v;
    }

    protected void newRootView(final View v) {
        final ViewHolder vh = (ViewHolder) v.getTag();
        vh.rootView = v.findViewById(R.id.root);
        // Layouts without a root view skip this; on Lollipop and later the background is cleared,
        // and on older versions the list item selector drawable is applied.
        if (vh.rootView != null) {
            if (AppFeatures.isOverLollipopVersion()) {
                vh.rootView.setBackground(null);
            } else {
                vh.rootView.setBackgroundResource(R.drawable.manager_music_list_item_selector);
            }
        }
        v.setTag(vh);
    }

    protected void newThumbnailView(final View v) {
        final ViewHolder vh = (ViewHolder) v.getTag();
        vh.thumbnail = (ImageView) v.findViewById(R.id.albumart);
        if (vh.thumbnail != null) {
            // A new row shows the default art until bindThumbnailView supplies a real bitmap.
            vh.thumbnail.setImageBitmap(mDefaultAlbumArtImage);
        }
        v.setTag(vh);
    }

    protected void newTextView(final View v) {
        final ViewHolder vh = (ViewHolder) v.getTag();

        vh.text2 = (TextView) v.findViewById(R.id.text2);
        if (vh.text2 != null) {
            // Text2 visibility is fixed when the row is created, from whether a text2 column was
            // resolved.
            if (mText2Index != -1) {
                vh.text2.setVisibility(View.VISIBLE);
            } else {
                vh.text2.setVisibility(View.GONE);
            }
        }
        vh.text1 = (TextView) v.findViewById(R.id.text1);
        v.setTag(vh);
    }

    protected void newOtherView(final View v) {
        // The checkbox is held in a ViewStub inflated here; the instanceof check skips inflation
        // when the id does not refer to a stub.
        if (mIsVisibleCheckBox) {
            final ViewHolder vh = (ViewHolder) v.getTag();
            View checkBox = v.findViewById(R.id.list_item_checkbox_stub);
            if (checkBox instanceof ViewStub) {
                ((ViewStub) checkBox).inflate();
            }

            // After inflation the checkbox is found by its own id; the custom button drawable is
            // applied unless the device is both Lollipop or later and Samsung.
            vh.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
            if (!AppFeatures.isOverLollipopVersion() || !AppFeatures.isSamsungDevice(mContext)) {
                vh.checkbox.setButtonDrawable(R.drawable.manager_checkbox_selector);
            }
            v.setTag(vh);
        }
    }

    /**
     * Subclasses override this to supply a holder subclass with extra fields; newView tags every
     * row with the result.
     */
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public void bindView(final View v, final Context context, final Cursor c) {
        // Each bind step runs only when the holder found that view, so layouts without a
        // thumbnail, text2 or checkbox skip that step; bindOtherView always runs.
        final ViewHolder vh = (ViewHolder) v.getTag();

        if (vh.thumbnail != null) {
            bindThumbnailView(v, context, c);
        }
        if (vh.text1 != null) {
            bindText1View(vh.text1, context, c);
        }

        if (vh.text2 != null) {
            bindText2View(vh.text2, context, c);
        }
        if (vh.checkbox != null) {
            bindCheckBoxView(v, context, c);
        }

        bindOtherView(v, context, c);
    }

    protected void bindThumbnailView(final View v, final Context context, final Cursor c) {
        ViewHolder vh = (ViewHolder) v.getTag();
        // The key is cast to Long, so an override of getArtKey must return a Long; the default is
        // the album id, or -1 when no album id column is set.
        Object artkey = this.getArtKey(c);
        Bitmap bmp =
                ArtWorkTask.getAlbumArtBitmap(context, vh.thumbnail, (Long) artkey,
                        mDefaultAlbumArtImage);
        // A null result leaves whatever the thumbnail currently shows.
        if (bmp != null) {
            vh.thumbnail.setImageBitmap(bmp);
        }
    }

    protected void bindText1View(final TextView textView, final Context context, final Cursor c) {
        // mText1Index is read without a -1 check, so setText1Col is required, as its doc states.
        textView.setText(UiUtils.transUnknownString(context, c.getString(mText1Index)));
    }

    protected void bindText2View(final TextView textView, final Context context, final Cursor c) {
        if (mText2Index != -1) {
            textView.setText(UiUtils.transUnknownString(context, c.getString(mText2Index)));
        }
    }

    protected void bindCheckBoxView(final View v, final Context context, final Cursor c) {
    }

    protected void bindOtherView(final View v, final Context context, final Cursor c) {
    }

    /**
     * Subclasses may supply another key, but it must still be a Long for bindThumbnailView.
     */
    protected Object getArtKey(final Cursor c) {
        return getAlbumArtId(c);
    }

    private long getAlbumArtId(final Cursor c) {
        long albumArtId = -1;
        if (mAlbumIdIndex != -1) {
            albumArtId = c.getLong(mAlbumIdIndex);
        }
        return albumArtId;
    }

    /**
     * getItem moves the adapter's cursor to the position and returns it, so this reads that row;
     * the result is -1 when there is no cursor, it is empty, or no album id column is set.
     */
    public long getAlbumArtId(final int position) {
        long albumArtId = -1;
        Cursor c = (Cursor) getItem(position);
        if (c != null) {
            if (c.getCount() > 0) {
                if (mAlbumIdIndex != -1) {                    
                    albumArtId = c.getLong(mAlbumIdIndex);
                }
            }
        }
        return albumArtId;
    }

    protected boolean isCheckBoxVisible() {
        return false;
    }

    public void release() {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returns the raw text1 value without transUnknownString. An empty string is returned for
     * position -1, for no row, or for an index outside the cursor's columns.
     */
    public String getTitle(int position) {
        String title = "";
        if (position != -1) {
            Cursor c = (Cursor) getItem(position);
            if ((c != null) && (mText1Index > -1) && (mText1Index < c.getColumnCount())) {
                try {
                    title = c.getString(mText1Index);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        return title;
    }

    /**
     * Converts a list position to a cursor position by subtracting the header count and clamping
     * negatives to -1; with mHeaderCount at 0, 3 stays 3 and -2 becomes -1.
     */
    public int getModifiedPosition(final int position) {
        int retPos = position - mHeaderCount;

        if (retPos < 0) {
            retPos = -1;
        }
        return retPos;
    }

    /**
     * Returns the cursor row id for a list position, or -1 when the position falls before the
     * data.
     */
    public long getValidItemId(final int position) {
        long retId = -1;
        int retPos = getModifiedPosition(position);
        if (retPos != -1) {
            retId = getItemId(retPos);
        }
        return retId;
    }

}
