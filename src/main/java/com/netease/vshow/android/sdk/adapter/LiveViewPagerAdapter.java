/*
 * Pages through a caller-owned list of fragments in list order. The list is held by reference, so
 * getCount and getItem read whatever the list holds at the time of the call.
 */
package com.netease.vshow.android.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class LiveViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public LiveViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

}
