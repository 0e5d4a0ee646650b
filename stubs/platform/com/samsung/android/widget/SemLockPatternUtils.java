// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package com.samsung.android.widget;

import android.content.Context;

public class SemLockPatternUtils {
    private final com.android.internal.widget.LockPatternUtils mLockPatternUtils;

    public SemLockPatternUtils(Context context) {
        mLockPatternUtils = new com.android.internal.widget.LockPatternUtils(context);
    }

    public boolean isLockScreenDisabled(int userId) {
        return mLockPatternUtils.isLockScreenDisabled(userId);
    }
}
