/*
 * Activity that only shows the activity_happy_event_input_next layout; its onConfigurationChanged
 * override just hands the change to the superclass.
 */
package com.netease.huatian.happyevent.view;

import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.huatian.R;
import com.netease.huatian.base.navi.FragmentActivity;

public class ActivityHappyEventInputNext extends FragmentActivity{
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_happy_event_input_next);
	}	
	
}
