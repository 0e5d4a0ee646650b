/*
 * Holds one static Vector of Activity instances shared across the whole app.
 */
package com.samsung.accessory.triathlonmgr;

import android.app.Activity;

import java.util.Vector;

public class ActivityStack {
	public static Vector<Activity> v_context = new Vector<Activity>();
}
