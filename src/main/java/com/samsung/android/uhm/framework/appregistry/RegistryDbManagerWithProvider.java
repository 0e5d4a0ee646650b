/*
 * Keeps a registry of companion apps and paired devices in two tables behind a content provider,
 * reached through ContentResolver calls on BaseContentProvider.APP_CONTENT_URI and
 * DEVICE_CONTENT_URI. Writes are upserts or keyed updates that select rows by package_name or
 * bt_id; reads turn cursor rows into AppRegistryData or DeviceRegistryData lists. Most device
 * writes end by calling printAllDeviceData, which runs a full query and logs every row, so each
 * such write costs one extra query. Connection-state changes first read the current row and only
 * write, and broadcast CONNECTION_UPDATED, when the state differs. The class holds no fields
 * besides the log tag, so the static helpers just build a fresh instance per call.
 */
package com.samsung.android.uhm.framework.appregistry;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.uhm.framework.appregistry.data.AppRegistryData;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless wrapper around the registry provider; instances can be created freely, and every
 * method takes the Context whose ContentResolver it uses.
 */
public class RegistryDbManagerWithProvider {

    private static final String TAG = "Triathlon_RegistryDbManagerWithProvider";

    /**
     * Upserts an app row keyed by package_name: an update is tried first and an insert only
     * follows when it matched no rows. Returns the inserted row's Uri, so a call that only updated
     * an existing row returns null, as does a rejected input.
     */
    public Uri addAppRegistryData(AppRegistryData appData, Context cxt) {
        Log.d(TAG, "addAppRegistryData : " + appData);
        Uri uri = null;
        // Both the device id and the package name must be non-empty, because package_name is the
        // update key and bt_id links the app to a device.
        if ((TextUtils.isEmpty(appData.deviceId)) || TextUtils.isEmpty(appData.packagename)) {
            Log.d(TAG, "addAppRegistryData: device not valid");
            return uri;
        }
        ContentValues values = new ContentValues();

        values.put("package_name", appData.packagename);
        values.put("app_name", appData.appName);
        values.put("version", appData.version);
        values.put("bt_id", appData.deviceId);
        // Starts at -1 rather than 0 so that an update which throws IllegalArgumentException
        // leaves it at -1 and the insert below is skipped; only a clean "0 rows matched" leads to
        // an insert.
        int updateNo = -1;
        try {
            Log.d(TAG, "update()");
            updateNo = cxt.getContentResolver().update(BaseContentProvider.APP_CONTENT_URI, values,
                    "package_name = ?", new String[] {appData.packagename});
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "addAppRegistryData: update count is " + updateNo);
        // Example: a package not yet in the table makes update return 0, so the same values are
        // inserted as a new row; a package already present makes update return 1 and uri stays
        // null.
        if (updateNo == 0) {
            // insert row
            try {
                Log.d(TAG, "insert Data");
                uri = cxt.getContentResolver().insert(BaseContentProvider.APP_CONTENT_URI, values);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Dumps the whole app table to the log after the write; this calls queryAllAppRegistryData
        // with one retry allowed.
        printAllAppData("addAppRegistryData", cxt);
        Log.d(TAG, "addAppRegistryData, result = " + uri);
        return uri;
    }

    /**
     * Upserts a device row keyed by package_name, the same update-then-insert pattern as
     * addAppRegistryData, returning the new Uri only when a row was inserted.
     */
    public Uri addDeviceRegistryData(DeviceRegistryData deviceData, Context cxt) {
        Log.d(TAG, "addDeviceRegistryData: " + deviceData);
        Uri uri = null;
        if ((deviceData.deviceName == null) || deviceData.deviceBtID.isEmpty()) {
            Log.d(TAG, "addDeviceRegistryData: device not valid");
            return uri;
        }
        ContentValues values = new ContentValues();

        values.put("device_name", deviceData.deviceName);
        // device_fixed_name is only put when non-null, so an update leaves any stored fixed name
        // untouched instead of overwriting it with null.
        if (deviceData.deviceFixedName != null) {
            values.put("device_fixed_name", deviceData.deviceFixedName);
        }
        values.put("bt_id", deviceData.deviceBtID);
        values.put("package_name", deviceData.packagename);
        values.put("last_launch", deviceData.lastLaunch);
        values.put("necklet_auto_connection", deviceData.triathlonAutoConnection);
        Log.d(TAG, "addDeviceRegistryData: try to do update, if it's faled then let's do insert");
        int updateNo = -1;
        try {
            updateNo = cxt.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values,
                    "package_name = ?", new String[] {deviceData.packagename});
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "addDeviceRegistryData: update count is " + updateNo);
        // connected is added only on the insert path, so updating an existing device keeps its
        // stored connection state and only a brand-new row takes deviceData.isConnected.
        if (updateNo == 0) {
            values.put("connected", deviceData.isConnected);
            try {
                uri = cxt.getContentResolver().insert(BaseContentProvider.DEVICE_CONTENT_URI, values);
            } catch (Exception e) {
                uri = null;
                Log.e(TAG, "error addDeviceRegistryData");
            }
        }
        printAllDeviceData("addDeviceRegistryData", cxt);
        Log.d(TAG, "addDeviceRegistryData, result = " + uri);
        return uri;
    }

    /**
     * Stores an app icon as PNG bytes in the image column of every app row with this package name
     * and returns the number of rows changed. The drawable must be a BitmapDrawable, or the cast
     * throws ClassCastException before any database work.
     */
    public int updateAppRegistryImageData(String packagename, Drawable drawable, Context cxt) {
        Log.d(TAG, "updateAppRegistryImageData:" + packagename);
        int updateNo = 0;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; the bytes are what
        // queryAppRegistryImageData later decodes with BitmapFactory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bitmapdata = stream.toByteArray();

        ContentValues values = new ContentValues();
        values.put("image", bitmapdata);
        try {
            updateNo = cxt.getContentResolver().update(BaseContentProvider.APP_CONTENT_URI, values,
                    "package_name = ?", new String[] {packagename});
            Log.d(TAG, "updateAppRegistryImageData, count:" + updateNo);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return updateNo;
    }

    /**
     * Rewrites the name, last-launch flag and connection state of the device row matched by bt_id
     * and returns the number of rows changed.
     */
    public int updateDeviceNameRegistryData(DeviceRegistryData deviceData, Context cxt) {
        Log.d(TAG, "updateDeviceNameRegistryData : " + deviceData);
        int updateNo = 0;
        ContentValues values = new ContentValues();
        values.put("device_name", deviceData.deviceName);
        // package_name is only written when known, so a caller without one does not clear the
        // stored value; the other three columns are always written, even when null or zero.
        if (deviceData.packagename != null)
            values.put("package_name", deviceData.packagename);
        values.put("last_launch", deviceData.lastLaunch);
        values.put("connected", deviceData.isConnected);
        try {
            updateNo = cxt.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values,
                    "bt_id = ?", new String[] {deviceData.deviceBtID});
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        printAllDeviceData("updateDeviceNameRegistryData", cxt);
        Log.d(TAG, "updateDeviceNameRegistryData, count:" + updateNo);
        return updateNo;
    }

    /**
     * Sets the connected column of the device matched by bt_id and broadcasts CONNECTION_UPDATED
     * when a row changed. Returns -1 when no device has this id, 0 when the state is already the
     * same or nothing changed, otherwise the update count.
     */
    public int updateDeviceConnectionState(String deviceId, int _connected, Context ctx) {
        Log.d(TAG, "updateDeviceConnectionState:" + deviceId + "  connected:" + _connected);
        // The current row is read first so a repeated report of the same state neither writes nor
        // broadcasts; this query is the only one that also fills the fixed name.
        List<DeviceRegistryData> deviceList = queryDevicebyDeviceIdRegistryData(deviceId, ctx);
        if (deviceList.size() == 0) {
            Log.e(TAG, "updateDeviceConnectionState() : getDeviceRegistryDataByDeviceId has 0 value");
            return -1;
        }

        // Only the first matching row is compared; if several rows shared a bt_id, the others are
        // neither checked nor skipped, since the update below touches all of them.
        DeviceRegistryData listData = deviceList.get(0);
        if (listData != null && listData.isConnected == _connected) {
            Log.e(TAG, "updateDeviceConnectionState() : connection state is same.");
            return 0; // don't keep on going
        }

        ContentValues values = new ContentValues();
        int updateNo = 0;
        values.put("connected", _connected);
        try {
            updateNo = ctx.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values,
                    "bt_id = ?", new String[] {deviceId});
            Log.d(TAG, "updateDeviceConnectionState: count is " + updateNo);
            // The broadcast is sent only when the provider reports a changed row, so listeners are
            // not woken by an update that matched nothing.
            if (updateNo > 0) {
                Log.d(TAG, "updateDeviceConnectionState: updated. SendBroadcast!");
                Intent intent = new Intent("com.samsung.android.uhm.db.CONNECTION_UPDATED");
                Bundle bun = new Bundle();
                bun.putString("deviceId", deviceId);
                // The extra key is spelled "conntected"; receivers must read it with exactly this
                // spelling to get the state.
                bun.putInt("conntected", _connected);
                intent.putExtras(bun);
                ctx.sendBroadcast(intent);
            }
            printAllDeviceData("updateDeviceConnectionState", ctx);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return updateNo;
    }

    /**
     * Moves the device rows of one package onto a new Bluetooth id: bt_id, device_name and a fixed
     * name derived by DeviceRegistryData.getBTName are rewritten together. Returns 0 without
     * writing when the package has no device row.
     */
    public int updateDeviceId(String packagename, String deviceId, String deviceName, int _connected, Context ctx) {
        Log.d(TAG, "updateDeviceID:" + deviceId + "  pakagename:" + packagename);
        int updateNo = 0;
        List<DeviceRegistryData> deviceList = queryDevicebyPackageNameRegistryData(packagename, ctx);
        if (deviceList.size() == 0) {
            Log.e(TAG, "updateDeviceId() : queryDevicebyPackageNameRegistryData has 0 value");
            return updateNo;
        }

        ContentValues values = new ContentValues();
        values.put("bt_id", deviceId);
        values.put("device_name", deviceName);
        values.put("device_fixed_name", DeviceRegistryData.getBTName(deviceId, true));
        try {
            updateNo = ctx.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values,
                    "package_name = ?", new String[] {packagename});
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "updateDeviceId: count is " + updateNo);
        // The broadcast carries the caller's _connected value, although this method does not write
        // the connected column itself.
        if (updateNo > 0) {
            Log.d(TAG, "updateDeviceId: updated. SendBroadcast!");
            Intent intent = new Intent("com.samsung.android.uhm.db.CONNECTION_UPDATED");
            Bundle bun = new Bundle();
            bun.putString("deviceId", deviceId);
            bun.putInt("conntected", _connected);
            intent.putExtras(bun);
            ctx.sendBroadcast(intent);
        }
        printAllDeviceData("updateDeviceId", ctx);
        return updateNo;
    }

    /**
     * Same check-then-write flow as updateDeviceConnectionState, but keyed by package_name. It
     * returns 0 rather than -1 when no row exists, and sends no broadcast and logs no table dump.
     */
    public int updateDeviceConnectionByPackageName(String packageName, int _connected, Context ctx) {
        Log.d(TAG, "updateDeviceConnectionByPackageName: " + packageName + "  connected:" + _connected);
        List<DeviceRegistryData> deviceList = queryDevicebyPackageNameRegistryData(packageName, ctx);
        if (deviceList.size() == 0) {
            Log.e(TAG, "updateDeviceConnectionByPackageName() : getDeviceRegistryDataByDeviceId has 0 value");
            return 0;
        }

        DeviceRegistryData listData = deviceList.get(0);
        // Only the first row for the package is compared with the requested state; a match ends
        // the call with 0 and no write.
        if (listData != null && listData.isConnected == _connected) {
            Log.e(TAG, "updateDeviceConnectionByPackageName() : connection state is same.");
            return 0; // don't keep on going
        }

        ContentValues values = new ContentValues();
        int updateNo = 0;
        values.put("connected", _connected);
        try {
            updateNo = ctx.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values,
                    "package_name = ?", new String[] {packageName});
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "updateDeviceConnectionByPackageName updated count : " + updateNo);
        return updateNo;
    }

