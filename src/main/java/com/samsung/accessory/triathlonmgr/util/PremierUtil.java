/*
 * Shows a custom toast through a ToastHelper that is created once, and widens an activity's window
 * to full width. It also holds dialog ids, checkbox and button strings, and action bar style
 * codes. The toast path goes step by step: inflate the layout, set the text and typeface, pass the
 * view, duration and bottom-center gravity to the helper, then call show.
 */
package com.samsung.accessory.triathlonmgr.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;

public class PremierUtil
{
    /**
     * Built from the first caller's context and reused by every later showCustomToast call.
     */
    private static ToastHelper toastHelper;

    /**
     * The dialog ids run from 1 to 15 with 11 unassigned. DIALOG_EARCAREOFF holds 6 even though it
     * is declared after 10, so check a new id against every value, not only the last line.
     */
    public static final int DIALOG_SELECT_A_EAR = 1;
    public static final int DIALOG_SINGLE_CHOICE_CANCEL_OK = 2;
    public static final int DIALOG_SET_DEVICE_NAME = 3;
    public static final int DIALOG_RESET = 4;
    public static final int DIALOG_TTS_SPEECH_RATE = 5;
    public static final int DIALOG_LOW_BATTREY = 7;
    public static final int DIALOG_DISCONNECT_NOTICE = 8;
    public static final int DIALOG_EARJACK_CONNECTED = 9;
    public static final int DIALOG_VOLUME_MONITOR_NOTI = 10;
    public static final int DIALOG_EARCAREOFF = 6;
    public static final int DIALOG_PROGRESS = 12;
    public static final int DIALOG_NOTICE = 13;
    public static final int DIALOG_OPENSOURCE = 14;
    public static final int DIALOG_EARCARE_NOTIC = 15;

    public static final String CHECKBOX_CHECKED = "Checked";
    public static final String CHECKBOX_UNCHECKED = "UnChecked";

    public static final String BTN_CONNECT = "connect";
    public static final String BTN_OK = "ok";
    public static final String BTN_CANCEL = "cancel";
    public static final String BTN_TERMINATE = "terminate";


    /** Action Bar Style **/
    public final static int Actionbarnormal = 0; // normal style

    /**
     * The action bar styles are numbered 0 to 3, starting at Actionbarnormal.
     */
    public final static int Actionbarhelp = 1;

    public final static int Actionbarsettinghelp = 2;

    public final static int Actionbarearcareonoff = 3;


    /**
     * showToast
     *
     * @param context
     * 			The application's context.
     * @param msg
     * 			A CharSequence to display in the Toast
     * @param duration
     * 			Should the message be displayed long or short
     */
    public static void showCustomToast(Context context, CharSequence msg, int duration){
        if(toastHelper==null){
            toastHelper = new ToastHelper(context);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custome_toast_layout, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(msg);
        text.setTypeface(Util.MTYPEFACEROBOTOLIGHT());
        // A new view is inflated on every call, while the same helper instance stays in use.
        toastHelper.setView(view);
        toastHelper.setDuration(duration);
        {
            // Pixel offsets read from dimension resources, truncated by the int cast.
            float x = context.getResources().getDimension(R.dimen.toast_xoffset);
            float y = context.getResources().getDimension(R.dimen.toast_yoffset);
            toastHelper.setGravity(Gravity.BOTTOM | Gravity.CENTER, (int)x, (int)y);
        }
        toastHelper.show();
    }

    /**
     *
     * in android Window full width setting
     *
     * */
    public static void setActivityDialogParams(Activity ac){
        // Takes the window's current attributes, changes only width and height, and writes them
        // back with setAttributes, which is the call that makes the window apply the new size. All
        // other attributes keep their current values.
        LayoutParams params = ac.getWindow().getAttributes();

        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        ac.getWindow().setAttributes(params);
    }

}
