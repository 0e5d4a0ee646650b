/*
 * Copies a remote device's music file list into the local MusicList table, page by page over SPP
 * messages, and sends play, pause and resume commands for tracks chosen from that table. A sync
 * starts in requestMusicList, which sends the first page request. Each onReceivedMusicList call
 * stores a page; once the page ending at the last requested index arrives, it either requests the
 * next page or ends the sync through onFinishedMusicList. A 3-second watchdog, restarted on every
 * page, calls onFailedMusicList when the next page is late. Sync state is mirrored into Util
 * settings and announced by broadcasts that require the signature permission.
 */
package com.samsung.accessory.triathlon.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.samsung.accessory.triathlon.spp.SppMessage;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.MusicListDB;
import com.samsung.accessory.triathlonmgr.util.byteUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MusicListManager {

    public static final String TAG = "Triathlon_MusicListManager";

    public static final String ACTION_ON_STARTED_MUSIC_LIST = "com.samsung.accessory.triathlon.service.action.ON_STARTED_MUSIC_LIST";
    public static final String ACTION_ON_RECEIVED_MUSIC_LIST = "com.samsung.accessory.triathlon.service.action.ON_RECEIVED_MUSIC_LIST";
    public static final String ACTION_ON_FINISHED_MUSIC_LIST = "com.samsung.accessory.triathlon.service.action.ON_FINISHED_MUSIC_LIST";
    public static final String ACTION_ON_FAILED_MUSIC_LIST = "com.samsung.accessory.triathlon.service.action.ON_FAILED_MUSIC_LIST";
    public static final String ACTION_ON_UPDATED_MUSIC_STATUS = "com.samsung.accessory.triathlon.service.action.ON_UPDATED_MUSIC_STATUS";

    private MainService mMainService;
    /**
     * These are the bounds of the last page requested. onReceivedMusicList compares an incoming
     * end index with the end bound to know when the page is complete and where the next page
     * starts.
     */
    private int mLastGetMusicListRequestStart;
    private int mLastGetMusicListRequestEnd;
    /**
     * This is the track count read from Util.getLastStorageTracks when a sync starts. The sync
     * finishes when the table holds exactly this many rows.
     */
    private int mMusicCount = 0;
    /**
     * True from requestMusicList until the sync finishes or fails. While it is set, clearing,
     * preloading and starting another sync are refused.
     */
    private boolean mOngoing = false;
    private boolean mFinished = false;
    /**
     * Set by preloadMusicList and cleared only by requestMusicList. While it is set, received
     * pages are stored but neither restart the watchdog nor trigger further requests.
     */
    private boolean mOnPreloadRequesting = false;
    public static final int INIT_COUNT = 10;
    public static final int REQUEST_COUNT = 50;
    private Timer mWatchDogTimer;
    private final int WATCH_DOG_TIME = 3 * 1000;


    public MusicListManager(MainService mainservice) {
        mMainService = mainservice;
    }

    public void requestMusicCount() {
        Log.d(TAG, "requestMusicCount()");
        mMainService.getSppDataTransfer().send_SPP_Message(SppMessage.spp_get_music_count_req);
    }

    /**
     * Only logs the count. Page sizes come from Util.getLastStorageTracks instead.
     */
    public void onReceivedMusicCount(short musicCount) {
        Log.d(TAG, "onReceivedMusicCount() : " + musicCount);
    }

    public void requestPlayMusic(long _id) {
        sendPlayMusicRequest(_id);
    }

    public void requestPauseMusic() {
        sendPauseMusicRequest();
    }

    public void clearMusicLit() {
        Log.d(TAG, "clearMusicLit()");

        // Deleting rows during a sync would upset the row-count check in onReceivedMusicList, so
        // the call is refused then.
        if(mOngoing) {
            Log.e(TAG, "clearMusicLit() : mOngoing == true !!!");
        }else{
            mFinished = false;
            Util.setMusicListSyncDone(mMainService,mFinished);

            MusicListDB dbTracks = MusicListDB.newConnect(mMainService, true);
            dbTracks.execSQL(String.format(Locale.US, "DELETE FROM %s;","MusicList"));
            dbTracks.disconnect();
        }
    }

    public void preloadMusicList() {
        Log.d(TAG, "preloadMusicList()");


        if(mOngoing) {
            Log.e(TAG, "preloadMusicList() : mOngoing == true !!!");
        }else{
            // Requests at most the first INIT_COUNT tracks: a stored count of 25 asks for indices
            // 0 to 9, and a count of 0 sends nothing. No watchdog or ongoing flag is set, so the
            // reply is only stored.
            int musicCount = Util.getLastStorageTracks(mMainService);
            if(musicCount > 0) {
                if (musicCount > INIT_COUNT) {
                    // Reduce the music count
                    musicCount = INIT_COUNT;
                }

                // Start preloading
                mOnPreloadRequesting = true;
                sendGetMusicListRequest(0, musicCount - 1);
            }
        }

    }

    public synchronized void requestMusicList() {
        Log.d(TAG, "requestMusicList() : mFinished=" + mFinished + ", mMusicCount=" + mMusicCount);

        // Ignore if it have been abnormally operating.
        if(mOngoing) {
            Log.e(TAG, "requestMusicCount() : mOngoing == true !!!");
        }else {
            // With a stored count of 0 or less, nothing is sent and no broadcast goes out, so
            // listeners get neither a started nor a failed event.
            mMusicCount = Util.getLastStorageTracks(mMainService);

            if (mMusicCount > 0) {
                mOngoing = true;
                mFinished = false;
                Util.setMusicListSyncOngoing(mMainService,mOngoing);
                Util.setMusicListSyncDone(mMainService,mFinished);

                // The first page is capped at REQUEST_COUNT: 30 tracks gives indices 0 to 29, and
                // 200 tracks gives 0 to 49.
                int end;
                if (REQUEST_COUNT < mMusicCount) {
                    end = REQUEST_COUNT - 1;
                } else {
                    end = mMusicCount - 1;
                }

                // Start sync
                mOnPreloadRequesting = false;
                sendGetMusicListRequest(0, end);

                mMainService.sendBroadcast(new Intent(ACTION_ON_STARTED_MUSIC_LIST), "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                startWatchDogTimer();
            }
        }
    }

    public synchronized void onReceivedMusicList(int start, int end, ArrayList<String> filenameList) {
        Log.d(TAG, "onReceivedMusicList() : start="+start+", end="+end+", filenameList.size()="+filenameList.size());

        // Each page restarts the 3-second window, so the limit applies to the gap between pages,
        // not to the whole sync.
        if(!mOnPreloadRequesting) {
            startWatchDogTimer();
        }

        // Insert DB
        MusicListDB dbTracks = MusicListDB.newConnect(mMainService,true);
        dbTracks.getSQLiteDatabase().beginTransaction();
        ContentValues row = new ContentValues();
        // Rows take the remote index as _id, and entry i - start belongs to index i. So
        // filenameList must hold at least end - start + 1 names. All rows of the page are
        // committed together in one transaction.
        for(int i = start ; i<=end ; i++){
            row.put("_id",i);
            row.put("filename",filenameList.get(i-start));
            dbTracks.insert("MusicList",null,row);
        }
        dbTracks.getSQLiteDatabase().setTransactionSuccessful();
        dbTracks.getSQLiteDatabase().endTransaction();
        dbTracks.disconnect();

        mMainService.sendBroadcast(new Intent(ACTION_ON_RECEIVED_MUSIC_LIST), "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");

        if(!mOnPreloadRequesting) {
            // Only the reply ending at the requested end bound moves the sync on. A reply covering
            // an earlier part of the page is stored and the sync waits.
            if (end == mLastGetMusicListRequestEnd) {
                int listCount = 0;

                dbTracks = MusicListDB.newConnect(mMainService);

                // This counts every row in the table, including rows left from earlier preloads or
                // syncs, and compares that total with mMusicCount.
                Cursor c = dbTracks.rawQuery(String.format(Locale.US, "SELECT * FROM %s;", "MusicList"), null);
                if (c != null) {
                    listCount = c.getCount();
                    Log.d(TAG, "listCount : " + listCount);
                    c.close();
                }
                dbTracks.disconnect();

                if (listCount == mMusicCount) {
                    onFinishedMusicList();
                } else {
                    // With 120 tracks: after 0 to 49, nextEnd is 99; after 50 to 99, nextEnd 149
                    // is clamped to 119; once 120 rows exist, the sync finishes.
                    int nextEnd = mLastGetMusicListRequestEnd + REQUEST_COUNT;
                    if (nextEnd > mMusicCount - 1) {
                        nextEnd = mMusicCount - 1;
                    }
                    sendGetMusicListRequest(mLastGetMusicListRequestEnd + 1, nextEnd);
                }
            }
        }

    }

    public synchronized void onFinishedMusicList() {
        Log.d(TAG, "onFinishedMusicList()");

        // Cancelling the watchdog first stops a pending timer from reporting failure after
        // success.
        finishWatchDogTimer();

        mOngoing = false;
        mFinished = true;
        Util.setMusicListSyncOngoing(mMainService,mOngoing);
        Util.setMusicListSyncDone(mMainService,mFinished);

        mMainService.sendBroadcast(new Intent(ACTION_ON_FINISHED_MUSIC_LIST), "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
    }

    public synchronized void onFailedMusicList(){
        Log.e(TAG,"onFailedMusicList()");

        // Reached from the watchdog or from a caller. Rows already stored stay in the table, but
        // the list is not marked as done.
        finishWatchDogTimer();

        mOngoing = false;
        mFinished = false;
        Util.setMusicListSyncOngoing(mMainService,mOngoing);
        Util.setMusicListSyncDone(mMainService,mFinished);

        mMainService.sendBroadcast(new Intent(ACTION_ON_FAILED_MUSIC_LIST), "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
    }

    private void sendGetMusicListRequest(int start,int end){
        Log.d(TAG,"sendGetMusicListRequest() : start="+start+", end="+end);
        mLastGetMusicListRequestStart = start;
        mLastGetMusicListRequestEnd = end;
        // The body is four bytes: start, then end, each cast to short before
        // byteUtil.shortToBytes. Only indices up to 32767 keep their value.
        byte[] startBytes = byteUtil.shortToBytes((short)mLastGetMusicListRequestStart);
        byte[] endBytes = byteUtil.shortToBytes((short)mLastGetMusicListRequestEnd);
        byte[] body = new byte[4];
        System.arraycopy(startBytes,0,body,0,2);
        System.arraycopy(endBytes,0,body,2,2);
        mMainService.getSppDataTransfer().send_SPP_Message(SppMessage.spp_get_music_list_req,body);
    }

    private void sendPlayMusicRequest(long _id){
        Log.d(TAG,"sendPlayMusicListRequest() : id="+_id);

        String filename = null;
        MusicListDB db = MusicListDB.newConnect(mMainService);
        // Looks up the name stored for this _id. With no matching row, filename stays null and
        // nothing is sent.
        Cursor c = db.rawQuery(String.format(Locale.US, "SELECT filename FROM %s WHERE _id=%d;", "MusicList",_id), null);
        if (c != null) {

            if (c.moveToFirst()) {
                filename = c.getString(0);
                Log.d(TAG,"filename : "+filename);
            }
            c.close();
        }
        db.disconnect();

        if(filename != null) {
            String lastPlayedName = Util.getLastPlayedMusicName(mMainService);
            int lastPlayedStatus = Util.getLastPlayedMusicStatus(mMainService);
            // If the chosen file is the one last played and its stored status is not 2, status 0
            // sends pause, status 1 sends resume, and any other status sends nothing. A different
            // file, or status 2, sends a play request carrying the filename.
            if(lastPlayedName != null
                    && filename.equals(lastPlayedName)
                    && lastPlayedStatus != 2){
                if(lastPlayedStatus == 0) {
                    sendPauseMusicRequest();
                }else if(lastPlayedStatus == 1){
                    sendResumeMusicRequest();
                }
            }else {
                mMainService.getSppDataTransfer().send_SPP_Message(SppMessage.spp_play_music_req, filename);
            }
        }else{
            Log.e(TAG,"filename == null");
        }
    }

    private void sendPauseMusicRequest(){
        Log.d(TAG,"sendPauseMusicRequest()");
        mMainService.getSppDataTransfer().send_SPP_Message(SppMessage.spp_pause_music_req);
    }

    private void sendResumeMusicRequest(){
        Log.d(TAG,"sendResumeMusicRequest()");
        mMainService.getSppDataTransfer().send_SPP_Message(SppMessage.spp_resume_music_req);
    }

    private synchronized void startWatchDogTimer() {
        Log.d(TAG, "startWatchDogTimer()");
        if (mWatchDogTimer != null) {
            mWatchDogTimer.cancel();
            mWatchDogTimer = null;
        }
        // A new Timer is made each time because a cancelled Timer cannot schedule again. The final
        // local copy lets the task tell whether it is still the current timer.
        final Timer timer = new Timer();
        mWatchDogTimer = timer;

        mWatchDogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "mWatchDogTimer:run()");
                // Under the manager's lock, the task checks that its timer has not been replaced
                // or cleared. A timer that was cancelled after its task had already started
                // therefore cannot fail a newer or finished sync.
                synchronized (MusicListManager.this) {
                    if (mWatchDogTimer != timer) {
                        return;
                    }
                    onFailedMusicList();
                }

            }
        }, WATCH_DOG_TIME);
    }

    private void finishWatchDogTimer(){
        Log.d(TAG,"finishWatchDogTimer()");
        // Clearing the field is what makes an already-running task return without reporting
        // failure.
        if (mWatchDogTimer != null) {
            mWatchDogTimer.cancel();
            mWatchDogTimer = null;
        }
    }
}
