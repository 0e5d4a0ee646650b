// Host stand-in: the platform's lock settings, which Robolectric does not have. Whether the lock
// screen is off follows whether the phone is secured, as Robolectric's KeyguardManager reports it.
package com.samsung.accessory.triathlonmgr;

import android.app.KeyguardManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.internal.widget.LockPatternUtils")
public class ShadowLockPatternUtils {
    @Implementation
    protected boolean isLockScreenDisabled(int userId) {
        return !RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class).isDeviceSecure();
    }
}