    /**
     * Stores the auto-connection flag as the given string in necklet_auto_connection for the
     * device matched by bt_id; the value is written as passed, with no check of its contents.
     */
    public int updateDeviceFeatureTriathlonAutoConnection(String deviceId, String isAvailable, Context cxt) {
        Log.d(TAG, "updateDeviceFeatureTriathlonAutoConnection:" + deviceId + "  isAvailable:" + isAvailable);
        int updateNo = 0;
        ContentValues values = new ContentValues();
        values.put("necklet_auto_connection", isAvailable);
        try {
            updateNo = cxt.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values,
                    "bt_id = ?", new String[] {deviceId});
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        printAllDeviceData("updateDeviceFeatureTriathlonAutoConnection", cxt);
        Log.d(TAG, "updateDeviceFeatureTriathlonAutoConnection, count:" + updateNo);
        return updateNo;
    }

    /**
     * Marks one device as the last launched by first clearing the flag on every row, then setting
     * it on the device with this bt_id. Clearing comes first so that setting the new row does not
     * leave an older row also flagged. The two updates are separate calls, so between them no row
     * is flagged, and if the id matches nothing, none stays flagged. Returns only the count of the
     * second update.
     */
    public int updateDeviceLastLaunchRegistryData(String deviceId, Context cxt) {
        Log.d(TAG, "updateDeviceLastLaunchRegistryData:" + deviceId);
        int updateNo = 0;
        ContentValues values = new ContentValues();
        values.put("last_launch", 0);
        try {
            updateNo = cxt.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values,
                    "last_launch = 1", null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "updateDeviceLastLaunchRegistryData_1, count:" + updateNo);
        // The same ContentValues object is reused, so it is cleared to drop the value 0 before
        // putting 1.
        values.clear();
        values.put("last_launch", 1);
        updateNo = 0;
        try {
            updateNo = cxt.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values,
                    "bt_id = ?", new String[] {deviceId});
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        printAllDeviceData("updateDeviceLastLaunchRegistryData", cxt);
        Log.d(TAG, "updateDeviceLastLaunchRegistryData_2, count:" + updateNo);
        return updateNo;
    }

