/*
 * Switches the window to full screen through StatusBarCompat before the base background setup and
 * creation run.
 */
package com.netease.huatian.base.activity;

import android.os.Bundle;

import com.netease.huatian.common.theme.StatusBarCompat;

public class FullScreenActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StatusBarCompat.setFullScreen(this);
		super.onCreate(savedInstanceState);
	}
}
