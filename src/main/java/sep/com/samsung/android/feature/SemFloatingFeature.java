package sep.com.samsung.android.feature;

/**
 * One platform feature reader, shared; braladex calls this only after its SEP device check.
 */
public class SemFloatingFeature {
    private static SemFloatingFeature sInstance;
    private final com.samsung.android.feature.SemFloatingFeature mSemFloatingFeature;

    private SemFloatingFeature() {
        mSemFloatingFeature = com.samsung.android.feature.SemFloatingFeature.getInstance();
    }

    public static SemFloatingFeature getInstance() {
        if (sInstance == null) {
            sInstance = new SemFloatingFeature();
        }
        return sInstance;
    }

    public boolean getBoolean(String name) {
        return mSemFloatingFeature.getBoolean(name);
    }
}
