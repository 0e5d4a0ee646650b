/*
 * Backs a file list whose first row is a fixed explanation header and whose other rows each show
 * one FileListItem, with a checkbox shown only in EDIT mode. Each file row gets album art and
 * artist from a static cache keyed by path, or else from a background task. That task reads the
 * file's metadata, caches it and fills the row only if the row still shows the same position.
 * Check state lives in the items themselves, so the bulk check helpers change data only. Callers
 * refresh the list through notifyDataSetChanged, which the constructor forwards to the supplied
 * listener.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class FileListAdapter extends BaseAdapter {
    public static final String TAG = "Triathlon_FileListAdapter";

    /**
     * View types: position 0 is always the header (EXPLAIN_ITEM) and every later position is a
     * file row (LIST_ITEM). Because getViewTypeCount returns 2, a recycled convertView always
     * matches the type of the row it is reused for.
     */
    public static final int EXPLAIN_ITEM = 0;
    public static final int LIST_ITEM = 1;
    public static final String POSITION_TAG = "position";

    /**
     * Text for the header's sub-header line, set through updateFileListInfo and applied on each
     * header bind; empty until set.
     */
    private String mFileListInfo = "";
    private Context mContext = null;
    private ArrayList<FileListItem> mFileListItemArray = null;
    private LayoutInflater mLayoutInflater = null;
    private ListType mListType = null;
    /**
     * Sub-header TextView of the header view, captured when that view is inflated and reused on
     * every later bind of the header.
     */
    private TextView mSubHeaderText;
    private onFileListAdapterDataSetChangedListener mListener;
    // Cache of fetched media metadata, keyed by absolute file path.
    private static WeakHashMap<String, FileMetadata> sWeakHashMap =
            new WeakHashMap<String, FileMetadata>();

    public FileListAdapter(Context context,
                           ListType list_type,
                           ArrayList<FileListItem> array_list,
                           onFileListAdapterDataSetChangedListener listener) {

        mContext = context;
        mFileListItemArray = array_list;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListType = list_type;
        mListener = listener;

        // The observer is registered only when a listener is given, and it fires on
        // notifyDataSetChanged (onChanged) but not on notifyDataSetInvalidated.
        if (mListener != null) {
            registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mListener.onFileListAdapterDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getCount() {
        // The count includes the header row: 3 files give 4 rows, and an empty file list still
        // gives 1.
        return mFileListItemArray.size() + 1;
    }

    public int getFileCount() {
        return mFileListItemArray.size();
    }

    @Override
    public FileListItem getItem(int position) {
        // Positions are shifted by one for the header, so position 1 maps to index 0, and the
        // header itself has no item.
        return position == 0 ? null : mFileListItemArray.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Uses the same shift as getItem, so the header gets id -1.
        return position - 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? EXPLAIN_ITEM : LIST_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case EXPLAIN_ITEM: {
                // The header text and touch handling are set up only once per inflated view; a
                // recycled header keeps them.
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.file_list_explain_item, parent, false);
                    String str = mContext.getString(R.string.music_manage_tracks_sub, mContext.getString(R.string.iconx));

                    TextView explanation_text = (TextView) convertView.findViewById(R.id.manage_tracks_explanation_text);
                    explanation_text.setText(str);

                    mSubHeaderText = (TextView) convertView.findViewById(R.id.manage_tracks_sub_header_text);

                    // Returning true from onTouch means the header never reports clicks or presses
                    // to the list.
                    convertView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        @SuppressLint("ClickableViewAccessibility")
                        public boolean onTouch(View v, MotionEvent event) {
                            // consume all touches so the explanation item can't be clicked
                            return true;
                        }
                    });
                }

                // The position tag is refreshed on every bind, whether the view was just inflated
                // or recycled.
                convertView.setTag(R.id.file_list_item_position, position);
                mSubHeaderText.setText(mFileListInfo);
                break;
            }

            case LIST_ITEM: {
                // Child views are stored as tags on the row, keyed by their own ids, so rebinding
                // a recycled row skips findViewById.
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.file_list_item, parent, false);
                    convertView.setTag(R.id.file_list_item_checkbox_layout,
                            (LinearLayout) convertView.findViewById(R.id.file_list_item_checkbox_layout));

                    convertView.setTag(R.id.file_list_item_checkbox,
                            (CheckBox) convertView.findViewById(R.id.file_list_item_checkbox));

                    convertView.setTag(R.id.file_list_item_albumart,
                            (ImageView) convertView.findViewById(R.id.file_list_item_albumart));

                    convertView.setTag(R.id.file_list_item_main_text,
                            (TextView) convertView.findViewById(R.id.file_list_item_main_text));

                    convertView.setTag(R.id.file_list_item_secondary_text,
                            (TextView) convertView.findViewById(R.id.file_list_item_secondary_text));
                }

                // FillMediaMetadataAsyncTask compares this tag with the position it was started
                // for to tell whether the row has since been recycled.
                convertView.setTag(R.id.file_list_item_position, position);

                // The checkbox column is shown only in EDIT mode; in LIST mode it is removed from
                // layout entirely (GONE).
                int file_list_item_checkbox_visibility = mListType == ListType.EDIT ? View.VISIBLE : View.GONE;
                ((CheckBox) convertView.getTag(R.id.file_list_item_checkbox)).setChecked(getItem(position).mChecked);
                ((LinearLayout) convertView.getTag(R.id.file_list_item_checkbox_layout)).setVisibility(file_list_item_checkbox_visibility);

                ((TextView) convertView.getTag(R.id.file_list_item_main_text)).setText(getItem(position).mFilename);
                ((ImageView) convertView.getTag(R.id.file_list_item_albumart)).setVisibility(View.INVISIBLE);
                ((ImageView) convertView.getTag(R.id.file_list_item_albumart)).clearAnimation();

                // Cache lookups use the absolute path of the item's first file reference. A miss
                // (never fetched, or the entry was dropped by the weak map) just starts a new
                // fetch.
                String filepath = getItem(position).mFileReferenceA.getAbsolutePath();
                FileMetadata fmd = sWeakHashMap.get(filepath);
                // On a cache hit the art appears at once, without the fade. If the cached art is
                // null the image stays INVISIBLE as set above.
                if (fmd != null) {
                    // Pre fetched mediadata exists

                    if (fmd.mAlbumArt != null) {
                        // Pre fetched media has album art, use compulsorily
                        ((ImageView) convertView.getTag(R.id.file_list_item_albumart)).setImageDrawable(fmd.mAlbumArt);
                        ((ImageView) convertView.getTag(R.id.file_list_item_albumart)).setVisibility(View.VISIBLE);
                    }
                    ((TextView) convertView.getTag(R.id.file_list_item_secondary_text)).setText(fmd.mArtist);
                } else {
                    // Asynchronously fetching media metadata
                    ((TextView) convertView.getTag(R.id.file_list_item_secondary_text)).setText("");

                    // A new task is started on every bind that misses the cache, so a row scrolled
                    // past twice can start two tasks for one file. Results for positions the row
                    // no longer shows are dropped in onPostExecute.
                    FillMediaMetadataAsyncTask task = new FillMediaMetadataAsyncTask(mContext.getApplicationContext(), position,
                                                                                     getItem(position), convertView);
                    task.execute();
                }

                break;
            }
        }

        return convertView;
    }

    /**
     * Changes item data only; call notifyDataSetChanged afterwards so the visible checkboxes
     * update.
     */
    public void setCheckedAll(boolean checked) {

        for (FileListItem fli : mFileListItemArray) {
            fli.mChecked = checked;
        }
    }

    /**
     * Stops at the first unchecked item; an empty list counts as all checked.
     */
    public boolean isAllChecked() {

        boolean rv = true;
        for (FileListItem fli : mFileListItemArray) {
            if (!fli.mChecked) {
                rv = false;
                break;
            }
        }

        return rv;
    }

    /**
     * Stops at the first checked item; an empty list returns false.
     */
    public boolean isAnyChecked() {

        boolean rv = false;
        for (FileListItem fli : mFileListItemArray) {
            if (fli.mChecked) {
                rv = true;
                break;
            }
        }

        return rv;
    }

    public int getCheckedItemCount() {

        int rv = 0;
        for (FileListItem fli : mFileListItemArray) {
            if (fli.mChecked) {
                rv += 1;
            }
        }

        return rv;
    }

    /**
     * The new mode shows only when rows are bound again, for example after notifyDataSetChanged.
     */
    public void setListType(ListType lt) {
        mListType = lt;
    }

    public ListType getListType() {

        return mListType;
    }

    /**
     * Swaps in the caller's list without copying it and without notifying; positions then refer to
     * the new list.
     */
    public void updateFileListItemArray(ArrayList<FileListItem> new_array) {
        mFileListItemArray = new_array;
    }

    public void updateFileListInfo(String fileListInfo) {
        mFileListInfo = fileListInfo;
    }

    /**
     * Returns the adapter's own list, so changes made to it through this reference show up in the
     * adapter.
     */
    public ArrayList<FileListItem> getFileListItemArray() {
        return mFileListItemArray;
    }

    // An asyncTask to fetch media metadata in background, and fill it into view asynchronously
    // It considers view recycling (convertView).
    private class FillMediaMetadataAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * The task holds the row view it was started for, and that view may be recycled to another
         * position before the task finishes.
         */
        private Context mGlobalContext = null;
        private View mConvertView = null;
        private int mPosition;
        private FileListItem mFileListItem;
        private Drawable mResultDrawable;
        private String mResultArtist;

        public FillMediaMetadataAsyncTask(Context context, int position, FileListItem fileListItem, View convertView) {
            super();

            mGlobalContext = context;
            mPosition = position;
            mFileListItem = fileListItem;
            mConvertView = convertView;
        }

        // Fetch album art and artist in background.
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        protected Void doInBackground(Void... params) {
            // Each task creates its own retriever and releases it before doInBackground returns.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // A source that cannot be opened is only logged, and the task goes on to the
                // default cover and artist steps.
                retriever.setDataSource(mFileListItem.mFileReferenceA.getAbsolutePath());
            } catch (RuntimeException re) {
                Log.w(TAG, "MediaMetadataRetriever.setDataSource(): RuntimeException");
            }

            byte[] data = retriever.getEmbeddedPicture();
            if (data != null) {

                // To save memory, scale image while decoding.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A bounds-only pass fills outWidth and outHeight without allocating pixels.
                opts.inJustDecodeBounds = true;

                // first, find scale factor
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                // For example, a 500x300 picture gives min(6, 3) = 3. Pictures under 80 pixels on
                // either side give 0, which the decoder treats like 1, meaning no subsampling.
                int scaleFactor = Math.min(opts.outWidth / 80, opts.outHeight / 80);

                // now, decode image with scale factor
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = scaleFactor;
                // RGB_565 uses two bytes per pixel and has no alpha.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;

                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                // A picture that fails to decode leaves mResultDrawable null, so the default cover
                // below is used instead.
                if (bmp != null) {
                    mResultDrawable =
                            new BitmapDrawable(mGlobalContext.getResources(), bmp);
                }
            }

            // Falls back to the bundled default cover; API 21 and later use the getDrawable
            // overload that takes a theme.
            if (mResultDrawable == null) {

                if (Build.VERSION.SDK_INT >= 21) {
                    // BUILD is greater than or equal to Lollipop.
                    mResultDrawable = mGlobalContext.getResources().getDrawable(R.drawable.music_library_default_cover_album, mGlobalContext.getTheme());

                } else {
                    mResultDrawable = mGlobalContext.getResources().getDrawable(R.drawable.music_library_default_cover_album);
                }
            }

            // A missing artist tag becomes an empty string.
            mResultArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (mResultArtist == null) {
                mResultArtist = "";
            }

            try {
                // The catch is needed because release() is declared to throw IOException.
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void value) {
            // Applies the result only while the row is still bound to this position and its art is
            // not yet visible, for example when a cache hit has not already filled it. Otherwise
            // the result is dropped without caching.
            if ((Integer) mConvertView.getTag(R.id.file_list_item_position) == mPosition &&
                !((ImageView) mConvertView.getTag(R.id.file_list_item_albumart)).isShown()) {

                String filepath = mFileListItem.mFileReferenceA.getAbsolutePath();
                Log.d(TAG, mFileListItem.mFileReferenceA.getName() + " -> mResultBitmap : " + mResultDrawable + ", mResultArtist : "
                        + mResultArtist);
                if (mResultDrawable != null || mResultArtist != null) { // Need caching
                    // Caching under the path lets later binds of the same file skip the retriever.
                    sWeakHashMap.put(filepath, new FileMetadata(mResultDrawable, mResultArtist));
                }

                if (mResultDrawable != null) {
                    // fade in ImageView with animation
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    // The new art fades from transparent to opaque over 1000 ms.
                    anim.setDuration(1000);

                    ((ImageView) mConvertView.getTag(R.id.file_list_item_albumart)).setImageDrawable(mResultDrawable);
                    ((ImageView) mConvertView.getTag(R.id.file_list_item_albumart)).startAnimation(anim);
                    ((ImageView) mConvertView.getTag(R.id.file_list_item_albumart)).setVisibility(View.VISIBLE);
                }

                if (mResultArtist != null) {
                    ((TextView) mConvertView.getTag(R.id.file_list_item_secondary_text)).setText(mResultArtist);
                }
            }

            super.onPostExecute(value);
        }
    }

    /**
     * Cached pair of the album art drawable and the artist text for one file path.
     */
    private static class FileMetadata {
        Drawable mAlbumArt;
        String mArtist;

        FileMetadata(Drawable albumArt, String artist) {
            mAlbumArt = albumArt;
            mArtist = artist;
        }
    }
}
