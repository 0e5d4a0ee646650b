/*
 * Sends a queue of music files, stored as rows of the FileTransferState table, to the first two
 * USB storage paths, one file at a time. Public calls only post messages to a Handler, which takes
 * the lowest-numbered 'waiting' row, marks it 'sending' and starts a SendTrackAsyncTask. That task
 * copies the file to a temporary name on both paths and renames it into place. The task reports
 * back by posting SENT or FAILED; the handler updates the row and posts NEXT again until no
 * waiting row remains or a cancel arrives, then shows a completion, retry or cancel notification.
 * The handler, the notification code and the getters share the state code, the current row number
 * and the current path, and broadcasts tell activities which dialog to show.
 */
package com.samsung.accessory.triathlon.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.FileTransferStateDB;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.SAMusicTransferPickerActivity;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.TriathlonMusicRetryPopupActivity;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.DeviceStorageUtil;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileManagerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The owning Service must be a MainService, because the NEXT handler and onClickRetryPopup cast it
 * to call isOTGConnected.
 */
public class FileTransferManager {
    public static final String TAG = "Triathlon_FileTransferManager";

    // Action type for startService to display SendFragment
    public static String ACTION_SHOW_SEND_FRAGMENT = "com.samsung.accessory.triathlon.service.action_show_send_fragment";
    /**
     * Action of the MainService intent that runs when the completion notification is tapped.
     */
    public static String ACTION_SHOW_MANAGE_TRACKS = "com.samsung.accessory.triathlon.service.action_show_manage_tracks";

    // Action type for startService for pop up        
    public static String ACTION_ONCLICK_RETRY_POPUP = "com.samsung.accessory.triathlon.service.action_onclick_retry_popup";

    /**
     * Codes kept in mSendFilesState. updateDialog turns them into dialog broadcasts, and
     * isOnSending treats only IDLE, COMPLETED, CANCELED and FAILED as not sending.
     */
    public interface SAMusicTransferState {
        public final int IDLE = 1;
        public final int SENDING = 2;
        public final int SENT = 3;

        public final int COMPLETED = 4;
        public final int CANCELED = 5;
        public final int FAILED = 8;
        public final int INIT_FAILED = 9;
        public final int PLAYLISTS_CHECK = 10;
        public final int DUPLICATE = 11;

        public final int PREPAREING = 7;
    }
    /**
     * Only the handler writes this field; it starts IDLE, so isOnSending is false until
     * performSend has been handled.
     */
    private int mSendFilesState = SAMusicTransferState.IDLE;

    /**
     * Handler message codes. FAILED (3) and CANCEL (4) also serve as SendTrackAsyncTask result
     * codes, where 0 means success rather than START.
     */
    public final static int MSG_FTM_TRANSFER_START = 0;
    public final static int MSG_FTM_TRANSFER_NEXT = 1;
    public final static int MSG_FTM_TRANSFER_SENT = 2;
    public final static int MSG_FTM_TRANSFER_FAILED = 3;
    public final static int MSG_FTM_TRANSFER_CANCEL = 4;
    public final static int MSG_FTM_TRANSFER_OTG_DISCONNECTED = 5;
    public final static int MSG_FTM_TRANSFER_COMPLETE = 11;
    public final static int MSG_FTM_TRANSFER_COMPLETE_WITH_FAILURE = 12;

    private Service mService;
    /**
     * Value of the "no" column for the row being sent, not a list index. The SENT and FAILED
     * handlers update this row, so it must stay unchanged between NEXT starting a task and that
     * task reporting back.
     */
    private int mSendingPosition;
    /**
     * Empty until NEXT picks a row; getSendingFile returns an empty name while it is empty.
     */
    private String mSendingFilepath = "";

    /**
     * Task copying the current file, or null between files; the cancel handler asks it to stop.
     */
    private SendTrackAsyncTask mCurSendAsyncTask;

