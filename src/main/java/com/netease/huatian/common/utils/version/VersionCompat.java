/*
 * Picks, once at class load, a MotionEvent helper suited to the running Android version and hands
 * it out through getCompat. Callers use the helper's getPointerScale instead of querying the event
 * themselves.
 */
package com.netease.huatian.common.utils.version;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;

@SuppressLint("NewApi")
public class VersionCompat{

	private static MotionEventCompat compat;

	static {
		// SDK_INT above 4 means API level 5 or later.
		if (Build.VERSION.SDK_INT > 4) {
			compat = new MotionEventCompat_DONUT_UP();
		} else {
			compat = new MotionEventCompat_DUNUT_DOWN();
		}
	}

	public static MotionEventCompat getCompat() {
		return compat;
	}

	public static interface MotionEventCompat {

		public float getPointerScale(MotionEvent event);
	}

	private static class MotionEventCompat_DONUT_UP implements
			MotionEventCompat {

		@Override
		public float getPointerScale(MotionEvent event) {
			// Returns the number of touching pointers as a float, so two fingers give 2.0.
			return event.getPointerCount();
		}

	}

	private static class MotionEventCompat_DUNUT_DOWN implements
			MotionEventCompat {

		@Override
		public float getPointerScale(MotionEvent event) {
			// Older versions always report a single pointer.
			return 1.0f;
		}

	}
}
