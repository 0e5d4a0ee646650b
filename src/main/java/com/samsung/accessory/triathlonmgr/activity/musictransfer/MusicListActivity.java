/*
 * Shows the track list stored on the connected device and keeps it current while the device's
 * background service syncs it. onCreate binds the remote service, and a connection asks for the
 * list unless the stored sync-done flag is set. The service then sends broadcasts that this
 * fragment receives only between onResume and onPause. Each broadcast refreshes the adapter from
 * its database, toggles the sync progress row or the sync button, or highlights and scrolls to the
 * last played track. The adapter and the service binding are owned here and are released in
 * onDestroy.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.FileSizeNotation;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.Locale;

public class MusicListActivity extends BaseFragment implements ServiceConnection {
    private static String TAG = "Triathlon_MusicListActivity";
    /**
     * Set in onAttach and used for binding, receivers and resources, so it is valid only once the
     * fragment is attached.
     */
    private Context mContext;
    /**
     * Null until onServiceConnected and again after a disconnect or unbind; every caller checks it
     * before use.
     */
    private IBTRemoteService mRemoteService;
    private ListView mMusicList;
    private MusicListAdapter mMusicListAdapter;
    private ActionBarButton mActionBarSyncButton;

    /**
     * Built in onCreate and reused on each onResume registration.
     */
    private IntentFilter mIntentFilter;


    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach() : " + context);
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach(activity) : " + activity);
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so mContext from onAttach is already set; the binding lasts until
        // onDestroy unbinds it.
        bindRemoteService();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.ON_STARTED_MUSIC_LIST");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.ON_RECEIVED_MUSIC_LIST");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.ON_FINISHED_MUSIC_LIST");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.ON_FAILED_MUSIC_LIST");
        mIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.ON_UPDATED_MUSIC_STATUS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView() : " + mContext);
        View view = inflater.inflate(R.layout.activity_music_on_gear, container, false);
        mMusicList = (ListView) view.findViewById(R.id.music_file_list);

        final TextView noMusicExpl = (TextView) view.findViewById(R.id.music_list_explanation_text);
        final TextView noMusicHeader = (TextView) view.findViewById(R.id.manage_tracks_sub_header_text);
        mMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickedListItem(parent, view, position, id);
            }
        });
        mMusicListAdapter = new MusicListAdapter(mContext);
        mMusicList.setAdapter(mMusicListAdapter);
        // Seeds the adapter from stored preferences so the list shows the last known state before
        // any broadcast arrives.
        mMusicListAdapter.setLastMusicStatus(Util.getLastPlayedMusicStatus(mContext),
                Util.getLastPlayedMusicName(mContext));
        mMusicListAdapter.setMusicCount(Util.getLastStorageTracks(mContext));
        mMusicListAdapter.setShowSyncProgress(Util.getMusicListSyncOngoing(mContext));

        long totalSize = Util.getLastStorageTotalSize(mContext);
        long availSize = Util.getLastStorageAvailSize(mContext);
        int tracks = Util.getLastStorageTracks(mContext);
        FileSizeNotation usedSizeNotation = new FileSizeNotation(totalSize - availSize);
        // Builds the header, such as "5 tracks (<used> /8.0GB)": used is total minus available
        // bytes, shown by FileSizeNotation, and the total is bytes divided by 1024 three times, so
        // 8589934592 bytes prints 8.0GB.
        String text = String.format(Locale.US, "%d %s (%s%s /%.1fGB)", tracks,
                getString(R.string.tracks).toLowerCase(Locale.US),
                usedSizeNotation.getNumberString(), usedSizeNotation.getUnitString(),
                ((double) totalSize) / 1024 / 1024 / 1024);
        // The same text goes to the adapter, whose row 0 carries its own header, and to the
        // layout's header shown when the list is hidden.
        mMusicListAdapter.setHeaderText(text);
        noMusicHeader.setText(text);

        // The explanation depends on whether tracks are controlled from the phone; the adapter
        // builds the same string for its row 0.
        String explString = mContext.getString(R.string.music_sync_and_play) + " ";
        if (Util.getControlPhoneViaPrefs(getActivity())) {
            explString += mContext.getString(R.string.music_to_play_tracks);
        } else {
            explString += mContext.getString(R.string.music_you_can_play);
        }
        noMusicExpl.setText(explString);
        // With no stored tracks the list is hidden so the layout's own header and explanation show
        // instead; onFinishedMusicList makes it visible again.
        if (Util.getLastStorageTracks(mContext) == 0) {
            mMusicList.setVisibility(View.GONE);
        }

        // The button is only created here; it is added to the action bar only after a failed sync.
        mActionBarSyncButton = new ActionBarButton(0,
                R.string.music_list_sync, 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onClickActionBarSync();
                    }
                }, R.xml.xml_button_selector);

        return view;
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper
                .setActionBarTitle(mContext.getString(R.string.music_card_name,
                        mContext.getString(R.string.Gear_Triathlon_ABB)));
    }

    /**
     * A sync has started: the progress row follows the stored ongoing flag and the sync button is
     * taken away so a second request can't be made mid-sync.
     */
    private void onStartedMusicList() {
        Log.d(TAG, "onStartedMusicList()");
        mMusicListAdapter.setShowSyncProgress(Util.getMusicListSyncOngoing(mContext));
        mMusicListAdapter.updateDataSet();
        mMusicListAdapter.notifyDataSetChanged();
        hideActionBarSyncButton();
    }

    /**
     * Each received batch re-queries the database so the progress row counts the rows stored so
     * far.
     */
    private void onUpdatedMusicList() {
        Log.d(TAG, "onUpdatedMusicList()");
        mMusicListAdapter.updateDataSet();
        mMusicListAdapter.notifyDataSetChanged();
    }

    /**
     * Ending the sync shows the list even if it was hidden for having no tracks, and turns off the
     * progress row, which also re-enables row clicks.
     */
    private void onFinishedMusicList() {
        Log.d(TAG, "onFinishedMusicStatus()");
        mMusicList.setVisibility(View.VISIBLE);
        mMusicListAdapter.setShowSyncProgress(false);
        mMusicListAdapter.updateDataSet();
        mMusicListAdapter.notifyDataSetChanged();
    }

    /**
     * Restores the sync button so the user can retry.
     */
    private void onFailedMusicList() {
        Log.d(TAG, "onFailedMusicList()");
        showActionBarSyncButton();
        Toast.makeText(mContext, mContext.getString(R.string.music_transfer_failed), Toast.LENGTH_LONG).show();
    }

    /**
     * The list id is passed to the service as the track to play, unless tracks are controlled from
     * the phone, in which case only a hint is shown.
     */
    private void onClickedListItem(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "id : " + id);
        if (Util.getControlPhoneViaPrefs(getActivity())) {
            Toast.makeText(mContext, mContext.getString(R.string.music_to_play_tracks), Toast.LENGTH_LONG).show();
        } else {
            try {
                if(mRemoteService!=null) {
                    mRemoteService.requestPlayMusic(id);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skipped when the stored sync-done flag is already set or the service is not bound yet.
     */
    private void onClickActionBarSync() {
        try {
            if(mRemoteService!=null && !Util.getMusicListSyncDone(mContext)) {
                mRemoteService.requestMusicList();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void showActionBarSyncButton() {
        this.mActionBarHelper.addActionButton(this.mActionBarSyncButton);
    }

    private void hideActionBarSyncButton() {
        // Removes every action bar button, not only the sync button.
        this.mActionBarHelper.removeAllActionBarButtons();
    }

    /**
     * Highlights the named track and, only when the status is 0, scrolls the list so it is in
     * view; the returned id is used directly as a list position and a negative id means the name
     * was not found.
     */
    private void onUpdatedMusicStatus(Intent intent) {
        String lastMusicName = intent.getStringExtra("name");
        int lastMusicState = intent.getIntExtra("status", 0);
        Log.d(TAG, "onUpdatedMusicStatus() : lastMusicName=" + lastMusicName + " lastMusicState=" + lastMusicState);
        mMusicListAdapter.setLastMusicStatus(lastMusicState, lastMusicName);
        mMusicListAdapter.notifyDataSetChanged();
        int id = mMusicListAdapter.getIdByMusicFilename(lastMusicName);
        Log.d(TAG, "smoothScrollToPosition() : id=" + id
                + ", mMusicList.getFirstVisiblePosition()="
                + mMusicList.getFirstVisiblePosition()
                + ", mMusicList.getLastVisiblePosition()="
                + mMusicList.getLastVisiblePosition());
        if (id < 0) return;
        if (lastMusicState != 0) return;
        int firstPosition = mMusicList.getFirstVisiblePosition();
        int lastPosition = mMusicList.getLastVisiblePosition();
        // The page size is the count of visible rows minus one; it sets how far the list may jump
        // before smooth scrolling.
        int pageItemCount = lastPosition - firstPosition;
        // Jump close to the target first when it is far away, then scroll smoothly the rest
        if (id <= firstPosition) {
            if(id + pageItemCount * 2 < firstPosition ) {
                mMusicList.setSelection(id + pageItemCount * 2);
            }
            mMusicList.smoothScrollToPosition(id);
        }
        // Example downward: first 0, last 7, page 7, id 40; 0 is below 40 - 21 = 19, so the list
        // jumps to 19 and then scrolls smoothly to 40.
        if (lastPosition <= id) {
            if(firstPosition < id - pageItemCount * 3 ) {
                mMusicList.setSelection(id - pageItemCount * 3);
            }
            mMusicList.smoothScrollToPosition(id);
        }
    }

    private void bindRemoteService() {
        Log.d(TAG, "bindRemoteService(): "+mRemoteService);
        // The service is bound by its interface name within this app's own package;
        // BIND_AUTO_CREATE starts it if it isn't running.
        Intent intent = new Intent(IBTRemoteService.class.getName());
        intent.setPackage("com.samsung.accessory.triathlonmgr");
        mContext.bindService(intent, this,
                Context.BIND_IMPORTANT |
                        Context.BIND_AUTO_CREATE);
    }
    private void unbindRemoteService() {
        Log.d(TAG, "unbindRemoteService(): "+mRemoteService);
        mContext.unbindService(this);
        // Cleared so later calls skip the remote service.
        mRemoteService = null;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mRemoteService = IBTRemoteService.Stub.asInterface(service);
        Log.d(TAG, "onServiceConnected(): "+mRemoteService);
        try {
            // A connection triggers the first list request only when no completed sync is stored.
            if(!Util.getMusicListSyncDone(mContext)) {
                mRemoteService.requestMusicList();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected(): "+mRemoteService);
        mRemoteService = null;
        // On an unexpected disconnect the fragment binds again at once so later clicks and syncs
        // can reach the service.
        bindRemoteService();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if(mRemoteService!=null) {
                // If the service reports the stored device is no longer connected, the hosting
                // activity is closed; before the first connection this check is skipped.
                if(!mRemoteService.isConnected(Util.getBTAddressPerf(mContext))) {
                    Log.d(TAG, "finish() by disconnect");
                    getActivity().finish();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        updateUI();
        // Registered on resume and removed on pause, so broadcasts while paused are missed and
        // updateUI reloads the last played state from preferences instead.
        registerBroadcastReceiver();
    }

    @Override
    public void onPause() {
        unregisterBroadcastReceiver();
        super.onPause();
    }

    private void updateUI() {
        mMusicListAdapter.setLastMusicStatus(Util.getLastPlayedMusicStatus(mContext), Util.getLastPlayedMusicName(mContext));
        mMusicListAdapter.notifyDataSetChanged();
    }

    private void registerBroadcastReceiver() {
        Log.d(TAG, "registerBroadcastReceiver()");
        // Only senders holding the named permission can reach this receiver.
        mContext.registerReceiver(mBroadcastReceiver, mIntentFilter,
                "com.samsung.accessory.triathlonmgr.permission.SIGNATURE", null);
    }

    private void unregisterBroadcastReceiver() {
        Log.d(TAG, "unregisterBroadcastReceiver()");
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Routes each of the five service actions in mIntentFilter to its handler; any other action is
     * ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() : " + intent.getAction());
            if (intent.getAction()
                    .equals("com.samsung.accessory.triathlon.service.action.ON_STARTED_MUSIC_LIST")) {
                onStartedMusicList();
            } else if (intent.getAction().
                    equals("com.samsung.accessory.triathlon.service.action.ON_RECEIVED_MUSIC_LIST")) {
                onUpdatedMusicList();
            } else if (intent.getAction().
                    equals("com.samsung.accessory.triathlon.service.action.ON_FINISHED_MUSIC_LIST")) {
                onFinishedMusicList();
            } else if (intent.getAction().
                    equals("com.samsung.accessory.triathlon.service.action.ON_FAILED_MUSIC_LIST")) {
                onFailedMusicList();
            } else if (intent.getAction()
                    .equals("com.samsung.accessory.triathlon.service.action.ON_UPDATED_MUSIC_STATUS")) {
                onUpdatedMusicStatus(intent);
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if(mMusicListAdapter!=null) {
            mMusicListAdapter.destroy();
        }
        // The adapter closes its cursor and database before the service is unbound.
        unbindRemoteService();
        super.onDestroy();
    }

    /**
     * Returns true when the version's last three characters compare at or above "PH6" ignoring
     * case, by plain string order; for example a suffix "ph9" passes and "PG9" fails. Null or
     * strings shorter than three characters return false.
     */
    public static boolean isSupportedDevice(String version) {
        boolean result = false;
        if(version!=null) {
            if (version.length() >= 3) {
                if (version.substring(version.length() - 3).compareToIgnoreCase("PH6") >= 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        Log.d(TAG, "isSupportedDevice() : version="+version+", result="+result);
        return result;
    }
}
