/*
 * Hosts the main screen of the accessory manager and bridges it to a bound remote Bluetooth
 * service. onCreate picks the device address from the intent or stored preferences, then either
 * launches the setup wizard on first run or shows the main fragment and binds the service. Service
 * callbacks arrive on binder threads through remoteCallBack, are reposted to the static BTHandler,
 * and are fanned out by sendAllCMHandler to every handler registered with addCMHandler. The
 * options menu drives connect and disconnect, each with a dialog and a delayed timeout message (25
 * s and 15 s). Other screens reach this activity and the service through the static instance and
 * the static remoteService, and onDestroy tears both down.
 */
package com.samsung.accessory.triathlonmgr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.service.IBTRemoteServiceCallBack;
import com.samsung.accessory.triathlon.service.NotificationHandler;
import com.samsung.accessory.triathlon.service.ServiceCallBack;
import com.samsung.accessory.triathlon.utils.GcimLoggerUtil;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.ActivityStack;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.Utilities;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage.DeviceStorageUtil;
import com.samsung.accessory.triathlonmgr.activity.setupwizard.SetupWizardEULAActivity;
import com.samsung.accessory.triathlonmgr.activity.setupwizard.SetupWizardFragmentActivity;
import com.samsung.accessory.triathlonmgr.util.CustomDialog;
import com.samsung.accessory.triathlonmgr.util.HomeKeyListen;
import com.samsung.android.uhm.framework.ui.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Stack;

import braladex.BralaDexUtil;
import braladex.android.os.SystemProperties;

public class TriathlonMainFragmentActivity extends BaseActivity {

    /**
     * Message code sent by the home-key listener to mHomeKeyHandler; handling it broadcasts a
     * shutdown action, opens the launcher and finishes this activity.
     */
    private static final int HANDLER_HOMEKEY_PRESSED = 10;
    /**
     * Posted to mBTHandler by updateBtDeviceInfo, with arg1 1 for connected or 0 for not
     * connected, arg2 the ear type read as an unsigned byte, and obj the device name.
     */
    private static final int HANDLER_UPDATE_SAMSUNG_DEVICE = 28674;
    /**
     * Posted to mBTHandler once the service binds; its handling calls updateMainScreen.
     */
    private static final int HANDLER_UPDATE_MAIN_ACTIVITY = 28675;
    /**
     * Broadcast to every CM handler right after the callback is registered with a newly bound
     * service.
     */
    private static final int HANDLER_UPDATE_REMOTE_SERVICE = 28676;
    /**
     * Broadcast to every CM handler when sppStatusChange reports state -1.
     */
    private static final int HANDLER_CONNECTION_FAIL_DIALOG = 28677;
    private static final String TAG = "Triathlon_MainFragmentActivity(Activity)";
    /**
     * Set to this in onCreate and cleared in onDestroy only if it still points at this instance;
     * getInstance returns it, and constructs a new object only when it is null.
     */
    private static TriathlonMainFragmentActivity mTriathlonMainFragmentActivity = null;
    /**
     * Request code for both the setup wizard and ConnectActivity; onActivityResult never checks it
     * and acts on the result code alone.
     */
    private static final int CONNECT_ACTIVITY = 0;
    private TriathlonMainActivity mTriathlonMainActivity = null;
    /**
     * Activities registered through pushActivityStack, finished together by finishAllActivity.
     */
    private final Stack<Activity> fStack = new Stack<Activity>();
    /**
     * Handlers that sendAllCMHandler posts to in registration order; the list allows duplicates,
     * so a handler added twice receives every message twice.
     */
    private final ArrayList<Handler> mCMHandler = new ArrayList<Handler>();
    /**
     * Read from the "launch_mode" extra, -1 when absent; the values 1002, 1003 and 1006 make
     * onServiceConnected request a first connection when the device is not connected.
     */
    private int getLaunchMode = -1;
    private PackageInfo packageInfo = null;
    public boolean mStatus = false;
    public boolean isLocaleChanged = false;
    public boolean isConnectPopupLaunched = false;
    private BluetoothAdapter mBtAdapter;
    /**
     * Broadcast to CM handlers by onServiceConnected when the device is not connected but a
     * connection was asked for.
     */
    private static final int MESSAGE_BT_DEVICE_FIRST_CONNECT = 32769; // 0x8001
    private IntentFilter mSetupwizardIntentFilter;
    /**
     * This instance's own service proxy, kept apart from the static remoteService so that
     * onDestroy only clears the shared field when both still hold the same proxy.
     */
    private IBTRemoteService mMyRemoteService = null;
    /**
     * Set as soon as bindService is issued, before onServiceConnected; onDestroy unbinds only when
     * it is true.
     */
    private boolean mServiceBound = false;
    private OnResumeListener mOnResumeListener;
    /**
     * Static, so it survives between instances; OnClickButtonNext sets it and onServiceConnected
     * clears it after sending the first-connect message once.
     */
    private static boolean firstConnection = false;
    private HomeKeyListen mHomeKeyListen = null;
    /**
     * Starts true in onCreate; disableActionBarButton acts only while it is true and then clears
     * it, so the button disabling happens at most once.
     */
    private boolean disableOptionActionBarButton = false;
    private Context mContext;
    private CustomDialog no_network_connect = null;
    private CustomDialog disconnectDialog = null;
    /**
     * Rebuilt by each disconnectDevice call; what 0 records the disconnect and what 4 is the 15 s
     * timeout.
     */
    private Handler mDisConnectHandler = null;
    private CustomDialog connectDialog = null;
    /**
     * Address of the device this screen manages, resolved in onCreate and refreshed on
     * CB_CHANGE_DEVICE_ADDRESS.
     */
    private String mBTAddress = null;
    /**
     * Rebuilt by each connectDevice call; what 4 is the connect failure or timeout path, sent
     * after 25 s or at once on a failed connection callback.
     */
    private Handler mConnectHandler = null;

    /**
     * Single listener that onResume calls with the current device name.
     */
    public static interface OnResumeListener {
        public void onReceived(String name);
    }

    /**
     * Static and replaced on every initBind; it holds only a weak reference to the activity, so
     * queued service messages do not keep a destroyed activity alive.
     */
    public static BTHandler mBTHandler = null;
    /**
     * Shared proxy used by every method here and by other screens; it is null before binding,
     * after the service disconnects, and after its owning instance is destroyed.
     */
    public static IBTRemoteService remoteService = null;

    /**
     * Returns the instance recorded in onCreate; connectDevice and disconnectDevice call it only
     * to read device names.
     */
    public static synchronized TriathlonMainFragmentActivity getInstance()
    {
        if(mTriathlonMainFragmentActivity == null)
            mTriathlonMainFragmentActivity = new TriathlonMainFragmentActivity();
        return mTriathlonMainFragmentActivity;
    }

