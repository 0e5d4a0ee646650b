/*
 * Shows and tracks the music-transfer dialogs of an activity: the broadcast receiver and the
 * open-time state check both turn events into a dialog type, and showDialog turns that type into
 * an alert or progress dialog. Each shown dialog is kept in a pool keyed by its type, and dismiss
 * listeners remove it again, so at most one dialog per type is tracked. Requests are ignored until
 * the bound remote service is connected, and an open-time check made before then is replayed on
 * connection. resume and pause must be paired to register and unregister the receiver, and release
 * ends the service binding.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppConstants;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppFeatures;

public class SAMusicTransferDialogManager implements AppConstants.Action.Dialog {

    private static final String TAG = SAMusicTransferDialogManager.class.getSimpleName();

    public static final int RESULT_OK = 1;

    public static final int RESULT_CANCEL = 2;

    /**
     * The activity passed to the constructor; used for strings, resources, dialogs, service
     * binding and receiver registration.
     */
    private Context mContext;

    private FragmentManager mFragmentManager;

    /**
     * One entry per dialog type that is showing; hasDialog reads it to refuse a second dialog of
     * the same type.
     */
    private SparseArray<ISAMusicTransferDialog> mDialogPools;

    /**
     * Set when handleOpenCommand runs before the service is connected, so onServiceConnected can
     * run it once the binder arrives.
     */
    private boolean mHasOpenCommand = false;

    /**
     * Lets pause unregister only a receiver that resume actually registered, since Android rejects
     * unregistering one that is not registered.
     */
    private boolean mIsRegisterReceiver = false;

    /**
     * Null until onServiceConnected and again after a disconnect or release; showDialog does
     * nothing while it is null.
     */
    private IBTRemoteService mRemoteService = null;

    /**
     * Binding is asynchronous, so mRemoteService stays null here and any dialog request before
     * onServiceConnected is dropped or deferred.
     */
    public SAMusicTransferDialogManager(Activity activity) {
        mContext = activity;
        mFragmentManager = activity.getFragmentManager();
        // The service is found by its interface class name as the action, limited to this app's
        // package.
        Intent intent = new Intent(IBTRemoteService.class.getName());
        intent.setPackage("com.samsung.accessory.triathlonmgr");
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);

        mDialogPools = new SparseArray<ISAMusicTransferDialog>();
    }

    /**
     * Returns true only when a dialog of the given type is stored in the pool, whether or not it
     * is visible.
     */
    private boolean hasDialog(int type) {
        boolean bRet = false;

        if(mDialogPools.size() != 0) {
            bRet = mDialogPools.get(type) != null;
        }

        return bRet;
    }

    private void showDialog(int type) {
        showDialog(type, null);
    }

    /**
     * Dispatches a dialog type to the matching show or hide step and records any created dialog in
     * the pool; type -1 is what the receiver produces for an unknown action.
     */
    private void showDialog(int type, Intent intent) {
        if (mRemoteService == null || type == -1) {
            Log.e(TAG, "showDialog - mRemoteService : " + mRemoteService + ", type : " + type);
            return;
        }

        ISAMusicTransferDialog dialog = null;
        switch (type) {
            // No dialog is created for SEND_FILES; if the send fragment is on screen, an open
            // preparing dialog is closed so it does not cover it.
            case DialogType.SEND_FILES:
                if (isShowingSendFragment()) {
                    if (hasDialog(DialogType.PREPARING)) {
                        hidePreParingDialog();
                    }
                }
                break;
            case DialogType.SEND_FAILED:
                // Each failure or check dialog first closes the preparing spinner so the two are
                // not shown together.
                hidePreParingDialog();
                dialog = showAlertDialog(type, intent);
                break;
            case DialogType.INIT_FAILED:
                hidePreParingDialog();
                dialog = showAlertDialog(type, intent);
                break;
            // Low-memory types are accepted but create no dialog, so nothing is added to the pool.
            case DialogType.LOW_MEMORY_MANUAL:
                break;
            case DialogType.LOW_MEMORY_AUTO:
                break;
            case DialogType.DUPLICATE_TRACK:
            case DialogType.PLAYLIST_CHECK:
            case DialogType.UNSUPPORT_FILE_FORMAT_CHECK:
                hidePreParingDialog();
                dialog = showAlertDialog(type, intent);
                break;
            case DialogType.PREPARING:
                dialog = showPreParingDialog();
                break;
            default:
                break;
        }

        // A null result, such as a duplicate request or a disabled feature, leaves the pool
        // unchanged.
        if (dialog != null) {
            // The type is stamped on the dialog before pooling so its dismiss callback can name
            // the pool entry to remove.
            dialog.setType(type);
            mDialogPools.put(type, dialog);
        }
    }

    /**
     * Builds the text and buttons for the given type, shows the dialog and returns it; returns
     * null without showing anything when a dialog of that type is already pooled.
     */
    private ISAMusicTransferDialog showAlertDialog(final int type, Intent intent) {
        Log.d(TAG, "showAlertDialog - type : " + type);

        String title = null;
        String message = null;
        String checkMessage = null;
        String positiveBtnText = null;
        String negativeBtnText = null;
        View.OnClickListener positiveBtnListener = null;
        View.OnClickListener negativeBtnListener = null;

        // Created before the switch so the button listeners can capture it and dismiss it.
        final SAMusicTransferAlertDialog dialog = new SAMusicTransferAlertDialog(mContext);

        switch (type) {
            case DialogType.SEND_FAILED:
                if (hasDialog(type)) {
                    return null;
                }

                title = mContext.getString(R.string.sending_failed);
                message = mContext.getString(R.string.failed_to_send);
                positiveBtnText = mContext.getString(R.string.ok);
                negativeBtnText = mContext.getString(R.string.cancel);
                positiveBtnListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };
                negativeBtnListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };
                break;
            case DialogType.INIT_FAILED:
                if (hasDialog(type)) {
                    return null;
                }

                title = mContext.getString(R.string.sending_failed);
                message = mContext.getString(R.string.failed_to_send);
                positiveBtnText = mContext.getString(R.string.ok);
                negativeBtnText = mContext.getString(R.string.cancel);
                positiveBtnListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };
                negativeBtnListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };
                break;
            // These types set no text, so the dialog is still created and shown but none of the
            // setters below run.
            case DialogType.LOW_MEMORY_MANUAL:
                break;
            case DialogType.LOW_MEMORY_AUTO:
                break;
            case DialogType.PLAYLIST_CHECK:
                break;
            case DialogType.UNSUPPORT_FILE_FORMAT_CHECK:
                break;
            case DialogType.DUPLICATE_TRACK: {
                if (hasDialog(type)) {
                    return null;
                }

                // Title is assigned before the remote call, so a RemoteException from
                // getSendingFile leaves only the title set; message, check text and buttons stay
                // null and are skipped below.
                try {
                    title = mContext.getString(R.string.file_name_in_use);
                    // The file name currently being sent comes from the remote service and is
                    // inserted into the message.
                    message = mContext.getString(R.string.duplicated_track_message, mRemoteService.getSendingFile());
                    checkMessage = mContext.getString(R.string.apply_to_all_items);
                    positiveBtnText = mContext.getString(R.string.replace).toUpperCase();
                    negativeBtnText = mContext.getString(R.string.cancel).toUpperCase();
                    positiveBtnListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    };
                    negativeBtnListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    };
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // Only fields filled by the switch are applied, so a type with no case shows a dialog with
        // no title, message or buttons.
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (checkMessage != null) {
            dialog.setCheckMessage(checkMessage);
        }
        if (positiveBtnText != null) {
            dialog.setPositiveButton(positiveBtnText, positiveBtnListener);
        }
        if (negativeBtnText != null) {
            dialog.setNegativeButton(negativeBtnText, negativeBtnListener);
        }

        dialog.create().show();

        // Removing the pool entry on dismiss is what lets a later request of the same type pass
        // the hasDialog check again.
        dialog.setOnDialogDismissListener(new SAMusicTransferAlertDialog.OnDialogDismissListener() {

            @Override
            public void onDismiss(int type) {
                Log.d(TAG, "setOnDialogDismissListener - onDismiss type : " + type);
                mDialogPools.remove(type);
            }
        });

        // Cancel only logs; the pool entry is cleared by the dismiss listener.
        dialog.setOnDialogCancelListener(new SAMusicTransferAlertDialog.OnDialogCancelListener() {

            @Override
            public void onCancel(int type) {
                Log.d(TAG, "setOnDialogCancelListener - onCancel type : " + type);
            }
        });

        return dialog;
    }

    /**
     * Returns null when the preparing dialog feature is off or one is already open, so the pool
     * keeps the one that hidePreParingDialog closes. hidePreParingDialog checks the same feature,
     * so it never looks for a dialog that was never shown.
     */
    private ISAMusicTransferDialog showPreParingDialog() {
        Log.e(TAG, "showPreparingDialog ");
        SAMusicTransferProgressDialog dialog = null;
        if (AppFeatures.isSupportPreparingDialog() && !hasDialog(DialogType.PREPARING)) {
            dialog = new SAMusicTransferProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.connecting_to_gear));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_spinner));
            // Returning false leaves key handling to the dialog, so back cancels it since it is
            // cancelable, and the cancel leads to the dismiss listener below.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            // Removes the PREPARING entry when the spinner closes, whether by back key or by
            // hidePreParingDialog.
            dialog.setOnDialogDismissListener(new SAMusicTransferAlertDialog.OnDialogDismissListener() {
                @Override
                public void onDismiss(int type) {
                    // remove preparing
                    mDialogPools.remove(type);
                }
            });

            dialog.show();
        }

        return dialog;
    }

    /**
     * Unbinds the binding made in the constructor, connected or not. Afterwards mRemoteService is
     * null, so every later showDialog call is ignored.
     */
    public void release() {
        mContext.unbindService(mConnection);
        mRemoteService = null;
    }

    /**
     * Checks the service's current send state first so a dialog can appear on return to the
     * screen, then listens for further dialog broadcasts.
     */
    public void resume(IntentFilter filter) {
        Log.d(TAG, "resume");

        handleOpenCommand();
        if (filter != null) {
            // Only broadcasters holding the given signature permission can deliver to this
            // receiver.
            mContext.registerReceiver(mDialogReceiver, filter,
                    "com.samsung.accessory.triathlonmgr.permission.SIGNATURE", null);
            mIsRegisterReceiver = true;
        }
    }

    /**
     * Unregisters the receiver registered by resume; calling pause without a prior registering
     * resume does nothing.
     */
    public void pause() {
        Log.d(TAG, "pause");

        if (mIsRegisterReceiver) {
            mContext.unregisterReceiver(mDialogReceiver);
            mIsRegisterReceiver = false;
        }
    }

    /**
     * The send screen counts as showing when a fragment with this tag is attached to the
     * activity's fragment manager.
     */
    private boolean isShowingSendFragment() {
        boolean hasSendFragment = mFragmentManager.findFragmentByTag("Triathlon_SAMusicTransferSendFragment") != null;
        Log.d(TAG, "isShowingSendFragment - hasSendFragment : " + hasSendFragment);
        return hasSendFragment;
    }

    /**
     * Dismissing the pooled spinner fires its dismiss listener, which removes the PREPARING entry
     * from the pool.
     */
    private void hidePreParingDialog() {
        Log.e(TAG, "hidePreParingDialog ");
        if (AppFeatures.isSupportPreparingDialog() && hasDialog(DialogType.PREPARING)) {
            SAMusicTransferProgressDialog dialog = (SAMusicTransferProgressDialog) mDialogPools.get(DialogType.PREPARING);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Receives the binder for the service bound in the constructor and replays a deferred
     * open-time check.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mRemoteService = IBTRemoteService.Stub.asInterface(service);

            // The flag is cleared after handleOpenCommand, which sees the now non-null service and
            // does not set it again.
            if (mHasOpenCommand) {
                handleOpenCommand();
                mHasOpenCommand = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            // Until the service reconnects, showDialog ignores every request.
            mRemoteService = null;
        }
    };

    /**
     * Maps the service's send state to a dialog; for example state 8 leads to SEND_FAILED and
     * state 11 to DUPLICATE_TRACK, while states not listed show nothing.
     */
    private void handleOpenCommand() {
        if (mRemoteService == null) {
            mHasOpenCommand = true;
        } else {
            try {
                int state = mRemoteService.getSendFilesState();
                Log.d(TAG, "handleOpenCommand - state : " + state);
                switch(state) {
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                        showDialog(DialogType.SEND_FILES);
                        break;
                    case 8:
                        showDialog(DialogType.SEND_FAILED);
                        break;
                    case 10:
                        showDialog(DialogType.PLAYLIST_CHECK);
                        break;
                    case 11:
                        showDialog(DialogType.DUPLICATE_TRACK);
                        break;
                    default:
                        break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts each known broadcast action into a dialog type; any other action leaves type at -1,
     * which showDialog rejects.
     */
    private final BroadcastReceiver mDialogReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "mDialogReceiver - action : " + action);

            int type = -1;
            if ("com.samsung.accessory.triathlonmgr.activity.music.action_show_send_dialog".equals(action)) {
                type = DialogType.SEND_FILES;
            } else if ("com.samsung.accessory.triathlonmgr.activity.music.action_show_failed_dialog".equals(action)) {
                type = DialogType.SEND_FAILED;
            } else if ("com.samsung.accessory.triathlonmgr.activity.music.action_show_init_failed_dialog".equals(action)) {
                type = DialogType.INIT_FAILED;
            } else if ("com.samsung.accessory.triathlonmgr.activity.music.action_duplicate_track_dialog".equals(action)) {
                type = DialogType.DUPLICATE_TRACK;
            } else if ("com.samsung.accessory.triathlonmgr.activity.music.action_playlist_check_dialog".equals(action)) {
                type = DialogType.PLAYLIST_CHECK;
            } else if ("com.samsung.accessory.triathlonmgr.activity.music.action_show_unformat_file_check_dialog".equals(action)) {
                type = DialogType.UNSUPPORT_FILE_FORMAT_CHECK;
            } else if ("com.samsung.accessory.triathlonmgr.activity.music.action_show_preparing_dialog".equals(action)) {
                type = DialogType.PREPARING;
            }

            showDialog(type, intent);
        }
    };

    /**
     * Progress dialog that carries a type and reports it to a type-aware dismiss listener, so the
     * manager can treat it like the alert dialogs.
     */
    public static class SAMusicTransferProgressDialog extends ProgressDialog implements ISAMusicTransferDialog {

        /**
         * Stays -1 until the manager calls setType after creating the dialog.
         */
        private int mType = -1;

        private SAMusicTransferAlertDialog.OnDialogDismissListener mOnDialogDismissListener;

        public SAMusicTransferProgressDialog(Context context) {
            super(context);
            // Forwards the platform dismiss event to the typed listener with this dialog's current
            // type, if a listener was set.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mOnDialogDismissListener != null) {
                        mOnDialogDismissListener.onDismiss(getType());
                    }
                }
            });
        }

        @Override
        public void setType(int type) {
            mType = type;
        }

        @Override
        public int getType() {
            return mType;
        }

        public void setOnDialogDismissListener(SAMusicTransferAlertDialog.OnDialogDismissListener onDialogDismissListener) {
            mOnDialogDismissListener = onDialogDismissListener;
        }
    }

    /**
     * Keys for the dialog pool and values given to setType; -1 marks an unmatched request.
     */
    interface DialogType {
        int UNDEFIEND = -1;
        int SEND_FILES = 1;
        int SEND_FAILED = 2;
        int INIT_FAILED = 3;
        int LOW_MEMORY_MANUAL = 4;
        int LOW_MEMORY_AUTO = 5;
        int DUPLICATE_TRACK = 6;
        int PLAYLIST_CHECK = 7;
        int UNSUPPORT_FILE_FORMAT_CHECK = 8;
        int PREPARING = 9;
    }
}
