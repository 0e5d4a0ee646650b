/*
 * Answers whether a named floating feature is enabled. It holds one lazily created shared
 * instance, which wraps either SemFloatingFeature or the framework FloatingFeature, chosen in the
 * constructor.
 */
package braladex.com.samsung.android.feature;

import braladex.BralaDexUtil;

import sep.com.samsung.android.feature.SemFloatingFeature;

public class FloatingFeature {
	private static FloatingFeature sInstance;

	private SemFloatingFeature mSemFloatingFeature;
	private com.samsung.android.feature.FloatingFeature mFloatingFeature;

	public static FloatingFeature getInstance() {
		if (sInstance == null) {
			sInstance = new FloatingFeature();
		}
		return sInstance;
	}

	public FloatingFeature() {
		if (BralaDexUtil.isSEPDevice()) {
			mSemFloatingFeature = SemFloatingFeature.getInstance();
		} else {
			mFloatingFeature = com.samsung.android.feature.FloatingFeature.getInstance();
		}
	}

	/**
	 * Only the backend chosen in the constructor is set, so this repeats the same device check to
	 * pick it.
	 */
	public boolean getEnableStatus(String fName) {
		if (BralaDexUtil.isSEPDevice()) {
			return mSemFloatingFeature.getBoolean(fName);
		} else {
			return mFloatingFeature.getEnableStatus(fName);
		}
	}
}
