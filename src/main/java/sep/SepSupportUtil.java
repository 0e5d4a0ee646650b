/*
 * Reports whether the app's package manager lists one particular system feature.
 */
package sep;

import android.content.Context;

public final class SepSupportUtil {

	public static final boolean isSemAvailable(Context appContext) {
		return appContext.getPackageManager().hasSystemFeature(
				"com.samsung.feature.samsung_experience_mobile");
	}
}
