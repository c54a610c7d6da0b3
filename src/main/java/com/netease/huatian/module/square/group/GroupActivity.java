/*
 * Hosts the group screen, keeps the screen on while its window is shown, and closes itself when a
 * "finish_main_activity" broadcast arrives. Static flags record whether an instance is between
 * onResume and onPause and whether its window has focus, so other code can read them without
 * holding a reference. They are shared by every instance, so whichever instance changed them last
 * decides their value. The receiver is registered in onCreate and unregistered in onDestroy, and
 * that pairing must stay balanced.
 */
package com.netease.huatian.module.square.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.common.log.L;

public class GroupActivity extends BaseFragmentActivity {
	/**
	 * True only between onResume and onPause of the instance that last changed it.
	 */
	public static boolean mAttached;

	private ExitReceiver mExitReceiver;
	/**
	 * Holds the focus value from the most recent onWindowFocusChanged call on any instance.
	 */
	public static boolean hasWindowFocus;

	/**
	 * Starts true and is never changed by this class's own code.
	 */
	public static boolean isForground = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.debug(this, "MessageActivity onActivityResult");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mExitReceiver = new ExitReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish_main_activity");
		// The receiver stays registered from here until onDestroy, so the broadcast can finish the
		// activity at any point in that span, even while it is paused.
		registerReceiver(mExitReceiver, filter);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		hasWindowFocus = hasFocus;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAttached = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		mAttached = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must mirror the registration in onCreate, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mExitReceiver);
	}

	private class ExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("finish_main_activity".equals(action)) {
				GroupActivity.this.finish();
			}
		}

	}
}
