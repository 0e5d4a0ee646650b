// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package com.samsung.android.feature;

public class SemFloatingFeature {
    private static final SemFloatingFeature sInstance = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String name) {
        return false;
    }
}
