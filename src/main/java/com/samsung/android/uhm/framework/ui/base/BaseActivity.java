/*
 * Base screen for a device-specific plugin: it builds an action bar showing either a spinner of
 * registered devices or one device's title, and keeps a local app/device registry in step with
 * installed packages and Bluetooth pairing. onCreate counts registered, paired devices to pick
 * spinner mode, builds the layout and action bar, prunes registry rows for uninstalled packages on
 * a worker thread, and registers a broadcast receiver that finishes the screen. setDeviceId binds
 * the screen to a device, adds an app registry row and, 200 ms later, registers a content observer
 * whose change events clear the shared DataCacheManager and rebuild the spinner. Static helpers
 * build launch intents for plugin packages and switch package enabled states through
 * PackageManager.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.android.uhm.framework.appregistry.BaseContentProvider;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.AppRegistryData;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.drawermenu.SpinnerMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply device status, icons and disconnect logic; ActionBarHelper reports its events
 * back through the ActionBarListener methods, and closeScreen is a no-op here.
 */
public abstract class BaseActivity extends Activity implements ActionBarHelper.ActionBarListener {
    private static String TAG = "Triathlon_BaseActivity";


    /**
     * Rebuilt by initializeSpinnerMenuList and handed to the action bar spinner, so its indexes
     * are the positions the selection listener receives.
     */
    private final ArrayList<SpinnerMenuItem> mSpinnerMenuList = new ArrayList<SpinnerMenuItem>();


    /**
     * Created lazily in both onCreate and setDeviceId, so either may run first; the worker thread
     * started in onCreate also uses it.
     */
    private RegistryDbManagerWithProvider provider = null;
    /**
     * Every registry read in this class goes through this cache; removeAllCachedData resets its
     * three caches after database changes, renames and onDestroy.
     */
    private DataCacheManager mDataCacheManager = new DataCacheManager();
    /**
     * Empty until setDeviceId runs; getDeviceId_2 maps a null value to "" so callers can compare
     * it without null checks.
     */
    private String mDeviceId = "";
    /**
     * True after onPause or onSaveInstanceState and false after onRestoreInstanceState;
     * showFragment uses it to choose a state-loss-tolerant commit.
     */
    protected boolean isSaveInstanceState = false;

    /**
     * Fixed once in onCreate from isShowDrawer; it decides whether the spinner or the title is
     * shown and whether updateSpinnerMenu does anything.
     */
    private boolean isSpinnerShow;
    /**
     * -1 means not computed yet, so isShowDrawer queries the registry and Bluetooth only on its
     * first call.
     */
    private int mNumOfPackage = -1;
    /**
     * When false, addDefaultActionbarButton disables the plus button (index 0) right after adding
     * it.
     */
    protected boolean isEnableButton = false;
    /**
     * 0 keeps the helper's default selector; to take effect it must be set before onCreate calls
     * initActivity.
     */
    protected int mActionBarButtonSelectorId = 0;

    private ActionBarHelper mActionBarHelper;

    /**
     * Volatile so a write from another thread is seen by onBackPressed on the UI thread; onResume
     * sets it back to true.
     */
    private volatile boolean mIsBackPressEnabled = true;

    /**
     * The value 2 makes the plus button pass true to startNewDeviceActivity, and the value is
     * copied into the current device's spinner item.
     */
    public abstract int getDeviceStatus();
    /**
     * Called from the worker thread started in onCreate, not from the UI thread.
     */
    protected abstract Drawable getNormalAppIcon();
    protected abstract Drawable getSelectedAppIcon();
    protected abstract void disconnect(final Handler handler);

    /**
     * Registered in onCreate with a sender permission and unregistered in onDestroy.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields null and is ignored; otherwise the ids are compared ignoring
            // case, so before setDeviceId runs (id "") any non-empty id finishes this screen.
            String deviceId = intent.getStringExtra("device_id");
            Log.d(TAG, "BaseActivity STEALTH_FINISH received. deviceId : " + deviceId + " MyDeviceId : " + getDeviceId_2());
            // finish when the request comes for a different device
            if (deviceId != null && !deviceId.equalsIgnoreCase(getDeviceId_2())) {
                finish();
            }
        }
    };


    /**
     * Bonded devices are read once and reused for the life of this activity, so pairings made
     * later are not seen by isPaired.
     */
    private Set<BluetoothDevice> mPairedDevices = null;

    /**
     * Hook run by initActivity after the listener is set and before the spinner or title is filled
     * in.
     */
    protected void customizeActionBar() { }

    @Override
    public void closeScreen() { }

