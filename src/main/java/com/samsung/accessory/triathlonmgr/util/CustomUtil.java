/*
 * Shows custom-layout toasts and hints and runs the vibrator, and holds integer type codes and
 * preference name strings. Both display methods share one static Toast. Each call inflates a fresh
 * layout, sets its text and typeface, and then overwrites the shared toast's view, duration and
 * gravity before showing it, so the most recent call decides how that toast looks.
 */
package com.samsung.accessory.triathlonmgr.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.accessory.triathlonmgr.R;

public class CustomUtil
{
    /**
     * Created on the first show call and kept in this static field afterwards, so it holds the
     * context from that first call.
     */
    private static Toast toast;
    public static final int CONNECT = 1;
    public static final int DISCONNECT = 2;
    public static final int OK_CANCEL = 3;
    public static final int RENAME = 4;
    public static final int SINGLE_SELECT = 5;
    public static final int QUICK_TUTORIAL = 6;
    public static final int OK_CANCEL_CHECK = 7;
    public static final int OK = 8;
    public static final int CHECK_BOX_OK = 9;
    public static final int RETRIEVE = 10 ;
    public static final int NO_NETWORK_CONNECT = 11;
    public static final int RESET_GEAR = 12;
    public static final int IMAGE_OK_CANCEL = 13;
    public static final int CANCEL_TURN_OFF = 14;
    public static final int ENABLE = 15;

    public static final String PREF_HMQUICK = "PrefHMQuick";
    public static final String PREF_QUICKTUTORIAL_CHECKBOX = "quickIsChecked";



    public static void showCustomToast(Context context, CharSequence msg, int duration)
    {
        // The Toast is reused rather than recreated, so a later call's context is used only for
        // inflating the layout and reading resources.
        if(toast==null){
            toast = new Toast(context);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custome_toast_layout, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(msg);
        text.setTypeface(Util.MTYPEFACEROBOTOLIGHT());
        toast.setView(view);

        // The duration goes straight to Toast.setDuration, so callers pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);

        {
            // getDimension returns pixels as a float, and the int cast truncates them, so 24.6
            // becomes 24.
            float x = context.getResources().getDimension(R.dimen.toast_xoffset);
            float y = context.getResources().getDimension(R.dimen.toast_yoffset);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, (int)x, (int)y);
        }

        toast.show();
    }

    public static void showCustomHint(Context context, CharSequence msg, int x, int y, int duration)
    {
        if(toast==null){
            toast = new Toast(context);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custome_hint_layout, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(msg);
        text.setTypeface(Util.MTYPEFACEROBOTOLIGHT());
        toast.setView(view);
        toast.setDuration(duration);
        // The offsets x and y are measured from the top-right corner, not from the bottom-center
        // anchor that showCustomToast uses.
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, x, y);
        toast.show();
    }


    public static void playVibrator(Context mContext, long time){
        Vibrator mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // time is the vibration length in milliseconds.
        mVibrator.vibrate(time);
    }




}
