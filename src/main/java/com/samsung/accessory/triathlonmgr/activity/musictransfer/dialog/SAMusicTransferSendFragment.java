/*
 * Shows the progress of a music transfer to the accessory: onCreate binds to IBTRemoteService, and
 * once connected the fragment loads the queued tracks from the FileTransferState table into the
 * list adapter and starts UpdateHandler. The handler polls the service's send state every
 * MESSAGE_DELAY_TIME ms, refreshing the counters, progress bar and list on the UI thread through
 * updateUiAll. It closes the screen through releaseAll when the state calls for it. A broadcast
 * receiver, live between onResume and onPause, lets other components force an UPDATE or DISMISS.
 * mRemoteService, mUpdateHandler and mTotalCount are shared by the connection callback, the
 * handler and updateUiAll, and releaseAll nulls mUpdateHandler to stop the polling loop.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.dialog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.FileTransferStateDB;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.BaseListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.PickerTrackListFragment;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.list.adapter.TransferListAdapter;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppConstants;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.MusicContents;

import java.util.ArrayList;
import java.util.Locale;

public class SAMusicTransferSendFragment extends PickerTrackListFragment implements AppConstants.Action.Dialog {

	public static final String TAG = "Triathlon_SAMusicTransferSendFragment";
	/**
	 * Polling interval in milliseconds between UPDATE messages while the transfer is preparing,
	 * sending or sent.
	 */
	private static final int MESSAGE_DELAY_TIME = 500;
	/**
	 * Holds the send state seen on the previous handler pass; it starts at 1 and is only written
	 * to the log.
	 */
	private int mSendFileState = 1;
	
	private static final int UPDATE = 1;
	private static final int DISMISS = 2;
	/**
	 * Set to null by releaseAll, which makes handleMessage skip all work; onServiceConnected
	 * creates a new one if it finds it null.
	 */
	private Handler mUpdateHandler = new UpdateHandler();
	private TextView mFileNameView;
	private TextView mSentRateView;
	private ProgressBar mProgressBar;
	private TextView mCountView;
	/**
	 * Number of rows in the FileTransferState table at the last read; it is the denominator of the
	 * percentage in updateUiAll.
	 */
	private int mTotalCount;
	
	
	private IBTRemoteService mRemoteService = null;
	/**
	 * True only while a bindService call has succeeded and unbindService has not yet run, so
	 * onDestroy unbinds at most once.
	 */
	private boolean mBound = false;
	/**
	 * The connect callback fills the list before the first UPDATE is posted, so the first poll
	 * already has a total to divide by.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder obj) {
			Log.v(TAG, "onServiceConnected");
			mRemoteService = IBTRemoteService.Stub.asInterface(obj);
			ArrayList<AppConstants.SendTrack> list = new ArrayList<AppConstants.SendTrack>();
			FileTransferStateDB db = FileTransferStateDB.newConnect(getAttachedActivity());
			SLog.d("-- new SendTrack() -----------------------------------------------");
			// Each row gives a SendTrack built from title, album id and state, in that column
			// order, which the getString/getLong indexes below rely on.
			Cursor c = db.rawQuery(String.format(Locale.US, "SELECT title, album_id, state FROM %s", "FileTransferState"), null);
			while (c.moveToNext()) {
				AppConstants.SendTrack sendTrack = new AppConstants.SendTrack(c.getString(0), c.getLong(1), c.getString(2));
				list.add(sendTrack);
				SLog.d("[" + c.getString(0) + ", " + c.getLong(1) + ", " + c.getString(2) + "]");
			}
			c.close();
			SLog.d("------------------------------------------------------------------");
			db.disconnect();
			// mTotalCount is set before the first UPDATE so the first progress figure is not
			// forced to 0.
			mTotalCount = list.size();
			((TransferListAdapter) getAdapter()).setSelectedTracks(list, list.size());
			getAdapter().notifyDataSetChanged();
			if (mUpdateHandler == null) {
				mUpdateHandler = new UpdateHandler();
			}
			mUpdateHandler.sendEmptyMessage(UPDATE);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.v(TAG, "onServiceDisconnected");
			mRemoteService = null;
		}
	};
	
	
	/**
	 * Clears any pending message of the same kind before posting, so repeated broadcasts cause
	 * only one immediate pass.
	 */
	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

		@Override
        public void onReceive(final Context context, Intent intent) {
	        String Action = intent.getAction();
	        Log.d(TAG, "onReceive - action : " + Action);
	        if (mUpdateHandler != null) {
		        // The comparison is the constant's endsWith the received action, so the full
		        // action string matches.
		        if ("com.samsung.accessory.triathlonmgr.activity.music.action_show_send_dialog".endsWith(Action)) {
		        	mUpdateHandler.removeMessages(UPDATE);
		        	mUpdateHandler.sendEmptyMessage(UPDATE);
		        } else if ("com.samsung.accessory.triathlonmgr.activity.music.action_dismiss_send_dialog".endsWith(Action)) {
		        	mUpdateHandler.removeMessages(DISMISS);
		        	mUpdateHandler.sendEmptyMessage(DISMISS);
		        	
		        }
	        }
        }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		Intent intent = new Intent(IBTRemoteService.class.getName());
		intent.setPackage("com.samsung.accessory.triathlonmgr");
		// BIND_AUTO_CREATE starts the service if needed; the result is kept so onDestroy only
		// unbinds a binding that was made.
		mBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.music_transfer_list_contents_common, container, false);
		mFileNameView = (TextView) view.findViewById(R.id.file);
		mSentRateView = (TextView) view.findViewById(R.id.sendperc);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		mCountView = (TextView) view.findViewById(R.id.remaining);
		((TextView) view.findViewById(R.id.title)).setText(getString(
				R.string.music_transfer_sending_files_to_gear, getString(R.string.Gear_Triathlon_ABB)));
		return view;
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Switches the shared list screen from picking mode to sending mode: select-all is hidden
		// and the sending list is shown.
		setSelectAllViewVisible(View.GONE);
		setSelectAllViewEnabled(false);
		setSendingListViewVisible(View.VISIBLE);
		setSendingListViewEnabled(true);
		// Menu id 4 is the one onMenuSelected maps to cancel.
		updateMenu(4);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.samsung.accessory.triathlonmgr.activity.music.action_show_send_dialog");
		filter.addAction("com.samsung.accessory.triathlonmgr.activity.music.action_dismiss_send_dialog");

		// Android only delivers broadcasts from senders holding the given permission; registration
		// is paired with the unregister in onPause.
		getActivity()
		        .registerReceiver(
		                mUpdateReceiver,
		                filter,
		                "com.samsung.accessory.triathlonmgr.permission.SIGNATURE",
		                null);

	}
	

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		// Must stay matched with the register in onResume, since unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mUpdateReceiver);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		setSendingListViewVisible(View.INVISIBLE);
		setSendingListViewEnabled(false);
		// Unbinds whenever the bind succeeded, even if mRemoteService is null after
		// onServiceDisconnected or before the connection completes.
		if (mBound) {
			Log.d(TAG, "unbindservice");
			getActivity().unbindService(mConnection);
			mBound = false;
			mRemoteService = null;
		}
		super.onDestroy();
	}

	@Override
	protected BaseListFragment.QueryArgs onCreateQueryArgs() {
		// If the current list type and keyword give no query, the values saved in the picker's
		// preferences are loaded and the query is retried; the result can still be null.
		BaseListFragment.QueryArgs ret = MusicContents.getQueryArgs(mContext, mListType, mKeyWord);
		if (ret == null) {
			mListType = mContext.getSharedPreferences("preferences_music_transfer_picker", Context.MODE_PRIVATE).
					getInt("music_transfer_list_type", -1);
			mKeyWord = mContext.getSharedPreferences("preferences_music_transfer_picker", Context.MODE_PRIVATE).
					getString("music_transfer_keyword", null);
			ret = MusicContents.getQueryArgs(mContext, mListType, mKeyWord);
		}
		Log.v(TAG, "onCreateQueryArgs listType " +mListType + " keyWord " + mKeyWord);
		return ret;
	}

	@Override
	protected TransferListAdapter onCreateAdapter() {
		String titleColumn;
		// The title column chosen here becomes the first text line of each row.
		if(mListType == 1048583){//for folder
			titleColumn = MediaStore.Audio.Media.DISPLAY_NAME;
		}else{
			titleColumn = MediaStore.Audio.Media.TITLE;
		}
		return ((TransferListAdapter.Builder) new TransferListAdapter.Builder(this)
				.setText1Col(titleColumn)
				.setText2Col(MediaStore.Audio.Media.ARTIST)
				.setCheckBoxVisible(false)
				.setAlbumIdCol(MediaStore.Audio.Media.ALBUM_ID)
				.setLayout(R.layout.music_transfer_list_item_check))
				.build();
	}

	@Override
	protected void onListItemClick(Object l, View v, int position, long id) {
		
	}
	
	@Override
	protected int onSetListType() {
		// -1 marks an unset list type; the preference default is also -1, so it can stay unset.
		if(mListType == -1)
		{
			mListType = mContext.getSharedPreferences("preferences_music_transfer_picker", Context.MODE_PRIVATE).
					getInt("music_transfer_list_type", -1);
		}
		Log.e(TAG, "onSetListType  listType"+mListType);
		return mListType;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);
		Log.v(TAG, "onLoadFinished  ");
		setSendingListViewVisible(View.VISIBLE);
		setSendingListViewEnabled(true);
	}

	@Override
	protected String onSetKeyWord(){
		String keyWord = getKeyWord();
		// Falls back to the saved keyword without assigning it to mKeyWord, which is why both are
		// logged.
		if(keyWord == null) {
			keyWord = mContext.getSharedPreferences("preferences_music_transfer_picker", Context.MODE_PRIVATE).
					getString("music_transfer_keyword", null);
		}
		Log.e(TAG, "onSetKeyWord  keyWord"+keyWord + " mKeyWord " + mKeyWord);
		return keyWord;
	}
	
	@Override
	protected int onSetNoItemTextResId() {
		return R.string.no_tracks;
	}

	@Override
	protected void initListDivider() {
		setAlbumArtListDivider();
	}

	@Override
	protected void onMenuSelected(int id) {
		// Only id 4 (cancel) is acted on; any other id is ignored.
		switch (id) {
			case 4:
				onCancelMenuSelected();
				break;
			default:
				break;
		}
	}

	public void onCancelMenuSelected() {
		Log.d(TAG, "onCancelMenuSelected");
		releaseAll();
	}

	private void releaseAll(){
		Log.d(TAG, "releaseAll");
		// Order matters: the polling handler is stopped and nulled first so no queued UPDATE runs
		// against released resources, then the adapter and list are released, any ongoing send is
		// cancelled, and the activity is finished.
		updateMenu(1);

		if (mUpdateHandler != null) {
			mUpdateHandler.removeCallbacksAndMessages(null);
			mUpdateHandler = null;
		}
		if (getAdapter() != null) {
			getAdapter().release();
		}
		release();
		// The cancel call is made only if the service reports a send in progress; without a
		// connection no cancel is sent.
		if (mRemoteService != null) {
			try {
				if (mRemoteService.isOnSending()) {
					mRemoteService.cancelSendFiles();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (getActivity() != null){
			getActivity().finish();
		}

	}
	public void show() {
		// Removing any queued UPDATE first collapses pending polls into one immediate pass.
		mUpdateHandler.removeMessages(UPDATE);
		mUpdateHandler.sendEmptyMessage(UPDATE);
	}
	
	
	private void updateUiAll() {
		try {
			// Does nothing unless the fragment is attached, visible and connected, so polls that
			// arrive before binding or after the view is gone change no widgets.
			if (isAdded() && isVisible() && mRemoteService != null) {
				int processCount = mRemoteService.getProcessedFileCount();
				// Integer percent rounded down, e.g. 3 processed of 8 gives 300/8 = 37; a zero
				// total gives 0 rather than a division by zero.
				int progress = mTotalCount > 0 ? processCount * 100 / mTotalCount : 0;

				mFileNameView.setText(mRemoteService.getSendingFile());
				
				// The count and percent use the total from the previous table read; the table is
				// reread below and mTotalCount updated for the next pass.
				mCountView.setText(String.format(Locale.US, "%d/%d", processCount, mTotalCount));
				mSentRateView.setText(String.format(Locale.US, "%d%%", progress));
				mProgressBar.setProgress(progress);
				
				ArrayList<AppConstants.SendTrack> list = new ArrayList<AppConstants.SendTrack>();
				FileTransferStateDB db = FileTransferStateDB.newConnect(getAttachedActivity());
				Cursor c = db.rawQuery(String.format(Locale.US, "SELECT title, album_id, state FROM %s", "FileTransferState"), null);
				while (c.moveToNext()) {
					AppConstants.SendTrack sendTrack = new AppConstants.SendTrack(c.getString(0), c.getLong(1), c.getString(2));
					list.add(sendTrack);
				}
				c.close();
				db.disconnect();
				mTotalCount = list.size();
				((TransferListAdapter) getAdapter()).setSelectedTracks(list, list.size());
				getAdapter().notifyDataSetChanged();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	// Polls the remote service's send state and refreshes or closes the transfer view
	class UpdateHandler extends Handler {

		/**
		 * Local phase markers; only PREPARING gates behaviour, so that the UI refresh for service
		 * state 7 runs just on entering that state.
		 */
		private final static int IDLE = 0;
		private final static int PREPARING = 1;
		private final static int SENDING = 2;
		private final static int SENT = 3;

		private int mState = IDLE;

		private int mPosition = 0;
		private int mSendStatus = 0;

		@Override
		public void handleMessage(Message msg) {
			try {
				// Each pass rereads the service's state and position, so the branch taken depends
				// on the live state, not on the message alone.
				if ((mRemoteService != null) && (mUpdateHandler != null)) {
					mSendStatus = mRemoteService.getSendFilesState();
					mPosition = mRemoteService.getCurrentSendingPosition();
					switch (msg.what) {
						case UPDATE:
							switch (mSendStatus) {
								case 7:
									// While the state stays 7, the UI is refreshed once but
									// polling continues every MESSAGE_DELAY_TIME ms.
									if (mState != PREPARING) {
										mState = PREPARING;
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													updateUiAll();
												}
											});
										}
									}
									sendEmptyMessageDelayed(UPDATE, MESSAGE_DELAY_TIME);
									break;
								// State 1 posts nothing further, so polling stops here until a
								// broadcast or show() posts a new UPDATE.
								case 1:
									Log.d(TAG, "handleMessage IDLE  ");
									break;
								case 2:
									Log.d(TAG, "SAMusicTransferState.SENDING : " + mSendFileState + ", " + mSendStatus);
									mState = SENDING;
									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												updateUiAll();
											}
										});
									}
									sendEmptyMessageDelayed(UPDATE, MESSAGE_DELAY_TIME);
									break;
								case 3:
									Log.d(TAG, "SAMusicTransferState.SENT : " + mPosition + ", " + mSendFileState + ", " + mSendStatus);
									mState = SENT;
									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												updateUiAll();
											}
										});
									}
									sendEmptyMessageDelayed(UPDATE, MESSAGE_DELAY_TIME);
									break;
								// State 4 and any unlisted state post DISMISS; DISMISS then closes
								// the screen only for states 4 and 5, so other unlisted states end
								// polling without closing.
								case 4:
									sendEmptyMessage(DISMISS);
									break;
								default:
									Log.e(TAG, "UpdateHandler(default) sendStatus "+mSendStatus);
									sendEmptyMessage(DISMISS);
									break;
							}
							break;
						case DISMISS:
							mState = IDLE;
							Log.d(TAG, "UpdateHandler DISMISS state " + mSendStatus);
							// Uses the state read at the start of this pass; for example a DISMISS
							// handled while the state is 2 changes nothing and posts no further
							// UPDATE.
							switch (mSendStatus) {
								case 4:
								case 5:
									releaseAll();
									break;
								default:
									break;
							}
							break;
						default:
							mState = IDLE;
							break;
					}
					// Recorded after every handled message so the next SENDING or SENT log shows
					// the previous state next to the new one.
					mSendFileState = mSendStatus;
				} else {
					Log.d(TAG, "handleMessage(): mRemoteService=" + mRemoteService + ", mUpdateHandler=" + mUpdateHandler);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
