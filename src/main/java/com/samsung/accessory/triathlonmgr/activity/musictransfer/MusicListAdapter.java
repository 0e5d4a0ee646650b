/*
 * Feeds the music list from the local track database and draws each row. The adapter owns a
 * database connection and the current cursor; updateDataSet swaps in a fresh query and destroy
 * closes both. Row 0 is a distinct view type that also carries the explanation text and a sync
 * progress panel, driven by the header text, expected track count and progress flag the fragment
 * sets. Every row compares its filename with the last played track to set its colour, ellipsis and
 * animated icon.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;

import java.util.Locale;

public class MusicListAdapter extends CursorAdapter {
    public static final String TAG = "Triathlon_MusicListAdapter";
    private LayoutInflater mInflater;
    private MusicListDB mMusicListDB;
    private Cursor mMusicListCursor;
    private String mHeaderText;

    /**
     * Status of the last played track; 0 shows the animated icon and marquee, any other value only
     * the colour highlight.
     */
    private int mLastMusicState = -1;
    private String mLastMusicFilename;

    /**
     * Expected total track count used as the progress maximum; it stays -1 until the fragment
     * calls setMusicCount.
     */
    private int mMusicCount = -1;
    private boolean mShowSyncProgress = false;

    public MusicListAdapter(Context context) {
        super(context, null, 0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A read-only connection that this adapter owns until destroy.
        mMusicListDB = MusicListDB.newConnect(context);
        mMusicListCursor = mMusicListDB.getListCursor();
        // The parent starts with no cursor and is then handed the database cursor; the same cursor
        // is kept in mMusicListCursor so it can be closed later.
        changeCursor(mMusicListCursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        // Only row 0 holds the header and progress panel; its view type keeps those tagged views
        // from being reused for other rows.
        if (c.getPosition() == 0) {
            TextView noMusicHeader = (TextView) view
                    .findViewById(R.id.manage_tracks_sub_header_text);
            noMusicHeader.setText(mHeaderText);

            View progressDialog = (View)view.getTag(R.id.progress_dialog);
            if (mShowSyncProgress == true) {
                progressDialog.setVisibility(View.VISIBLE);
                // Progress is the number of rows stored so far against the expected count; for
                // example 30 of 120 shows 25% and "30 / 120".
                int progressedCount = c.getCount();
                int totalCount = mMusicCount;
                ProgressBar progressBar = (ProgressBar)view.getTag(R.id.progress);
                TextView percentText = (TextView)view.getTag(R.id.percent_text);
                TextView numberText = (TextView)view.getTag(R.id.number_text);

                progressBar.setMax(totalCount);
                progressBar.setProgress(progressedCount);
                percentText.setText(String.format(Locale.US, "%d%%", progressedCount * 100 / totalCount));
                numberText.setText(String.format(Locale.US, "%d / %d", progressedCount, totalCount));
                // When every expected track has arrived the panel hides itself and clears the
                // flag, which also re-enables row clicks through isEnabled.
                if (progressedCount == totalCount) {
                    Log.d(TAG, "bindView() : progressedCount == totalCount");
                    progressDialog.setVisibility(View.INVISIBLE);
                    mShowSyncProgress = false;
                }

            } else {
                progressDialog.setVisibility(View.INVISIBLE);
            }
        }
        TextView mainTextView =(TextView)view.getTag(R.id.file_list_item_main_text);
        // Column 1 is filename and column 0 is _id, following the table's column order.
        String filename = c.getString(1);
        mainTextView.setText(filename);
        if(mLastMusicFilename!=null && filename.equals(mLastMusicFilename)) {
            mainTextView.setTextColor(Color.parseColor("#f9a825"));
            if(mLastMusicState==0) {
                if(mShowSyncProgress==true) {
                    mainTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                } else {
                    // A marquee only scrolls while the view is selected; during a sync the middle
                    // ellipsis is kept instead.
                    mainTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    mainTextView.setSelected(true);
                }
                ((ImageView)view.getTag(R.id.file_list_item_playingemoticon)).setVisibility(View.VISIBLE);
            } else {
                mainTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                ((ImageView)view.getTag(R.id.file_list_item_playingemoticon)).setVisibility(View.GONE);
            }
        } else {
            mainTextView.setTextColor(Color.parseColor("#252525"));
            mainTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            ((ImageView)view.getTag(R.id.file_list_item_playingemoticon)).setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.music_list_item, parent, false);
        // Child views are cached as tags so bindView avoids looking them up on every bind.
        view.setTag(R.id.file_list_item_main_text, view.findViewById(R.id.file_list_item_main_text));
        view.setTag(R.id.file_list_item_playingemoticon, view.findViewById(R.id.file_list_item_playingemoticon));
        ((AnimationDrawable)((ImageView)view.getTag(R.id.file_list_item_playingemoticon)).getDrawable()).start();

        if (c.getPosition() == 0) {
            View explainItem = view.findViewById(R.id.music_list_explain_item);
            explainItem.setVisibility(View.VISIBLE);
            // Consumes all touches on the explanation area so they never reach the list's item
            // click handling.
            explainItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });
            String explString = context.getString(R.string.music_sync_and_play) + " ";
            if (Util.getControlPhoneViaPrefs(context)) {
                explString += context.getString(R.string.music_to_play_tracks);
            } else {
                explString += context.getString(R.string.music_you_can_play);
            }
            TextView noMusicExpl = (TextView) view
                    .findViewById(R.id.music_list_explanation_text);
            noMusicExpl.setText(explString);


            // These tags exist only on row 0 views, which is why bindView reads them only at
            // position 0.
            view.setTag(R.id.progress_dialog, view.findViewById(R.id.progress_dialog));
            view.setTag(R.id.number_text, view.findViewById(R.id.number_text));
            view.setTag(R.id.progress, view.findViewById(R.id.progress));
            view.setTag(R.id.percent_text, view.findViewById(R.id.percent_text));
            ProgressBar progressBar = (ProgressBar) view.getTag(R.id.progress);
            // The maximum is set when row 0 is created and again each time row 0 is bound.
            progressBar.setMax(mMusicCount);
            progressBar.setProgress(0);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // A separate type for row 0 means recycled row 0 views always carry the progress tags and
        // the visible explanation item.
        if (position == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // All rows, including row 0, ignore clicks while sync progress is shown.
        return !mShowSyncProgress;
    }

    public void setHeaderText(String text) {
        this.mHeaderText = text;
    }

    public void setMusicCount(int count) {
        mMusicCount = count;
    }

    public void setShowSyncProgress(boolean show) {
        Log.d(TAG, "setShowSyncProgress() : "+show);
        mShowSyncProgress = show;
    }

    public void setLastMusicStatus(int state, String filename) {
        mLastMusicState = state;
        mLastMusicFilename = filename;
    }

    /**
     * swapCursor hands back the old cursor without closing it, so it is closed here after the new
     * one is in place.
     */
    public void updateDataSet() {
        Cursor newMusicListCursor = mMusicListDB.getListCursor();
        swapCursor(newMusicListCursor);
        mMusicListCursor.close();
        mMusicListCursor = newMusicListCursor;
    }

    /**
     * Scans the adapter's current cursor from the start and returns the _id of the first row whose
     * filename matches exactly, or -1 for a null name, no cursor, an empty table or no match.
     */
    public int getIdByMusicFilename(String filename) {
        int result = -1;
        if(filename!=null) {
            if (mMusicListCursor != null) {
                if (mMusicListCursor.moveToFirst()) {
                    int id = -1;
                    do {
                        id = mMusicListCursor.getInt(0);
                        String oFilename = mMusicListCursor.getString(1);
                        if (filename.equals(oFilename)) {
                            result = id;
                            break;
                        }
                    } while (mMusicListCursor.moveToNext());
                }
            }
        }
        Log.d(TAG, "getIdByMusicFilename("+filename+") : "+result);
        return result;
    }

    public void destroy() {
        if (mMusicListCursor != null) mMusicListCursor.close();
        if (mMusicListDB != null) mMusicListDB.disconnect();
    }
}
