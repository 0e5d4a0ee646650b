/*
 * Reports whether the lock screen is disabled for a given user by asking the platform lock-pattern
 * utilities.
 */
package sep.com.samsung.android.widget;

import android.content.Context;

import com.samsung.android.widget.SemLockPatternUtils;

public class LockPatternUtils {
    public static boolean proxyIsLockScreenDisabled(Context context, int userId) {
        // A fresh utility instance is built on every call and is not kept between calls.
        SemLockPatternUtils mSemLockPatternUtils = new SemLockPatternUtils(context);
        return mSemLockPatternUtils.isLockScreenDisabled(userId);
    }
}
