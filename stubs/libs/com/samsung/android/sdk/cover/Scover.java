// Stand-in for the Samsung cover SDK (an outside library no registry serves): only the members
// Util calls. No device here has a cover, as the SDK says on a phone without one.
package com.samsung.android.sdk.cover;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Scover {
    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        throw new SsdkUnsupportedException("no cover on this device",
                SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
    }
}
