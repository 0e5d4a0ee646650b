// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package android.os;

public final class UserHandle {
    public static int semGetMyUserId() {
        return 0;
    }
}
