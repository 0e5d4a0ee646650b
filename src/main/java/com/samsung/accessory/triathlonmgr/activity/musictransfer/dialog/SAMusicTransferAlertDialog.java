/*
 * Builds a borderless dialog that can't be closed by back key or outside touch, from a custom
 * layout whose title, message, checkbox row and buttons stay hidden until their setters reveal
 * them. Callers configure it, take the Dialog from create to show it, and read isChecked
 * afterwards. Dismiss and cancel events go to the registered listeners along with the integer type
 * set through setType, so one listener can tell several dialogs apart.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.musictransfer.utils.AppFeatures;

public class SAMusicTransferAlertDialog implements ISAMusicTransferDialog {
    public interface OnDialogDismissListener{
        void onDismiss(int type);
    }
    public interface OnDialogCancelListener{
        void onCancel(int type);
    }
    private final Context mContext;
    private final LinearLayout mLayout;
    private final Dialog mDialog;
    private CheckBox mCheckBox;
    /**
     * Opaque tag set by the caller and passed back to the dismiss and cancel listeners.
     */
    private int mType;

    public SAMusicTransferAlertDialog(Context context) {
        mContext = context;
        mLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.music_transfer_custom_alert, null);
        mDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background lets the inflated layout draw its own frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(mLayout);
        // The cancel listener fires only if the returned Dialog is cancelled in code or made
        // cancelable again.
        mDialog.setCancelable(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener field is read when the event fires, so a listener set after
                // construction still receives it.
                if (mOnDialogDismissListener != null) {
                    mOnDialogDismissListener.onDismiss(getType());
                }
            }
        });

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnDialogCancelListener != null) {
                    mOnDialogCancelListener.onCancel(getType());
                }
            }
        });
    }

    public void setTitle(String title) {
        TextView titleTextView = (TextView)mLayout.findViewById(R.id.title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);
    }

    public void setMessage(String title) {
        TextView msgTextView = (TextView)mLayout.findViewById(R.id.message);
        msgTextView.setVisibility(View.VISIBLE);
        msgTextView.setText(title);
    }

    /**
     * Shows the checkbox row; tapping its text also toggles the box, so the whole row acts as one
     * control.
     */
    public void setCheckMessage(String title){
        View checkMessage = mLayout.findViewById(R.id.check_message);
        checkMessage.setVisibility(View.VISIBLE);
        mCheckBox = (CheckBox) checkMessage.findViewById(R.id.check);
        TextView title_check = (TextView) checkMessage.findViewById(R.id.text);
        title_check.setText(title);
        title_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });
        // The selector is used as the button drawable, except on Samsung devices where
        // isOverLollipopVersion is true, where it becomes the background instead.
        if (AppFeatures.isSamsungDevice(mContext)) {
            if (!AppFeatures.isOverLollipopVersion()) {
                mCheckBox.setButtonDrawable(R.drawable.manager_checkbox_selector);
            } else {
                mCheckBox.setBackgroundResource(R.drawable.manager_checkbox_selector);
            }
        } else {
            mCheckBox.setButtonDrawable(R.drawable.manager_checkbox_selector);
        }
        // Clears the message's bottom padding so the checkbox row follows it closely.
        View message = mLayout.findViewById(R.id.message);
        message.setPadding(message.getPaddingStart(),
                message.getPaddingTop(),
                message.getPaddingEnd(), 0);
    }

    /**
     * The button container is shown as soon as either button is set; the other button stays hidden
     * unless it is set too.
     */
    private void setButtonParentVisiblility(int visibility) {
        mLayout.findViewById(R.id.btnparent).setVisibility(visibility);
    }

    public void setPositiveButton(String title, View.OnClickListener listener) {
        setButtonParentVisiblility(View.VISIBLE);
        TextView button = (TextView)mLayout.findViewById(R.id.positive);
        button.setText(title);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    public void setNegativeButton(String title, View.OnClickListener listener) {
        setButtonParentVisiblility(View.VISIBLE);
        TextView button = (TextView)mLayout.findViewById(R.id.negative);
        button.setText(title);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    /**
     * Returns the same Dialog on every call; the caller is the one who shows it.
     */
    public Dialog create() {
        return mDialog;
    }

    /**
     * Dismisses only a showing dialog, which in turn fires the dismiss listener with the current
     * type.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * False when setCheckMessage was never called, since no checkbox is bound then.
     */
    public boolean isChecked() {
        return mCheckBox != null? mCheckBox.isChecked(): false;
    }

    private OnDialogDismissListener mOnDialogDismissListener;
    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener){
        mOnDialogDismissListener = onDialogDismissListener;
    }

    private OnDialogCancelListener mOnDialogCancelListener;
    public void setOnDialogCancelListener(OnDialogCancelListener onDialogCancelListener) {
        mOnDialogCancelListener = onDialogCancelListener;
    }

    @Override
    public void setType(int type) {
        mType = type;
    }

    @Override
    public int getType() {
        return mType;
    }
}