    /**
     * Looks up app rows by the package name of the given object and returns them as a list, empty
     * when nothing matches or the query throws IllegalArgumentException.
     */
    public List<AppRegistryData> queryAppRegistryData(AppRegistryData appRegistryData, Context cxt) {
        Log.d(TAG, "queryAppRegistryData : " + appRegistryData);
        List<AppRegistryData> AppRegistryDataList = new ArrayList<AppRegistryData>();
        Cursor cursor = null;
        try {
            cursor = cxt.getContentResolver().query(BaseContentProvider.APP_CONTENT_URI, null,
                    "package_name = ?",
                    new String[] {appRegistryData.packagename}, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The constructor takes package, app name, version and then bt_id; columns are
                    // looked up by name, so their order in the cursor does not matter.
                    AppRegistryData temp = new AppRegistryData(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("app_name")),
                            cursor.getString(cursor.getColumnIndex("version")),
                            cursor.getString(cursor.getColumnIndex("bt_id")));
                    AppRegistryDataList.add(temp);
                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryAppRegistryData, size = " + AppRegistryDataList.size());
        return AppRegistryDataList;
    }

    /**
     * Reads the stored icon of the first app row with this package name and returns it as a
     * drawable, or null when there is no row or no image blob.
     */
    public Drawable queryAppRegistryImageData(String packageName, Context cxt) {
        Log.d(TAG, "queryAppRegistryImageData, packageName: " + packageName);
        Drawable drawable = null;
        Cursor cursor = null;
        try {
            cursor = cxt.getContentResolver().query(BaseContentProvider.APP_CONTENT_URI, null,
                    "package_name = ?", new String[] {packageName}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    byte[] image = cursor.getBlob(cursor
                            .getColumnIndex("image"));
                    if (image != null) {
                        ByteArrayInputStream imageStream = new ByteArrayInputStream(image);
                        // The blob is the PNG written by updateAppRegistryImageData; decoding it
                        // back yields the bitmap wrapped with the context's resources.
                        Bitmap icon = BitmapFactory.decodeStream(imageStream);
                        drawable = new BitmapDrawable(cxt.getResources(), icon);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryAppRegistryImageData, drawable = " + drawable);
        return drawable;
    }

    /**
     * Returns the device_fixed_name of the first device row with this bt_id, or null when there is
     * no such row.
     */
    public String queryDisconnectedDeviceFixedNameRegistryData(String deviceId, Context cxt) {
        Log.e(TAG, "queryDevicebyDeviceIdRegistryData Id : " + deviceId);

        String fixedDeviceName = null;
        Cursor cursor;

        try {
            cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                    "bt_id = ?", new String[] {deviceId},
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                fixedDeviceName=  cursor.getString(cursor.getColumnIndex("device_fixed_name"));
            }

            if (cursor != null) cursor.close();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return fixedDeviceName;
    }
    /**
     * Reads every app row, asking only for the four columns the constructor needs. retry controls
     * a single extra attempt: a call with 1 that gets a null cursor calls itself with 0, and that
     * second call never repeats, so at most two queries run. An empty but non-null cursor is not
     * retried.
     */
    public List<AppRegistryData> queryAllAppRegistryData(Context cxt, int retry) {
        Log.d(TAG, "queryAllAppRegistryData");
        List<AppRegistryData> AppRegistryDataList = new ArrayList<AppRegistryData>();
        Cursor cursor = null;
        try {
            cursor = cxt.getContentResolver().query(BaseContentProvider.APP_CONTENT_URI, new String[] {
                            "package_name", "app_name", "bt_id",
                            "version" }, null, null,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppRegistryData temp = new AppRegistryData(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("app_name")),
                            cursor.getString(cursor.getColumnIndex("version")),
                            cursor.getString(cursor.getColumnIndex("bt_id")));
                    AppRegistryDataList.add(temp);
                } while (cursor.moveToNext());
            } else {
                if (cursor == null) {
                    Log.e(TAG, "queryAllAppRegistryData, cursor is NULL");
                    if(retry == 1){
                        // The result of the second attempt replaces the list, which is still empty
                        // at this point.
                        AppRegistryDataList = queryAllAppRegistryData(cxt, 0);
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryAllAppRegistryData, size = " + AppRegistryDataList.size());
        return AppRegistryDataList;
    }

    /**
     * Looks up device rows whose device_name equals the name in the given object; the fixed name
     * column is not read, and only SecurityException is caught.
     */
    public List<DeviceRegistryData> queryDevicebyDeviceNameRegistryData(DeviceRegistryData deviceRegistryData,
                                                                        Context cxt) {
        Log.d(TAG, "queryDevicebyDeviceNameRegistryData : " + deviceRegistryData);
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        Cursor cursor = null;
        try {
            cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                    "device_name = ?",
                    new String[] {deviceRegistryData.deviceName}, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DeviceRegistryData temp = new DeviceRegistryData(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("device_name")),
                            cursor.getString(cursor.getColumnIndex("bt_id")),
                            cursor.getInt(cursor.getColumnIndex("last_launch")),
                            cursor.getInt(cursor.getColumnIndex("connected")),
                            cursor.getString(cursor.getColumnIndex("necklet_auto_connection")));
                    DeviceRegistryDataList.add(temp);
                } while (cursor.moveToNext());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryDevicebyDeviceNameRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }

    /**
     * Returns every device row for a package; used as the existence check before updateDeviceId
     * and updateDeviceConnectionByPackageName write anything.
     */
    public List<DeviceRegistryData> queryDevicebyPackageNameRegistryData(String packageName, Context cxt) {
        Log.d(TAG, "queryDevicebyPackageNameRegistryData, packageName = " + packageName);
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        Cursor cursor = null;
        try {
            cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                    "package_name = ?", new String[] {packageName},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DeviceRegistryData temp = new DeviceRegistryData(cursor.getString(cursor
                            .getColumnIndex("package_name")), cursor.getString(cursor
                            .getColumnIndex("device_name")), cursor.getString(cursor
                            .getColumnIndex("bt_id")), cursor.getInt(cursor
                            .getColumnIndex("last_launch")), cursor.getInt(cursor
                            .getColumnIndex("connected")), cursor.getString(cursor
                            .getColumnIndex("necklet_auto_connection")));
                    DeviceRegistryDataList.add(temp);
                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryDevicebyPackageNameRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }

    /**
     * Returns every device row with this bt_id, and is the one device query that also fills
     * device_fixed_name through the longer constructor; each row found is logged.
     */
    public List<DeviceRegistryData> queryDevicebyDeviceIdRegistryData(String deviceId, Context cxt) {
        Log.e(TAG, "queryDevicebyDeviceIdRegistryData Id : " + deviceId);
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        Cursor cursor = null;
        try {
            cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                    "bt_id = ?", new String[] {deviceId},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DeviceRegistryData temp = new DeviceRegistryData(cursor.getString(cursor
                            .getColumnIndex("package_name")), cursor.getString(cursor
                            .getColumnIndex("device_name")), cursor.getString(cursor
                            .getColumnIndex("bt_id")), cursor.getInt(cursor
                            .getColumnIndex("last_launch")), cursor.getInt(cursor
                            .getColumnIndex("connected")), cursor.getString(cursor
                            .getColumnIndex("necklet_auto_connection")), cursor.getString(cursor
                            .getColumnIndex("device_fixed_name")));
                    DeviceRegistryDataList.add(temp);
                    Log.d(TAG, "DeviceRegistryData : " + temp);
                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryDevicebyDeviceIdRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }

    /**
     * Reads the whole device table with no selection; printAllDeviceData uses it for its log dump
     * after writes.
     */
    public List<DeviceRegistryData> queryAllDeviceRegistryData(Context cxt) {
        Log.d(TAG, "queryAllDeviceRegistryData");
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        Cursor cursor = null;
        try {
            cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DeviceRegistryData temp = new DeviceRegistryData(cursor.getString(cursor
                            .getColumnIndex("package_name")), cursor.getString(cursor
                            .getColumnIndex("device_name")), cursor.getString(cursor
                            .getColumnIndex("bt_id")), cursor.getInt(cursor
                            .getColumnIndex("last_launch")), cursor.getInt(cursor
                            .getColumnIndex("connected")), cursor.getString(cursor
                            .getColumnIndex("necklet_auto_connection")));
                    DeviceRegistryDataList.add(temp);
                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryAllDeviceRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }

    /**
     * The six-argument query overload with a CancellationSignal, passed here as null, exists from
     * API 16, which is why this method carries that target.
     */
    @TargetApi(16)
    public List<DeviceRegistryData> queryLastLaunchDeviceRegistryData(Context cxt) {
        Log.d(TAG, "queryLastLaunchDeviceRegistryData");
        List<DeviceRegistryData> DeviceRegistryDataList = new ArrayList<DeviceRegistryData>();
        Cursor cursor = null;
        try {
            cursor = cxt.getContentResolver().query(BaseContentProvider.DEVICE_CONTENT_URI, null,
                    "last_launch = 1", null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DeviceRegistryData temp = new DeviceRegistryData(cursor.getString(cursor
                            .getColumnIndex("package_name")), cursor.getString(cursor
                            .getColumnIndex("device_name")), cursor.getString(cursor
                            .getColumnIndex("bt_id")), cursor.getInt(cursor
                            .getColumnIndex("last_launch")), cursor.getInt(cursor
                            .getColumnIndex("connected")), cursor.getString(cursor
                            .getColumnIndex("necklet_auto_connection")));
                    DeviceRegistryDataList.add(temp);
                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryLastLaunchDeviceRegistryData, size = " + DeviceRegistryDataList.size());
        return DeviceRegistryDataList;
    }

    /**
     * Deletes the device rows with this bt_id and returns how many were removed; app rows are not
     * touched.
     */
    public int deleteDeviceIdRegistryData(String address, Context cxt) {
        Log.d(TAG, "deleteAppRegistryData:" + address);
        int rowsDeleted = 0;
        String selectionClause = "bt_id=?";
        // The one-element argument array is filled after creation; the placeholder string is
        // replaced before the delete runs.
        String[] mSelectionArgs = {""};
        mSelectionArgs[0] = address;
        try {
            rowsDeleted = cxt.getContentResolver().delete(BaseContentProvider.DEVICE_CONTENT_URI,
                    selectionClause, mSelectionArgs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        printAllDeviceData("deleteAppRegistryData", cxt);
        Log.d(TAG, "deleteAppRegistryData, rowsDeleted:" + rowsDeleted);
        return rowsDeleted;
    }

    /**
     * Removes a package from both tables, its device rows first and then its app rows. The second
     * delete overwrites the count, so the result is the number of app rows deleted only.
     */
    public int deleteAppRegistryData(String pName, Context cxt) {
        Log.d(TAG, "deleteAppRegistryData:" + pName);
        int rowsDeleted = 0;
        String selectionClause = "package_name=?";
        String[] mSelectionArgs = {""};
        mSelectionArgs[0] = pName;
        try {
            rowsDeleted = cxt.getContentResolver().delete(BaseContentProvider.DEVICE_CONTENT_URI,
                    selectionClause, mSelectionArgs);
            rowsDeleted = cxt.getContentResolver().delete(BaseContentProvider.APP_CONTENT_URI,
                    selectionClause, mSelectionArgs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Only the device table is dumped to the log, even though both tables changed.
        printAllDeviceData("deleteAppRegistryData", cxt);
        Log.d(TAG, "deleteAppRegistryData, rowsDeleted:" + rowsDeleted);
        return rowsDeleted;
    }

    /**
     * Deletes only the device rows of a package; its app row stays in place.
     */
    public int deleteDeviceRegistryData(String packageName, Context cxt) {
        Log.d(TAG, "deleteDeviceRegistryData:" + packageName);
        int rowsDeleted = 0;
        String selectionClause = "package_name=?";
        String[] mSelectionArgs = {""};
        mSelectionArgs[0] = packageName;
        try {
            rowsDeleted = cxt.getContentResolver().delete(BaseContentProvider.DEVICE_CONTENT_URI,
                    selectionClause, mSelectionArgs);
            printAllDeviceData("deleteDeviceRegistryData", cxt);
            Log.d(TAG, "deleteDeviceRegistryData, rowsDeleted:" + rowsDeleted);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return rowsDeleted;
    }

    /**
     * A null selection makes the provider delete every device row; the count of removed rows is
     * returned.
     */
    public int deleteAllDeviceRegistryData(Context cxt) {
        Log.d(TAG, "deleteAllDeviceRegistryData:");
        int rowsDeleted = 0;
        try {
            rowsDeleted = cxt.getContentResolver()
                    .delete(BaseContentProvider.DEVICE_CONTENT_URI, null, null);
            printAllDeviceData("deleteAllDeviceRegistryData", cxt);
            Log.d(TAG, "deleteAllDeviceRegistryData, rowsDeleted:" + rowsDeleted);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return rowsDeleted;
    }

    /**
     * Resets every device row to connected = 1 in one update, without the per-row check or
     * broadcast that updateDeviceConnectionState performs, and returns the number of rows changed.
     */
    public static int initializeDeviceRegistryConnectionState (Context context) {
        Log.d(TAG, "initializeDeviceRegistryConnectionState");
        ContentValues values = new ContentValues();
        int count = 0;
        try {
            // 1 = disconnected
            values.put("connected", 1);
            count = context.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI,
                    values, null, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException while updateDeviceRegistryConnectionState");
            e.printStackTrace();
        }
        Log.d(TAG, "initializeDeviceRegistryConnectionState, count:" + count);
        return count;
    }

    /**
     * Static shortcut that sets the device's state to 1, the value this class writes for
     * disconnected.
     */
    public static int updateDeviceRegistryDisconnected(Context context, String deviceId) {
        return updateDeviceRegistryConnectionState(context, deviceId,
                1);
    }

    /**
     * Static shortcut that sets the device's state to 2, the connected value, going through the
     * same checked update and broadcast.
     */
    public static int updateDeviceRegistryConnected(Context context, String deviceId) {
        return updateDeviceRegistryConnectionState(context, deviceId,
                2);
    }

    /**
     * Builds a throwaway instance, since the class has no state, and delegates to
     * updateDeviceConnectionState, so the -1/0/count results and broadcast rules apply here too.
     */
    public static int updateDeviceRegistryConnectionState(Context context, String deviceId, int connectionState) {
        Log.d(TAG, "updateDeviceRegistryConnectionState:" + deviceId + ", connectionState = " + connectionState);
        RegistryDbManagerWithProvider db = new RegistryDbManagerWithProvider();
        return db.updateDeviceConnectionState(deviceId, connectionState, context);
    }

    /**
     * Static entry to updateDeviceConnectionByPackageName on a fresh instance; returns 0 when the
     * package has no device or already has this state.
     */
    public static int updateDeviceRegistryConnectionByPackageName(Context context,
                                                                  String packageName, int connectionState) {
        Log.d(TAG, "updateDeviceRegistryConnectionByPackageName:" + packageName
                + ", connectionState = " + connectionState);
        RegistryDbManagerWithProvider db = new RegistryDbManagerWithProvider();
        return db.updateDeviceConnectionByPackageName(packageName, connectionState, context);
    }

    /**
     * Logs every app row with the name of the calling method; the query allows one retry on a null
     * cursor.
     */
    public void printAllAppData(String function, Context context) {
        List<AppRegistryData> appList = queryAllAppRegistryData(context, 1);
        if (appList != null) {
            Log.d(TAG, "DB:: called from " + function);
            Log.d(TAG, "DB:: App list!!");
            for (AppRegistryData data : appList) {
                Log.d(TAG, "DB:: " + data);
            }
        }
    }

    /**
     * Logs every device row with the name of the calling method; it runs a full device query each
     * time, after most device writes in this class.
     */
    public void printAllDeviceData(String function, Context context) {
        Log.d(TAG, "printAllDeviceData()");
        List<DeviceRegistryData> deviceList = queryAllDeviceRegistryData(context);
        if (deviceList != null) {
            Log.d(TAG, "DB:: called from " + function);
            Log.d(TAG, "DB:: Device list!!");
            for (DeviceRegistryData data : deviceList) {
                Log.d(TAG, "DB:: " + data);
            }
        }
    }
}
