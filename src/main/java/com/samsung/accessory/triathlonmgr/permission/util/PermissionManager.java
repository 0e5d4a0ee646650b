/*
 * Checks runtime permissions with checkSelfPermission and keeps a per-permission "never ask again"
 * flag in a private SharedPreferences file. It also builds the dialog that lists missing
 * permissions and passes button presses to a DialogListener. isSystemDialogEnable combines the
 * two: a permission blocks the system dialog only while it is both missing and flagged, so a
 * granted permission's flag has no effect. The flag is written only through
 * setPermissionNeverAskAgain.
 */
package com.samsung.accessory.triathlonmgr.permission.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;

/**
 * Runtime permissions: whether they are granted, whether the system may still ask for them
 * (a denial with "never ask again" is remembered here), and the dialog that sends the user to
 * the app's settings instead.
 */
public class PermissionManager {
    /**
     * Preferences file whose keys are permission names and whose values are the never-ask-again
     * flags.
     */
    private static final String PREF_NAME = "permission_never_ask_again";
    private static PermissionManager sInstance;

    /**
     * Callbacks for the settings dialog: positive is the Settings button, negative is Cancel, and
     * dismiss is any close.
     */
    public interface DialogListener {
        void onRequestPositiveAction();

        void onRequestNegativeAction();

        void onRequestDismissAction();
    }

    /**
     * Created lazily under the class lock. It holds no state, so one instance serves every
     * context.
     */
    public static synchronized PermissionManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionManager();
        }
        return sInstance;
    }

    /**
     * True only when every permission is granted; an empty array gives true.
     */
    public boolean isBasicPermissionGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** False once a missing permission was denied with "never ask again". */
    public boolean isSystemDialogEnable(Context context, String[] permissions) {
        // Example: CAMERA missing and flagged returns false, while CAMERA granted but flagged is
        // skipped. An empty or all-granted array returns true.
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && prefs.getBoolean(permission, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences change at once, so a
     * following isSystemDialogEnable sees the new value.
     */
    public static void setPermissionNeverAskAgain(Context context, String permission, boolean neverAskAgain) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(permission, neverAskAgain).apply();
    }

    /** Lists the missing permissions and offers the app's settings screen. */
    public AlertDialog showPermissionSettingsDialog(Activity activity, String appName,
            String[] permissions, final DialogListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_list_permission, null);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.permission_list);
        PackageManager pm = activity.getPackageManager();
        // Granted permissions get no row, so the list shows only what is still missing.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            View row = LayoutInflater.from(activity).inflate(R.layout.template_item_list_permission, list, false);
            // Fallback label is the text after the last dot, so android.permission.CAMERA shows as
            // CAMERA when no label loads. A name with no dot stays whole.
            CharSequence label = permission.substring(permission.lastIndexOf('.') + 1);
            try {
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                label = info.loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // the permission's own name stands
            }
            ((TextView) row.findViewById(R.id.permission_text)).setText(label);
            list.addView(row);
        }
        // listener is called without a null check, so it must be non-null. A button press also
        // dismisses the dialog, so onRequestDismissAction follows either button's callback.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.warning_message_for_Runtime_permission, appName))
                .setView(view)
                .setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRequestPositiveAction();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRequestNegativeAction();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onRequestDismissAction();
                    }
                })
                .create();
        // Shown here and returned so the caller can dismiss it later.
        dialog.show();
        return dialog;
    }
}