    // For Enabling BT when user click connect button from popup menu
    private class BTEnableTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // enable() only starts the switch-on; the outcome arrives later as
            // ACTION_STATE_CHANGED in mBTStateReceiver, and the returned true is never read.
            mBtAdapter.enable();
            return true;
        }

        @Override
        protected void onPreExecute() {
            // The old dialog is dropped first because connectDevice builds a new dialog only when
            // connectDialog is null.
            if(connectDialog != null) {
                if(connectDialog.isShowing()) {
                    connectDialog.dismiss();
                }
                connectDialog = null;
            }
            connectDevice(mBTAddress);
            Log.d(TAG, "Showing dialog before enabling bt");
            super.onPreExecute();
        }

    }

    /**
     * Creates and shows the main fragment only once, so calling it from both onCreate and
     * OnClickButtonNext cannot stack a second copy.
     */
    private void init()
    {
        Log.d(TAG, "Start TriathlonPlugin with " + getDeviceId_2());
        if (mTriathlonMainActivity == null)
        {
            mTriathlonMainActivity = new TriathlonMainActivity();
            showFragment(mTriathlonMainActivity);
        }
    }

    /******* BT Code Start ****/

    private void initBind(){
        Log.d(TAG, "initBind()");
        // Each call replaces the static BTHandler, so messages already queued on the previous
        // handler are still delivered through that handler's own weak reference.
        mBTHandler = new BTHandler(this);
                // The intent is explicit by package, and binding through the application context
                // keeps the binding independent of this activity's window; BIND_AUTO_CREATE starts
                // the service if it is not running.
                Intent intent = new Intent(IBTRemoteService.class.getName());
                intent.setPackage("com.samsung.accessory.triathlonmgr");
                getApplicationContext().bindService(intent, remoteConnection, Context.BIND_AUTO_CREATE|Context.BIND_IMPORTANT);
                mServiceBound = true;
            }

    public ServiceConnection remoteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected()");
                // The same proxy goes into both the static and the instance field; onDestroy
                // relies on this to tell whether the static field still belongs to this instance.
                TriathlonMainFragmentActivity.remoteService = TriathlonMainFragmentActivity.this.mMyRemoteService = com.samsung.accessory.triathlon.service.IBTRemoteService.Stub.asInterface(service); // do IBinder cast for AIDL
                try{
                    // The key passed here is this.toString(), the same value that the callback's
                    // getKeyString returns.
                    remoteService.registerCallBack(remoteCallBack, TriathlonMainFragmentActivity.this.toString()); // register to callback when service Gets connected
                    sendAllCMHandler(HANDLER_UPDATE_REMOTE_SERVICE, 0, 0);

                // Without a BTHandler, callbacks could not be reposted, so the registration is
                // undone right away.
                if(mBTHandler != null){

                            mBTHandler.obtainMessage(HANDLER_UPDATE_MAIN_ACTIVITY).sendToTarget();
                            SLog.d(TAG, "firstConnection:"+firstConnection);
                            SLog.d(TAG, "getUserConnectionState:"+Util.getUserConnectionState(getApplication()));

                            // When connected, the registry gets state 2 (logged as BT_CONNECTED)
                            // and a notification is shown with the device name; otherwise it gets
                            // state 1.
                            if(remoteService.isConnected(getDeviceId_2())){
                                remoteService.updateDeviceRegistryConnectionState(2);
                                NotificationHandler.setNotification(getApplication(), 0, getDeviceName(getDeviceId_2()));
                                Log.d(TAG, "updateDeviceRegistryConnectionState : BT_CONNECTED");
                            }else{
                                Log.d(TAG, "getLaunchMode:"+getLaunchMode);
                                Log.d(TAG, "Connection request User:"+Util.getUserConnectionState(getApplication()));
                                // Example: on a normal launch with mode -1, no stored user request
                                // and firstConnection false, nothing is sent; right after the
                                // setup wizard, firstConnection is true, so the message goes out
                                // once and the flag is cleared.
                                if(Util.getUserConnectionState(getApplication()) || getLaunchMode == 1002||
                                        getLaunchMode == 1003||
                                        getLaunchMode == 1006||
                                        firstConnection == true) {
                                    sendAllCMHandler(MESSAGE_BT_DEVICE_FIRST_CONNECT, 0, 0);
                                    firstConnection = false;
                                }
                                remoteService.updateDeviceRegistryConnectionState(1);
                                SLog.d(TAG, "updateDeviceRegistryConnectionState : BT_DISCONNECTED");
                            }
                }else{
                    try {
                        remoteService.unregisterCallBack(remoteCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                }catch(RemoteException e){
                        e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected()");
                try {
                    remoteService.unregisterCallBack(remoteCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }finally {
                    TriathlonMainFragmentActivity.remoteService = TriathlonMainFragmentActivity.this.mMyRemoteService = null;
                }

        }
    };

    /**
     * Handles any message by re-enabling action bar button 0; disableActionBarButton schedules it
     * 1000 ms after disabling, and onDestroy removes a pending one.
     */
    Handler mButtonHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            TriathlonMainFragmentActivity.this.isEnableButton = true;
            TriathlonMainFragmentActivity.this.getActionBarHelper().enableActionBarButton(0);
        }
    };
    /**
     * Runs the home-key action on the main thread: it broadcasts the shutdown action, starts the
     * launcher, then finishes this activity.
     */
    private final Handler mHomeKeyHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            Log.i(TAG, "CM::mHandler() : " + msg.what);
            switch(msg.what){
                case HANDLER_HOMEKEY_PRESSED:
                    Log.d(TAG, "TriathlonMainFragmentActivity HOME key pressed!!" );
                    Intent intent = new Intent();
                    intent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                    sendBroadcast(intent);

                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);

                    //finish the TriathlonMainFragmentActivity itself
                    finish();
                    break;
            }
        }
     };

    /**
     * Continues after the setup wizard reports result 2. It clears the first-run preference so the
     * next onCreate takes the normal path, and it sets firstConnection so the coming
     * onServiceConnected asks for a connection; init must run before initBind so the fragment
     * exists when service messages arrive.
     */
    public void OnClickButtonNext()
    {
        Log.d(TAG, "setupwizard -> OnClickButtonNext Button");
        firstConnection = true;
        Util.setFirstPerf(getApplicationContext(), getDeviceId_2(), false);
        init();
        initBind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "[onActivityResult] => " + "requestCode:" + requestCode + ",  resultCode:" + resultCode);
        if(resultCode == 1){
            finish();
        }else if(resultCode == 2){
            OnClickButtonNext();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "Triathlon::TriathlonPlugin onCreate");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            getWindow().setStatusBarColor(getResources().getColor(R.color.background));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        else if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            getWindow().setStatusBarColor(getResources().getColor(R.color.indicator_bar_color_los));
        }

        if(BralaDexUtil.isSEPDevice()) {
            Log.d(TAG, "## SEP Device ##");
        } else {
            Log.d(TAG, "$$ SDL Device $$");
        }

        mTriathlonMainFragmentActivity = this;
        DeviceStorageUtil.checkDevelopMode();

        if (mBtAdapter == null) {
            // The default adapter is fetched once; it can be null on hardware without Bluetooth,
            // and the connect menu item handles that case.
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        mSetupwizardIntentFilter = new IntentFilter("android.intent.action.setupWizard");

        //applying samsung theme
        setTheme(R.style.WManagerActionBarTheme);
        disableOptionActionBarButton = true;
        mContext = this;
        if (!Utilities.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mBTAddress = getIntent().getStringExtra("deviceid");
        getLaunchMode = getIntent().getIntExtra("launch_mode", -1);
        Log.d(TAG, "Triathlon::TriathlonPlugin onCreate");
        Log.d(TAG, "devId =" + mBTAddress);
        Log.d(TAG, "getLaunchMode =" + getLaunchMode);
        // Example: when the intent has no "deviceid", the stored address is used. When the
        // change-device flag is set, the stored address wins over the intent value and the flag is
        // cleared; otherwise the chosen address is saved as the new stored value.
        mBTAddress = (mBTAddress == null) ? Util.getBTAddressPerf(getApplicationContext()) : mBTAddress;
        if (Util.getChangeDeviceState(getApplicationContext())) {
            SLog.d(TAG, "getChangeDevice true");
            mBTAddress = Util.getBTAddressPerf(getApplicationContext());
            Util.setChangeDeviceState(getApplicationContext(), false);
        } else {
            Util.setBTAddressPerf(getApplicationContext(), mBTAddress);
            SLog.d(TAG, "getChangeDevice false");
        }
        setDeviceId(mBTAddress);
        // Assigned before super.onCreate so the base class sees it while building the action bar.
        mActionBarButtonSelectorId = R.drawable.action_bar_button_background_selector;
        super.onCreate(savedInstanceState);
        // First run for this address: the action bar is hidden and the setup wizard is shown; init
        // and initBind wait for result 2.
        if (Util.getFirstPerf(getApplicationContext(), mBTAddress)) {
            Log.d(TAG, "First app Lunch");
            getActionBarHelper().hideActionBar();
            Intent intent = new Intent(this, SetupWizardFragmentActivity.class);
            intent.putExtra("class", SetupWizardEULAActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, CONNECT_ACTIVITY);
            if (!Util.isServiceRunning(getApplicationContext())) {
                Log.e(TAG, "Service is NOT alive!!");
                final Intent mainService = new Intent(
                        "com.samsung.accessory.triathlon.service.START_SERVICE");
                mainService.setPackage("com.samsung.accessory.triathlonmgr");
                startService(mainService);

            } else {
                Log.i(TAG, "Service is alive!!");
            }

        } else {
            Log.d(TAG, "not First app Lunch");
            getActionBarHelper().showActionBar();
            getActionBarHelper().setActionBarTitle(getActionBarHelper().getSimpleBTName(getDeviceName(mBTAddress)));
            if (!Util.isServiceRunning(getApplicationContext())) {
                Log.e(TAG, "Service is NOT alive!!");
                final Intent mainService = new Intent(
                        "com.samsung.accessory.triathlon.service.START_SERVICE");
                mainService.setPackage("com.samsung.accessory.triathlonmgr");
                startService(mainService);

            } else {
                Log.i(TAG, "Service is alive!!");
            }

            init();
            initBind();
        }
        try {
            // Flag 128 is PackageManager.GET_META_DATA; the package info is used only to log the
            // version name, and a lookup failure only leaves it null.
            packageInfo = getPackageManager().getPackageInfo("com.samsung.accessory.triathlonmgr", 128);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            Log.i(TAG, "\n\n !!!!    onCreate : Gear Triathlon v"+ packageInfo.versionName + "    !!!!\n\n\n");
        }
        // The listener must exist before onResume, which starts it.
        initHomeKeyListen();
    }

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		Log.d(TAG, "onMenuOpened");
		// Home-key detection is paused while the options menu is open and restarted in
		// onPanelClosed.
		mHomeKeyListen.stop();
        return super.onMenuOpened(featureId, menu);
    }

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		// super.onPanelClosed is not called here, so only the listener restart and the log run.
		mHomeKeyListen.start();
		Log.d(TAG, "onPanelClosed");
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu");
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.actionbar_more_menu, menu);
		
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true, except contact_us, which has no return of its own and
		// reaches the final return false after launching.
		switch (item.getItemId()) {
		case R.id.menu_connect_i:
        {
            String connectbtAddress = Util.getBTAddressPerf(getApplicationContext());
            if(mBtAdapter != null) {
                // When Bluetooth is off, this returns straight after starting BTEnableTask; the
                // connection continues in mBTStateReceiver once the adapter reports STATE_ON.
                if(!mBtAdapter.isEnabled()) {
                    BTEnableTask task = new BTEnableTask();
                    task.execute();
                    Log.d(TAG, "BT off...turn on BT.");
                    return true;
                } else {
                    Log.d(TAG, "BT on connect start");
                    // When Bluetooth is on, connectDevice runs with mBTAddress and then again with
                    // the stored address; the second call does nothing while the first call's
                    // dialog is still held, because connectDevice requires connectDialog to be
                    // null.
                    connectDevice(mBTAddress);
                }
            }
            if(connectbtAddress != null) {
                connectDevice(connectbtAddress);
            }
            return true;
        }
        case R.id.menu_diconnect_i:
        {
            String disconnectbtAddress = Util.getBTAddressPerf(getApplicationContext());
            if(disconnectbtAddress  != null) {
                disconnectDevice(disconnectbtAddress);
            }
            return true;
        }
		case R.id.menu_connect_new_gear:
		{
			Log.d(TAG, "onClicked popupmenu add new device");
			try {
				// The new-device screen is told whether the current device is connected; with no
				// service, false is passed.
				startNewDeviceActivity(remoteService != null && remoteService.isConnected(getDeviceId_2()));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return true;
		}
        case R.id.menu_help:
        {
            Log.d(TAG, "onClicked popupmenu user manual");
            startUserManual();
            return true;
        }
        case R.id.contact_us:
            Log.d(TAG, "onClicked popupmenu contact_us");
            startSamsungMembers();
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Finding menu_connect_new_gear confirms that the action bar menu was inflated; without it
		// the visibility helpers, which assume their items exist, are skipped.
		final MenuItem disconnect_new = menu.findItem(R.id.menu_connect_new_gear);		
		
		if (disconnect_new == null) {
			return super.onPrepareOptionsMenu(menu);
		}
		decideConnectVisibility(menu);
		decideDisconnectVisibility(menu);
        decidedHelpVisibility(menu);
        decideMUSEVisibility(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	public void decidedHelpVisibility(Menu menu) {
	    menu.findItem(R.id.menu_help).setVisible(true);
	}

	/**
	 * With no service, connect is hidden and disconnect shown. A RemoteException leaves the item's
	 * visibility as it was.
	 */
	private void decideConnectVisibility(Menu menu) {
            MenuItem connect = menu.findItem(R.id.menu_connect_i);
            // for avoid NullPointerException
            try {
                if(remoteService != null) {
                    if (remoteService.isConnected(getDeviceId_2())) {
                        connect.setVisible(false);
                    } else {
                        connect.setVisible(true);
                    }
                } else {
                    SLog.e(TAG, "remoteService is null");
                    connect.setVisible(false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }
    private void decideDisconnectVisibility(Menu menu) {
        MenuItem disconnect = menu.findItem(R.id.menu_diconnect_i);
        try {
            if(remoteService != null) {
                if (remoteService.isConnected(getDeviceId_2())) {
                    disconnect.setVisible(true);
                } else {
                    disconnect.setVisible(false);
                }
            } else {
                SLog.e(TAG, "remoteService is null");
                disconnect.setVisible(true);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    private void decideMUSEVisibility(Menu menu) {
        // The contact item appears only when the package exists and its version check passes.
        if ((Util.isPackageExist(mContext, "com.samsung.android.voc"))) {
            if (isSupportedVersionSamsungMembers("com.samsung.android.voc")) {
                menu.findItem(R.id.contact_us).setVisible(true);
            } else {
                menu.findItem(R.id.contact_us).setVisible(false);
            }
        } else {
            menu.findItem(R.id.contact_us).setVisible(false);
        }
    }
    /**
     * Returns true only for an installed package whose versionCode is at least 170001000; a
     * missing package is caught and gives false.
     */
    public boolean isSupportedVersionSamsungMembers(String packageName){
        boolean ret = false;
        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(packageName,0);

            if (pi.versionCode >= 170001000) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    /**
     * Opens the voc contact-us URI with identifying extras; the intent is built on the line before
     * the null check, so that check is always true and startActivity runs.
     */
    private void startSamsungMembers() {
        String packageName = "com.samsung.android.app.watchmanager";
        String appId = "YOUR_APP_ID";
        String appName = "Samsung Gear";
        String url = "voc://view/contactUs";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("packageName", packageName);
        intent.putExtra("appId", appId);
        intent.putExtra("appName", appName);


        if (intent != null) {
            startActivity(intent);
        }
    }
    /**
     * Sends a logging event through GcimLoggerUtil, then opens the manual page in a browser when a
     * network is available; without one it shows an information dialog instead.
     */
    public void startUserManual() {
        Log.i(TAG, "startUserManual");
        new GcimLoggerUtil.Builder(mContext, "US01", true).buildAndSend();
        if (Util.getConnectivityStatus(mContext)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://manual.example/m-manual/mod/SM-R150"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                Log.d(TAG, "ActivityNotFoundException:android.intent.action.VIEW_" + intent.getData());
            }
        } else {
            no_network_connect = new CustomDialog(mContext, 11);
            no_network_connect.setTitleText(getString(R.string.no_network_connect));
            // When isChinaModel returns true, the alternate description string is shown.
            if (isChinaModel() == false)
                no_network_connect.setMessageText(getString(R.string.no_network_connect_description));
            else
                no_network_connect.setMessageText(getString(R.string.no_network_connect_description_chn));
            // The OK handler both dismisses the dialog and nulls the field, so the next offline
            // attempt builds a fresh dialog.
            no_network_connect.setOkHandler(new Handler() {
                public void handleMessage(Message msg) {

                    if (no_network_connect != null && no_network_connect.isShowing()) {
                        no_network_connect.dismiss();
                        no_network_connect = null;
                    }
                }
            });
            no_network_connect.show();
        }
    }
    /**
     * Reads the ro.csc.sales_code system property and returns true only for one of the six listed
     * codes; a null or any other value gives false.
     */
    public boolean isChinaModel() {

        String salesCode = SystemProperties.get("ro.csc.sales_code");
        if(salesCode != null){
            if("CHZ".equals(salesCode) || "CHN".equals(salesCode) || "CHM".equals(salesCode) || "CHU".equals(salesCode)
                    || "CTC".equals(salesCode) || "CHC".equals(salesCode)){
                return true;
            }
        }
        return false;
    }

    /**
     * Effect only on the first call after onCreate: button 0 is disabled without dimming and
     * mButtonHandler re-enables it after 1000 ms. Later calls find the flag cleared and do
     * nothing.
     */
    void disableActionBarButton() {
        if(disableOptionActionBarButton) {
            getActionBarHelper().disableActionBarButtonNoAlpha(0);
            mButtonHandler.sendEmptyMessageDelayed(0, 1000);
        }
        disableOptionActionBarButton = false;
    }

	public void setActionBarTitle(int i){
		Log.d(TAG, "TriathlonMainFragmentActivity setActionBarTitle()::" + i);
		getActionBarHelper().setActionBarTitle(i);
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "TriathlonMainFragmentActivity onDestroy()");
        // Order matters here. The callback is unregistered before unbinding, the unregister only
        // if this instance got a proxy, the unbind whenever it bound. The static remoteService is
        // cleared only if it is this instance's proxy, so a binding held by a newer instance
        // survives. The pending 25 s connect timeout is removed, stacked activities are finished,
        // the button re-enable is cancelled, and the static instance is cleared only if it still
        // points here.
        if (mMyRemoteService != null) {
            try {
                mMyRemoteService.unregisterCallBack(remoteCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (mServiceBound) {
            getApplicationContext().unbindService(remoteConnection);
            mServiceBound = false;
        }
        remoteCallBack = null;
        if (mMyRemoteService == remoteService) {
            remoteService = null;
        }
        mMyRemoteService = null;
        remoteConnection = null;
        if(mConnectHandler != null) {
            mConnectHandler.removeCallbacksAndMessages(null);
        }
		finishAllActivity();
		mButtonHandler.removeMessages(0);
		if(mTriathlonMainFragmentActivity == this)
		    mTriathlonMainFragmentActivity =	null;
		super.onDestroy();
	}

	@Override
	protected void disconnect(Handler mHandler) {
        if(mHandler != null)
            mHandler.sendEmptyMessage(0);
	}

	@Override
	public int getDeviceStatus() {
        Log.d(TAG, "getDeviceStatus()");
        int ret = 0;
        // for avoid NullPointerException
        if(remoteService != null) {
            try {
                ret = remoteService.isConnected(getDeviceId_2()) ? 2 : 1;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "remoteService is null");
        }
		return ret;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Drawable getSelectedAppIcon() {
		return getResources().getDrawable(R.drawable.manager_drawer_icon_loop_connected);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Drawable getNormalAppIcon() {
		return getResources().getDrawable(R.drawable.manager_drawer_icon_loop_disconnected);
	}
	@Override
	public String getDeviceName(String deviceId) {
		String deviceName = Util.getDeviceAliasName(deviceId);

		if("No Name".equals(deviceName)){
			String tmpDeviceName = getDeviceNameByDeviceId(deviceId);
			if(tmpDeviceName != null)
				deviceName = tmpDeviceName;
		}
		return deviceName;
	}


	@Override
	protected void onResume() {
		Log.d(TAG, "TriathlonMainFragmentActivity onResume");
		super.onResume();

		IntentFilter iF = new IntentFilter();
		iF.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBTStateReceiver, iF);
		mHomeKeyListen.start();
        sendAllCMHandler(7100, 0, 0);

        if(mOnResumeListener != null)
        	mOnResumeListener.onReceived(getDeviceName(getDeviceId_2()));

		Log.d(TAG, "TriathlonMainFragmentActivity onResume ends");
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "TriathlonMainFragmentActivity onPause");
        if (mBTStateReceiver != null)
		    unregisterReceiver(mBTStateReceiver);
		super.onPause();
		mHomeKeyListen.stop();
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "TriathlonMainFragmentActivity onStop");
		super.onStop();
		// The fade animations are applied from onStop, after super.onStop.
		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	@Override
	public void onUserLeaveHint() {
		Log.d(TAG, "TriathlonMainFragmentActivity onUserLeaveHint");
		super.onUserLeaveHint();
	}

	/**
	 * The method for registering CM handler
	 * @param mHandler CM handler
	 */
	public void addCMHandler(Handler mHandler){
		// There is no duplicate check; a handler added twice receives every broadcast twice until
		// removed twice.
		mCMHandler.add(mHandler);
	}
	
	/**
	 * The method for unregistering CM handler
	 * @param mHandler CM handler
	 */
	public void removeCMHandler(Handler mHandler){
		// Removes only the first matching entry; removing a handler that was never added does
		// nothing.
		mCMHandler.remove(mHandler);
	}
	
	/**
	 * The method for sending command to the registered CM handlers
	 * 
	 * @param cmd command ID to send
	 * @param arg1	the first variable of {@link android.os.Message}
	 * @param arg2	the second variable of {@link android.os.Message}
	 */
	public void sendAllCMHandler(int cmd,int arg1,int arg2){
		// A new Message is built for each handler because one Message instance can sit in only one
		// queue. Handlers receive it later on their own looper, not during this call, so it can be
		// called from binder threads.
		for(int i=0;i<mCMHandler.size();i++){
			Message msg = new Message();
			msg.what=cmd;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			mCMHandler.get(i).sendMessage(msg);
		}		
	}
	
	/**
	 * The method for dispatching key events
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Only a MENU key release is logged; every key event, including MENU, is still passed to
	    // super.
	    int action = event.getAction();
	    switch(event.getKeyCode()){
		    case KeyEvent.KEYCODE_MENU:
		        if (action == KeyEvent.ACTION_UP) {
		        	Log.d(TAG, "TriathlonMainFragmentActivity MENU key pressed!!" );
		        }
			    break;
	    	}
	return super.dispatchKeyEvent(event);
	}
	
	/**
	 * The method for pushing activity's callback pointer to a stack for life cycle of the activity
	 * 
	 * @param mContext Pushing activity's callback pointer to a stack
	 */
	public void pushActivityStack(Activity mContext){
		// Duplicates are allowed; the loop afterwards only logs the class name at each position.
		fStack.push(mContext);
		SLog.d(TAG,"pushActivityStack() SIZE="+fStack.size());
		for(int i =0;i<fStack.size();i++)
			SLog.d(TAG,"ActivityStack("+i+") SIZE="+fStack.elementAt(i).getLocalClassName());
	}

	/**
	 * The method for removing activity's callback pointer from a stack for life cycle of the activity
	 * 
	 * @param mContext Removing activity's callback pointer from a stack
	 */
	public void popActivityStack(Activity mContext){
		// Removes the given activity if present; an activity that was never pushed leaves the
		// stack unchanged.
		if(!fStack.isEmpty())
			fStack.remove(mContext);
		SLog.d(TAG,"popActivityStack() SIZE="+fStack.size());
	}
	
	/**
	 *  The method for finishing all activities
	 */
	public void finishAllActivity(){
		Log.d(TAG, "TriathlonMainFragmentActivity finishAllActivity!!");
		// isLocaleChanged is set to true each time this runs, including from onDestroy.
		isLocaleChanged = true;
		// finish() only requests destruction, so the stacked activities' own teardown runs after
		// the stack has been cleared.
		for(Activity act : fStack)
			act.finish();
		fStack.clear();
	}

	/**
	 *  The method to overriding default function
	 */
	public void onBackPressed(){
		Log.d(TAG, "TriathlonMainFragmentActivity backpressed!!");
		super.onBackPressed();
	}

	// time of the last accepted call, used to block double execution
	private long nExeTime;
	/**
	 * If the service is gone, a rebind is started, but the new screen launches without waiting for
	 * it. Calls within 500 ms of the last accepted one are dropped: with nExeTime 1000, a call at
	 * 1300 is blocked (300 < 500) and one at 1600 is accepted. The first call is always accepted
	 * because nExeTime starts at 0.
	 */
	public void addSecondFragment(Class<?> toCls){
		Log.d(TAG, "TriathlonMainFragmentActivity addSecondFragment()");
		if(remoteService == null){
			Log.d(TAG, "addSecondFragment-remoteService is null");
			initBind();
		}

        if(System.currentTimeMillis() - nExeTime < 500) {
            SLog.d(TAG, "blocked doulbe execution:" + toCls.getName());
            SLog.d(TAG, "System.currentTimeMillis() - nExeTime = " + (System.currentTimeMillis() - nExeTime));
        } else {
        	nExeTime = System.currentTimeMillis();

		    Intent i = new Intent(this, TriathlonSecondFragmentActivity.class);
		    i.putExtra("class", toCls.getName()); // for load Fragment
		    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
		}
	}
   
	/**
	 * Only toCls is used; position, childPosition and groupExpandedArray are ignored, and unlike
	 * addSecondFragment there is no debounce or rebind.
	 */
	public void addMyFragment(Class<?> toCls,int position,int childPosition,boolean[] groupExpandedArray) {
		Log.d(TAG, "TriathlonMainFragmentActivity addMyFragment()");
        Intent i = new Intent(this, TriathlonSecondFragmentActivity.class);
        i.putExtra("class", toCls.getName()); // for load Fragment
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
	}

	public void init_actionbar_menu_layout(){
		// Button 0 is disabled here with no scheduled re-enable, unlike disableActionBarButton.
		getActionBarHelper().disableActionBarButton(0);
		getActionBarHelper().showActionBar();
	}

	/**
	 * The levels are only logged. CM handlers get CB_BATT_LV with 0,0, and this is sent before the
	 * destroyed check.
	 */
	private  void checkBattery(int levelL, int levelR){
		Log.d(TAG, "checkBattery() : L_"+levelL+"_R_"+levelR);
		sendAllCMHandler(ServiceCallBack.CB_BATT_LV, 0, 0);
		if(this.isDestroyed()){
			SLog.d(TAG, "this.isDestroyed() : "+this.isDestroyed());
			return;
		}
	}

	/**
	 * Skipped when destroyed, unbound or disconnected. Otherwise it sends CB_BATT_LV via
	 * checkBattery and then CB_SPP_CONNECTED.
	 */
	private void updateMainScreen() {
		Log.d(TAG, "updateMainScreen()");
		if(isDestroyed()){
			SLog.d(TAG, "if(this.isDestroyed())");
			return;
		}

        if(remoteService != null) { // for avoid NullPointerException
            try {
                if (!(remoteService.isConnected(getDeviceId_2()))) {
                    Log.d(TAG, "Device is not Connected");
                    return;
                }

                // These values are read and logged only; the default name given to a null
                // device_name is not used afterwards.
                String device_name = remoteService.getBTDeviceName();
                int levelL = remoteService.getBTDeviceBatLvL();
                int levelR = remoteService.getBTDeviceBatLvR();
                int state = remoteService.getBTChargingState();

                SLog.d(TAG, "name : " + device_name);
                SLog.d(TAG, "levelL : " + levelL);
                SLog.d(TAG, "levelR : " + levelR);
                SLog.d(TAG, "state : " + state);

                if (device_name == null) {
                    device_name = getResources().getString(R.string.app_name);
                }
                checkBattery(levelL, levelR);
                sendAllCMHandler(ServiceCallBack.CB_SPP_CONNECTED, 0, 0);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
	}


	/**
	 * The IBTRemoteServiceCallBack callback definition
	 * sppStatusChange         :  Spp state change callback
	 * updateBtDeviceInfo      :  Response callback for device status query
	 * handleServiceCommand    :  General callback for triggering command
	 */
	private IBTRemoteServiceCallBack remoteCallBack = new IBTRemoteServiceCallBack.Stub() {

		@Override
		public void updateBtDeviceInfo(boolean connected, String name, byte earType) throws RemoteException {
            Log.d(TAG, "updateBtDeviceInfo() : " + connected);

            try{
                // A pending device update is dropped first, so only the newest one is handled.
                // Masking with 0xFF turns a byte of -1 into 255, which BTHandler treats as an
                // unknown device.
                mBTHandler.removeMessages(HANDLER_UPDATE_SAMSUNG_DEVICE);
                mBTHandler.obtainMessage(HANDLER_UPDATE_SAMSUNG_DEVICE, connected?1:0, earType & 0xFF, name).sendToTarget();
            }catch(Exception e){
                e.printStackTrace();
            }
		}

		@Override
		public void handleServiceCommand(int cmd, int arg1, int arg2) throws RemoteException {
			// Coalesces by command code: when two messages with the same cmd arrive before
			// mBTHandler runs, only the later arguments are delivered.
			mBTHandler.removeMessages(cmd);
			mBTHandler.obtainMessage(cmd, arg1, arg2).sendToTarget();
		}

		@Override
		public String getKeyString() throws RemoteException {
			// Returns the same key this activity passed to registerCallBack.
			return TriathlonMainFragmentActivity.this.toString();
		}

		@Override
		public void sppStatusChange(int state) throws RemoteException {
			SLog.d(TAG, " +++ sppStatusChange:" + state);
			if(state == 0){
				Log.d(TAG, "Spp STATE_NONE");
                sendAllCMHandler(7100, 0, 0);
				sendAllCMHandler(ServiceCallBack.CB_SPP_NONE, 0, 0);

                if(mDisConnectHandler != null){
                    // Cancels the 15 s disconnect timeout and sends what 0, which records that the
                    // user no longer wants a connection.
                    mDisConnectHandler.removeMessages(4);
                    mDisConnectHandler.sendEmptyMessage(0);
                }
                if(disconnectDialog != null && disconnectDialog.isShowing()) {
                    disconnectDialog.dismiss();
                    disconnectDialog = null;
                }
                if(connectDialog != null && connectDialog.isShowing()) {
                    connectDialog.dismiss();
                    connectDialog = null;
                }
            // RFcomm Connection failed
			} else if(state == -1){
				Log.d(TAG, "CONNECTION_FAILED");
				sendAllCMHandler(ServiceCallBack.CB_SPP_NONE, 0, 0);
				sendAllCMHandler(HANDLER_CONNECTION_FAIL_DIALOG, 0, 0);
                if(mConnectHandler !=null) {
                    // Runs the connect failure path at once instead of waiting for the 25 s
                    // timeout; that path still skips the toast if the service already reports the
                    // device connected.
                    mConnectHandler.sendEmptyMessage(4); //4 means connection fail
                }
			} else if(state == 3){
				Log.d(TAG, "Spp STATE_CONNECTED");
				sendAllCMHandler(ServiceCallBack.CB_SPP_CONNECTED, 0, 0);

                if(connectDialog != null && connectDialog.isShowing()) {
                    connectDialog.dismiss();
                    connectDialog = null;
                }
			}
		}

        @Override
        public void profileConnectionFail() throws RemoteException {
            Log.d(TAG, "++ profileConnectionFail() ++");
            // RFcomm Connection failed for HFP and AVRCP
            sendAllCMHandler(ServiceCallBack.CB_PROFILE_FAIL, 0, 0);
            sendAllCMHandler(ServiceCallBack.CB_SPP_NONE, 0, 0);
        }
	};

    /**
     * Registered only between onResume and onPause. On STATE_ON with a connect dialog present,
     * which is the BTEnableTask case, only connectToHFP is retried after 1 s; with no dialog,
     * connectDevice runs after 1 s, so Bluetooth turned on from elsewhere also starts a connect
     * attempt for a paired device. Turning off dismisses and drops the dialog.
     */
    private final BroadcastReceiver mBTStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, "Now BT is on. Try to connect");
                        if(connectDialog != null) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        remoteService.connectToHFP(mBTAddress);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        connectDevice(mBTAddress);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d(TAG, "BT is turning off or off");
                        if(connectDialog != null){
                            if(connectDialog.isShowing())
                                connectDialog.dismiss();
                            connectDialog = null;
                            Log.d(TAG, "Dismiss the dialog due to BT off");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Holds only one listener; each call replaces the previous one, and null turns the resume
     * callback off.
     */
    public void setResumeListener(OnResumeListener listener){
    	mOnResumeListener = listener;
    }

	//connecting device
	private int connectDevice(String deviceId) {
            Log.d(TAG, "connectDevice");
            if(Util.isPaired(deviceId) && connectDialog == null) {
            	connectDialog = new CustomDialog(mContext, 1);
            	connectDialog.setTitleText(mContext.getResources().getString(R.string.wearable_connection));
            	// U+202A, the left-to-right embedding character, is placed before the device name
            	// so it keeps its order inside right-to-left text.
            	connectDialog.setMessageText(mContext.getResources().getString(R.string.connect_popup_content,"\u202A" + getInstance().getDeviceName(deviceId)));
                connectDialog.setCanceledOnTouchOutside(false);
                connectDialog.setCancelable(true);
                mConnectHandler = new Handler(){
                    public void handleMessage(android.os.Message msg) {
                        switch (msg.what) {
                            case 3:
                                Log.d(TAG, "CMListener:: Device is Connected ");
                                Util.setUserConnectionState(mContext, true);
                                break;
                            case 4:
                                Log.d(TAG, "CM::connection fail");
                                try {
                                    // When the timeout fires but the device is already connected,
                                    // the dialog stays and no toast is shown.
                                    if (remoteService != null && remoteService.isConnected(getDeviceId_2())) {
                                        break;
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                // Any other pending failure message is removed so a -1 callback
                                // followed by the 25 s timeout produces only one toast.
                                mConnectHandler.removeMessages(4);
                                if(connectDialog!= null && connectDialog.isShowing()){
                                    connectDialog.dismiss();
                                    connectDialog = null;
                                }
                                Toast.makeText(mContext, getString(R.string.connect_fail_toast_content, "\u202A" + getInstance().getDeviceName(mBTAddress)), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                };
                connectDialog.setCancelHandler(new Handler(){
                    public void handleMessage(android.os.Message msg) {
                        try {
                            Log.d(TAG, "Connection cancle button is clicked.");
                            // Cancelling records that the user no longer wants a connection, which
                            // onServiceConnected checks on later binds.
                            Util.setUserConnectionState(mContext, false);
                            connectDialog.dismiss();
                            connectDialog = null;
                        } catch (Exception e) {
                            Log.e(TAG,"Exception e = " + e);
                        }
                    }
                });

                connectDialog.show();
                try {
                        Log.d(TAG, "HFP conection Request start");
                        if (remoteService.connectToHFP(deviceId)) {
                            Log.d(TAG, "HFP conection Request SUCESS");
                            if(mConnectHandler != null)
                                mConnectHandler.sendEmptyMessageDelayed(4, 25000);
                        } else {
                            Log.d(TAG, "HFP conection Request FAIL");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
	}

	//disconnecting device
	private void disconnectDevice(String deviceId) {
		Log.d(TAG, "disconnectDevice()::" + deviceId);

        if(deviceId == null){
        	deviceId = Util.getBTAddressPerf(getApplicationContext());
        }

        disconnectDialog = new CustomDialog(mContext, 2);
        disconnectDialog.setTitleText(mContext.getResources().getString(R.string.wearable_disconnection));
        disconnectDialog.setMessageText(mContext.getResources().getString(R.string.disconnect_popup_content,"\u202A" + getInstance().getDeviceName(deviceId)));
        disconnectDialog.setCancelable(false);
        disconnectDialog.show();

        mDisConnectHandler = new Handler(){
            public void handleMessage(android.os.Message msg) {
                switch(msg.what){
                    case 0:
                        Log.d(TAG, "mDisConnectHandler:: Device is disconnected ");
                        Util.setUserConnectionState(mContext, false);
                        break;
                    case 4:
                        Log.d(TAG, "DisConnect fail");
                        if(disconnectDialog != null && disconnectDialog.isShowing()) {
                            disconnectDialog.dismiss();
                            disconnectDialog = null;
                            Intent inte = new Intent("com.sec.samsung.FINISH_DISCONNECTED_BT");
                            // The broadcast is limited to receivers that hold the app's signature
                            // permission, and it is sent only when the dialog was still showing at
                            // timeout.
                            sendBroadcast(inte, "com.samsung.accessory.triathlonmgr.permission.SIGNATURE");
                        }
                }
            }
        };
        // Both service calls catch a NullPointerException, so with no service bound the dialog
        // still shows and the 15 s timeout still runs.
        try {
            Log.d(TAG, "set connection release msg");
            remoteService.setConnectionRelease();
        } catch (RemoteException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }
        try {
            Log.d(TAG, "disconnect Request start");
            if(remoteService.disconnect(deviceId)){
                Log.d(TAG, "disconection request SUCESS");
            } else {
                Log.d(TAG, "disconection request FAIL");
        }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mDisConnectHandler.sendEmptyMessageDelayed(4, 15 * 1000);
    }

	/**
	 * Static and holding only a weak reference, so a queued message cannot keep a finished
	 * activity in memory. Every case except CB_CHANGE_DEVICE_ADDRESS checks isDestroyed first, and
	 * any exception thrown while handling is caught and printed, so one bad message does not stop
	 * later ones.
	 */
	public static class BTHandler extends Handler{
        WeakReference<TriathlonMainFragmentActivity> mRef = null;

        BTHandler(TriathlonMainFragmentActivity context){
            mRef = new WeakReference<TriathlonMainFragmentActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            TriathlonMainFragmentActivity activity = mRef.get();
            SLog.d(TAG, "handleMessage()msg.what_" +  msg.what + "_arg1_" + msg.arg1 + "_arg2_" + msg.arg2);
            if(activity == null){
                // the activity has already been released
                return;
            }
            try{
                switch(msg.what) {
                    case HANDLER_UPDATE_SAMSUNG_DEVICE:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "HANDLER_UPDATE_SAMSUNG_DEVICE : " + msg.arg1 + "," + msg.obj);
                            if(msg.arg1 == 0){ // Disconnected
                                // 255 comes from updateBtDeviceInfo masking the ear type; the
                                // activities in ActivityStack.v_context, a registry separate from
                                // fStack, are finished and ConnectActivity is started for a
                                // result.
                                if(msg.arg2 == 255){ // 0xFF Unknown
                                    // Finish all stacked activities and show ConnectActivity
                                    int ActivityStackSize = ActivityStack.v_context.size();
                                    for(int idx=0; idx<ActivityStackSize; idx++){
                                        ActivityStack.v_context.elementAt(idx).finish();
                                    }
                                    Intent inte = new Intent(activity, ConnectActivity.class);
                                    activity.startActivityForResult(inte, CONNECT_ACTIVITY);
                                }
                            } else {
                                // A connected update closes any open ConnectActivity through its
                                // static reference.
                                if(ConnectActivity.sActivity != null) {
                                    // There is connect activity in this application -> finish it
                                    ConnectActivity.sActivity.finish();
                                }
                            }
                        }
                        break;
                    case HANDLER_UPDATE_MAIN_ACTIVITY:
                        if(!activity.isDestroyed()){
                            activity.updateMainScreen();
                        }
                        break;
                    case ServiceCallBack.CB_BATT_LV:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "MainService.CMD_SET_BATT_LV");
                            activity.checkBattery(msg.arg1, msg.arg2);
                        }
                        break;
                    case ServiceCallBack.CB_VOL_LV:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "MainService.CB_VOL_LV");
                            activity.sendAllCMHandler(ServiceCallBack.CB_VOL_LV, msg.arg1, msg.arg2);
                        }
                        break;
                    case ServiceCallBack.CB_SA_MODE:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "MainService.CB_SA_MODE");
                            activity.sendAllCMHandler(ServiceCallBack.CB_SA_MODE, msg.arg1, msg.arg2);
                        }
                        break;
                    case ServiceCallBack.CB_SA_RESET:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "MainService.CB_SA_RESET");
                            activity.sendAllCMHandler(ServiceCallBack.CB_SA_RESET, msg.arg1, msg.arg2);
                        }
                        break;
                    // The service's home-pressed command finishes every activity in
                    // ActivityStack.v_context and is not forwarded to the CM handlers.
                    case ServiceCallBack.CB_HOME_PRESSED:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "CMD_HOME_PRESSED");
                            int size = ActivityStack.v_context.size();
                            for(int i = 0; i< size; i++){
                                ActivityStack.v_context.elementAt(i).finish();
                            }
                        }
                        break;
                    case ServiceCallBack.CB_LAST_PLAYED_MUSIC:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "MainService.CB_LAST_PLAYED_MUSIC");
                            activity.sendAllCMHandler(ServiceCallBack.CB_LAST_PLAYED_MUSIC, msg.arg1, msg.arg2);
                        }
                        break;
                    case ServiceCallBack.CB_HEALTH_DATA_RECEIVE:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "MainService.CB_HEALTH_DATA_RECEIVE");
                            activity.sendAllCMHandler(ServiceCallBack.CB_HEALTH_DATA_RECEIVE, msg.arg1, msg.arg2);
                        }
                        break;
                    case ServiceCallBack.CB_SETTINGS_AMBIENTSOUND_MODE:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "MainService.CB_SETTINGS_AMBIENTSOUND_MODE");
                            activity.sendAllCMHandler(ServiceCallBack.CB_SETTINGS_AMBIENTSOUND_MODE, msg.arg1, msg.arg2);
                        }
                        break;
                    case ServiceCallBack.CB_STORAGE_STATUS_RESPONSE:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "MainService.CB_STORAGE_STATUS_RESPONSE");
                            activity.sendAllCMHandler(ServiceCallBack.CB_STORAGE_STATUS_RESPONSE, msg.arg1, msg.arg2);
                        }
                        break;
                    // This case runs even after destruction: the CM handlers are told first, then
                    // the address is reloaded from preferences and handed to setDeviceId.
                    case ServiceCallBack.CB_CHANGE_DEVICE_ADDRESS:{
                        SLog.d(TAG, "CB_CHANGE_DEVICE_ADDRESS");
                        activity.sendAllCMHandler(ServiceCallBack.CB_CHANGE_DEVICE_ADDRESS, msg.arg1, msg.arg2);
                        activity.mBTAddress = Util.getBTAddressPerf(activity.mContext);
                        activity.setDeviceId(activity.mBTAddress);
                    	break;
                    }
                    case ServiceCallBack.CB_WEARING_DETECTION:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "MainService.CB_WEARTING_DETECTION");
                            activity.sendAllCMHandler(ServiceCallBack.CB_WEARING_DETECTION, msg.arg1, msg.arg2);
                        }
                        break;
                    case ServiceCallBack.CB_DEBUG_STATUS:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "MainService.CB_DEBUG_STATUS");
                            activity.sendAllCMHandler(ServiceCallBack.CB_DEBUG_STATUS, msg.arg1, msg.arg2);
                        }
                        break;
                    case ServiceCallBack.CB_CHANGE_COUPLED_STATUS:
                        if(!activity.isDestroyed()){
                            SLog.d(TAG, "MainService.CB_CHANGE_COUPLED_STATUS");
                            activity.sendAllCMHandler(ServiceCallBack.CB_CHANGE_COUPLED_STATUS, msg.arg1, msg.arg2);
                        }
                        break;
                    default:
                        break;
                }
            }
            catch(Exception e) {
                    e.printStackTrace();
            }
        }
    }

    /**
     * A home press is turned into a message on mHomeKeyHandler instead of acting inside the
     * listener; a long press is only logged. Detection runs only while the listener is started,
     * which onResume, onPause and the menu callbacks control.
     */
    private void initHomeKeyListen() {
        mHomeKeyListen = new HomeKeyListen(this);
        mHomeKeyListen.setOnHomeBtnPressListener(new HomeKeyListen.OnHomeBtnPressLitener() {

            @Override
            public void onHomeBtnPress() {
                Log.d(TAG, "HOME key pressed!!" );
                Message msg = mHomeKeyHandler.obtainMessage(HANDLER_HOMEKEY_PRESSED);
                mHomeKeyHandler.sendMessage(msg);
            }

            @Override
            public void onHomeBtnLongPress() {
                Log.d(TAG, "HOME key long pressed!!" );
            }

        });
    }
}