    private NotificationManager mNotificationManager;
    /**
     * The constructor points this field and mNotificationManager at the same system service, so
     * the two names are used interchangeably.
     */
    private NotificationManager mNotifyManager;
    private Notification.Builder mSendingNotiBuilder = null;
    /**
     * Set once startForeground has shown the sending notification; after that, updates go through
     * notify until closeSendingNotification clears it.
     */
    private boolean mBindedToNotification = false;

    FileTransferManager (Service service) {
        mService = service;
        mNotifyManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager = mNotifyManager;
        // Clears any sending notification and foreground state left over from before this instance
        // was created.
        closeSendingNotification();
    }

    public void destroy() {
        closeSendingNotification();
    }

    /**
     * Gives the smallest no whose state is 'waiting', or -1 when there is none; NEXT treats -1 as
     * the end of the queue. Example: rows 1 'sent', 2 'waiting', 3 'waiting' give 2.
     */
    private int getNextItemNo() {
        int no = -1;
        FileTransferStateDB db = FileTransferStateDB.newConnect(mService);
        Cursor cursor = db.rawQuery(String.format(Locale.US, "SELECT no FROM %s WHERE state='waiting' ORDER BY no LIMIT 1;",
                "FileTransferState"), null);
        if(cursor.moveToNext()) {
            no = cursor.getInt(0);
        }
        cursor.close();
        db.disconnect();
        return no;
    }

    /**
     * Returns the filename column of the matching row, or null when no row has that number.
     */
    private String getFilepathByNo(int no) {
        String filepath = null;
        FileTransferStateDB db = FileTransferStateDB.newConnect(mService);
        Cursor cursor = db.rawQuery(String.format(Locale.US, "SELECT filename FROM %s WHERE no=%d;",
                "FileTransferState", no), null);
        if(cursor.moveToNext()) {
            filepath = cursor.getString(0);
        }
        cursor.close();
        db.disconnect();
        return filepath;
    }

    /**
     * Work is queued instead of run directly, so every step runs on the handler's thread, in
     * posting order, whatever thread the caller is on.
     */
    public void sendMessage(int what) {
        mEventHandler.sendEmptyMessage(what);
    }
    /**
     * Used for the 500 ms pause between START and the first NEXT.
     */
    public void sendMessage(int what, long delayMillis) {
        mEventHandler.sendEmptyMessageDelayed(what, delayMillis);
    }
    /**
     * Built with no Looper argument, so it runs messages on the looper of the thread that created
     * this manager. Each step hands off to the next by posting a message rather than calling it.
     */
    private Handler mEventHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            FileTransferStateDB db;