    /**
     * Builds the action bar in a fixed order: selector, createActionBar, listener, subclass hook,
     * then spinner or title.
     */
    private void initActivity() {
        Log.d(TAG, "BaseActivity actionbar init called"+isSpinnerShow);

        mActionBarHelper = new ActionBarHelper(this);

        // Set before createActionBar so the buttons it creates use this selector.
        if (mActionBarButtonSelectorId != 0) {
            mActionBarHelper.setActionBarButtonSelectorId(mActionBarButtonSelectorId);
        }

        mActionBarHelper.createActionBar();
        mActionBarHelper.setActionBarListener(this, true);
        mActionBarHelper.setUpButtonClickable(false);

        customizeActionBar();

        // Spinner mode replaces the title; the menu list must be filled before setSpinner receives
        // it.
        if (isSpinnerShow) {
            mActionBarHelper.setActionBarTitleVisibility(View.GONE);
            mActionBarHelper.setSpinnerVisibility(View.VISIBLE);

            initializeSpinnerMenuList();
            mActionBarHelper.setSpinner(mSpinnerMenuList);
            mActionBarHelper.setSpinnerSelectedListener(mSpinnerItemSelectedListener);
        } else {
            // Uses whatever mDeviceId holds at this point; if no registry row matches, the title
            // is left as the helper set it.
            DeviceRegistryData data = getDeviceRegistryDataByDeviceId(mDeviceId);
            if (data != null)
                mActionBarHelper.setActionBarTitle(data.deviceName);
        }

        // The Handler binds to the UI thread's looper, so the padding change runs there 100 ms
        // later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.d("BaseActivity", "action::postDelayed()");
                if (mActionBarHelper != null) {
                    mActionBarHelper.setActionBarTitleRightPadding();
                }
            }
        }, 100);
        Log.d(TAG, "BaseActivity actionbar init ends");
    }

    /**
     * In spinner mode the given name is shown; otherwise the argument is ignored and the
     * registry's fixed name for the current device is used, if a row exists.
     */
    public void changeActionBarName(String deviceName) {
        if(mActionBarHelper != null)
        {
            if(isSpinnerShow)
            {
                mActionBarHelper.setActionBarTitle(deviceName);
                Log.d(TAG, "SpinnerShow::changeActionBarName : " + deviceName);
            }
            else
            {
                DeviceRegistryData data = getDeviceRegistryDataByDeviceId(mDeviceId);
                if (data != null)
                {
                    mActionBarHelper.setActionBarTitle(data.deviceFixedName);
                    Log.d(TAG, "SpinnerNotShow::changeActionBarName : " + data.deviceFixedName);
                }
            }
        }
    }

    /**
     * Returns the text before the first "(", trimmed: "Watch (A1B2)" gives "Watch", a name without
     * "(" comes back unchanged, and "(A1B2)" gives "".
     */
    private String getSimpleBTName(String BTName) {
        if (BTName == null)
            return null;

        Log.d(TAG, "getSimpleBTName BTName = " + BTName);

        int lastPosition = BTName.indexOf("(");
        if (lastPosition == -1)
            return BTName;
        String simpleName = BTName.substring(0,lastPosition).trim();

        Log.d(TAG, "getSimpleBTName simpleName = " + simpleName);
        return simpleName;
    }

    /**
     * Uses mActionBarHelper, so it must run after initActivity (that is, after onCreate) and
     * before onDestroy clears the helper.
     */
    public void addDefaultActionbarButton() {
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "entered by Plug button");
                if (getDeviceStatus() == 2) {
                    startNewDeviceActivity(true);
                } else {
                    startNewDeviceActivity(false);
                }
            }
        };

        ActionBarButton actionButton = new ActionBarButton(R.drawable.manager_action_bar_mh_icon_plus, 0, 0, buttonListener);
        mActionBarHelper.addActionButton(actionButton);
        if (!isEnableButton)
            mActionBarHelper.disableActionBarButton(0);
    }

    /**
     * The intent names only a target package and carries the connection flag; this screen then
     * finishes so it does not stay under the new task.
     */
    public void startNewDeviceActivity(boolean bConn) {
        Log.i(TAG, "startNewDeviceActivity("+bConn+")");
        Intent intent = new Intent();
        intent.setPackage("com.samsung.android.app.watchmanager");
        intent.putExtra("connstatus", bConn);
        intent.putExtra("isFromPlugin", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The class to open travels as the "classname" extra rather than as a component; unlike
     * startNewDeviceActivity no NEW_TASK flag is added.
     */
    public void startNewWelcomeActivity() {
        Log.i(TAG, "startNewWelcomeActivity()");
        Intent intent = new Intent();
        String className = "com.samsung.android.app.watchmanager.setupwizard.SetupWizardWelcomeActivity";
        intent.putExtra("classname", className);
        intent.setPackage("com.samsung.android.app.watchmanager");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Order matters: the provider must exist before the worker thread uses it, and isSpinnerShow
     * must be set before initActivity branches on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tints the overscroll drawables before any content is inflated.
        brandGlowEffect();

        if (provider == null) {
            provider = new RegistryDbManagerWithProvider();
        }

        isSpinnerShow = isShowDrawer();
        setContentView(R.layout.blank_screen);
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root_view);
        // The content layout is inflated into the blank screen's root view, which must contain the
        // content_frame that showFragment replaces.
        LayoutInflater.from(this).inflate(R.layout.content_wo_drawer, rootView);
        initActivity();

        // Package checks and the icon update run off the UI thread; they share mDataCacheManager
        // and provider with UI-thread reads.
        new Thread() {
            @Override
            public void run() {
                checkPlugins();
                provider.updateAppRegistryImageData(getPackageName(), getNormalAppIcon(), BaseActivity.this);
            }
        }.start();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.uhm.action.STEALTH_FINISH");

        // Only senders holding the named permission can deliver this broadcast.
        registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
    }

    /**
     * Ignored while mIsBackPressEnabled is false; IllegalStateException, which the platform throws
     * when back is pressed after state has been saved, is caught and logged.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");

        if (mIsBackPressEnabled) {
            try {
                super.onBackPressed();
            }catch(IllegalStateException e) {
                e.printStackTrace();
            }
        }else{
            Log.d(TAG, "mIsBackPressEnabled :: false");
        }
    }

    /**
     * Spinner mode needs more than one device that is both registered and paired: a count of 2
     * gives true, 1 or 0 gives false.
     */
    private boolean isShowDrawer() {
        if(mNumOfPackage < 0){
            mNumOfPackage = getNumOfRegisteredDevices();
        }

        return mNumOfPackage > 1;
    }

    /**
     * Returns false without touching the provider for a null or empty id; true only when the
     * provider returns a non-null result for the new row.
     */
    private boolean addAppRegistryData(String deviceId) {
        Log.d(TAG, "addAppRegistryData starts for device ["+ deviceId + "]");
        boolean res = false;
        if(!TextUtils.isEmpty(deviceId))
        {
            String packageName = getPackageName();
            String appName = null;
            try {
                PackageManager pm = getApplicationContext().getPackageManager();
                // If the label lookup fails, appName stays null and the row is still added with
                // it.
                appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Application not found!!");
                e.printStackTrace();
            }catch (NullPointerException e) {
                Log.e(TAG, "applicatoin context not found!!");
                e.printStackTrace();
            }

            // If added successfully, return true, otherwise false
            if(provider.addAppRegistryData(new AppRegistryData(packageName, appName, getVersionNameForPackage(this, packageName), deviceId), this) != null)
                res = true;
            else
                res = false;
        }
        Log.d(TAG, "addAppRegistryData ends, res = [" + res + "]");
        return res;
    }
    /**
     * mDeviceId is set first so getDeviceId_2, the receiver and the spinner code see the new id at
     * once.
     */
    public void setDeviceId(final String deviceId) {
        Log.d(TAG, "setDeviceId [" + deviceId + "]");
        mDeviceId = deviceId;

        if (provider == null) {
            provider = new RegistryDbManagerWithProvider();
        }
        // Uses the provider created above, which guards against calls made before onCreate.
        addAppRegistryData(deviceId);

        Handler handler = new Handler();
        // 200 ms later, on the UI thread, the last-launch record is updated and the content
        // observer is registered.
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.d(TAG, "setDeviceId with delay");
                provider.updateDeviceLastLaunchRegistryData(deviceId, BaseActivity.this);
                registerDeviceStatusListener(true);
            }
        }, 200);
    }

    /**
     * Never returns null, so callers can call equals on the result directly.
     */
    public String getDeviceId_2() {
        return mDeviceId != null ? mDeviceId: "";
    }

    /**
     * Does nothing when the device has no row, the new name is null or it equals the stored name.
     */
    public void updateDeviceName(String deviceId, String deviceName) {
        DeviceRegistryData device = getDeviceRegistryDataByDeviceId(deviceId);

        if (device != null && deviceName != null && !deviceName.equals(device.deviceName)) {
            Log.d(TAG, "rename DeviceName from " + device.deviceName + " to " + deviceName);
            // The cached object is changed before the write, so the new name is visible even if
            // the provider reports 0 rows.
            device.deviceName = deviceName;
            int count = provider.updateDeviceNameRegistryData(device, this);
            // Caches are cleared only when at least one row changed; the spinner below is rebuilt
            // whenever a rename was attempted.
            if (count > 0) { //update was successful
                Log.d(TAG, "Device was renamed, let's reset Cached data...");
                removeAllCachedData();
            }
            //let's update spinner state as well
            updateSpinnerMenu();
        }
    }

    /**
     * Counts app rows whose package also has a device row and whose device id is a bonded
     * Bluetooth address.
     */
    private int getNumOfRegisteredPackage() {
        Log.d(TAG, "getNumOfRegisteredPackage starts");
        ArrayList<AppRegistryData> plugin = mDataCacheManager.getCachedAllAppData(this);
        if (plugin != null) {
            Log.d(TAG, "getNumOfRegisteredPackage, count of plugins " + plugin.size());
            for (AppRegistryData app : plugin) {
                Log.d(TAG, "getNumOfRegisteredPackage, plugin packageName[" + app.packagename + "], appName [" + app.appName +"], deviceId [" + app.deviceId + "]");
            }
        }

        int num = 0;
        if (plugin != null) {
            for (AppRegistryData data : plugin) {
                if (isExistRegistryDevice(data.packagename) && isPaired(data.deviceId)) {
                    num++;
                }
            }
        }
        Log.d(TAG, "getNumOfPackage return " + num);
        return num;
    }

    /**
     * Counts device rows whose package has a device row and whose Bluetooth id is bonded; with
     * Bluetooth off every isPaired call is false, so the count is 0 and spinner mode is off.
     */
    private int getNumOfRegisteredDevices() {
        Log.d(TAG, "getNumOfRegisteredDevices starts");
        ArrayList<DeviceRegistryData> plugin = mDataCacheManager.getCachedAllDeviceData(this);
        if (plugin != null) {
            Log.d(TAG, "getNumOfRegisteredPackage, count of plugins " + plugin.size());
            for (DeviceRegistryData app : plugin) {
                Log.d(TAG, "getNumOfRegisteredPackage, plugin packageName[" + app.packagename + "], appName ["
                        + app.packagename +"], deviceId [" + app.deviceBtID + "]");
            }
        }

        int num = 0;
        if (plugin != null) {
            for (DeviceRegistryData data : plugin) {
                if (isExistRegistryDevice(data.packagename) && isPaired(data.deviceBtID)) {
                    num++;
                }
            }
        }
        Log.d(TAG, "getNumOfPackage return " + num);
        return num;
    }

    /**
     * The first call fetches the bonded set from the adapter; later calls return that same set.
     */
    private Set<BluetoothDevice>  getPairedDevices(BluetoothAdapter btAdapter) {
        if(mPairedDevices == null)
            mPairedDevices = btAdapter.getBondedDevices();
        return mPairedDevices;
    }

    /**
     * True only when Bluetooth is on and a bonded device's address equals the id exactly,
     * including case.
     */
    private boolean isPaired(String deviceID) {
        Log.d(TAG, "isPairder(), deviceID = " + deviceID);
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices;
        Log.d(TAG, "isPairder(), bTAdapter = " + btAdapter);

        if (!btAdapter.isEnabled()) {
            Log.d(TAG, "btAdapter is turned off...");
            return false;
        } else {
            pairedDevices = getPairedDevices(btAdapter);
            if(pairedDevices != null && pairedDevices.size() > 0) {
                for(BluetoothDevice device : pairedDevices) {
                    Log.d(TAG, "isPairder(), founded deviceID = " + device.getAddress());
                    if(device.getAddress().equals(deviceID)){
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Builds the spinner list with the current device first, then the other devices in reverse
     * registry order; returns false if indexing fails.
     */
    private boolean initializeSpinnerMenuList() {
        Log.d(TAG, "initializeSpinnerMenuList called");
        boolean result = true;

        final ArrayList<DeviceRegistryData> listOfAllInstalledPlugins = mDataCacheManager.getCachedAllDeviceData(this);
        // Recreates the helper if it has been cleared, for example when a database change arrives
        // after onDestroy.
        if (mActionBarHelper == null) {
            Log.d(TAG, "mActionBarHelper is null");
            mActionBarHelper = new ActionBarHelper(this);
            mActionBarHelper.createActionBar();
            mActionBarHelper.setActionBarListener(this, true);
        }

        mActionBarHelper.hideActionBarUpButton();
        mActionBarHelper.setUpButtonClickable(false);

        try {
            String deviceId = getDeviceId_2();
            Log.d(TAG, "initializeSpinnerMenuList deviceId = " + deviceId);
            // Cleared first so a rebuild never keeps stale entries.
            mSpinnerMenuList.clear();

            // check if deviceId is valid...

            if(deviceId != null && !deviceId.isEmpty()) {
                // add current connected device first
                for(DeviceRegistryData obj : listOfAllInstalledPlugins) {
                    // Example: registry order [A, B, C] with current id B gives [B] here, and the
                    // reversed loop below adds C then A, giving [B, C, A].
                    if (obj.deviceBtID.equals(deviceId)) {
                        addToSpinnerMenuList(getDeviceNameFromDB(obj.deviceBtID), obj.packagename, obj.deviceBtID);
                        break;
                    }
                }
            }

            // reverse order of listOfAllInstalledPlugins
            Collections.reverse(listOfAllInstalledPlugins);
            for (DeviceRegistryData obj : listOfAllInstalledPlugins) {
                if (!obj.deviceBtID.equals(deviceId)) {
                    addToSpinnerMenuList(getDeviceNameFromDB(obj.deviceBtID), obj.packagename, obj.deviceBtID);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException in initializeDrawerMenuList");
            mActionBarHelper.hideActionBarUpButton();
            mActionBarHelper.setUpButtonClickable(false);

            result = false;
        }
        return result;
    }

    /**
     * onDestroy removes the observer whether or not the spinner was shown. Nulling the helper
     * makes the delayed runnable from initActivity skip its work.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy starts");
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);

        registerDeviceStatusListener(false);
        mActionBarHelper = null;
        removeAllCachedData();
        super.onDestroy();
        Log.d(TAG, "onDestroy ends");
    }

    /**
     * Called after database changes, renames and in onDestroy, so later registry reads do not use
     * stale entries.
     */
    private void removeAllCachedData() {
        Log.d(TAG, "removeAllCachedData starts");
        mDataCacheManager.resetCachedAppData();
        mDataCacheManager.resetCachedDeviceDataByPackageName();
        mDataCacheManager.resetCachedDeviceDataByDeviceId();
        Log.d(TAG, "removeAllCachedData ends");
    }

    public ActionBarHelper getActionBarHelper() {
        return mActionBarHelper;
    }

    /**
     * Replaces the content_frame contents without adding a back stack entry.
     */
    protected void showFragment(BaseFragment fragmentClass) {
        String className = fragmentClass.getClass().getName();
        Log.d(TAG, "showFragment:" + className);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragmentClass);
        // After the state has been saved a plain commit throws IllegalStateException, so the
        // state-loss-tolerant commit is used directly.
        if(isSaveInstanceState){
            Log.d(TAG, "isSaveInstanceState:true");
            ft.commitAllowingStateLoss();
        }else{
            try{
               ft.commit();
            }catch(IllegalStateException e){
                e.printStackTrace();
                // Fallback for a commit that still throws; a second failure is only logged.
                try{
                    ft.commitAllowingStateLoss();
                }catch(IllegalStateException el) {
                    Log.d(TAG, "Fragment " + fragmentClass.getClass().getName() + " already added to back stack");
                    el.printStackTrace();
                }
            }
        }
    }

    /**
     * Skips ids without a registry row; the item is marked current when its id equals the screen's
     * device id.
     */
    private void addToSpinnerMenuList(String Title, String pName, String deviceId) {
        DeviceRegistryData data = getDeviceRegistryDataByDeviceId(deviceId);
        if ( data != null) {
            Log.i(TAG, "addToSpinnerMenuList:"+deviceId + " ::deviceName:: " + data.deviceName);
            Log.d(TAG, "addToDrawerMenuList::Title::" + Title + "::pName::" + pName + "::deviceId::" + deviceId + "::connected::" + getDeviceId_2());
            mSpinnerMenuList.add(new SpinnerMenuItem(Title, pName, deviceId, getDeviceId_2().equals(deviceId)));
        }
    }

    /**
     * Copies getDeviceStatus into the current device's item; false when the current device is not
     * in the list, which stops updateSpinnerMenu from pushing the list.
     */
    private boolean checkDeviceStatusMenuList() {
        Log.d(TAG, "checkDeviceStatusMenuList starts");
        boolean res = false;
        for(SpinnerMenuItem menuitem : mSpinnerMenuList) {
            if (menuitem.getDeviceId().equals(getDeviceId_2())) {
                int deviceStatus = getDeviceStatus();
                Log.d(TAG, "checkDeviceStatusMenuList , device has status: " + deviceStatus);
                menuitem.setDeviceStatus(deviceStatus);
                res = true;
                break;
            }
        }
        Log.d(TAG, "checkDeviceStatusMenuList, res = " + res);
        return res;
    }

    /**
     * Returns the first item whose package name matches (compareTo of 0 means equal strings), or
     * null for a null name or no match.
     */
    private SpinnerMenuItem getMenuListItemByPackageName(String packagename) {
        if (packagename == null)
            return null;

        int menuListSize = mSpinnerMenuList.size();
        for (int i = 0; i < menuListSize; i++) {
            if (packagename.compareTo(mSpinnerMenuList.get(i).getPackageName()) == 0)
                return mSpinnerMenuList.get(i);
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item is consumed with no action.
        if (item.getItemId() == android.R.id.home)
            return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the new device id, the previous device id and switching true to a fixed external
     * package; DEVICE_MODEL is added only when the registry has a row for the id.
     */
    public void handlePluginLaunch(Context context, String packageName, String deviceId, boolean bSwitching, String targetPage, int launchMode){

        Log.d(TAG, "handlePluginLaunch() deviceId:" + deviceId);

        Intent intent = new Intent();
        intent.setPackage("com.samsung.android.app.watchmanager");
        intent.putExtra("isFromPlugin", true);

        intent.putExtra("deviceid", deviceId);
        intent.putExtra("bt_addr", deviceId);
        intent.putExtra("prev_deviceid", getDeviceId_2());
        intent.putExtra("switching", true);
        // A fresh provider is used, so this works with any context, not only this activity.
        RegistryDbManagerWithProvider provider=new RegistryDbManagerWithProvider();
        List<DeviceRegistryData> data = provider.queryDevicebyDeviceIdRegistryData(deviceId, context);
        if(data != null && data.size() > 0) {
            Log.d(TAG, "handlePluginLaunch() deviceName:" + data.get(0).deviceName);
            intent.putExtra("DEVICE_MODEL", data.get(0).deviceName);
        }

        intent.putExtra("launch_mode", launchMode);

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // NEW_TASK is needed because the caller may pass a non-activity context to startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Ensures the device has a registry row, then starts the plugin package with an action chosen
     * by targetPage; returns false when starting fails.
     */
    public static boolean startPluginActivity(Context context, String packageName, String deviceId, boolean bSwitching, String targetPage, int launchMode) {
        boolean result = true;
        Log.d(TAG, "startPluginActivity()::packageName = " + packageName + ", deviceId = " + deviceId + ", bSwitching  = " + bSwitching + ", targetPage = " + targetPage + ", launchMode = " + launchMode);
        // add device registry data
        RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();
        List<DeviceRegistryData> devices = provider.queryDevicebyDeviceIdRegistryData(deviceId, context);

        // A null id is treated as missing, so a row is added using the name
        // DeviceRegistryData.getBTName gives for it.
        if (deviceId == null || devices.size() == 0) {
            Log.d(TAG, "device [" + deviceId + "] does not exist in DB, lets add");

            String deviceName = DeviceRegistryData.getBTName(deviceId, true);

            DeviceRegistryData triathlonDevice = new DeviceRegistryData(packageName,
                    deviceName,
                    deviceId,
                    1,
                    0);
            provider.addDeviceRegistryData(triathlonDevice, context);
        }
        else {
            Log.d(TAG, "device [" + deviceId + "] already in DB");
        }

        Intent launcherintent;
        // Matched ignoring case; any other targetPage, including null, uses the other action.
        if("SimpleFragmentActivity".equalsIgnoreCase(targetPage)) {
            launcherintent = new Intent("com.samsung.uhm.action.SIMPLE_FRAGMENT");
            launcherintent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            launcherintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launcherintent.putExtra("targetActivity", targetPage);
        } else {
            launcherintent = new Intent("com.samsung.uhm.action.STEALTH_MODE");
            launcherintent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // In the other branch the task is cleared only when a target page is given.
            if(targetPage != null) {
                launcherintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launcherintent.putExtra("targetPage", targetPage);
            }
        }
        launcherintent.setPackage(packageName);
        // Launch modes other than these two also clear the task; for example targetPage null with
        // launchMode 1001 leaves only NO_ANIMATION set.
        if(launchMode != 1001 && launchMode != 1004) {
            launcherintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        launcherintent.putExtra("deviceid", deviceId);
        launcherintent.putExtra("bt_addr", deviceId);
        launcherintent.putExtra("switching", bSwitching);
        launcherintent.putExtra("launch_mode", launchMode);
        try{
            context.startActivity(launcherintent);
        }catch(RuntimeException e){
            Toast.makeText(context, "No plug-in", Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    /**
     * Enables the two packages of enableGear2Plugin first, then the one of enableGear1Plugin.
     */
    public static void enableAllPluginPackages(Context context) {
        Log.i(TAG, "try to enabled all plugins");
        enableGear2Plugin(context);
        enableGear1Plugin(context);
    }

    /**
     * Acts only while the package is enabled; it then disables it and sets its registry connection
     * value to 1.
     */
    public static void disableGear1Plugin(Context context) {
        if (isEnabledApplication(context, "com.samsung.android.gear1plugin")) {
            changeComponent(context, "com.samsung.android.gear1plugin", false);
            RegistryDbManagerWithProvider.updateDeviceRegistryConnectionByPackageName(context, "com.samsung.android.gear1plugin", 1);
        } else {
            Log.d(TAG, "disableGear1Plugin :: already disabled");
        }
    }

    public static void enableGear1Plugin(Context context) {
        Log.i(TAG, "enableGear1Plugin");
        if (!isEnabledApplication(context, "com.samsung.android.gear1plugin")) {
            changeComponent(context, "com.samsung.android.gear1plugin", true);
        } else {
            Log.d(TAG, "already enabled [com.samsung.android.gear1plugin]");
        }
    }

    /**
     * Each package is checked and disabled independently; only the second one also has its
     * registry connection value updated.
     */
    public static void disableGear2Plugin(Context context) {
        if (isEnabledApplication(context, "com.samsung.android.hostmanager")) {
            changeComponent(context, "com.samsung.android.hostmanager", false);
        } else {
            Log.d(TAG, "disableGear2Plugin_1 :: already disabled");
        }

        if (isEnabledApplication(context, "com.samsung.android.gear2plugin")) {
            changeComponent(context, "com.samsung.android.gear2plugin", false);
            RegistryDbManagerWithProvider.updateDeviceRegistryConnectionByPackageName(context, "com.samsung.android.gear2plugin", 1);
        } else {
            Log.d(TAG, "disableGear2Plugin_2 :: already disabled");
        }
    }

    /**
     * Each package is enabled only when isEnabledApplication reports it disabled, so repeated
     * calls skip the write.
     */
    public static void enableGear2Plugin(Context context) {
        Log.i(TAG, "enableGear2Plugin");
        if (!isEnabledApplication(context, "com.samsung.android.hostmanager")) {
            changeComponent(context, "com.samsung.android.hostmanager", true);
        } else {
            Log.d(TAG, "already enabled [com.samsung.android.hostmanager]");
        }
        if (!isEnabledApplication(context, "com.samsung.android.gear2plugin")) {
            changeComponent(context, "com.samsung.android.gear2plugin", true);
        } else {
            Log.d(TAG, "already enabled [com.samsung.android.gear2plugin]");
        }
    }

    /**
     * Only the explicit DISABLED state returns false; default, enabled and other states return
     * true, and so does an unknown package, whose IllegalArgumentException leaves res at true.
     */
    public static boolean isEnabledApplication(Context context, String pkg) {
        boolean res = true;
        try {
            int value = context.getPackageManager().getApplicationEnabledSetting(pkg);
            Log.d(TAG, "isEnabled ["+pkg + "] :: value = " + value);

            if (value == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                res = false;
            else
                res = true;
        } catch(IllegalArgumentException e) {
            Log.d(TAG, "isEnabled :: IllegalArgumentException");
        }
        return res;
    }

    /**
     * Flags 0 (no DONT_KILL_APP) lets the platform stop the target app when its state changes; an
     * unknown package is logged and ignored.
     */
    public static void changeComponent(Context context, String packageName, boolean state) {
        Log.d(TAG, "change state for [" + packageName +"] to "+"["+state+"]");
        try {
            context.getPackageManager().setApplicationEnabledSetting(packageName,
                    ((state) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED),
                    0);
            Log.d(TAG, "changed ["+ packageName + "]");
        } catch(IllegalArgumentException e) {
            Log.d(TAG, "changeComponent :: IllegalArgumentException");
        }
    }

    /**
     * When the current device is in the list it sits at index 0, so a selection of position 0
     * matches getDeviceId_2 and launches nothing.
     */
    private AdapterView.OnItemSelectedListener mSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v,
                int position, long id) {

            if(mSpinnerMenuList == null || mSpinnerMenuList.size() <= 0)
            {
                Log.d(TAG, "mSpinnerMenuList is null");
                return;
            }

            Log.d("ungSpinner", "spinnerItem is clicked = "+ mSpinnerMenuList.get(position).getDisplayName());

            // Assumes the spinner's first child view is a TextView and recolours its text.
            if (parent.getChildAt(0) != null)
                ((TextView)parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_black));
            selectSpinnerItem(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Launches only when the chosen device differs from the current one.
     */
    private void selectSpinnerItem(int position) {
        Log.d(TAG, "selectSpinnerItem()::"+position);

        final String deviceId = mSpinnerMenuList.get(position).getDeviceId();
        final String packageName = mSpinnerMenuList.get(position).getPackageName();

        if (getDeviceId_2() != null && !getDeviceId_2().equals(deviceId)) {
            doStartPlugin(packageName, deviceId);
        }
    }

    /**
     * The switch runs in a new task through handlePluginLaunch, so this screen finishes right
     * after starting it.
     */
    private void doStartPlugin(final String packageName, final String deviceId) {
        handlePluginLaunch(this, packageName, deviceId, true, null, 1006);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on onCreate having built the helper; it is cleared only in onDestroy.
        mActionBarHelper.setFocusOntheRootView();
        mIsBackPressEnabled = true;
    }

    /**
     * Returns null here; subclasses can override it to supply a live device name that
     * getDeviceNameFromDB prefers.
     */
    public String getDeviceName(String deviceId){
        return null;
    }

    /**
     * Combines the live name with the stored one: a usable live name (non-null, non-empty, not "No
     * Name") is written only when nothing is stored, otherwise the stored name wins, and null ends
     * as "No Name".
     */
    public String getDeviceNameFromDB(String deviceId){
        Log.d(TAG, "getDeviceNameFromDB deviceId = " + deviceId);
        String deviceName = getDeviceName(deviceId);
        String deviceNameDB = getDeviceNameByDeviceId(deviceId);
        Log.d(TAG, "getDeviceNameFromDB, deviceName = " + deviceName + ", deviceNameDB = " + deviceNameDB);
        if(deviceName != null && !deviceName.isEmpty() && !"No Name".equals(deviceName)) {
            if (deviceNameDB == null) {
                Log.d(TAG, "getDeviceNameFromDB updateDeviceName initialization");
                // Example: live "Watch" with no row at all means updateDeviceName writes nothing,
                // the reread is null and "No Name" is returned.
                updateDeviceName(deviceId, deviceName);
                deviceNameDB = getDeviceNameByDeviceId(deviceId);
                deviceName = deviceNameDB;
                Log.d(TAG, "getDeviceNameFromDB, deviceNameDB 2 = " + deviceNameDB);

            } else {
                deviceName = deviceNameDB;
            }
        } else {
            deviceName = deviceNameDB;
        }

        if(deviceName == null) {
            deviceName = "No Name";
        }
        return deviceName;
    }

    /**
     * Null when the device has no registry row.
     */
    public String getDeviceNameByDeviceId(String deviceId) {
        DeviceRegistryData device = getDeviceRegistryDataByDeviceId(deviceId);
        String deviceName = null;
        if (device != null) {
            Log.i(TAG, "getDeviceNameByDeviceId("+deviceId+") return " + device.deviceName);
            deviceName = device.deviceName;
        }
        return deviceName;
    }

    /**
     * Null when the device has no registry row.
     */
    public String getPackagenameByDeviceId(String deviceId) {
        Log.i(TAG, "getPackagenameByDeviceId("+deviceId+")");
        String packagename = null;

        DeviceRegistryData device = getDeviceRegistryDataByDeviceId(deviceId);
        if (device != null) {
            Log.i(TAG, "getPackagenameByDeviceId("+deviceId+") return " + device.packagename);
            packagename = device.packagename;
        } else {
            Log.i(TAG, "getPackagenameByDeviceId("+deviceId+") return NULL");
        }
        return packagename;
    }

    /**
     * True when the cache holds at least one device row for the package.
     */
    private boolean isExistRegistryDevice(String packageName) {
        Log.d(TAG, "isExistRegistryDevice:" + packageName);
        boolean result = false;
        ArrayList<DeviceRegistryData> device = mDataCacheManager.getCachedDeviceRegistryDataByPackageName(this, packageName);

        if (device.size() > 0 ) {
            result = true;
            Log.d(TAG, "isExistRegistryDevice return true");
        } else {
            result =  false;
            Log.d(TAG, "isExistRegistryDevice return false");
        }

        return result;
    }

    /**
     * Returns the first cached row for the id, or null when there is none or the lookup throws a
     * runtime exception.
     */
    public DeviceRegistryData getDeviceRegistryDataByDeviceId(String deviceId) {
        Log.d(TAG, "getDeviceRegistryDataByDeviceId Id : "+deviceId);

        DeviceRegistryData data = null;
        ArrayList<DeviceRegistryData> device;
        try {
            // The application context is passed, so the lookup does not keep this activity.
            device = mDataCacheManager.getCachedDeviceRegistryDataByDeviceId(getApplicationContext(), deviceId);
            if (device.size() == 0) {
                Log.e(TAG, "getDeviceRegistryDataByDeviceId has 0 value");
                return data;
            }
        } catch(NullPointerException e) {
           e.printStackTrace();
           return data;
        }catch(RuntimeException e) {
            e.printStackTrace();
            return data;
        }

        data = device.get(0);
        return data;
    }

    /**
     * False when the package manager is unavailable or the package is not installed.
     */
    private boolean isExistPackage(String packagename) {
        boolean result = false;
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        if(pm != null) {
            try {
                pi = pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
                if (pi != null) {
                    result = true;
                } else {
                    result = false;
                }
            } catch(PackageManager.NameNotFoundException e) {
                result = false;
            }
        }
        return result;
    }

    // removes registry entries of plugins that are no longer installed
    private void checkPlugins() {
        Log.d(TAG, "checkPlugins starts");
        // Runs on the worker thread started in onCreate.
        ArrayList<AppRegistryData> plugins = mDataCacheManager.getCachedAllAppData(this);
        boolean res = false;
        if (plugins != null) {
            Log.d(TAG, "checkPlugins, count of plugins " + plugins.size());
            for (AppRegistryData app : plugins) {
                Log.d(TAG, "checkPlugins, plugin packageName[" + app.packagename + "], appName [" + app.appName +"], deviceId [" + app.deviceId + "]");
            }

            if (plugins.size() > 0) {
                for (AppRegistryData obj : plugins) {
                    if (!isExistPackage(obj.packagename)) {
                        provider.deleteAppRegistryData(obj.packagename, BaseActivity.this);
                        res = true;
                    }
                }
            }
        }

        Log.d(TAG, "checkPlugins, res = " + res);
        // The app cache is reset only when at least one row was deleted, so the next read sees the
        // pruned list.
        if(res == true) {
            mDataCacheManager.resetCachedAppData();
        }

        Log.d(TAG, "checkPlugins ends");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Set after super, so fragments shown from now on use the state-loss-tolerant commit.
        isSaveInstanceState = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        isSaveInstanceState = false;
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Also set on pause, so fragment changes made while paused use the state-loss-tolerant
        // commit.
        isSaveInstanceState = true;
    }

    // tints the system overscroll glow and edge drawables on older platforms
    void brandGlowEffect(){

        // Newer platforms are skipped; a missing resource gives id 0, and the resulting exception
        // from getDrawable is caught below.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
                Drawable androidGlow = getResources().getDrawable(glowDrawableId);
                androidGlow.setColorFilter(getResources().getColor(R.color.boundry_effect_color), PorterDuff.Mode.SRC_IN);

                int edgeDrawableId = getResources().getIdentifier("overscroll_edge", "drawable", "android");
                Drawable androidEdge = getResources().getDrawable(edgeDrawableId);
                androidEdge.setColorFilter(getResources().getColor(R.color.boundry_effect_color), PorterDuff.Mode.SRC_IN);
            } catch(RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing in title mode; the rebuilt list reaches the spinner only when the current
     * device is found in it.
     */
    private void updateSpinnerMenu() {
        Log.d(TAG, "updateSpinnerMenu starts");
        if (isSpinnerShow) {
            initializeSpinnerMenuList();
            if(checkDeviceStatusMenuList()) {
                mActionBarHelper.setSpinner(mSpinnerMenuList);
                mActionBarHelper.setSpinnerSelectedListener(mSpinnerItemSelectedListener);
            }
        }
        Log.d(TAG, "updateSpinnerMenu ends");
    }

    /**
     * The Handler is created when the activity is constructed, so onChange runs on that thread's
     * looper.
     */
    private final ContentObserver dbObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "dbObserver :: onChange, selfChange : " + selfChange);
            // Caches are cleared before the rebuild so the spinner reads fresh registry data.
            removeAllCachedData();
            updateSpinnerMenu();
            super.onChange(selfChange);
        }
    };


    /**
     * true registers on the device content URI and its descendants (from setDeviceId's delayed
     * task); false unregisters (from onDestroy).
     */
    private void registerDeviceStatusListener(final boolean register)
    {
        if (register) {
            Log.d(TAG, "registerContentObserver");
            this.getContentResolver().registerContentObserver(BaseContentProvider.DEVICE_CONTENT_URI, true, dbObserver);
        } else {
            Log.d(TAG, "unregisterContentObserver");
            this.getContentResolver().unregisterContentObserver(dbObserver);
        }
    }

    /**
     * Returns "NA" when the package is not installed.
     */
    private static String getVersionNameForPackage(Context context, String packageName) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pInfo != null ? pInfo.versionName : "NA";
    }
}
