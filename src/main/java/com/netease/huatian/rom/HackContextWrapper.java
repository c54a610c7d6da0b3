/*
 * Wraps a Context so that getSystemService can hide the telephony service based on a permission
 * check made on each lookup, and otherwise delegates to the base context.
 */
package com.netease.huatian.rom;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;

public class HackContextWrapper extends ContextWrapper {
	public HackContextWrapper(Context base) {
		super(base);
	}

	/**
	 * Returns a new wrapper on every call, so two calls never return the same object.
	 */
	public static Context wrap(Context baseContext) {
		return new HackContextWrapper(baseContext);
	}

	// Hides the telephony service while READ_PHONE_STATE is not granted
	@Override 
	public Object getSystemService(String name) {
		if (Context.TELEPHONY_SERVICE.equals(name)
				&& !PermissionUtil.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
			return null;
		}
		return super.getSystemService(name);
	}
}