            switch(msg.what) {
            case MSG_FTM_TRANSFER_START:
            {
                Log.d(TAG, "MSG_FTM_TRANSFER_START");
                // Resets the per-run fields before the first NEXT. PREPAREING makes isOnSending
                // true at once.
                mSendingPosition = 0;
                mSendingFilepath = "";
                mCurSendAsyncTask = null;
                mSendFilesState = SAMusicTransferState.PREPAREING;
                // The first call of a run also promotes the service to the foreground. The table
                // must already hold rows here, because the progress percent is divided by the
                // total row count.
                showSendingNotification(true);
                mService.sendBroadcast(new Intent("com.samsung.accessory.triathlon.service.action.SENDING_STARTED"),
                        "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                FileTransferManager.this.sendMessage(MSG_FTM_TRANSFER_NEXT, 500L);
                break;
            }
            case MSG_FTM_TRANSFER_NEXT:
            {
                Log.d(TAG, "MSG_FTM_TRANSFER_NEXT");
                int no = getNextItemNo();
                // No waiting row remains, so the run ends. The failed count picks the variant: for
                // example, 4 sent and 1 failed leads to COMPLETE_WITH_FAILURE.
                if(no < 0) { // finished to send
                    if(getFailedFileCount() > 0) {
                        FileTransferManager.this.sendMessage(MSG_FTM_TRANSFER_COMPLETE_WITH_FAILURE);
                    }
                    else {
                        FileTransferManager.this.sendMessage(MSG_FTM_TRANSFER_COMPLETE);
                    }
                }
                else {
                    // The OTG link is checked before every file. If it is gone, the cancel path
                    // runs, which marks all rows that were not sent as failed.
                    if(((MainService) mService).isOTGConnected() != true) {
                        FileTransferManager.this.sendMessage(MSG_FTM_TRANSFER_OTG_DISCONNECTED);
                    }
                    else {
                        // The row is marked 'sending' first, so getNextItemNo will not pick it
                        // again and getProcessedFileCount does not yet count it.
                        db = FileTransferStateDB.newConnect(mService, true);
                        db.execSQL(String.format(Locale.US, "UPDATE %s SET state='sending' WHERE no=%d;", "FileTransferState", no));
                        db.disconnect();
                        mSendingPosition = no;
                        mSendingFilepath = getFilepathByNo(mSendingPosition);
                        mSendFilesState = SAMusicTransferState.SENDING;
                        updateDialog(mSendFilesState);
                        showSendingNotification(false);
                        // A new task is built for every file, because an AsyncTask instance can
                        // only be executed once.
                        mCurSendAsyncTask = new SendTrackAsyncTask(mService, mSendingPosition, mSendingFilepath, FileTransferManager.this);
                        mCurSendAsyncTask.execute();
                    }
                }
                break;
            }
            case MSG_FTM_TRANSFER_SENT:
            {
                Log.d(TAG, "MSG_FTM_TRANSFER_SENT");

                // Drops the reference so that a later cancel does not target a task that has
                // already finished.
                mCurSendAsyncTask = null;
                db = FileTransferStateDB.newConnect(mService, true);
                db.execSQL(String.format(Locale.US, "UPDATE %s SET state='sent' WHERE no=%d;", "FileTransferState", mSendingPosition));
                db.disconnect();
                mSendFilesState = SAMusicTransferState.SENT;
                updateDialog(mSendFilesState);
                // Refreshes the progress, which now counts this row as processed.
                showSendingNotification(false);
                FileTransferManager.this.sendMessage(MSG_FTM_TRANSFER_NEXT);
                break;
            }
            case MSG_FTM_TRANSFER_FAILED:
            {
                Log.d(TAG, "MSG_FTM_TRANSFER_FAILED");

                // mSendFilesState and the notification are left unchanged here; the next NEXT or
                // the completion refreshes them.
                mCurSendAsyncTask = null;
                db = FileTransferStateDB.newConnect(mService, true);
                db.execSQL(String.format(Locale.US, "UPDATE %s SET state='failed' WHERE no=%d;", "FileTransferState", mSendingPosition));
                db.disconnect();
                FileTransferManager.this.sendMessage(MSG_FTM_TRANSFER_NEXT);
                break;
            }
            case MSG_FTM_TRANSFER_CANCEL:
            case MSG_FTM_TRANSFER_OTG_DISCONNECTED:
            {
                Log.d(TAG, "MSG_FTM_TRANSFER_CANCEL OR MSG_FTM_TRANSFER_OTG_DISCONNECTED");
                // Drops every queued message, including a delayed NEXT, so the loop stops.
                // cancel(false) does not interrupt the copy thread; the copy loop polls
                // isCancelled instead. The cancelled task returns CANCEL, which posts nothing
                // back.
                mEventHandler.removeCallbacksAndMessages(null);
                if(mCurSendAsyncTask != null) {
                    mCurSendAsyncTask.cancel(false);
                }

                // 'sending' should not be shown if task is terminated.
                db = FileTransferStateDB.newConnect(mService, true);
                // Every row that was not sent, whether waiting or sending, becomes 'failed'. A
                // retry then sees it as failed, and no row stays 'sending'.
                db.execSQL(String.format(Locale.US, "UPDATE %s SET state='failed' WHERE state!='sent';", "FileTransferState"));
                db.disconnect();

                mSendFilesState = SAMusicTransferState.CANCELED;
                updateDialog(mSendFilesState);
                // The cancel notification reports only the rows sent before the cancel or
                // disconnect.
                int successfulCount = getSentFileCount();
                String firstLine = mService.getString(R.string.adding_cancelled);
                String secondLine = successfulCount + " " + mService.getString(R.string.successful);
                showNoActionNotification(firstLine, secondLine);                
                mService.sendBroadcast(new Intent("com.samsung.accessory.triathlon.service.action.SENDING_FINISHED"),
                        "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                break;
            }
            case MSG_FTM_TRANSFER_COMPLETE:
            {
                Log.d(TAG, "MSG_FTM_TRANSFER_COMPLETE");

                // Reached only when no row is waiting and none has failed, so the successful count
                // equals the rows sent.
                mSendFilesState = SAMusicTransferState.COMPLETED;
                updateDialog(mSendFilesState);
                int failedCount = getFailedFileCount();
                int successfulCount = getSentFileCount();
                String firstLine = mService.getString(R.string.music_tracks_added_in
                                                      , mService.getString(R.string.Gear_Triathlon_ABB));
                String secondLine = mService.getString(R.string.n_successful_n_failed
                                                       , successfulCount, failedCount);
                showCompleteNotification(firstLine, secondLine);
                mService.sendBroadcast(new Intent("com.samsung.accessory.triathlon.service.action.SENDING_FINISHED"),
                        "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                Toast.makeText(mService, mService.getString(R.string.music_n_tracks_added_to_gear
                                                            , successfulCount
                                                            , mService.getString(R.string.Gear_Triathlon_ABB))
                        , Toast.LENGTH_LONG).show();
                break;
            }
            case MSG_FTM_TRANSFER_COMPLETE_WITH_FAILURE:
            {
                Log.d(TAG, "MSG_FTM_TRANSFER_COMPLETE_WITH_FAILURE");

                mSendFilesState = SAMusicTransferState.COMPLETED; // Set completed state but show alert.
                // COMPLETED maps to the show-send-dialog broadcast in updateDialog.
                updateDialog(mSendFilesState);
                int failedCount = getFailedFileCount();
                int successfulCount = getSentFileCount();
                String firstLine = mService.getString(R.string.sending_failed);
                String secondLine = mService.getString(R.string.n_successful_n_failed
                                                       , successfulCount, failedCount);
                // Its tap target leads to onClickRetryPopup through MainService, so the user can
                // resend the failed rows.
                showRetryNotification(firstLine, secondLine);
                mService.sendBroadcast(new Intent("com.samsung.accessory.triathlon.service.action.SENDING_FINISHED"),
                        "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                break;
            }
            }
            // Every case ends with break, so the base Handler still sees every message after the
            // switch.
            super.handleMessage(msg);
        }
    };

