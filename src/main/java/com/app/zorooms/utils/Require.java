/*
 * A lazily created singleton with one check: whether a weakly held BaseActivity still exists and
 * is not finishing.
 */
package com.app.zorooms.utils;

import com.app.zorooms.BaseActivity;

import java.lang.ref.WeakReference;

public class Require {

	private Require() {
	}
	private static Require sInstance;

	public static Require getInstance() {
		if (sInstance == null) {
			sInstance = new Require();
		}
		return sInstance;
	}

	public boolean isBaseActivityAlive(WeakReference<BaseActivity> baseActivityWeakRefenc) {
		boolean result = false;
		// Returns false when the reference is null, has been cleared, or points to an activity
		// that is finishing.
		if (baseActivityWeakRefenc != null && baseActivityWeakRefenc.get() != null && !baseActivityWeakRefenc.get().isFinishing()) {
			result = true;
		}
		return result;
	}
}
