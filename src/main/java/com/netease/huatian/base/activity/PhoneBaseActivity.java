/*
 * Records every lifecycle transition twice: as an info log under the runtime class's simple name,
 * and as a statistic sent through PhoneCallStatics with the event name and the instance's string
 * form. It registers with SFBridgeManager in onCreate and unregisters in onDestroy, both before
 * the superclass call, so the registration spans the activity's life. The instance-state callbacks
 * call the superclass first and add a debug log only while L.isDebug is set. It also offers
 * hideKeyBoard so subclasses can dismiss the soft keyboard.
 */
package com.netease.huatian.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.netease.huatian.base.navi.FragmentActivity;
import com.netease.huatian.common.log.L;
import com.netease.huatian.phone.PhoneCallStatics;
import com.netease.sfmsg.SFBridgeManager;

public class PhoneBaseActivity extends FragmentActivity {

	/**
	 * This is an instance field taken from the runtime class, so each subclass tags its logs and
	 * statistics with its own simple name.
	 */
	protected String TAG = getClass().getSimpleName();

	@Override
	public void finish() {
		L.info(TAG, "finish " + this);
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "finish", null, null, this
				.toString());
		super.finish();
	}

	/**
	 * Hides the soft keyboard bound to the decor view's window token. Any exception on the way,
	 * such as a null service, is logged and swallowed, so callers never see it fail.
	 */
	public void hideKeyBoard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		} catch (Exception e) {
			L.error(e);
		}
	}

	@Override
	public void onBackPressed() {
		L.info(TAG, "onBackPressed " + this);
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "onBackPressed", null, null, this.toString());

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.info(TAG, "onCreate " + this);
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "onCreate", null, null, this
				.toString());
		SFBridgeManager.register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		SFBridgeManager.unregister(this);
		L.info(TAG, "onDestroy " + this);
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "onDestroy", null, null, this.toString());
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		L.info(TAG, "onNewIntent " + this);
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "onNewIntent", null, null, this
				.toString());
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		L.info(TAG, "onPause " + this);
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "onPause", null, null, this.toString());
		super.onPause();
	}

	@Override
	protected void onRestart() {
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "onRestart", null, null, this
				.toString());
		L.info(TAG, "onRestart " + this);
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "onRestoreInstanceState", null, null,
				this.toString());

		if (L.isDebug) {
			L.debug(TAG, "onRestoreInstanceState addr: " + this);
		}
	}

	@Override
	protected void onResume() {
		L.info(TAG, "onResume " + this);
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "onResume", null, null, this.toString());

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "onSaveInstanceState", null, null, this
				.toString());

		if (L.isDebug) {
			L.debug(TAG, "onSaveInstanceState addr: " + this);
		}
	}

	@Override
	protected void onStart() {
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "onStart", null, null, this
				.toString());
		L.info(TAG, "onStart " + this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		L.info(TAG, "onStop " + this);
		PhoneCallStatics.sendBasicStatisticWithExtra(this, "onStop", null, null, this.toString());
		super.onStop();
	}

}
