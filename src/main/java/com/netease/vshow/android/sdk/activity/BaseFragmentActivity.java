/*
 * Base for fragment activities. onCreate repeats BaseActivity's network warning and
 * PreferenceManager registration, then records the screen size for subclasses. The put and get
 * helpers forward to the preferences object returned by applicationUtils.getPrefs(). They
 * therefore work only after onCreate has assigned applicationUtils.
 */
package com.netease.vshow.android.sdk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.utils.DensityUtils2;
import com.netease.vshow.android.sdk.utils.NetworkUtil;
import com.netease.vshow.android.sdk.utils.PreferenceManager;

@SuppressLint("NewApi")
public class BaseFragmentActivity extends FragmentActivity {
	

	protected PreferenceManager applicationUtils;
	/**
	 * Set in onCreate from DensityUtils2.getScreenSize, and 0 before that, like screenWidth.
	 */
	protected int screenHeight;
	protected int screenWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断网络状态
		if(!NetworkUtil.isNetworkAvailable(BaseFragmentActivity.this)){
			Toast.makeText(BaseFragmentActivity.this, getResources().getString(R.string.net_bad_toast),Toast.LENGTH_LONG).show();
		}
		applicationUtils = PreferenceManager.getInstance(this);
		applicationUtils.addActivity(this);
		// This runs after the base setup, so a subclass must read screenHeight or screenWidth only
		// after calling super.onCreate.
		DensityUtils2.ScreenSize size = DensityUtils2.getScreenSize(this);
		screenHeight = size.height;
		screenWidth = size.width;


	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	public void finish() {
		super.finish();
	}
	
	public void logout(){
	}
	
	/**
	 * Calling any of these helpers before onCreate throws a NullPointerException, because
	 * applicationUtils is still null.
	 */
	public void putBoolean(String key, boolean value){
		applicationUtils.getPrefs().putBoolean(key, value);
	}
	
	public void putString(String key, String value){
		applicationUtils.getPrefs().putString(key, value);
	}
	
	public void putInt(String key, int value){
		applicationUtils.getPrefs().putInt(key, value);
	}
	
	public boolean getBoolean(String key, boolean defaultValue){
		return applicationUtils.getPrefs().getBoolean(key, defaultValue);
	}
	
	public String getString(String key, String defaultValue){
		return applicationUtils.getPrefs().getString(key, defaultValue);
	}
	
	public int getInt(String key, int defaultValue){
		return applicationUtils.getPrefs().getInt(key, defaultValue);
	}
}