    /**
     * True for PREPAREING and SENDING, and also for SENT between files and for any code not
     * listed, such as INIT_FAILED or DUPLICATE.
     */
    public boolean isOnSending() {
        return mSendFilesState != SAMusicTransferState.IDLE
                && mSendFilesState != SAMusicTransferState.COMPLETED 
                && mSendFilesState != SAMusicTransferState.CANCELED
                && mSendFilesState != SAMusicTransferState.FAILED;
    }
    public int getSendFilesState() {
        return mSendFilesState;
    }
    /**
     * Row number, not an index; it is 0 from START until the first NEXT picks a row.
     */
    public int getCurrentSendingPosition() {
        return mSendingPosition;
    }
    /**
     * Counts rows that are finished either way. Example: 2 sent, 1 failed, 1 sending and 3 waiting
     * give 3.
     */
    public int getProcessedFileCount() {
        int processed = 0;
        FileTransferStateDB db = FileTransferStateDB.newConnect(mService);
        Cursor cursor = db.rawQuery(String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE state != 'waiting' AND state != 'sending'",
                "FileTransferState"), null);
        if(cursor.moveToFirst()) {
            processed = cursor.getInt(0);
        }
        cursor.close();
        db.disconnect();
        return processed;
    }

    /**
     * Only the last path segment is returned, for the notification text, such as "a.mp3" for
     * "/sdcard/Music/a.mp3".
     */
    public String getSendingFile() {
        if(mSendingFilepath.length() > 0) {
            return new File(mSendingFilepath).getName();
        }
        else {
            return "";
        }
    }
    /**
     * Counts every row in any state; it is the denominator of the progress shown.
     */
    public int getSendFilesTotalCount() {
        int total = 0;
        FileTransferStateDB db = FileTransferStateDB.newConnect(mService);
        Cursor cursor = db.rawQuery(String.format(Locale.US, "SELECT COUNT(*) FROM %s;",
                "FileTransferState"), null);
        if(cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        db.disconnect();
        return total;
    }
    private int getSentFileCount() {
        int count = 0;
        FileTransferStateDB db = FileTransferStateDB.newConnect(mService);
        Cursor cursor = db.rawQuery(String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE state='sent';",
                "FileTransferState"), null);
        if(cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        db.disconnect();
        return count;
    }
    private int getFailedFileCount() {
        int total = 0;
        FileTransferStateDB db = FileTransferStateDB.newConnect(mService);
        Cursor cursor = db.rawQuery(String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE state='failed';",
                "FileTransferState"), null);
        if(cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        db.disconnect();
        return total;
    }

    /**
     * Starts from the dismiss action, which IDLE and any code not listed keep. Only receivers
     * holding the signature permission get the broadcast.
     */
    private void updateDialog(int state) {
        String action = "com.samsung.accessory.triathlonmgr.activity.music.action_dismiss_send_dialog";
        switch(state) {
        case SAMusicTransferState.IDLE:
            break;
        case SAMusicTransferState.SENDING:
        case SAMusicTransferState.SENT:
        case SAMusicTransferState.COMPLETED:
            action = "com.samsung.accessory.triathlonmgr.activity.music.action_show_send_dialog";
            break;
        case SAMusicTransferState.CANCELED:
            action = "com.samsung.accessory.triathlonmgr.activity.music.action_dismiss_send_dialog";
            break;
        case SAMusicTransferState.PREPAREING:
            action = "com.samsung.accessory.triathlonmgr.activity.music.action_show_preparing_dialog";
            break;
        case SAMusicTransferState.FAILED:
            action = "com.samsung.accessory.triathlonmgr.activity.music.action_show_failed_dialog";
            break;
        case SAMusicTransferState.INIT_FAILED:
            action = "com.samsung.accessory.triathlonmgr.activity.music.action_show_init_failed_dialog";
            break;
        case SAMusicTransferState.DUPLICATE:
            action = "com.samsung.accessory.triathlonmgr.activity.music.action_duplicate_track_dialog";
            break;
        }
        mService.sendBroadcast(new Intent(action), "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
    }

    /**
     * Returns before any work is done; the transfer starts when the handler takes START.
     */
    public void performSend() {
        sendMessage(MSG_FTM_TRANSFER_START);
    }
    /**
     * Queued behind messages already posted; once it runs, it removes whatever is still queued.
     */
    public void cancelSendFiles() {
        sendMessage(MSG_FTM_TRANSFER_CANCEL);
    }

    public void showSendFragment() {
        Log.d(TAG, "showSendFragment()");
        Intent pIntent = new Intent(mService, SAMusicTransferPickerActivity.class);
        pIntent.putExtra("SHOW_FRAGMENT", true);
        // NEW_TASK is required to start an activity from a Service context, and SINGLE_TOP reuses
        // the picker if it is already on top.
        pIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mService.startActivity(pIntent);
    }

    public void showManageTracks() {
        Log.d(TAG, "showManageTracks()");
        FileManagerActivity.launchFileManagerActivity(mService);
    }


    /**
     * The retry popup opens only while OTG is connected; otherwise the tap is logged and dropped.
     */
    public void onClickRetryPopup() {
        Log.d(TAG, "onClickRetryPopup()");
        if(((MainService) mService).isOTGConnected()) {
            Intent pIntent = new Intent(mService, TriathlonMusicRetryPopupActivity.class);
            pIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mService.startActivity(pIntent);
        } else {
            Log.d(TAG, "Ignored");
        }
    }

    /**
     * A static nested class, so it holds no hidden outer reference and reaches the manager only
     * through mManager. It copies one file and reports the outcome by posting to the manager's
     * handler.
     */
    static class SendTrackAsyncTask extends AsyncTask<Void, Void, Integer> {
        private Context mContext;
        private int mNo;
        private String mFilepath;
        private FileTransferManager mManager;
        /**
         * These File fields are set in doInBackground and read in onCancelled to delete partial
         * temporaries. They stay null if the task fails before the paths are built.
         */
        private File mSrcFile;
        private File mTempFileA, mTempFileB;
        private File mTargetFileA, mTargetFileB;

        /**
         * Success result; any other result is the manager's FAILED or CANCEL code.
         */
        private static final int NORMAL_TERMINATION = 0;
        /**
         * Pause in milliseconds after the streams close and before the rename.
         */
        private static final long BUFFERING_TIME = 100;
        private final static int BUFFER_SIZE = 4096;

        public SendTrackAsyncTask (Context context, int no, String filepath, FileTransferManager manager) {
            mContext = context;
            mManager = manager;
            mNo = no;
            mFilepath = filepath;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute(): ");
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. Its result code decides which callback fires and which message,
         * if any, reaches the manager.
         */
        @Override
        protected Integer doInBackground(Void... arg0) {
            Log.d(TAG, "SendTrackAsyncTask(): doInBackground(): ");
            int bytesRead;
            byte[] data = new byte[4096];
            InputStream in = null;
            OutputStream outA = null, outB = null;
            ArrayList<String> usbPathArray;
            String targetPathA, targetPathB;
            String targetFileA, targetFileB;

            Integer errorCode = NORMAL_TERMINATION;
            try {
                usbPathArray = DeviceStorageUtil.getUsbStoragePaths();
                // Needs at least two storage paths, and only the first two are used. cancel(false)
                // makes AsyncTask call onCancelled(FAILED), which posts FAILED back.
                if(usbPathArray.size() < 2) {
                    errorCode = MSG_FTM_TRANSFER_FAILED;
                    cancel(false);
                    return errorCode; // failed, storage not connected
                }

                // Create target-file instance and temporary file instance
                targetPathA = usbPathArray.get(0) + "/" + DeviceStorageUtil.getMusicFolderName();
                targetPathB = usbPathArray.get(1) + "/" + DeviceStorageUtil.getMusicFolderName();
                mSrcFile = new File(mFilepath);
                // Example: source "/sdcard/a.mp3" gives the targets "<usb0>/<music folder>/a.mp3"
                // and "<usb1>/<music folder>/a.mp3". Their temporaries are the same names with
                // ".tmp" appended.
                targetFileA = targetPathA + "/" + mSrcFile.getName();
                targetFileB = targetPathB + "/" + mSrcFile.getName();
                mTargetFileA = new File(targetFileA);
                mTargetFileB = new File(targetFileB);
                mTempFileA = new File(targetFileA + ".tmp");
                mTempFileB = new File(targetFileB + ".tmp");

                // Do File transfer
                in = new FileInputStream(mSrcFile);
                // Removes a temporary left behind by an earlier attempt before writing a new one.
                if(mTempFileA.exists()) mTempFileA.delete();
                if(mTempFileB.exists()) mTempFileB.delete();
                outA = new FileOutputStream(mTempFileA);
                outB = new FileOutputStream(mTempFileB);
                // Each chunk goes to both temporaries. The loop ends at end of input or when
                // cancellation is seen between chunks. A 10000-byte file takes reads of 4096, 4096
                // and 1808 bytes.
                while((bytesRead = in.read(data)) > 0 && isCancelled() != true) {
                    outA.write(data, 0, bytesRead);
                    outB.write(data, 0, bytesRead);
                }

                // Process results
                if(isCancelled()) {
                    errorCode = MSG_FTM_TRANSFER_CANCEL;
                    return errorCode; // cancelled
                }
                // Extra one-second delay only in develop mode.
                if(DeviceStorageUtil.DEVELOP_MODE) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Flushes and then syncs, so the bytes reach the device before the streams close
                // and the files are renamed.
                outA.flush();
                outB.flush();
                ((FileOutputStream) outA).getFD().sync();
                ((FileOutputStream) outB).getFD().sync();

                // Each stream is nulled after closing, so the finally block does not close it a
                // second time.
                in.close(); in = null;
                outA.close(); outA = null;
                outB.close(); outB = null;
                try {
                    Thread.sleep(BUFFERING_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Removes any earlier track with the same name before the temporary is renamed
                // over it.
                if(mTargetFileA.exists()) mTargetFileA.delete();
                if(mTargetFileB.exists()) mTargetFileB.delete();
                mTempFileA.renameTo(mTargetFileA);
                mTempFileB.renameTo(mTargetFileB);
                // Asks the media scanner to index each new track.
                DeviceStorageUtil.sendMediaScanRequest(mContext, mTargetFileA.getPath());
                DeviceStorageUtil.sendMediaScanRequest(mContext, mTargetFileB.getPath());

                // NORMAL TERMINATION
                Log.d(TAG, "SendTrackAsyncTask(): doInBackground(): finish");
                errorCode = NORMAL_TERMINATION;
                
            } catch (IOException e) {
                // Covers errors such as a missing source file or target folder. cancel(false)
                // routes the FAILED result through onCancelled, which deletes the temporaries and
                // posts FAILED.
                Log.e(TAG, e.toString());
                e.printStackTrace();
                errorCode = MSG_FTM_TRANSFER_FAILED;
                cancel(false);
            }
            finally {
                // finalize if abnormal flow
                try {
                    // Closes whatever is still open after an early return or an exception; an
                    // error while closing is only printed.
                    if (in != null) {
                        in.close();
                    }
                    if (outA != null) {
                        outA.close();
                    }
                    if (outB != null) {
                        outB.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return errorCode;
        }

        /**
         * AsyncTask calls this only for a task that was not cancelled. A 0 result posts SENT, and
         * any other code takes the onCancelled path.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Log.d(TAG, "onPostExecute(): ");
            if (result == NORMAL_TERMINATION) {
                mManager.sendMessage(MSG_FTM_TRANSFER_SENT);
            } else {
                onCancelled(result);
            }
        }

        /**
         * Runs on the handler's side, either for a cancelled task or from onPostExecute. Only
         * FAILED posts a message. CANCEL, or a success that finishes after a cancel, posts
         * nothing, because the cancel handler has already marked the rows.
         */
        @Override
        protected void onCancelled(Integer result) {
            Log.d(TAG, "onCancelled(): ");
            if(mTempFileA != null && mTempFileA.exists()) mTempFileA.delete();
            if(mTempFileB != null && mTempFileB.exists()) mTempFileB.delete();

            if(result != null) {
                switch (result) {                    
                case MSG_FTM_TRANSFER_FAILED:
                    mManager.sendMessage(MSG_FTM_TRANSFER_FAILED);
                    break;
                }
            }
        }

    }

    /**
     * The same id serves startForeground and later notify calls, so each update replaces the
     * ongoing notification.
     */
    private static final int mSendingNotiId = R.id.notification_ongoing;

    /**
     * Percent uses integer division: 3 processed of 8 rows gives the title "(3/8)" and 37%.
     */
    private void showSendingNotification(boolean headup) {
        closeAlertNotification();
        Intent intent = new Intent(mService, MainService.class);
        intent.setAction(ACTION_SHOW_SEND_FRAGMENT);
        PendingIntent contentIntent = PendingIntent.getService(mService, 0, intent, 0);
        int count = getProcessedFileCount();
        int totalCount = getSendFilesTotalCount();
        int percent = count * 100 / totalCount;
        String contentTitle = String.format(Locale.US, "%s (%d/%d)"
                , mService.getString(R.string.music_transfer_sending_files_to_gear, mService.getString(R.string.Gear_Triathlon_ABB))
                , count , totalCount);
        String contentText = getSendingFile();
        String contentInfo = String.format(Locale.US, "%d%%", percent);
        // The builder is reused across updates until closeSendingNotification sets it to null.
        if(mSendingNotiBuilder == null) {
            mSendingNotiBuilder = new Notification.Builder(mService);
        }
        mSendingNotiBuilder.setSmallIcon(R.drawable.stat_sys_download_anim0);
        mSendingNotiBuilder.setContentTitle(contentTitle);
        mSendingNotiBuilder.setContentText(contentText);
        mSendingNotiBuilder.setContentInfo(contentInfo);
        mSendingNotiBuilder.setProgress(100, percent, false);
        mSendingNotiBuilder.setOngoing(true);
        mSendingNotiBuilder.setWhen(0); // remove time info
        mSendingNotiBuilder.setContentIntent(contentIntent);
        Notification notification = mSendingNotiBuilder.build();

        // The first show of a run makes the service a foreground service; later calls only update
        // the notification.
        if (!mBindedToNotification) {
            mService.startForeground(mSendingNotiId, notification);
            mBindedToNotification = true;
        } else {
            mNotificationManager.notify(mSendingNotiId,  notification);
        }
    }
    /**
     * Removes the foreground state and the notification, then resets the builder and flag so the
     * next showSendingNotification starts the foreground again.
     */
    private void closeSendingNotification() {
        mService.stopForeground(true);
        mNotifyManager.cancel(mSendingNotiId);
        mSendingNotiBuilder = null;

        if (mBindedToNotification) {
            mBindedToNotification = false;
        }
    }

    /**
     * Takes the place of the sending notification. Tapping it starts MainService with
     * ACTION_SHOW_MANAGE_TRACKS, and it clears itself when tapped.
     */
    private void showCompleteNotification(String firstLine, String secondLine) {
        closeSendingNotification();
        Intent intent = new Intent(mService, MainService.class);
        intent.setAction(ACTION_SHOW_MANAGE_TRACKS);
        PendingIntent contentIntent = PendingIntent.getService(mService, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(mService);
        builder.setSmallIcon(R.drawable.quickpanel_ic_gear_apps);
        builder.setContentTitle(firstLine);
        builder.setContentText(secondLine);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        mNotificationManager.notify(R.id.notification_alert, builder.build());
    }
    /**
     * The tap target is an empty broadcast intent, so tapping only dismisses the notification.
     */
    private void showNoActionNotification(String firstLine, String secondLine) {
        closeSendingNotification();
        Intent nullIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getBroadcast(mService, 0, nullIntent, 0);
        Notification.Builder builder = new Notification.Builder(mService);
        builder.setSmallIcon(R.drawable.quickpanel_ic_gear_apps);
        builder.setContentTitle(firstLine);
        builder.setContentText(secondLine);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        mNotificationManager.notify(R.id.notification_alert, builder.build());
    }

    /**
     * Tapping it starts MainService with ACTION_ONCLICK_RETRY_POPUP.
     */
    private void showRetryNotification(String firstLine, String secondLine) {
        closeSendingNotification();
        Intent intent = new Intent(mService, MainService.class);
        intent.setAction(ACTION_ONCLICK_RETRY_POPUP);
        PendingIntent contentIntent = PendingIntent.getService(mService, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(mService);
        builder.setSmallIcon(R.drawable.quickpanel_ic_gear_apps);
        builder.setContentTitle(firstLine);
        builder.setContentText(secondLine);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        mNotificationManager.notify(R.id.notification_alert, builder.build());
    }    

    /**
     * Uses the same alert id as the other result notifications, so each replaces the previous one.
     * Tapping it reopens the send screen through ACTION_SHOW_SEND_FRAGMENT.
     */
    private void showAlertNotification(String firstLine, String secondLine) {
        closeSendingNotification();
        Intent intent = new Intent(mService, MainService.class);
        intent.setAction(ACTION_SHOW_SEND_FRAGMENT);
        PendingIntent contentIntent = PendingIntent.getService(mService, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(mService);
        builder.setSmallIcon(R.drawable.quickpanel_ic_gear_apps);
        builder.setContentTitle(firstLine);
        builder.setContentText(secondLine);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        mNotificationManager.notify(R.id.notification_alert, builder.build());        
    }
    /**
     * Cancels only the alert id; showSendingNotification calls it so a new run hides the previous
     * result.
     */
    private void closeAlertNotification() {
        mNotifyManager.cancel(R.id.notification_alert);
    }    
}
