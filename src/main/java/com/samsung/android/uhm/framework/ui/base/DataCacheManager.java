/*
 * Memoizes app-registry queries so that repeated screens don't hit the provider each time. Two
 * whole-table lists load lazily on first request. Two maps, keyed by package name and by device
 * id, fill one key at a time on a miss. Every miss creates a new RegistryDbManagerWithProvider and
 * queries it with the caller's Context. The reset methods drop the cached data, so the next getter
 * call queries again.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.content.Context;
import android.util.Log;

import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.AppRegistryData;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;
import java.util.HashMap;

class DataCacheManager {
    private static String TAG = "Triathlon_" + DataCacheManager.class.getSimpleName();

    /**
     * null means "not loaded yet". It is set again by resetCachedAppData.
     */
    private ArrayList<AppRegistryData> mCacheAllAppData;
    private ArrayList<DeviceRegistryData> mCacheAllDeviceData;
    /**
     * Both maps store only non-empty results. They can be null after a reset, and their getters
     * rebuild them.
     */
    private HashMap<String, ArrayList<DeviceRegistryData>> mDeviceByPackageName;
    private HashMap<String, ArrayList<DeviceRegistryData>> mDeviceByDeviceId;


    DataCacheManager() {
        mCacheAllAppData = null;
        mCacheAllDeviceData = null;
        mDeviceByPackageName = new HashMap<>();
        mDeviceByDeviceId = new HashMap<>();
    }

    public ArrayList<AppRegistryData> getCachedAllAppData(Context context) {
        Log.d(TAG, "getCachedAllAppData starts");

        if(mCacheAllAppData == null) {
            RegistryDbManagerWithProvider manager = new RegistryDbManagerWithProvider();
            // The cast requires the query to return an ArrayList. A null result leaves the field
            // null, so the next call queries again.
            mCacheAllAppData = (ArrayList<AppRegistryData>) manager.queryAllAppRegistryData(context, 1);
        }

        // A size of -1 in the log means the query returned null.
        Log.d(TAG, "getCachedAllAppData, size = " + ((mCacheAllAppData == null) ? -1 : mCacheAllAppData.size()) );
        return mCacheAllAppData;
    }

    public ArrayList<DeviceRegistryData> getCachedAllDeviceData(Context context) {
        Log.d(TAG, "getCachedAllDeviceData starts");

        if(mCacheAllDeviceData == null) {
            RegistryDbManagerWithProvider manager = new RegistryDbManagerWithProvider();
            mCacheAllDeviceData = (ArrayList<DeviceRegistryData>) manager.queryAllDeviceRegistryData(context);
        }

        Log.d(TAG, "getCachedAllDeviceData, size = " + ((mCacheAllDeviceData == null) ? -1 : mCacheAllDeviceData.size()) );
        return mCacheAllDeviceData;
    }

    /**
     * Despite the name, this clears both the app list and the device list. The two per-key maps
     * are left as they are.
     */
    public void resetCachedAppData() {
        Log.d(TAG, "resetCachedAppData starts");
        mCacheAllAppData = null;
        mCacheAllDeviceData = null;
        Log.d(TAG, "resetCachedAppData ends");
    }

    public ArrayList<DeviceRegistryData> getCachedDeviceRegistryDataByPackageName(Context context, String packageName) {
        Log.d(TAG, "getCachedDeviceRegistryDataByPackageName starts, packageName [" + packageName + "]");

        if(mDeviceByPackageName == null) {
            mDeviceByPackageName = new HashMap<>();
        }

        ArrayList<DeviceRegistryData> list = mDeviceByPackageName.get(packageName);

        if(list == null || list.size() == 0) {

            Log.d(TAG, "getCachedDeviceRegistryDataByPackageName, don't have this packageName in Cache, let's request from Provider");

            RegistryDbManagerWithProvider manager = new RegistryDbManagerWithProvider();
            list = (ArrayList<DeviceRegistryData>) manager.queryDevicebyPackageNameRegistryData(packageName, context);

            // if it's valid, add to HashMap
            if(list != null && list.size() > 0) {
                // The caller gets the same list instance the map holds, so changes made by the
                // caller also change the cache.
                mDeviceByPackageName.put(packageName, list);
                Log.d(TAG, "getCachedDeviceRegistryDataByPackageName, new value was added");
            }
        }

        Log.d(TAG, "getCachedDeviceRegistryDataByPackageName, size = " + ((list == null) ? -1 : list.size()) );
        return list;
    }

    public void resetCachedDeviceDataByPackageName() {
        Log.d(TAG, "resetCachedDeviceDataByPackageName starts");
        if(mDeviceByPackageName != null) {
            mDeviceByPackageName.clear();
        }
        // The map is dropped instead of only emptied, and getCachedDeviceRegistryDataByPackageName
        // creates a new one on its next call.
        mDeviceByPackageName = null;
        Log.d(TAG, "resetCachedDeviceDataByPackageName ends");
    }

    public ArrayList<DeviceRegistryData> getCachedDeviceRegistryDataByDeviceId(Context context, String deviceId) {
        Log.d(TAG, "getCachedDeviceRegistryDataByDeviceId starts, deviceId [" + deviceId + "]");

        if(mDeviceByDeviceId == null) {
            mDeviceByDeviceId = new HashMap<>();
        }

        ArrayList<DeviceRegistryData> list = mDeviceByDeviceId.get(deviceId);

        // Same rule as the package lookup: null or empty counts as a miss, and only a non-empty
        // result is stored.
        if(list == null || list.size() == 0) {

            Log.d(TAG, "getCachedDeviceRegistryDataByDeviceId, don't have this deviceId in Cache, let's request from Provider");

            RegistryDbManagerWithProvider manager = new RegistryDbManagerWithProvider();
            list = (ArrayList<DeviceRegistryData>) manager.queryDevicebyDeviceIdRegistryData(deviceId, context);

            // if it's valid, add to HashMap
            if(list != null && list.size() > 0) {
                mDeviceByDeviceId.put(deviceId, list);
                Log.d(TAG, "getCachedDeviceRegistryDataByDeviceId, new value was added");
            }
        }

        Log.d(TAG, "getCachedDeviceRegistryDataByDeviceId, size = " + ((list == null) ? -1 : list.size()) );
        return list;
    }

    public void resetCachedDeviceDataByDeviceId() {
        Log.d(TAG, "resetCachedDeviceDataByDeviceId starts");
        if(mDeviceByDeviceId != null) {
            mDeviceByDeviceId.clear();
        }
        // Set to null after clearing; getCachedDeviceRegistryDataByDeviceId creates a new map
        // lazily.
        mDeviceByDeviceId = null;
        Log.d(TAG, "resetCachedDeviceDataByDeviceId ends");
    }
}
