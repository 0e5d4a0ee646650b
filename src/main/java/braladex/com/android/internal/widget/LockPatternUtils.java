/*
 * Reports whether the lock screen is disabled for a user. Other devices build the framework
 * LockPatternUtils and call isLockScreenDisabled by reflection; any failure is printed and the
 * method returns false.
 */
package braladex.com.android.internal.widget;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import braladex.BralaDexUtil;

public class LockPatternUtils {

	public static boolean proxyIsLockScreenDisabled (Context context, int userId) {
		if (BralaDexUtil.isSEPDevice()) {
			return sep.com.samsung.android.widget.LockPatternUtils.proxyIsLockScreenDisabled(context, userId);
		} else {
			com.android.internal.widget.LockPatternUtils lockPatternUtils = new com.android.internal.widget.LockPatternUtils(context);
			Method method = null;
			Class<?> [] param = { int.class } ;
			boolean result = false;
			if (lockPatternUtils != null) {
				try {
					// From API level M the method is looked up with one int parameter. Below M the
					// no-argument form is used, and userId is ignored.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						method = lockPatternUtils.getClass().getMethod("isLockScreenDisabled", param);
					}
					else {
						method = lockPatternUtils.getClass().getMethod("isLockScreenDisabled");
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				// A failed lookup leaves method null, so the call is skipped and result stays
				// false.
				if(method != null) {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							result = (Boolean) method.invoke(lockPatternUtils, userId);
						}
						else {
							result = (Boolean) method.invoke(lockPatternUtils);
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}
	}

}
