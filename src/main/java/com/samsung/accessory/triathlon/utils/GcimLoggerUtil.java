/*
 * Builds usage-logging intents and broadcasts them to LOGGER_PACKAGE. A Builder collects a feature
 * name, an optional extra and an optional numeric value. buildAndSend sends these as one
 * ContentValues row. addBuilder instead appends a row to a list shared by all builders, and
 * buildAndSendList sends that whole list as text and then empties it. A broadcast goes out only
 * when SUPPORT_LOGGING is true and the builder has a Context.
 */
package com.samsung.accessory.triathlon.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import braladex.com.samsung.android.feature.FloatingFeature;

public class GcimLoggerUtil {
    private static final String TAG = "Triathlon_GsimLoggerUtil";

    private static final String GENERAL_LOGGING = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
    private static final String STATUS_LOGGING = "com.samsung.android.providers.context.log.action.REPORT_APP_STATUS_SURVEY";
    private static final String MULTIPLE_GENERAL_LOGGING = "com.samsung.android.providers.context.log.action.USE_MULTI_APP_FEATURE_SURVEY";
    private static final String MULTIPLE_STATUS_LOGGING = "com.samsung.android.providers.context.log.action.REPORT_MULTI_APP_STATUS_SURVEY";

    private static final String LOGGER_PACKAGE = "com.samsung.android.providers.context";
    private static final String EXTRA_DATA = "data";
    private static final String FLOATING_FEATURE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";
    /**
     * Evaluated once when the class loads. It requires both Util.isSamsungDevice() and the
     * FLOATING_FEATURE status to be true, and while it is false the send methods only log.
     */
    private static final boolean SUPPORT_LOGGING = Util.isSamsungDevice() && FloatingFeature.getInstance().getEnableStatus(FLOATING_FEATURE);

    public static final String[] NOTIFICATION_OPTION = {"briefly", "full", "disable"};
    public static final String[] READOUT_OPTION = {"start workout", "workout detail", "ambient sound", "none"};
    public static final String[] MUSIC_CONTROL_FEEDBACK = {"voice", "beeping"};
    public static final String[] PLAY_MUSIC_FROM = {"Gear", "Phone"};
    public static final String[] MUSIC_ADD_FROM = {"Playlists", "Tracks", "Albums", "Artists", "Folders"};
    public static final String[] SELECT_MAIN_EARBUD = {"left", "right"};
    public static final String[] ENTERING_PATH = {"info", "settings"};
    public static final String[] EXERCISE_AUDIO_GUIDE_INTERVAL_KM = {"0.5km", "1km", "5km", "5min", "10min", "30min", "1hour"};
    public static final String[] EXERCISE_AUDIO_GUIDE_INTERVAL_MI = {"0.5mi", "1mi", "5mi", "5min", "10min", "30min", "1hour"};
    public static final String[] EXERCISE_AUDIO_GUIDE_INFO = {"Duration", "Distance", "Heart rate", "Calories", "Speed"};

    public static class Builder {
        private Context mContext;
        private String mFeature;
        private String mFeatureType;
        private long mValue;
        private String mExtra;

        /**
         * Static, so rows added by any builder collect in one list until buildAndSendList clears
         * it.
         */
        private static ArrayList<ContentValues> mContextValueList = new ArrayList<ContentValues>();
        /**
         * Boolean settings are logged as 0 or 1000, and on/off uses the same two numbers.
         */
        private static final int FALSE = 0;
        private static final int TRUE = 1000;
        private static final int OFF = FALSE;
        private static final int ON = TRUE;

        /**
         * The value starts at -1, meaning none, so a row carries only app_id, feature and any
         * extra until a value setter runs.
         */
        public Builder(Context context, String feature, boolean generalLogging) {
            mContext = context;
            mFeature = feature;
            mFeatureType = generalLogging ? GENERAL_LOGGING : STATUS_LOGGING;
            mValue = -1;
            mExtra = null;
        }

        /**
         * Leaves mFeature null and mValue -1, so rows from this builder carry no value unless a
         * value is set.
         */
        public Builder(Context context, boolean generalLogging) {
            mContext = context;
            mFeatureType = generalLogging ? GENERAL_LOGGING : STATUS_LOGGING;
            mValue = -1;
        }

        public Builder setOnOffValue(boolean onOff) {
            mValue = onOff ? ON : OFF;
            return this;
        }

        /**
         * Uses the same numbers as setOnOffValue: true gives 1000 and false gives 0.
         */
        public Builder setTrueFalseValue(boolean trueFalse) {
            mValue = trueFalse ? TRUE : FALSE;
            return this;
        }
        
        public Builder setExtra(String extras) {
            mExtra = extras;
            return this;
        }

        /**
         * Negative values are stored but dropped by makeContentValue, so setValue(-5) logs no
         * value.
         */
        public Builder setValue(long value) {
            mValue = value;
            return this;
        }

        /**
         * Snapshots the current fields into the shared list; the builder can then be changed and
         * added again for more rows.
         */
        public Builder addBuilder() {
            mContextValueList.add(makeContentValue());
            return this;
        }

        /**
         * feature is put even when null, while extra is put only when set.
         */
        private ContentValues makeContentValue() {
            ContentValues row = new ContentValues();
            row.put("app_id", mContext.getPackageName());
            row.put("feature", mFeature);
            if(mExtra != null) {
                row.put("extra", mExtra);
            }
            // negative values mean "no value" and are not logged
            if(mValue >= 0) {
                row.put("value", mValue);
            }
            return row;
        }

        /**
         * With single true, the current fields go as one row. Otherwise the shared list is sent as
         * its toString() text. The action then uses the multiple variant for this intent only.
         */
        public Intent build(boolean single) {
            Intent broadcastIntent = new Intent();
            String action = mFeatureType;
            if(single) {
                broadcastIntent.putExtra(EXTRA_DATA, makeContentValue());
            }
            else {
                if(mFeatureType.equals(GENERAL_LOGGING)) {
                    action = MULTIPLE_GENERAL_LOGGING;
                }
                else {
                    action = MULTIPLE_STATUS_LOGGING;
                }
                broadcastIntent.putExtra(EXTRA_DATA, mContextValueList.toString());
            }
            broadcastIntent.setAction(action);
            broadcastIntent.setPackage(LOGGER_PACKAGE);
            // getExtras() is non-null here because both branches put EXTRA_DATA.
            Log.d(TAG,"GSIM: " + broadcastIntent.getExtras().toString());
            return broadcastIntent;
        }

        /**
         * Sends the current fields as a single row; the shared list is neither read nor cleared.
         */
        public void buildAndSend() {
            if(mContext != null) {
                if(SUPPORT_LOGGING) {
                    mContext.sendBroadcast(build(true));
                } else {
                    Log.d(TAG,"GSIM: SUPPORT_LOGGING is false");
                }
            } else {
                Log.d(TAG,"mContext is null");
            }
        }

        /**
         * Sends the shared list and then clears it in every case. Rows are therefore discarded
         * even when logging is unsupported or the Context is null.
         */
        public void buildAndSendList() {
            if(mContext != null) {
                if(SUPPORT_LOGGING) {
                    mContext.sendBroadcast(build(false));
                } else {
                    Log.d(TAG,"GSIM: SUPPORT_LOGGING is false");
                }
            } else {
                Log.d(TAG,"mContext is null");
            }
            
            if(mContextValueList != null) {
                mContextValueList.clear();
            }
        }
    }
    
}
