// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package com.sec.android.app.IWSpeechRecognizer;

public class BargeInRecognizer {
    /** This phone has barge-in voice commands on. */
    public boolean isBargeInEnabled(int type) {
        return true;
    }
}
