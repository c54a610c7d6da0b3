/*
 * Common base for plain activities. On creation it warns with a long toast when the network is
 * unavailable, then registers itself with the shared PreferenceManager instance.
 */
package com.netease.vshow.android.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.utils.NetworkUtil;
import com.netease.vshow.android.sdk.utils.PreferenceManager;

@SuppressLint("NewApi")
public class BaseActivity extends Activity {
	
	/**
	 * Null until onCreate runs, so subclasses may use it only after that.
	 */
	protected PreferenceManager applicationUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断网络状态
		if(!NetworkUtil.isNetworkAvailable(BaseActivity.this)){
			Toast.makeText(BaseActivity.this, getResources().getString(R.string.net_bad_toast),Toast.LENGTH_LONG).show();
		}
		applicationUtils = PreferenceManager.getInstance(this);
		applicationUtils.addActivity(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
