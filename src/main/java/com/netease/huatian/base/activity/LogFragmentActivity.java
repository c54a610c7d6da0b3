/*
 * Logs finish, back presses and each main lifecycle step with the runtime class name and the
 * instance's string form, but only while L.isDebug is set. Each callback defers to the superclass.
 * Logging follows the superclass call everywhere except finish, where the log comes first.
 */
package com.netease.huatian.base.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.huatian.base.navi.FragmentActivity;
import com.netease.huatian.common.log.L;

public class LogFragmentActivity extends FragmentActivity {
	/**
	 * Read from getClass() at construction, so a subclass logs under its own fully qualified name
	 * rather than this class's.
	 */
	protected final String className = getClass().getName();

	@Override
	public void finish() {
		if (L.isDebug) {
			L.debug(className, "finish addr: " + this);
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (L.isDebug) {
			L.debug(className, "onBackPressed");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (L.isDebug) {
			L.debug(className, "onCreate addr: " + this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (L.isDebug) {
			L.debug(className, "onDestroy addr: " + this);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (L.isDebug) {
			L.debug(className, "onNewIntent addr: " + this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (L.isDebug) {
			L.debug(className, "onPause addr: " + this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (L.isDebug) {
			L.debug(className, "onResume addr: " + this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (L.isDebug) {
			L.debug(className, "onStart addr: " + this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (L.isDebug) {
			L.debug(className, "onStop addr: " + this);
		}
	}
}
