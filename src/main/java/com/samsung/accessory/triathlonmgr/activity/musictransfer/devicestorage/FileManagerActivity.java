/*
 * Lists the music tracks that DeviceStorageUtil reports as synced. Each item holds one file
 * reference per USB storage volume, and the user can add tracks through the transfer picker or
 * select and delete them. The adapter runs in one of two modes. In LIST mode a FileObserver on the
 * first volume's music folder posts list reloads to a main-thread handler. In EDIT mode watching
 * stops and the action bar becomes a select-all box with a count and a delete button, which starts
 * DeleteFilesAsyncTask; its finish callback restores LIST mode and reloads. The static entry
 * points first copy unsynced files from the first volume to the second, one SyncFileAsyncTask at a
 * time, sequenced by sEventHandler messages over shared static fields, then open this activity.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.Constants;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.TriathlonMainFragmentActivity;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.SAMusicTransferPickerActivity;
import com.samsung.accessory.triathlonmgr.permission.util.PermissionManager;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButtonView;
import com.samsung.android.uhm.framework.ui.base.GeneralActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements three interfaces: the adapter's change listener, so the action bar follows the list
 * contents; the delete task's finish callback; and ServiceConnection for the remote service it
 * binds itself.
 */
public class FileManagerActivity
		extends GeneralActivity
		implements onFileListAdapterDataSetChangedListener, DeleteFilesAyncTaskFinishedCallback, ServiceConnection
{
	private static String TAG = "Triathlon_FileManagerActivity";

	private Context mContext;

	private FileListAdapter mFileListAdapter;
	private ListView mFileList;
	private TextView mNoFileSubHeaderText;

	private ActionBarButtonView mActionBarDoneButtonView;
	private View mActionBarSelectAll;
	private CheckBox mActionBarSelectAllCheckBox;
	private TextView mActionBarSelectAllTextView;


	/**
	 * Spans the full action-bar width; it is applied to the select-all view each time EDIT mode
	 * installs it.
	 */
	private ActionBar.LayoutParams mActionBarSelectAllLayout
		= new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
	private ActionBarButton mActionBarAddButton;
	private ActionBarButton mActionBarDeleteButton;

	/**
	 * Stays null when fewer than two USB storage paths exist; every use checks for null and logs
	 * instead of failing.
	 */
	private MusicFolderObserver mMusicFolderObserver;
	private String mMusicPath;

	/**
	 * True from the delete task's onPreExecute until the end of its onPostExecute; onBackPressed
	 * drops the back key while it is set, so EDIT mode cannot be left mid-delete.
	 */
	private boolean mIsOnDeleting = false;
	/**
	 * Built when the activity is constructed, so runnables posted from the observer's own thread
	 * run updateFileList on the UI thread; queued posts are dropped in onPause and on entering
	 * EDIT mode.
	 */
	private Handler mFileListUpdateHandler = new Handler();
	private Runnable mFileListUpdateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateFileList();
		}
	};

	/**
	 * Holds the OTG mount and unmount actions; the receiver is registered with it only between
	 * onResume and onPause.
	 */
	private IntentFilter mOTGIntentFilter;
	/**
	 * Starts as the main activity's static reference, is replaced when this activity's own binding
	 * connects, and is cleared on disconnect or unbind.
	 */
	private IBTRemoteService mRemoteService;
	/**
	 * The custom permission dialog, kept so chkPermission does not open a second one while it is
	 * still showing.
	 */
	private AlertDialog dialog;

	/**
	 * Sets up the window, service binding, action-bar buttons and list, then opens in LIST mode.
	 * With the SHOW_FRAGMENT extra set, the picker is also started over this screen with no
	 * animation.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "FileManagerActivity.onCreate():");

		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (Build.VERSION.SDK_INT >= 23) {//Build.VERSION_CODES.M
			// status bar color with light status bar icons on M (23) and higher
			getWindow().setStatusBarColor(getResources().getColor(R.color.background));
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		} else if (21 <= android.os.Build.VERSION.SDK_INT && android.os.Build.VERSION.SDK_INT < 23) {//Build.VERSION_CODES.LOLLIPOP
			getWindow().setStatusBarColor(getResources().getColor(R.color.indicator_bar_color_los));
		}

		mContext = this;

		// Lets onResume check OTG state even before bindRemoteService delivers a proxy through
		// onServiceConnected.
		mRemoteService = TriathlonMainFragmentActivity.remoteService;
		bindRemoteService();
		mOTGIntentFilter = new IntentFilter();
		mOTGIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED");
		mOTGIntentFilter.addAction("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED");

		setContentView(R.layout.activity_music_file_manager);

		// Builds the select-all view and its done button before any mode change, since the EDIT
		// branch of changeFileListType and onFileListAdapterDataSetChanged both use them.
		createEditActionBar();

		mActionBarAddButton = new ActionBarButton(
				0,
				R.string.music_device_storage_add,
				0,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onClickActionBarAdd();
					}
				}, R.xml.xml_button_selector);

		mActionBarDeleteButton = new ActionBarButton(
		       0,
		       R.string.music_device_storage_delete,
		       0,
		       new View.OnClickListener()
		       {
		           @Override
		           public void onClick(View v)
		           {
				onClickActionBarDelete();
		           }
            }, R.xml.xml_button_selector);


		mFileList = (ListView) findViewById(R.id.music_file_list);
		mNoFileSubHeaderText = (TextView)findViewById(R.id.manage_tracks_sub_header_text);

		String explanation = mContext.getString(R.string.music_manage_tracks_sub, mContext.getString(R.string.iconx));
		TextView noFileExplTextView = (TextView) findViewById(R.id.manage_tracks_explanation_text);
		noFileExplTextView.setText(explanation);

		// Begins with an empty item list; onResume fills it through updateFileList, and the
		// adapter reports changes back to this activity as its listener.
		mFileListAdapter = new FileListAdapter(this, ListType.LIST, new ArrayList<FileListItem>(), this);
		mFileList.setAdapter(mFileListAdapter);
		mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onFileListItemClick(parent, view, position, id);
			}
		});
		mFileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				return onFileListItemLongClick(parent, view, position, id);
			}
		});

		// The folder to watch is taken from the first path only when at least two paths exist, the
		// same two volumes that SyncFileAsyncTask and deletion work with.
		ArrayList<String> paths = DeviceStorageUtil.getUsbStoragePaths();
		if (paths.size() >= 2) {
			mMusicPath = paths.get(0) + "/music";
			if (mMusicPath != null) {
				mMusicFolderObserver = new MusicFolderObserver(mMusicPath);
			}
		}

		// Entering LIST mode also starts the observer when one exists; onResume starts it again.
		changeFileListType(ListType.LIST);

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getBooleanExtra("SHOW_FRAGMENT", false)) {
				Log.d(TAG, "SHOW_FRAGMENT == true");

				overridePendingTransition(0, R.anim.activity_fade_out);

				Intent pIntent = new Intent(this, SAMusicTransferPickerActivity.class);
				pIntent.putExtra("SHOW_FRAGMENT", true);
				pIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(pIntent);
			}
		}
	}

	/**
	 * Registers the unmount receiver, accepting only senders that hold the given signature
	 * permission, and closes the screen if the service reports no OTG connection. In LIST mode it
	 * reloads the list and resumes watching; in EDIT mode both are skipped, so the user's checks
	 * survive a pause.
	 */
	@Override
	protected void onResume()
	{
		registerReceiver(mOTGBroadcastReceiver, mOTGIntentFilter, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE", null);

		try {
			// finish does not return early, so the rest of onResume still runs after it.
			if (mRemoteService != null && !mRemoteService.isOTGConnected()) {
				finish();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (mFileListAdapter.getListType() == ListType.LIST) {
			updateFileList();
			if (mMusicFolderObserver != null) {
				mMusicFolderObserver.startWatching();
			} else {
				Log.e(TAG, "mMusicFolderObserver == null !!!");
			}
		}

		super.onResume();


		// ask for the permissions again if the basic ones are not granted
		if (!PermissionManager.getInstance().isBasicPermissionGranted(this, Constants.ALL_PERMISSONLIST)) {
			chkPermission();
		}
	}

	/**
	 * Mirrors onResume: the receiver is unregistered, watching stops, and any queued reload is
	 * dropped so none runs while paused.
	 */
	@Override
	protected void onPause()
	{
		unregisterReceiver(mOTGBroadcastReceiver);

		if (mMusicFolderObserver != null) {
			mMusicFolderObserver.stopWatching();
		} else {
			Log.e(TAG, "mMusicFolderObserver == null !!!");
		}

		mFileListUpdateHandler.removeCallbacksAndMessages(null);

		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the bind made in onCreate; mRemoteService is nulled so no later callback uses
		// the stale proxy.
		unbindRemoteService();

		super.onDestroy();
	}

	/**
	 * Applies the fade transition after every finish, including those triggered by the unmount
	 * receiver and the service checks.
	 */
	@Override
	public void finish()
	{
		super.finish();

		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	@Override
	protected void customizeActionBar()
	{
		getActionBarHelper().setActionBarTitle(R.string.music_manage_tracks);
	}

	/**
	 * Inflates the custom action-bar view used in EDIT mode: a select-all check box, a count text,
	 * and a delete button built in code that calls onClickActionBarDone. The view is attached to
	 * the action bar only by changeFileListType(EDIT).
	 */
	private void createEditActionBar()
	{
		mActionBarSelectAll = LayoutInflater.from(mContext).inflate(R.layout.actionbar_select_all, null);

		mActionBarSelectAllCheckBox = (CheckBox) mActionBarSelectAll.findViewById(R.id.actionbar_select_checkbox);
		mActionBarSelectAllTextView = (TextView) mActionBarSelectAll.findViewById(R.id.actionbar_select_count);

		getActionBarHelper();

		mActionBarSelectAllCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Copies the box's new state to every item, then redraws so the rows and count
				// follow.
				mFileListAdapter.setCheckedAll(mActionBarSelectAllCheckBox.isChecked());
				mFileListAdapter.notifyDataSetChanged();
			}
		});

		ActionBarButtonView actionButtonView = (ActionBarButtonView) LayoutInflater.from(mContext)
				.inflate(R.layout.action_bar_button, null);
		actionButtonView.setGravity(Gravity.CENTER);
		actionButtonView.setFocusable(true);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		actionButtonView.setLayoutParams(param);
		actionButtonView.setText(R.string.music_device_storage_delete);
		actionButtonView.setTextSize(15);
		actionButtonView.setTextColor(mContext.getResources().getColor(R.color.actionbar_tint_title_color));
		// The dimension is rounded to whole pixels and used for both the left and right padding.
		int ACTIONBAR_BUTTON_MARGIN = (int) Math
				.round(mContext.getResources().getDimension(R.dimen.actionbar_button_margin));
		actionButtonView.setPadding(ACTIONBAR_BUTTON_MARGIN, 0, ACTIONBAR_BUTTON_MARGIN, 0);
		actionButtonView.setActionButtonIndex(0);
		actionButtonView.setBackgroundResource(R.xml.xml_button_selector);
		actionButtonView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onClickActionBarDone();
			}
		});
		((LinearLayout) mActionBarSelectAll.findViewById(R.id.ly_action_btn_holder)).addView(actionButtonView);
		mActionBarDoneButtonView = actionButtonView;
	}

	/**
	 * In EDIT mode back leaves selection instead of closing: checks are cleared, LIST mode is
	 * restored and the list reloaded. While a delete is running the key is dropped instead.
	 */
	@Override
	public void onBackPressed()
	{
		Log.d(TAG, "onBackPressed():");

		if (mFileListAdapter.getListType() == ListType.EDIT) {
			if (mIsOnDeleting) {
				Log.d(TAG, "ignored back key because on deleting...");
			} else {
				mFileListAdapter.setCheckedAll(false);
				changeFileListType(ListType.LIST);
				updateFileList();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void onClickActionBarAdd()
	{
		Log.d(TAG, "onClickActionBarAdd():");

		Intent intent = new Intent();
		intent.setClass(mContext, SAMusicTransferPickerActivity.class);
		startActivity(intent);
	}

	/**
	 * Enters EDIT mode with nothing checked, so the done button starts hidden and the prompt text
	 * shows.
	 */
	private void onClickActionBarDelete()
	{
		Log.d(TAG, "onClickActionBarDelete():");

		mFileListAdapter.setCheckedAll(false);
		changeFileListType(ListType.EDIT);
	}

	private void onClickActionBarDone()
	{
		Log.d(TAG, "onClickActionBarDone():");
		// Disabled so a second tap cannot start another delete; onDeleteFilesAyncTaskFinished
		// enables it again.
		mActionBarDoneButtonView.setEnabled(false);

		startDeleteFiles();
	}

	/**
	 * Keeps list visibility and the action bar in step with the adapter. In LIST mode the bar is
	 * rebuilt only when the list switches between empty and non-empty, detected by comparing the
	 * ListView's current visibility: empty hides the list and offers only add, non-empty shows it
	 * with add and delete. In EDIT mode the count and done button follow the checked items: three
	 * checked shows "3" and the button, none shows the select prompt and hides it.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onFileListAdapterDataSetChanged()
	{
		switch (mFileListAdapter.getListType()) {
			case LIST: {
				if (mFileListAdapter.getFileCount() == 0) {
					if (mFileList.getVisibility() != View.GONE) {
						mFileList.setVisibility(View.GONE);

						getActionBarHelper().restoreDefaultCustomView();
						getActionBarHelper().removeAllActionBarButtons();
						getActionBarHelper().setActionBarTitle(R.string.music_manage_tracks);

						getActionBarHelper().addActionButton(mActionBarAddButton);
					}
				} else {
					if (mFileList.getVisibility() != View.VISIBLE) {
						mFileList.setVisibility(View.VISIBLE);

						getActionBarHelper().restoreDefaultCustomView();
						getActionBarHelper().removeAllActionBarButtons();

						getActionBarHelper().addActionButton(mActionBarAddButton);
						getActionBarHelper().addActionButton(mActionBarDeleteButton);
					}
				}
			}
			break;
			case EDIT: {
				mFileList.setVisibility(View.VISIBLE);

				int checkedItemCount = mFileListAdapter.getCheckedItemCount();
				if (checkedItemCount > 0) {
					mActionBarDoneButtonView.setVisibility(View.VISIBLE);
					mActionBarSelectAllTextView.setText(String.valueOf(checkedItemCount));
				} else {
					mActionBarDoneButtonView.setVisibility(View.INVISIBLE);
					mActionBarSelectAllTextView.setText(R.string.music_select_items);
				}
			}
			break;
			default:
				// do nothing
				break;
		}

		// Runs after the switch in every mode, so the select-all box is ticked only while every
		// item is checked.
		mActionBarSelectAllCheckBox.setChecked(mFileListAdapter.isAllChecked());
	}

	private void onFileListItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (position != 0) { // ignore file list info
			// position starts with 0 and includes mFileListInfo
			switch (mFileListAdapter.getListType()) {
				case LIST: {
					File file = mFileListAdapter.getItem(position).mFileReferenceA;
					Intent viewIntent = new Intent("android.intent.action.VIEW");
					Uri uri = Uri.fromFile(file);
					viewIntent.setDataAndType(uri, "audio/*");
					startActivity(viewIntent);
				}
				break;
				case EDIT: {
					mFileListAdapter.getItem(position).mChecked =
							!mFileListAdapter.getItem(position).mChecked;
					mFileListAdapter.notifyDataSetChanged();
				}
				break;
				default:
					// do nothing
					break;
			}
		}
	}

	/**
	 * A long press on a file row in LIST mode checks that row and switches to EDIT, so the
	 * selection starts with it; returning true consumes the press so no click follows. In EDIT
	 * mode or on the info row it returns false.
	 */
	private boolean onFileListItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		boolean ret = false;

		if (position != 0) { // ignore file list info
			// position starts with 0 and includes mFileListInfo
			switch (mFileListAdapter.getListType()) {
				case LIST: {
					mFileListAdapter.getItem(position).mChecked = true;
					changeFileListType(ListType.EDIT);
					ret = true;
				}
				break;
				default:
					// do nothing
					break;
			}
		}

		return ret;
	}

	/**
	 * Runs on the main thread from the task's onPostExecute, before mIsOnDeleting is cleared.
	 * Returning to LIST mode restarts the observer, and the reload drops the deleted files from
	 * view.
	 */
	@Override
	public void onDeleteFilesAyncTaskFinished()
	{
		Log.d(TAG, "onDeleteFilesAyncTaskFinished():");

		changeFileListType(ListType.LIST);
		updateFileList();

		mActionBarDoneButtonView.setEnabled(true);
	}

	/**
	 * Switches the adapter mode and rebuilds the action bar for it. LIST resets the title, always
	 * offers add, offers delete only when files exist, and restarts the observer. EDIT first stops
	 * the observer and drops queued reloads, so no refresh reloads the items while the user is
	 * checking them, then installs the select-all view with the count and done button set from the
	 * current checks.
	 */
	private void changeFileListType(ListType type)
	{
		switch (type) {
			case LIST: {
				mFileListAdapter.setListType(ListType.LIST);

				getActionBarHelper().restoreDefaultCustomView();
				getActionBarHelper().removeAllActionBarButtons();
				getActionBarHelper().setActionBarTitle(R.string.music_manage_tracks);

				if (mFileListAdapter.getFileCount() == 0) {
					mFileList.setVisibility(View.GONE);
					getActionBarHelper().addActionButton(mActionBarAddButton);
				} else {
					mFileList.setVisibility(View.VISIBLE);
					getActionBarHelper().addActionButton(mActionBarAddButton);
					getActionBarHelper().addActionButton(mActionBarDeleteButton);
				}

				mFileListAdapter.notifyDataSetChanged();

				if (mMusicFolderObserver != null) {
					mMusicFolderObserver.startWatching();
				} else {
					Log.e(TAG, "mMusicFolderObserver == null !!!");
				}
			}
			break;
			case EDIT: {

				if (mMusicFolderObserver != null) {
					mMusicFolderObserver.stopWatching();
				} else {
					Log.e(TAG, "mMusicFolderObserver == null !!!");
				}

				mFileListUpdateHandler.removeCallbacksAndMessages(null);

				mFileListAdapter.setListType(ListType.EDIT);
				mFileList.setVisibility(View.VISIBLE);

				getActionBarHelper().restoreDefaultCustomView();
				getActionBarHelper().removeAllActionBarButtons();

				getActionBarHelper().setActionCustomView(mActionBarSelectAll, mActionBarSelectAllLayout);

				int checkedItemCount = mFileListAdapter.getCheckedItemCount();
				if (checkedItemCount > 0) {
					mActionBarDoneButtonView.setVisibility(View.VISIBLE);
					mActionBarSelectAllTextView.setText(String.valueOf(checkedItemCount));
				} else {
					mActionBarDoneButtonView.setVisibility(View.INVISIBLE);
					mActionBarSelectAllTextView.setText(R.string.music_select_items);
				}

				mFileListAdapter.notifyDataSetChanged();
			}
			break;
			default:
				// do nothing
				break;
		}

	}

	/**
	 * Reloads the items and builds one status line, shared by the list's info row and the
	 * empty-state header. Used space is total minus available, and the total is shown in GB by
	 * dividing by 1024 three times. For example, 12 items on an 8589934592-byte volume print as
	 * 12, the lowercased tracks label, the used size in FileSizeNotation's form, then "/8.0GB)".
	 * Locale.US keeps the digits and decimal point fixed.
	 */
	private void updateFileList()
	{
		ArrayList<FileListItem> fileListItemArray = DeviceStorageUtil.createSyncedFileListArray();
		mFileListAdapter.updateFileListItemArray(fileListItemArray);

		// status text
		int trackCount = fileListItemArray.size();
		long totalSize = DeviceStorageUtil.getOTGTotalSize();
		long availSize = DeviceStorageUtil.getOTGAvailableSize();
		long usedSize = totalSize - availSize;

		FileSizeNotation usedSizeNotation = new FileSizeNotation(usedSize);
		String text = String.format(Locale.US,
			"%d %s (%s%s /%.1fGB)",		// count tracks (used /total GB)
			trackCount, getString(R.string.tracks).toLowerCase(Locale.US),
			usedSizeNotation.getNumberString(), usedSizeNotation.getUnitString(),
			(double)totalSize/1024/1024/1024);
		mFileListAdapter.updateFileListInfo(text);

		mNoFileSubHeaderText.setText(text);
		mFileListAdapter.notifyDataSetChanged();
	}

	/**
	 * Collects only the checked items. An empty selection still starts the task, which then
	 * deletes nothing and returns to LIST mode.
	 */
	private void startDeleteFiles()
	{
		ArrayList<FileListItem> fileListItemArray = mFileListAdapter.getFileListItemArray();

		// create the delete list to avoid refer the list changed by onFileListAdapterDataSetChanged()
		ArrayList<FileListItem> deleteList = new ArrayList<>();
		for (FileListItem inItem : fileListItemArray) {
			if (inItem.mChecked) {
				deleteList.add(inItem);
			}
		}

		new DeleteFilesAsyncTask(mContext, deleteList, this).execute();
	}

	/**
	 * Deletes each selected track from both volumes off the main thread, behind a spinner the user
	 * cannot cancel, then hands control back through the callback. It is an inner class so it can
	 * set the activity's mIsOnDeleting flag.
	 */
	class DeleteFilesAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		private Context mContext;
		private ArrayList<FileListItem> mDeleteList;
		private ProgressDialog mProgressDialog;
		private DeleteFilesAyncTaskFinishedCallback mCallBack;

		DeleteFilesAsyncTask(Context context,
			ArrayList<FileListItem> deleteList, DeleteFilesAyncTaskFinishedCallback callback)
		{
			Log.d(TAG, "DeleteFilesAsyncTask()");

			mContext = context;
			mDeleteList = deleteList;
			mCallBack = callback;
		}

		@Override
		protected void onPreExecute()
		{
			Log.d(TAG, "DeleteFilesAsyncTask(): onPreExecute():");

			mIsOnDeleting = true;

			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(getString(R.string.music_progressing));
			// Tints the spinner with a fixed color on API levels above KITKAT_WATCH. The lookup is
			// done in onShow because the dialog's views are created when it is first shown.
			mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface d)
				{
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
						ProgressBar bar = (ProgressBar) ((ProgressDialog) d).findViewById(android.R.id.progress);
						Drawable drawable = bar.getIndeterminateDrawable();
						drawable.setColorFilter(Color.parseColor("#f9a825"), PorterDuff.Mode.SRC_IN);
					}
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... voids)
		{
			Log.d(TAG, "DeleteFilesAsyncTask(): doInBackground():");

			// For each item, both volume copies are deleted and a media scan is requested for both
			// paths, then the one-based count is published. An IOException or interruption on one
			// item is logged, that item's progress is skipped, and the loop moves on to the next.
			for (int i = 0; i < mDeleteList.size(); i++) {
				try {
					DeviceStorageUtil.fileDelete(mContext, mDeleteList.get(i).mFileReferenceA.getAbsolutePath());
					DeviceStorageUtil.fileDelete(mContext, mDeleteList.get(i).mFileReferenceB.getAbsolutePath());

					// sleep time for safety
					Thread.sleep(20);

					DeviceStorageUtil.sendMediaScanRequest(mContext, mDeleteList.get(i).mFileReferenceA.getAbsolutePath());
					DeviceStorageUtil.sendMediaScanRequest(mContext, mDeleteList.get(i).mFileReferenceB.getAbsolutePath());
					publishProgress(i + 1); // progress starts with 1
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Log.d(TAG, "DeleteFilesAsyncTask(): doInBackground(): end");

			// onPostExecute does not read the result.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
		}

		/**
		 * Dismisses the spinner, then runs the callback that reloads the list. mIsOnDeleting is
		 * cleared only afterwards, so back stays ignored until LIST mode is back.
		 */
		@Override
		protected void onPostExecute(Integer result)
		{
			Log.d(TAG, "DeleteFilesAsyncTask(): onPostExecute():");

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			mCallBack.onDeleteFilesAyncTaskFinished();

			mIsOnDeleting = false;
		}
	}

	/**
	 * Binds by an action named after the AIDL interface, limited to this app's package; the proxy
	 * arrives in onServiceConnected.
	 */
	private void bindRemoteService()
	{
		Log.d(TAG, "bindRemoteService()");

		Intent intent = new Intent(IBTRemoteService.class.getName());
		intent.setPackage("com.samsung.accessory.triathlonmgr");
		bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
	}

	private void unbindRemoteService()
	{
		Log.d(TAG, "unbindRemoteService()");
		unbindService(this);
		mRemoteService = null;
	}

	/**
	 * Stores the proxy and closes the screen at once if it reports no OTG connection, the same
	 * check onResume makes.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		Log.d(TAG, "onServiceConnected()");

		IBTRemoteService remoteService = IBTRemoteService.Stub.asInterface(service);
		mRemoteService = remoteService;

		try {
			if (mRemoteService != null && !mRemoteService.isOTGConnected()) {
				finish();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the dead proxy and binds again to reconnect.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		Log.d(TAG, "onServiceDisconnected()");
		mRemoteService = null;
		bindRemoteService();
	}

	/**
	 * Only the unmount action acts: losing the storage closes the screen. The mount action is
	 * received but ignored.
	 */
	private BroadcastReceiver mOTGBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.OTG_MOUNTED")) {
				// nothing to do when mounted
			} else if (intent.getAction().equals("com.samsung.accessory.triathlon.service.action.OTG_UNMOUNTED")) {
				finish();
			}
		}
	};

	/**
	 * Watches the music folder for completed writes, moves in or out, and deletes. onEvent runs on
	 * the observer's own thread, so it only posts the shared reload runnable to the main-thread
	 * handler.
	 */
	private class MusicFolderObserver extends FileObserver
	{
		private static final int WATCH_MASK =
			FileObserver.CLOSE_WRITE
				| FileObserver.MOVED_FROM | FileObserver.MOVED_TO
				| FileObserver.DELETE;

		public MusicFolderObserver(String path)
		{
			super(path, WATCH_MASK);
		}

		@Override
		public void onEvent(int event, String path)
		{
			Log.d(TAG, "event: " + String.format("%x", event) + ", path: " + path);

			// Event bits outside the mask are ignored. Each matching event in a burst posts the
			// runnable again, and each run reloads the whole list.
			if ((event & WATCH_MASK) != 0) {
				mFileListUpdateHandler.post(mFileListUpdateRunnable);
			}
		}
	}

	/**
	 * Context for every dialog, toast and relaunch in the static sync flow; replaced on each
	 * requestLaunchFileManagerActivity call.
	 */
	private static Activity sLastActivityToLaunch;
	private static ArrayList<String> sUnsyncedMusicFiles;
	private static ProgressDialog sSyncProgressDialog;
	/**
	 * Kept so the cancel button can stop the copy in progress.
	 */
	private static SyncFileAsyncTask sSyncCurAsyncTask;
	private static ArrayList<String> sSyncFilelist;
	/**
	 * Index into sSyncFilelist of the file being copied; startSyncTask sets it to 0 and
	 * doNextSyncTaskItem advances it.
	 */
	private static int sSyncCurFileIndex;

	/**
	 * Runs the sync as a message-driven sequence on the looper of the thread that loads this
	 * class. START builds the progress dialog and queues the first ITEM. Each ITEM either starts a
	 * copy of the file at the current index or, past the end, fills the bar and schedules
	 * COMPLETED 250 ms later. FAILED and COMPLETED close the dialog and open this activity. Only a
	 * successful copy queues the next ITEM, so copies run one at a time.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler sEventHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case MSG_START_SYNC_TASK: {
					Log.d(TAG, "MSG_START_SYNC_TASK");

					sSyncProgressDialog = new ProgressDialog(sLastActivityToLaunch);
					sSyncProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					sSyncProgressDialog.setCanceledOnTouchOutside(false);
					sSyncProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						sLastActivityToLaunch.getString(R.string.cancel).toUpperCase(Locale.US),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								onClickCancelFrosSyncProgressDialog();
							}
						});
					sSyncProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							onClickCancelFrosSyncProgressDialog();
						}
					});
					sSyncProgressDialog.setProgress(0);
					// Progress is counted in files: with 4 files the bar reads 0, 1, 2 and 3 as
					// each copy starts, then 4 before completion.
					sSyncProgressDialog.setMax(sSyncFilelist.size());
					sSyncProgressDialog.setTitle(R.string.music_balance_earbud_data);

					// The dialog is not shown yet; the first ITEM message shows it.
					sEventHandler.sendEmptyMessage(MSG_EXECUTE_A_SYNC_TASK_ITEM);
				}
				break;

				case MSG_EXECUTE_A_SYNC_TASK_ITEM: {
					Log.d(TAG, "MSG_EXECUTE_A_SYNC_TASK_ITEM");

					if (sSyncCurFileIndex >= sSyncFilelist.size()) {
						sSyncProgressDialog.setProgress(sSyncFilelist.size()); // for consistency of UI
						sSyncProgressDialog.show();
						// The delay keeps the full bar on screen briefly before COMPLETED closes
						// it.
						sEventHandler.sendEmptyMessageDelayed(MSG_SYNC_TASK_COMPLETED, 250);
					} else {
						String curFilename = sSyncFilelist.get(sSyncCurFileIndex);

						sSyncProgressDialog.setProgress(sSyncCurFileIndex);
						sSyncProgressDialog
							.setMessage(sLastActivityToLaunch.getString(R.string.music_balance_sync_progress));
						sSyncProgressDialog.show();

						sSyncCurAsyncTask = new SyncFileAsyncTask(sLastActivityToLaunch, curFilename);
						sSyncCurAsyncTask.execute();
					}
				}
				break;

				case MSG_SYNC_TASK_FAILED:
					Log.d(TAG, "MSG_SYNC_TASK_FAILED");

					// Acts only while the dialog is still showing. After a cancel the dialog is
					// already gone and the field null, so a late FAILED or COMPLETED only logs.
					if (sSyncProgressDialog != null && sSyncProgressDialog.isShowing()) {
						if (sSyncProgressDialog != null && sSyncProgressDialog.isShowing()) {
							sSyncProgressDialog.dismiss();
							sSyncProgressDialog = null;
						}

						FileManagerActivity.launchFileManagerActivity(sLastActivityToLaunch);
					} else {
						Log.d(TAG, "sSyncProgressDialog was already closed.");
					}
					break;
				case MSG_SYNC_TASK_COMPLETED:
					Log.d(TAG, "MSG_SYNC_TASK_COMPLETED");

					if (sSyncProgressDialog != null && sSyncProgressDialog.isShowing()) {
						if (sSyncProgressDialog != null && sSyncProgressDialog.isShowing()) {
							sSyncProgressDialog.dismiss();
							sSyncProgressDialog = null;
						}

						// Sends a log event through GcimLoggerUtil before opening the file
						// manager.
						new GcimLoggerUtil.Builder(sLastActivityToLaunch, "BE02", true)
							.buildAndSend();
						FileManagerActivity.launchFileManagerActivity(sLastActivityToLaunch);
					} else {
						Log.d(TAG, "sSyncProgressDialog was already closed.");
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Message codes for sEventHandler; the values only need to be distinct.
	 */
	private static final int MSG_START_SYNC_TASK = 0;
	private static final int MSG_EXECUTE_A_SYNC_TASK_ITEM = 1;
	private static final int MSG_SYNC_TASK_FAILED = 2;
	private static final int MSG_SYNC_TASK_COMPLETED = 3;

	/**
	 * Copies one named file from the first volume's music folder to the same name on the second.
	 * The copy goes to a .tmp file, which is synced and renamed over the target, so the old target
	 * is deleted only after the new copy is complete. The result is DONE, CANCELLED or FAILED.
	 */
	static class SyncFileAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		/**
		 * Bytes per read, which also sets how often the copy loop checks for cancellation.
		 */
		private static final int BUFFER_SIZE = 4096;
		/**
		 * Milliseconds to pause after closing the streams, before the old target is replaced.
		 */
		private static final long BUFFERING_TIME = 100;
		private static final int DONE = 0;
		private static final int CANCELLED = -1;
		private static final int FAILED = -2;

		private Context mContext;
		private String mFilename;

		SyncFileAsyncTask(Context context, String targetFilename)
		{
			mContext = context;
			mFilename = targetFilename;
		}

		@Override
		protected Integer doInBackground(Void... voids)
		{
			InputStream input = null;
			OutputStream output = null;

			try {
				ArrayList<String> usbPaths = DeviceStorageUtil.getUsbStoragePaths();
				// Both volumes are required: fewer than two paths, or a missing music directory on
				// either one, fails this item.
				if (usbPaths.size() < 2) {
					return FAILED;
				}

				File baseDirA = new File(usbPaths.get(0) + "/" + DeviceStorageUtil.getMusicFolderName());
				File baseDirB = new File(usbPaths.get(1) + "/" + DeviceStorageUtil.getMusicFolderName());

				if (!baseDirA.exists() || !baseDirA.isDirectory() ||
					!baseDirB.exists() || !baseDirB.isDirectory()) {
					return FAILED;
				}

				File targetFileA = new File(baseDirA.getAbsolutePath() + "/" + mFilename);
				File targetFileB = new File(baseDirB.getAbsolutePath() + "/" + mFilename);

				// Only the source must exist; the target may be absent and is created by the
				// rename.
				if (!targetFileA.exists()) {
					return FAILED;
				}

				File inFile = targetFileA;
				File outFile = targetFileB;

				// intermediate file
				File tempFile = new File(outFile.getAbsoluteFile() + ".tmp");
				if (tempFile.exists()) {
					tempFile.delete();
				}

				// copy the temporary file
				input = new FileInputStream(inFile);
				output = new FileOutputStream(tempFile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int length;

				// Stops at end of file, when read returns -1, or when cancelled; the cancel check
				// runs once per 4096-byte block.
				while (((length = input.read(buffer)) > 0) && !isCancelled()) {
					output.write(buffer, 0, length);
				}

				// A cancel returns before the rename, so the existing target is untouched; the
				// finally block closes both streams.
				if (isCancelled()) {
					return CANCELLED;
				}

				// intentional sleep time for testing
				if (DeviceStorageUtil.DEVELOP_MODE) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// flush and close the file
				output.flush();
				((FileOutputStream)output).getFD().sync();

				// Each stream is nulled after closing so the finally block does not close it a
				// second time.
				input.close();
				input = null;
				output.close();
				output = null;

				// intentional sleep time for securing the copy and closing the file
				try {
					Thread.sleep(BUFFERING_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// replace the target file and the temporary file
				if (outFile.exists()) {
					outFile.delete();
				}

				if (!tempFile.renameTo(outFile)) {
					return FAILED;
				}
			} catch (IOException e) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
				return FAILED;
			} finally {
				try {
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return DONE;
		}

		/**
		 * DONE advances to the next file. Any other code goes through onCancelled, which acts only
		 * on FAILED, so CANCELLED does nothing here.
		 */
		@Override
		protected void onPostExecute(Integer integer)
		{
			Log.d(TAG, "onPostExecute(" + integer + ")");

			if (integer == DONE) {
				doNextSyncTaskItem();
			} else {
				onCancelled(integer);
			}
		}

		/**
		 * AsyncTask also calls this after cancel(true), passing whatever doInBackground returned,
		 * which may be null; only FAILED starts the failure path.
		 */
		@Override
		protected void onCancelled(Integer integer)
		{
			Log.d(TAG, "onCancelled(" + integer + ")");
			
			if (integer != null && integer == FAILED) {
				onFailedSyncTask();
			}
		}
	}

	/**
	 * Entry point that opens the file manager, first offering to sync unsynced files. With none it
	 * launches at once. If the unsynced total plus a 30 MiB margin exceeds the second volume's
	 * free space, an alert says the sync cannot run and OK launches without it. Otherwise the
	 * stored preference decides: 0 asks with a do-not-show-again dialog, 1 syncs without asking,
	 * and 2 launches without syncing.
	 */
	public static void requestLaunchFileManagerActivity(Activity activity)
	{
		Log.d(TAG, "FileManagerActivity.requestLaunchFileManagerActivity()");

		sLastActivityToLaunch = activity;
		sUnsyncedMusicFiles = DeviceStorageUtil.getUnsyncedFileList();
		if (sUnsyncedMusicFiles.size() == 0) {
			launchFileManagerActivity(sLastActivityToLaunch);
		} else {
			long totalSize = DeviceStorageUtil.getUnsyncedFileListTotalSize(sUnsyncedMusicFiles);
			long slaveAvailableSize = DeviceStorageUtil.getOTGSlaveAvailableSize();

			Log.d(TAG,
				"requestLaunchFileManagerActivity(): totalSize, slaveAvailableSize - "
					+ totalSize + ", " + slaveAvailableSize);

			// The 30 MiB margin is computed in int and widened when added to the long total. With
			// 100 MiB unsynced, the sync is offered only when at least 130 MiB (136314880 bytes)
			// are free.
			if (totalSize + 30 * 1024 * 1024 > slaveAvailableSize) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(sLastActivityToLaunch);

				alertBuilder.setTitle(R.string.music_balance_earbud_data);
				alertBuilder.setMessage(sLastActivityToLaunch.getString(R.string.music_unable_to_sync,
					sLastActivityToLaunch.getString(R.string.Gear_Triathlon_ABB)));

				alertBuilder.setCancelable(false);
				alertBuilder.setPositiveButton(
					sLastActivityToLaunch.getString(R.string.ok).toUpperCase(Locale.US),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							FileManagerActivity.launchFileManagerActivity(sLastActivityToLaunch);
						}
					});

				alertBuilder.create().show();
			} else {
				int doNotShowAgain = Util.getMusicBalanceSyncDoNotShowAgainPref(sLastActivityToLaunch);
				switch (doNotShowAgain) {
					case 0: {
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(sLastActivityToLaunch);
						LayoutInflater inflater = (LayoutInflater) sLastActivityToLaunch.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

						alertBuilder.setTitle(R.string.music_balance_earbud_data);
						alertBuilder.setMessage(sLastActivityToLaunch.getString(R.string.music_balance_sync_explanation,
							sLastActivityToLaunch.getString(R.string.Gear_Triathlon_ABB),
							sLastActivityToLaunch.getString(R.string.Gear_Triathlon_ABB),
							sLastActivityToLaunch.getString(R.string.Gear_Triathlon_ABB)));

						alertBuilder.setView(inflater.inflate(R.layout.dialog_do_not_show_again, null));

						alertBuilder.setCancelable(false);
						alertBuilder.setPositiveButton(
							sLastActivityToLaunch.getString(R.string.ok).toUpperCase(Locale.US),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									AlertDialog alertDialog = (AlertDialog) dialog;

									CheckBox doNotShowAgainCheckBox
										= (CheckBox) alertDialog.findViewById(R.id.do_not_show_again_checkbox);
									boolean doNotAskAgain = doNotShowAgainCheckBox.isChecked();

									// Checking the box before OK stores 1, so later calls sync
									// without asking.
									if (doNotAskAgain) {
										Util.setMusicBalanceSyncDoNotShowAgainPref(sLastActivityToLaunch, 1);
									}

									dialog.dismiss();

									FileManagerActivity.startSyncTask(sUnsyncedMusicFiles);
								}
							});

						alertBuilder.setNegativeButton(
							sLastActivityToLaunch.getString(R.string.cancel).toUpperCase(Locale.US),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									CheckBox doNotShowAgainCheckBox
										= (CheckBox) ((AlertDialog) dialog)
										.findViewById(R.id.do_not_show_again_checkbox);
									boolean doNotAskAgain = doNotShowAgainCheckBox.isChecked();

									// Checking the box before cancel stores 2, so later calls open
									// the file manager without syncing.
									if (doNotAskAgain) {
										Util.setMusicBalanceSyncDoNotShowAgainPref(sLastActivityToLaunch, 2);
									}

									dialog.dismiss();

									FileManagerActivity.launchFileManagerActivity(sLastActivityToLaunch);
								}
							});

						alertBuilder.create().show();
						// Logged when the dialog is shown, not when the user answers.
						new GcimLoggerUtil.Builder(activity, "BE01", true).buildAndSend();
					}
					break;
					case 1:
						new GcimLoggerUtil.Builder(activity, "BE01", true).buildAndSend();
						startSyncTask(sUnsyncedMusicFiles);
						break;
					case 2:
						launchFileManagerActivity(sLastActivityToLaunch);
						break;
					// Any other stored value neither syncs nor launches.
					default:
						break;
				}
			}
		}
	}

	/**
	 * NEW_TASK lets a non-activity context start it, and CLEAR_TOP closes any activities above an
	 * existing instance in its task.
	 */
	public static void launchFileManagerActivity(Context context)
	{
		Log.d(TAG, "FileManagerActivity.launchFileManagerActivity()");

		Intent intent = new Intent(context, FileManagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	/**
	 * Handles both the cancel button and a back-key cancel. It interrupts the running copy, drops
	 * every queued sync message so no further item or completion runs, closes the dialog and opens
	 * the file manager.
	 */
	private static void onClickCancelFrosSyncProgressDialog()
	{
		if (sSyncCurAsyncTask != null) {
			sSyncCurAsyncTask.cancel(true);
			sSyncCurAsyncTask = null;
		}
		sEventHandler.removeCallbacksAndMessages(null);

		if (sSyncProgressDialog != null && sSyncProgressDialog.isShowing()) {
			sSyncProgressDialog.dismiss();
			sSyncProgressDialog = null;
		}

		FileManagerActivity.launchFileManagerActivity(sLastActivityToLaunch);
	}

	/**
	 * Points the sequence at the given list from its first file and queues START.
	 */
	private static void startSyncTask(ArrayList<String> filelist)
	{
		sSyncFilelist = filelist;
		sSyncCurFileIndex = 0;

		sEventHandler.sendEmptyMessage(MSG_START_SYNC_TASK);
	}

	/**
	 * Called from a successful copy's onPostExecute; the next ITEM message either copies the
	 * following file or finishes the run.
	 */
	private static void doNextSyncTaskItem()
	{
		sSyncCurFileIndex++;
		sEventHandler.sendEmptyMessage(MSG_EXECUTE_A_SYNC_TASK_ITEM);
	}

	/**
	 * Shows a failure toast and queues FAILED, which closes the dialog and opens the file manager;
	 * the remaining files are not attempted.
	 */
	private static void onFailedSyncTask()
	{
		final String msg = "There was some failure in syncing.";
		Log.d(TAG, msg);
		Toast.makeText(sLastActivityToLaunch, R.string.music_transfer_failed, Toast.LENGTH_SHORT).show();
		sEventHandler.sendEmptyMessage(MSG_SYNC_TASK_FAILED);
	}
	
	// Marshmallow (API 23 or higher)
	@TargetApi(Build.VERSION_CODES.M)
	public void chkPermission() {
		// On API levels above LOLLIPOP_MR1 it uses the system request when PermissionManager
		// allows it. Otherwise it shows a settings dialog: the positive action opens this app's
		// details page, and the negative action finishes this activity and those below it with the
		// same affinity.
		if (Util.getSDKVer() > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			boolean value = PermissionManager.getInstance().isSystemDialogEnable(this, Constants.ALL_PERMISSONLIST);
			SLog.d(TAG, "isSystemDialogEnable : " + value);
			if (value) {
				SLog.d(TAG, "show System Dialog");
				requestPermissions(Constants.ALL_PERMISSONLIST, 0);

			} else {
				SLog.d(TAG, "show Custom Dialog");
				if (dialog == null || !dialog.isShowing()) {
					dialog = PermissionManager.getInstance().showPermissionSettingsDialog(this, getString(R.string.app_name), Constants.ALL_PERMISSONLIST, new PermissionManager.DialogListener() {
						@Override
						public void onRequestPositiveAction() {
							Uri packageURI = Uri.parse("package:" + getPackageName());
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);
						}
						@Override
						public void onRequestNegativeAction() {
							if (dialog != null) {
								dialog.dismiss();
							}
							finishAffinity();
						}
						@Override
						public void onRequestDismissAction() {}
					});
				}
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		SLog.d(TAG, "onRequestPermissionsResult()");
		// A null or empty permission list returns early. ret starts at 1, which matches no case,
		// so only a denial (PERMISSION_DENIED) reaches finishAffinity.
		if (Util.getSDKVer() > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			if ( permissions == null || permissions.length <= 0 ) {
				Log.e(TAG, "wrong permission list");
				return;
			}

			int ret = 1;

			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					SLog.v(TAG, "permission = " + permissions[i] + " , " + grantResults[i] + " , " + shouldShowRequestPermissionRationale(permissions[i]));
					ret = PackageManager.PERMISSION_DENIED;

					// A denied permission with no rationale to show is recorded as never-ask-again
					// through PermissionManager.
					if (!shouldShowRequestPermissionRationale(permissions[i])) {
						PermissionManager.setPermissionNeverAskAgain(this, permissions[i], true);
					}
				}
			}

			switch (ret) {
				case -2:
				case PackageManager.PERMISSION_DENIED:
					finishAffinity();
					break;
			}
		}
	}
}
