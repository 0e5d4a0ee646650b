/*
 * Lets the user check local tracks and copies the chosen ones into a send queue for the connected
 * device. A click on a track first checks its format and then the space left on the target
 * storage. Transfer menu 3 then runs this chain: getCheckedTrackList, addTracks, checkEnoughSpace,
 * and a loop of nextCheckExistingTracks steps posted one at a time. That loop can stop at a
 * duplicate dialog and pick up again from the answer. The tracks it keeps are written to the
 * FileTransferState table, and the remote service's performSend is called.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.FileTransferStateDB;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.SAMusicTransferPickerActivity;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.DeviceStorageUtil;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.dialog.SAMusicTransferAlertDialog;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.PickerListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.TransferListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppConstants;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Abstract picker list of tracks whose list type comes from onSetListType and whose keyword comes
 * from onSetKeyWord, both supplied by subclasses or defaults.
 */
public abstract class PickerTrackListFragment extends PickableListFragment<TransferListAdapter> {

    private static final String TAG = "Triathlon_PickerTrackListFragment";

    public static final String EXTRA_UNSUPPORT_FILE_COUNT = "unsupport_file_count";

    /**
     * Values of mDuplicateMode. USER_CONFIRM (0) is the reset value and means each duplicate is
     * asked about separately.
     */
    private static final int USER_CONFIRM = 0;
    private static final int REPLACE_ALL = 1;
    private static final int SKIP_ALL = 2;

    /**
     * Tracks checked when transfer was chosen. Filled by getCheckedTrackList and read by the space
     * check and the duplicate loop.
     */
    private ArrayList<AppConstants.Track> mCheckedTrackList;
    /**
     * Tracks the duplicate loop has accepted for sending. Rebuilt by initNextCheckExistTracks on
     * each run.
     */
    private ArrayList<AppConstants.Track> mSendTrackList;
    /**
     * Title and album entries built alongside mCheckedTrackList. Cleared only by release.
     */
    private ArrayList<AppConstants.SendTrack> mSendTracks;

    /**
     * Loop cursor into mCheckedTrackList. Starts at -1 because each step increments before
     * reading.
     */
    private int mCheckExistTrackIndex;
    private int mDuplicateMode;
    /**
     * Track the loop is currently on. The duplicate dialog and its buttons read it after the loop
     * has paused.
     */
    private AppConstants.Track mCurCheckExistTrack;

    /**
     * Playlist name set by subclasses and sent along with the playlist id by
     * TransferPlaylistManual.
     */
    private String mPlaylistName = null;
    private ProgressDialog mProgressDialog;

