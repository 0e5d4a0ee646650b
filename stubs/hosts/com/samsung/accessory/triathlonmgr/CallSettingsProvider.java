// Stand-in for the phone app's call settings provider (content://com.android.phone.callsettings):
// keeps whether incoming calls may be answered by voice and answers the calls the app makes.
package com.samsung.accessory.triathlonmgr;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class CallSettingsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.phone.callsettings";
    private int mVoiceControlIncoming;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("set_voice_control_incoming_enable".equals(method)) {
            mVoiceControlIncoming = 1;
        } else if ("set_voice_control_incoming_disable".equals(method)) {
            mVoiceControlIncoming = 0;
        } else if (!"get_voice_control_incoming".equals(method)) {
            return null;
        }
        Bundle result = new Bundle();
        result.putInt("voice_control_incoming", mVoiceControlIncoming);
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
