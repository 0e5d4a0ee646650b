// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package android.media;

public class AudioManager {
    public static int getActiveStreamType() {
        return 3; // STREAM_MUSIC
    }

    public static int semGetActiveStreamType() {
        return getActiveStreamType();
    }
}