    /**
     * Posted to run the next loop step later instead of calling it directly, so the stack does not
     * grow per track.
     */
    private final Runnable mCheckExistTracksRunnable = new Runnable() {
        @Override
        public void run() {
            nextCheckExistingTracks();
        }
    };
    /**
     * Posted so the duplicate dialog opens after the current step has returned.
     */
    private final Runnable mShowDuplicateDialogRunnable = new Runnable() {
        @Override
        public void run() {
            showDuplicateDialog();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saves list type and keyword with a synchronous commit, so the values are on disk before
        // onCreate returns.
        mListType = onSetListType();
        mKeyWord = onSetKeyWord();

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("preferences_music_transfer_picker", Context.MODE_PRIVATE).edit();
        editor.putInt("music_transfer_list_type", mListType);
        editor.putString("music_transfer_keyword", mKeyWord);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show 'select_all_checkbox'
        setSelectAllViewVisible(View.VISIBLE);

        // Set has music contents
        setSelectAllViewEnabled((getValidItemCount() > 0));
    }

    @Override
    protected void initView(View view) {
        // The action bar is configured after the base view setup, once the fragment manager can
        // report whether the send fragment exists.
        super.initView(view);
        initActionBar();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // Select-all is enabled again once the cursor arrives, since the valid count may have been
        // zero before loading.
        setSelectAllViewEnabled((getValidItemCount() > 0));
    }

    @Override
    protected void onListItemClick(Object parent, View view, int position, long id) {
        Log.d(TAG, "PickerTrackListFragment::onListItemClick()");

        // A Boolean false tag marks an unsupported file. A missing tag or true lets the click go
        // through to the normal handling.
        Object tag = (view != null) ? view.getTag(R.id.list_tag) : null;
        if (tag != null && tag instanceof Boolean && ((Boolean) tag) == false) {
            Toast.makeText(getActivity(), getString(R.string.unsupported_file_format),
                    Toast.LENGTH_SHORT).show();
        } else {

            // The space check runs only when the click leaves the item checked. Unchecking always
            // goes through.
            if (((AbsListView) parent).isItemChecked(position)) {
                // Check not enough space
                long checkedSize = 0;
                // Adds up the sizes of every checked position, including this one, and compares
                // the total with the available size. Example: 40 MB and 30 MB already checked plus
                // a 50 MB track gives 120 MB against 100 MB free, so the new check is undone.
                long spaceSize = DeviceStorageUtil.getOTGAvailableSize();

                SparseBooleanArray positions = mBaseListView.getCheckedItemPositions();
                if (positions != null) {
                    for (int i = 0; i < positions.size(); i++) {
                        int checkPosition = positions.keyAt(i);
                        // The SparseBooleanArray can keep positions whose value is false, so only
                        // true entries are counted.
                        if (positions.get(checkPosition))
                            checkedSize += getAdapter().getTrackSize(checkPosition);
                    }
                }
                Log.d(TAG, "checkedSize:" + checkedSize + ", spaceSize:" + spaceSize);

                if (checkedSize > spaceSize) {
                    Log.d(TAG, "Checked cancel.");
                    ((AbsListView) parent).setItemChecked(position, false);
                    Toast.makeText(getActivity(), getString(R.string.not_enough_space), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            super.onListItemClick(parent, view, position, id);
        }
    }

    @Override
    protected void onMenuSelected(int menu) {
        switch (menu) {
            case 3:
                // Syncs the select-all checkbox with whether every valid item is checked before
                // the transfer starts.
                setSelectAllChecked((mBaseListView.getCheckedItemCount() == getValidItemCount()));
                Log.d(TAG, "onMenuSelected playlist id " + mKeyWord);
                onTransferMenuSelected();
                break;
            default:
                break;
        }
    }

    public void initActionBar(){
        // With the send fragment present the bar shows the sending title and menu 4. For other
        // list types it shows the title from the "args_title" argument. With list type 1114113 and
        // no send fragment the bar is left as it is.
        boolean isSendTime = (getFragmentManager().findFragmentByTag("Triathlon_SAMusicTransferSendFragment") != null) ? true : false;
        if(isSendTime){
            ActionBar actionBar = ((SAMusicTransferPickerActivity)getActivity()).getActionBar();

            actionBar.setCustomView(R.layout.music_transfer_main_action_bar_layout);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

            View v = ((SAMusicTransferPickerActivity)getActivity()).getActionBar().getCustomView();
            TextView customTitle = (TextView) v.findViewById(R.id.action_bar_title);
            customTitle.setText(R.string.music_transfer_sending_actionbar);
            updateMenu(4);
        }else if( getListType() != 1114113){
            ActionBar actionBar = ((SAMusicTransferPickerActivity)getActivity()).getActionBar();

            actionBar.setCustomView(R.layout.music_transfer_action_bar_button);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            View v = actionBar.getCustomView();

            TextView titleView = (TextView)v.findViewById(R.id.action_bar_title);

            if(getArguments()!=null){
                String title = getArguments().getString("args_title");
                titleView.setText(title);
            }
        }
    }

    /**
     * Empties and drops both track lists, then logs event MC06 with a source index taken from the
     * list type.
     */
    public void release(){
        if(mSendTracks!=null)
        {
            Log.d(TAG,"release - mSendTracks : " + mSendTracks.size());
            mSendTracks.clear();
            mSendTracks = null;
        }

        if(mCheckedTrackList!=null)
        {
            Log.d(TAG,"release - mCheckedTracks : "+mCheckedTrackList.size());
            mCheckedTrackList.clear();
            mCheckedTrackList = null;
        }

        // Maps each known list type to an index into MUSIC_ADD_FROM, for example 1048580 to 0. Any
        // other type keeps -1 and nothing is logged.
        int curListTypeIndex = -1;
        switch (mListType) {
            case 1048578:
                curListTypeIndex = 2;
                break;

            case 1048579:
                curListTypeIndex = 3;
                break;

            case 1048580:
                curListTypeIndex = 0;
                break;

            case 1048583:
                curListTypeIndex = 4;
                break;

            case 1114113:
                curListTypeIndex = 1;
                break;

            default:
                break;
        }

        if (curListTypeIndex >= 0) {
            new GcimLoggerUtil.Builder(getActivity(), "MC06", true).
                    setExtra(GcimLoggerUtil.MUSIC_ADD_FROM[curListTypeIndex]).buildAndSend();
        }

    }

    public void onTransferMenuSelected() {
        // Does nothing unless the fragment is resumed, so dialogs are never built for a paused
        // fragment.
        if (isResumed()) {
            Log.d(TAG, "onTransferMenuSelected()");
            mCheckedTrackList = getCheckedTrackList(getAdapter());
            // A null list means the list view gave no checked-position array. An empty list goes
            // on to addTracks and fails the space check there.
            if (mCheckedTrackList == null) {
                Log.e(TAG, "mCheckedTrackList == null");
            } else {
                addTracks();
            }
        }
    }

    private void addTracks() {
        // The spinner is shown first so it covers the whole duplicate loop. The loop closes it
        // when it ends, and this method closes it when the space check fails.
        showProgressDialog();

        if (checkEnoughSpace()) {
            initNextCheckExistTracks();
            nextCheckExistingTracks();
        } else {
            closeProgressDialog();
            showNotEnoughSpaceDialog();
        }
    }

    private void showProgressDialog() {
        Log.d(TAG, "showProgressDialog(): ");

        // Can't be cancelled by touch or back, so the user cannot leave while tracks are still
        // being checked.
        mProgressDialog = new ProgressDialog(getAttachedActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.music_progressing));
        mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Tints the indeterminate spinner only on API levels above KITKAT_WATCH.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    ProgressBar bar = (ProgressBar) ((ProgressDialog)dialog).findViewById(android.R.id.progress);
                    bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#f9a825"), PorterDuff.Mode.SRC_IN);
                }
            }
        });
        mProgressDialog.show();
    }

    private void closeProgressDialog() {
        Log.d(TAG, "closeProgressDialog(): " + mProgressDialog);

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void initNextCheckExistTracks() {
        mSendTrackList = new ArrayList<>();
        // Index -1, mode USER_CONFIRM and no current track, so the first step reads element 0 and
        // asks about duplicates.
        mCheckExistTrackIndex = -1;
        mDuplicateMode = 0;
        mCurCheckExistTrack = null;
    }

    private void nextCheckExistingTracks() {
        // Each call handles one track and then posts either itself or the dialog, so exactly one
        // step or dialog is pending at a time.
        mCheckExistTrackIndex++;
        if (mCheckExistTrackIndex < mCheckedTrackList.size()) {
            mCurCheckExistTrack = mCheckedTrackList.get(mCheckExistTrackIndex);
            File curFile = new File(mCurCheckExistTrack.mFilename);
            String filename = curFile.getName();
            // A track whose local file is missing is logged and skipped.
            if (curFile.exists()) {
                // In REPLACE_ALL mode a track is added without asking whether the device already
                // has the file name.
                if (mDuplicateMode == REPLACE_ALL) {
                    SLog.d("\"" + filename + "\" file was added automatically.");

                    mSendTrackList.add(mCurCheckExistTrack);
                    new Handler().post(mCheckExistTracksRunnable);
                } else if (DeviceStorageUtil.isExistingTrack(filename)) {
                    if (mDuplicateMode == SKIP_ALL) {
                        SLog.d("\"" + filename + "\" file was skipped automatically.");

                        new Handler().post(mCheckExistTracksRunnable);
                    } else {
                        new Handler().post(mShowDuplicateDialogRunnable);
                    }
                } else {
                    mSendTrackList.add(mCurCheckExistTrack);
                    new Handler().post(mCheckExistTracksRunnable);
                }
            } else {
                SLog.e("\"" + filename + "\" file doen't exist!!!");
                new Handler().post(mCheckExistTracksRunnable);
            }
        } else {
            // After the last track the spinner closes, and the send starts if at least one track
            // was kept. Example: A is new, B is replaced with "apply to all", and C is a
            // duplicate; C is then added automatically, so three tracks are sent.
            Log.d(TAG, "nextCheckExistingTracks(): Done / " + mSendTrackList.size());

            closeProgressDialog();
            if (mSendTrackList.size() > 0) {
                requestPerformSend();
            } else {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.adding_cancelled), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Asks whether to replace the current duplicate. The loop stays paused until one of the
     * listeners posts the next step.
     */
    private void showDuplicateDialog() {
        Log.d(TAG, "showDuplicateDialog()");

        File curFile = new File(mCurCheckExistTrack.mFilename);
        final String filename =  curFile.getName();

        LayoutInflater inflater = (LayoutInflater) getAttachedActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View doNotShowAgainView = inflater.inflate(R.layout.dialog_do_not_show_again, null);
        // The shared do-not-show-again layout is reused with an "apply to all" label. Its checked
        // state decides whether the choice becomes the mode for later duplicates.
        CheckBox dialogCheckBox = (CheckBox)doNotShowAgainView.findViewById(R.id.do_not_show_again_checkbox);
        dialogCheckBox.setText(getString(R.string.apply_to_all_items));
        dialogCheckBox.setButtonDrawable(R.drawable.manager_checkbox_selector);


        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getAttachedActivity());
        alertBuilder.setTitle(R.string.file_name_in_use);
        alertBuilder.setMessage(getString(R.string.duplicated_track_message, filename));
        alertBuilder.setView(doNotShowAgainView);
        alertBuilder.setPositiveButton(getString(R.string.replace).toUpperCase(Locale.US), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {                    	
                        // Replace adds the track. With the box checked it also sets REPLACE_ALL,
                        // so later existing files are added without a dialog.
                        boolean checked = ((CheckBox)((AlertDialog)dialog).findViewById(R.id.do_not_show_again_checkbox)).isChecked();
                    	if(checked)
                    		mDuplicateMode = REPLACE_ALL;
                        Log.d(TAG, "showDuplicateDialog(): \"" + filename + "\" file was added by user confirm. " +mDuplicateMode);
                        
                        mSendTrackList.add(mCurCheckExistTrack);
                        new Handler().post(mCheckExistTracksRunnable);
                        dialog.dismiss();
                        
                    }
                });
        alertBuilder.setNegativeButton(getString(R.string.cancel).toUpperCase(Locale.US), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only cancels the dialog. Skipping is handled in the cancel
                        // listener, which also catches back presses.
                        dialog.cancel();
                    }
                });
        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Skips the current track, and with the box checked sets SKIP_ALL for later
                // duplicates.
                boolean checked = ((CheckBox)((AlertDialog)dialog).findViewById(R.id.do_not_show_again_checkbox)).isChecked();
                if(checked)
                    mDuplicateMode = SKIP_ALL;

                Log.d(TAG, "showDuplicateDialog(): \"" + filename + "\" file was skipped by user confirm. " +mDuplicateMode);
                new Handler().post(mCheckExistTracksRunnable);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.setOnShowListener(new AlertDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.popup_btn_text));
                ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.popup_btn_text));
            }

        });

        alertDialog.show();
    }

    private void showNotEnoughSpaceDialog() {
        SLog.d("showNotEnoughSpaceDialog()");

        // Shows the total size of all checked tracks in MB with one decimal. For example,
        // 157286400 bytes shows as 150.0 MB.
        long totalSize = 0;
        for (AppConstants.Track item : mCheckedTrackList) {
            totalSize += item.mSize;
        }
        double mbSize = totalSize / (1024.0 * 1024.0);
        final SAMusicTransferAlertDialog dialog = new SAMusicTransferAlertDialog(getAttachedActivity());
        dialog.setTitle(getString(R.string.unable_to_send));
        dialog.setMessage(getString(R.string.unable_to_transfer_low_memory, getString(R.string.Gear_Triathlon_ABB), String.format(Locale.US, "%.1f", mbSize), "MB"));

        dialog.setPositiveButton(getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    private boolean checkEnoughSpace() {
        // Returns false for a null or empty list. Otherwise it needs a total strictly below the
        // available size, so an exact fit fails.
        if (mCheckedTrackList != null && mCheckedTrackList.size() != 0) {
            long totalSize = 0;
            for (AppConstants.Track item : mCheckedTrackList) {
                totalSize += item.mSize;
            }
            long spaceSize = DeviceStorageUtil.getOTGAvailableSize();

            if (totalSize < spaceSize)
                return true;
        }
        return false;
    }

    public void onTransferPlaylistMenuSelected() {
        Log.v(TAG, "onTransferPlaylistMenuSelected");

        // Starts the playlist transfer, then clears checked ids in the hosting activity and in the
        // list, and switches the menu to 1.
        TransferPlaylistManual();

        // The hosting activity must implement CheckedItemIdsManager, or this cast throws
        // ClassCastException.
        CheckedItemIdsManager checkedItemIdsManager = (CheckedItemIdsManager) getActivity();
        checkedItemIdsManager.removeAllCheckedItemIds();

        mBaseListView.clearChoices();
        invalidateViews();

        updateMenu(1);
    }

    protected void setPlaylistName(String name) {
        mPlaylistName = name;
    }

    private void TransferPlaylistManual() {

        long ids[] = new long[1];
        String names[] = new String[1];

        // mKeyWord must hold a numeric playlist id, since Long.valueOf throws
        // NumberFormatException on null or non-numeric text.
        ids[0] = Long.valueOf(mKeyWord);
        names[0] = mPlaylistName;

        Log.v(TAG, "TransferPlaylistManual playlist id " + ids[0] + " playlist name " + names[0]);

        Intent intent = new Intent();
        intent.putExtra("ids", ids);
        intent.putExtra("names", names);

        mContext.startService(intent);
    }

    /**
     * Builds a Track for each checked position from the adapter, and fills mSendTracks with title
     * and album entries in the same order. Returns null only when the list view gives no
     * checked-position array.
     */
    private ArrayList<AppConstants.Track> getCheckedTrackList(PickerListAdapter adapter) {
        ArrayList<AppConstants.Track> list = null;

        SparseBooleanArray positions = mBaseListView.getCheckedItemPositions();
        if (positions != null) {
            mSendTracks = new ArrayList<>();
            ArrayList<AppConstants.Track> paths = new ArrayList<>();
            for (int i = 0, size = positions.size(); i < size; i++) {
                int checkPosition = positions.keyAt(i);
                if (positions.get(checkPosition)) {
                    AppConstants.Track track = new AppConstants.Track();
                    track.mFilename = adapter.getTrackPath(checkPosition);
                    track.mSize = adapter.getTrackSize(checkPosition);
                    track.mTitle = adapter.getTitle(checkPosition);
                    track.mAlbumId = adapter.getAlbumArtId(checkPosition);
                    paths.add(track);

                    AppConstants.SendTrack sendTrack = new AppConstants.SendTrack(track.mTitle, track.mAlbumId, null);
                    mSendTracks.add(sendTrack);
                }
            }
            list = paths;
        }

        return list;
    }

    private void requestPerformSend() {
        Log.d(TAG, "requestPerformSend(): ");
        FileTransferStateDB db = FileTransferStateDB.newConnect(getAttachedActivity(), true);

        // Replacing the queue inside one transaction keeps readers from seeing a half-built list.
        db.getSQLiteDatabase().beginTransaction();

        // Clear previous list
        db.execSQL(String.format(Locale.US, "DELETE FROM %s;", "FileTransferState"));

        // Insert tracks info to DB
        int i = 1;
        for (AppConstants.Track item : mSendTrackList) {
            ContentValues row = new ContentValues();
            // Rows are numbered from 1 in loop order, and each starts in state "waiting".
            row.put("no", i++);
            row.put("filename", item.mFilename);
            row.put("state", "waiting");
            row.put("title", item.mTitle);
            row.put("album_id", item.mAlbumId);
            db.insert("FileTransferState", null, row);
        }

        db.getSQLiteDatabase().setTransactionSuccessful();
        db.getSQLiteDatabase().endTransaction();
        db.disconnect();

        // The service is told to send only after the table has been committed. A RemoteException
        // is only printed, and the queued rows stay in the table.
        try {
            IBTRemoteService remoteService = getService();
            remoteService.performSend();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String onSetKeyWord() {
        // By default there is no keyword. Subclasses that use playlists must return a numeric id
        // for TransferPlaylistManual.
        return null;
    }

    @Override
    protected int onSetNoItemTextResId() {
        return R.string.no_tracks;
    }

    @Override
    protected void initListDivider() {
        setCheckboxAlbumArtListDivider();
    }

    @Override
    protected boolean isCheckableItem(int position) {
        // Only tracks in a supported format can be checked.
        return getAdapter().isSupportFormatFile(position);
    }

    @Override
    public int getValidItemCount() {
        int validItemCount = super.getValidItemCount();
        // A count of -1 from MusicContents means no answer, so the base class count is kept.
        int supportFormatFileCount = MusicContents.getSupportFormatFileCount(mContext, getListType(), getKeyWord());
        if (supportFormatFileCount != -1)
            validItemCount = supportFormatFileCount;

        return validItemCount;
    }

    @Override
    protected boolean isServiceConnectionEnabled() {
        // Keeps the base class's service connection on, which requestPerformSend needs for
        // getService.
        return true;
    }

}
