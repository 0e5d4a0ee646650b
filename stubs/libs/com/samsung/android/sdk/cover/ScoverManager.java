// Stand-in for the Samsung cover SDK (an outside library no registry serves): only the members
// Util calls. No cover is attached, so there is no cover state.
package com.samsung.android.sdk.cover;

import android.content.Context;

public class ScoverManager {
    public ScoverManager(Context context) {
    }

    public ScoverState getCoverState() {
        return null;
    }
}
