// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package com.samsung.android.speech;

public class SemSpeechRecognizer {
    public boolean isEnabled(int commandType) {
        return false;
    }
}
