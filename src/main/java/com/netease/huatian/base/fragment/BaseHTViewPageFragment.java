/*
 * Shows child fragments in a ViewPager with a tab indicator, and subclasses supply the pages. The
 * page count and tab titles come from getViewPageTitle, and each page comes from getFragment with
 * optional arguments from getBundle. The indicator is bound to the pager and forwards page events
 * to this fragment, whose callbacks do nothing unless overridden.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.view.ViewPageIndicator.TabPageIndicator;

import java.util.List;

/**
 * 用ViewPageIndicator 实现以tab切换的fragment 切换
 */
public abstract class BaseHTViewPageFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private TabPageIndicator mPageIndicator;
	private PageAdapter mAdapter;
	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_layout, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The pager, adapter and indicator exist only after this runs, so getViewPager and
		// notifyDatasetChange need a created view.
		initViews(view);
	}

	@Override
	public void initViews(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mPageIndicator = (TabPageIndicator) view.findViewById(R.id.page_indicator);
		mAdapter = new PageAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mPageIndicator.setViewPager(mViewPager);
		mPageIndicator.setOnPageChangeListener(this);
	}

	public ViewPager getViewPager(){
		return mViewPager;
	}


	/**
	 * The pager asks getCount and getItemPosition again. With the default POSITION_UNCHANGED,
	 * pages already built are kept rather than recreated.
	 */
	public void notifyDatasetChange() {
		this.mAdapter.notifyDataSetChanged();
	}


	//子类继承
	protected abstract Fragment getFragment(int position);

	protected abstract List<String> getViewPageTitle();

	/**
	 * Returning null leaves the page fragment's arguments untouched.
	 */
	protected Bundle getBundle(int position) {
		return null;
	}

	/**
	 * Return POSITION_NONE for an object to have the pager drop and rebuild that page on
	 * notifyDatasetChange.
	 */
	protected int getItemPositionState(Object object){
		return PagerAdapter.POSITION_UNCHANGED;
	}

	/**
	 * FragmentStatePagerAdapter destroys pages that go off screen and saves their state, so
	 * getFragment can be called again for the same position.
	 */
	class PageAdapter extends FragmentStatePagerAdapter {

		public PageAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment target = getFragment(position);
			Bundle bundle = getBundle(position);
			// Arguments are set only here, before the adapter adds the fragment; a null fragment
			// is passed back to the pager unchanged.
			if (target != null && bundle != null) {
				target.setArguments(bundle);
			}
			return target;
		}

		@Override
		public int getItemPosition(Object object) {
			return getItemPositionState(object);
		}

		@Override
		public int getCount() {
			List<String> list = getViewPageTitle();
			// A null title list yields zero pages.
			return list == null ? 0 : list.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			List<String> getViewPageTitle = getViewPageTitle();
			// Unlike getCount, this does not check for null and relies on the list being present
			// whenever a position is asked for.
			return getViewPageTitle.get(position);
		}

	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int i) {

	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
}
