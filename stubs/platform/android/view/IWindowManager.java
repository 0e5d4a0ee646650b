// Stand-in for the Samsung platform (Samsung build of Android): only the Samsung-only members
// the app calls. The build merges these into a copy of android-all; plain bodies.
package android.view;

import android.content.ComponentName;
import android.os.RemoteException;

public interface IWindowManager {
    default boolean requestSystemKeyEvent(int keyCode, ComponentName componentName, boolean request)
            throws RemoteException {
        return false;
    }

    default boolean isSystemKeyEventRequested(int keyCode, ComponentName componentName)
            throws RemoteException {
        return false;
    }
}
