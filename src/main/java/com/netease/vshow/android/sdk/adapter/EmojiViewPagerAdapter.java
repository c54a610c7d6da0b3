/*
 * Shows a fixed, caller-supplied list of views as pages. Each view is added to the pager when its
 * page is instantiated and removed when it is destroyed, and the view itself serves as the page
 * key.
 */
package com.netease.vshow.android.sdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class EmojiViewPagerAdapter extends PagerAdapter
{
	

	private List<View> views;


	public EmojiViewPagerAdapter(List<View> views ) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	/**
	 * The view is looked up by position in the list, so the list must not change while its pages
	 * are on screen.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

					
}
