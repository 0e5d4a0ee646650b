/*
 * Gates music-transfer work on a Storage Access Framework grant for USB storage roots, keeping all
 * its state in static fields. executeWithSAFConfirm stores the activity and runnable. On API 23 or
 * later, when isFrameworkEnabled reports that the USB root is not directly writable and the first
 * two USB paths lack a permitted root, it shows a dialog whose Select button calls
 * getUSBAccessPermission. That method queues the unpermitted paths and opens the folder picker.
 * The hosting activity must pass its onActivityResult to onGetUSBAccessPermissionResult, which
 * persists each grant, opens the next picker and finally reports through the stored callback.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.devicestorage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StorageAccessFrameworkUtil {

    private static final String TAG = "StorageAccessFrameworkUtil";

    private static final int ACTION_OPEN_DOCUMENT_TREE_REQUEST_CODE = 0x1b63; // 7011

    private static Activity sActivity = null;
    /**
     * Set by getUSBAccessPermission and read by onGetUSBAccessPermissionResult, so only one
     * permission request is tracked at a time; a new request replaces the callback of a pending
     * one.
     */
    private static OnResultCallback sOnResultCallback = null;
    /**
     * Counts the folder pickers still to open; an entry is removed before each launch, so the
     * list's size, not its contents, drives the picker loop.
     */
    private static ArrayList<String> sNeedToActionPaths = new ArrayList<String>();
    /**
     * Cached result of isFrameworkEnabled; null until the first or second USB path has been found
     * to exist, and never reassigned after that.
     */
    private static Boolean sIsEnabled = null;
    /**
     * The last activity and runnable passed to executeWithSAFConfirm; the dialog and result
     * listeners read these fields when they fire, so a later call changes what an already open
     * dialog runs.
     */
    private static Activity sLastActivityToExecute = null;
    private static Runnable sLastRunnabletToExecute = null;

    public interface OnResultCallback {
        void onResult(boolean result);
    }

    public static boolean isPermittedDir(final Context context, final String path) {
        return DocumentFileUtil.isPermittedRoot(context, path);
    }

    /**
     * Below API 23 this returns true without checking; on 23 or later both of the first two USB
     * paths must be permitted roots, and with fewer than two paths it stays false.
     */
    public static boolean isPermittedUsbAccess(final Context context) {
        boolean permitted = false;

        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> usbStoragePaths = StorageAccessFrameworkUtil.getUsbStoragePaths();
            if (usbStoragePaths.size() >= 2) {
               permitted = StorageAccessFrameworkUtil.isPermittedDir(context, usbStoragePaths.get(0))
                       && StorageAccessFrameworkUtil.isPermittedDir(context, usbStoragePaths.get(1));
            }
        } else {
            permitted = true;
        }

        return permitted;
    }

    /**
     * Starts the permission flow. Example: neither path is permitted, so the list holds two; one
     * entry is removed and a picker opens, leaving one. The result handler then opens one more
     * picker and, with the list empty, rechecks both paths. With both already permitted the
     * callback gets true at once; with fewer than two USB paths on API 23+ it gets false.
     */
    @TargetApi(21)
    public static void getUSBAccessPermission(Activity activity, OnResultCallback callback) {
        Log.d(TAG, "getUSBAccessPermission(): " + activity + ", " + callback);

        sActivity = activity;
        sOnResultCallback = callback;
        sNeedToActionPaths.clear();

        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> usbStoragePaths = StorageAccessFrameworkUtil.getUsbStoragePaths();
            if (usbStoragePaths.size() >= 2) {
               boolean firstUsbPermitted = StorageAccessFrameworkUtil.isPermittedDir(sActivity, usbStoragePaths.get(0));
               boolean secondUsbPermitted = StorageAccessFrameworkUtil.isPermittedDir(sActivity, usbStoragePaths.get(1));

               if (!firstUsbPermitted)
                   sNeedToActionPaths.add(usbStoragePaths.get(0));
               if (!secondUsbPermitted)
                   sNeedToActionPaths.add(usbStoragePaths.get(1));

               if (sNeedToActionPaths.size() > 0) {
                   // The picker intent carries no starting path, so the user chooses which folder
                   // to grant.
                   Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                   sNeedToActionPaths.remove(0); // the first one will be activated now.
                   sActivity.startActivityForResult(intent, ACTION_OPEN_DOCUMENT_TREE_REQUEST_CODE);
               } else {
                   sOnResultCallback.onResult(true);
               }
            } else {
                sOnResultCallback.onResult(false);
            }
        } else {
            sOnResultCallback.onResult(true);
        }
    }

    /**
     * Must be called from the activity's onActivityResult; other request codes and API levels
     * below 23 are ignored. On RESULT_CANCELED the queue is left as it is and the callback is not
     * called, so the runnable of executeWithSAFConfirm does not run and no failure toast appears.
     */
    @TargetApi(21)
    public static void onGetUSBAccessPermissionResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (requestCode == ACTION_OPEN_DOCUMENT_TREE_REQUEST_CODE) {
                Log.d(TAG, "onGetUSBAccessPermissionResult(): " + activity + ", " + requestCode + ", " + resultCode + ", " + data);

                switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.d(TAG, "onGetUSBAccessPermissionResult(): Activity.RESULT_OK");
                    if (data != null) {
                        Uri uri = data.getData();
                        // Keeps only the read and write grant bits the picker returned;
                        // takePersistableUriPermission keeps the grant across restarts.
                        int takeFlags = (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        activity.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                        Toast.makeText(activity, "\""+uri.getPath()+"\" " +activity.getString(R.string.tb_selected).toLowerCase(Locale.US), Toast.LENGTH_LONG).show();
                    }
                    if (sNeedToActionPaths.size() > 0) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        sNeedToActionPaths.remove(0); // the first one will be activated now.
                        activity.startActivityForResult(intent, ACTION_OPEN_DOCUMENT_TREE_REQUEST_CODE);
                    } else {
                        // The final answer rechecks both paths rather than relying on the picks,
                        // so choosing a different folder yields false.
                        if (StorageAccessFrameworkUtil.isPermittedUsbAccess(activity)) {
                            sOnResultCallback.onResult(true);
                        } else {
                            sOnResultCallback.onResult(false);
                        }
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Log.d(TAG, "onGetUSBAccessPermissionResult(): Activity.RESULT_CANCELED");
                    break;
                }
            }
        }
    }

    public static ArrayList<String> getUsbStoragePaths() {
        return DeviceStorageUtil.getUsbStoragePaths();
    }

    /**
     * Walks up from the path to its nearest existing ancestor and returns that entry's
     * writability. For a missing /a/b/c.mp3 under an existing /a/b, the result is canWrite of
     * /a/b. If no ancestor exists, it returns false.
     */
    public static boolean isAccessiblePath(String path) {
        File curFile = new File(path);
        while (curFile != null) {
            if (curFile.exists()) {
                return curFile.canWrite();
            } else {
                curFile = curFile.getParentFile();
            }
        }
        return false;
    }

    /**
     * Enabled when the first existing root among the first two USB paths cannot be written through
     * File, so access has to go through document trees. When neither path exists, nothing is
     * cached and later calls check again.
     */
    public static boolean isFrameworkEnabled() {
        boolean isEnabled = false;

        if (DeviceStorageUtil.DEVELOP_SAF_MODE) {
            isEnabled = true;
        } else {
            if (sIsEnabled != null) {
                isEnabled = sIsEnabled.booleanValue();
            } else {
                ArrayList<String> usbStoragePaths = StorageAccessFrameworkUtil.getUsbStoragePaths();
                if (usbStoragePaths.size() >= 2) {
                    File usbFile1st = new File(usbStoragePaths.get(0));
                    File usbFile2nd = new File(usbStoragePaths.get(1));

                    if (usbFile1st.exists()) {
                        sIsEnabled = !usbFile1st.canWrite();
                    } else if (usbFile2nd.exists()) {
                        sIsEnabled = !usbFile2nd.canWrite();
                    }

                    if (sIsEnabled != null)
                        isEnabled = sIsEnabled.booleanValue();
                }
            }
        }

        return isEnabled;
    }

    /**
     * Takes the text after the last dot, so song.mp3 gives mp3. A name with no dot or ending in a
     * dot yields null, as does an extension MimeTypeMap does not know.
     */
    public static String getMimeType(String fileName) {
        String ext = "";
        String mimeType = null;

        int point = fileName.lastIndexOf('.');
        if (point != -1)
            ext = fileName.substring(point+1);

        if (!"".equals(ext)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }

        return mimeType;
    }

    /**
     * The runnable runs at once below API 23, or when the framework is disabled or both USB paths
     * are already permitted. Otherwise the user is asked first, and the runnable runs only after
     * the permission flow reports true; Cancel drops it. A null activity or runnable returns with
     * no effect.
     */
    public static void executeWithSAFConfirm(final Activity activity, Runnable runnable) {
        if (activity == null || runnable == null)
            return ;

        sLastActivityToExecute = activity;
        sLastRunnabletToExecute = runnable;

        if (Build.VERSION.SDK_INT >= 23) { // Check SAF Permission only on Marshmallow or later.
            if (isFrameworkEnabled() && !StorageAccessFrameworkUtil.isPermittedUsbAccess(sLastActivityToExecute)) {
                // The format string takes four arguments. Newlines become br tags because
                // Html.fromHtml collapses raw line breaks, and the img tag is resolved by the
                // image getter below.
                String msg = sLastActivityToExecute.getString(R.string.music_select_folder_to_allow_permission,
                        sLastActivityToExecute.getString(R.string.Gear_Triathlon_ABB),
                        sLastActivityToExecute.getString(R.string.Gear_Triathlon_ABB),
                        "<img src='gm_settings_popup_ic_viewer_modified'>", "IconX_L/IconX_R")
                        .replace("\n", "<br>");

                Spanned spanned = Html.fromHtml(msg, new Html.ImageGetter() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public Drawable getDrawable(String source) {
                        // Looks up the img source as a drawable resource name in this package and
                        // sizes it to 20sp square so it sits inline with the text.
                        int id = sLastActivityToExecute.getResources().getIdentifier(source, "drawable", sLastActivityToExecute.getPackageName());
                        Drawable d = sLastActivityToExecute.getResources().getDrawable(id);
                        d.setBounds(0, 0, Util.convertSpToPx(sLastActivityToExecute, 20), Util.convertSpToPx(sLastActivityToExecute, 20));
                        return d;
                    }
                }, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(sLastActivityToExecute);
                alertDialogBuilder.setTitle(R.string.music_alert_select_folder);
                alertDialogBuilder.setMessage(spanned);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton(sLastActivityToExecute.getString(R.string.select).toUpperCase(Locale.US), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // sLastActivityToExecute is also the activity that must forward
                        // onActivityResult to onGetUSBAccessPermissionResult for this callback to
                        // fire.
                        StorageAccessFrameworkUtil.getUSBAccessPermission(sLastActivityToExecute, new OnResultCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    Log.d(TAG, "sLastRunnabletToExecute.run()");
                                    sLastRunnabletToExecute.run();
                                } else {
                                    Toast.makeText(sLastActivityToExecute, R.string.music_transfer_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                alertDialogBuilder.setNegativeButton(sLastActivityToExecute.getString(R.string.cancel).toUpperCase(Locale.US), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d(TAG, "CANCEL was clicked.");
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                Log.d(TAG, "sLastRunnabletToExecute.run()");
                sLastRunnabletToExecute.run();
            }
        } else {
            Log.d(TAG, "sLastRunnabletToExecute.run()");
            sLastRunnabletToExecute.run();
        }
    }
}
