/*
 * ViewPager screen whose pages are child fragments served by a FragmentStatePagerAdapter on the
 * child fragment manager, with a CustomTabPageIndicator drawing the tabs. Subclasses supply the
 * page count, each page fragment, optional arguments and each tab view. The indicator is bound to
 * the pager, and this class is registered with it for page-change callbacks, which are empty by
 * default. initViews runs from onViewCreated, so the pager and indicator exist only after that.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.widget.Indicator.CustomTabPageIndicator;

/**
 * vp多个fragment切换时，基类
 * vp {@link ViewPager} 用adapter
 * {@link FragmentStatePagerAdapter} 显示多个fragment
 * {@link CustomTabPageIndicator} 显示标题
 */
@Deprecated
public abstract class BaseHTCustomTabViewPageFragment extends BaseFragment
		implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private CustomTabPageIndicator mPageIndicator;
	private HTViewPagerAdapter mAdapter;

	protected abstract Fragment getFragment(int position);

	protected Bundle getBundle(int position) {
		return null;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public CustomTabPageIndicator getPageIndicator() {
		return mPageIndicator;
	}

	@Override
	public void initViews(View contentView) {
		mViewPager = (ViewPager) contentView.findViewById(R.id.pager);
		mPageIndicator = (CustomTabPageIndicator) contentView
				.findViewById(R.id.page_indicator);
		// Child fragment manager, so page fragments are nested in this fragment and go away with
		// it.
		mAdapter = new HTViewPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mPageIndicator
				.setIndicatorAdapter(new CustomTabPageIndicator.IndicatorAdapter() {

					@Override
					public void onTabSelectionChanged(int tabIndex,
							boolean hasFocus) {
						onIndicatorItemViewSelectedChanged(tabIndex, hasFocus);
					}

					@Override
					public void addTabView(ViewGroup parentView, int tabIndex) {
						// Tab views are inflated from this fragment's context each time the
						// indicator asks for one.
						LayoutInflater inflater = LayoutInflater
								.from(getContext());
						instantiateIndicatorItemView(inflater, parentView,
								tabIndex);
					}
				});
		mPageIndicator.setViewPager(mViewPager);
		mPageIndicator.setOnPageChangeListener(this);
	}

	protected abstract int getViewPageCount();

	class HTViewPagerAdapter extends FragmentStatePagerAdapter {

		public HTViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// Delegates to getItemPositionState so subclasses decide whether existing pages
			// survive notifyDataSetChanged.
			return getItemPositionState(object);
		}

		@Override
		public int getCount() {
			return getViewPageCount();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = getFragment(position);
			Bundle bundle = getBundle(position);
			// Arguments are attached only when both the fragment and a bundle are present; a null
			// from getFragment is passed on unchanged.
			if (fragment != null && bundle != null) {
				fragment.setArguments(bundle);
			}
			return fragment;
		}

	}

	public void notifyDatasetChange() {
		// Requires initViews to have run, since the adapter is created there.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * @param object
	 * @return 默认 -1
	 */
	protected int getItemPositionState(Object object) {
		// -1 is PagerAdapter.POSITION_UNCHANGED, so pages are kept as they are on a data change;
		// returning POSITION_NONE makes the pager drop and recreate that page.
		return -1;
	}

	protected void onIndicatorItemViewSelectedChanged(int tabIndex,
			boolean hasFocus) {
	}

	protected abstract void instantiateIndicatorItemView(
			LayoutInflater inflater, ViewGroup parentView, int tabIndex);

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root; the layout must contain the pager and page_indicator ids that
		// initViews looks up.
		return inflater.inflate(R.layout.custom_tab_viewpager_layout, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}
}
