package com.samsung.android.app.shealth.wearable.wearablecomm.wearablemessage;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether a peer package is signed with the same certificate as this app.
 */
public class WearableMessageLibSignatureCheckerLib {
    public static boolean checkSignature(Context context, String packageName) {
        return context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
                == PackageManager.SIGNATURE_MATCH;
    }
}
