// Stand-in for the Samsung cover SDK (an outside library no registry serves): only the members
// Util calls.
package com.samsung.android.sdk.cover;

public class ScoverState {
    private final int mType;
    private final boolean mSwitchState;

    public ScoverState(int type, boolean switchState) {
        mType = type;
        mSwitchState = switchState;
    }

    public int getType() {
        return mType;
    }

    /** True while the cover is open. */
    public boolean getSwitchState() {
        return mSwitchState;
    }
}
