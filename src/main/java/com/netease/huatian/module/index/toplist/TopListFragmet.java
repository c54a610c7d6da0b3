/*
 * Hosts four ranking lists in a tabbed ViewPager, in this order: female new, female all, male new
 * and male all. onCreate builds the children and shares the isChildInitialed flags with them. Each
 * child marks its own slot once a load finishes, and selecting a tab whose flag is still false
 * starts that child's first load. Tab selections are also reported per tab, and the screen shows a
 * back button and its title.
 */
package com.netease.huatian.module.index.toplist;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.view.RefreshType;
import com.netease.huatian.common.log.L;
import com.netease.huatian.module.index.FragAdapter;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.ViewPageIndicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import com.netease.huatian.utils.AnchorUtil;

public class TopListFragmet extends BaseFragment {
	private ViewPager mViewPager;
	private TabPageIndicator mPageIndicator;

	public FragAdapter mPagerAdapter;
	private List<BaseFragment> mTopListFragmets;
	/**
	 * One flag per child, indexed by the position passed to its constructor; children set their
	 * flag in onLoadFinished, and onPageSelected reads it.
	 */
	public boolean[] isChildInitialed;

	/**
	 * Type and gender codes, sent to the server as the type and gender request parameters.
	 */
	public static final int TOP_TYPE_NEW =1;
	public static final int TOP_TYPE_ALL =2;
	public static final int TOP_GENDER_MALE =1;
	public static final int TOP_GENDER_FEMALE =2;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPagerAdapter = new FragAdapter(getChildFragmentManager());
		
		mTopListFragmets= new ArrayList<BaseFragment>();
	    // Each child gets the list's current size as its position, so its list index, its tab and
	    // its isChildInitialed slot all match; only this first child starts with refreshing set.
	    TopListItemFragment childTopListFragment0=new TopListItemFragment(TOP_GENDER_FEMALE, TOP_TYPE_NEW,mTopListFragmets.size()); 
	    childTopListFragment0.setListListener(this);
	    childTopListFragment0.setIsRefreshing(true);
		mTopListFragmets.add(childTopListFragment0);
	    TopListItemFragment childTopListFragmen1 =new TopListItemFragment(TOP_GENDER_FEMALE,TOP_TYPE_ALL,mTopListFragmets.size()); 
	    childTopListFragmen1.setListListener(this);
	    mTopListFragmets.add(childTopListFragmen1);
	    TopListItemFragment childTopListFragmen2 =new TopListItemFragment(TOP_GENDER_MALE,TOP_TYPE_NEW,mTopListFragmets.size()); 
	    childTopListFragmen2.setListListener(this);
	    mTopListFragmets.add(childTopListFragmen2);
	    TopListItemFragment childTopListFragmen3 =new TopListItemFragment(TOP_GENDER_MALE,TOP_TYPE_ALL,mTopListFragmets.size()); 
	    childTopListFragmen3.setListListener(this);
	    mTopListFragmets.add(childTopListFragmen3);
		mPagerAdapter.setFragments(mTopListFragmets);
		// Sized after all four children are added, so it has exactly four slots, all false at
		// first.
		isChildInitialed =new boolean[mTopListFragmets.size()];
	}
	

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fate_fragment_layout, container,
				false);
		initViews(view);
		return view;
	}

	@Override
	public void initViews(View rootView) {
		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		mViewPager.setAdapter(mPagerAdapter);
		// A limit of 3 pages on each side keeps all four tab pages alive whichever tab is
		// selected.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPadding(0, 0, 0, 0);
		mPageIndicator = (TabPageIndicator) rootView
				.findViewById(R.id.page_indicator);
		mPageIndicator.setIndicatorImgRes(R.drawable.vpi__tab_indicator_new);
		mPageIndicator.setViewPager(mViewPager);
		//统计：点击页签人数
		AnchorUtil.report(getActivity(), "toplist", "toplist_femaletodaylist");
		mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				L.debug(this, "xie page select"+arg0);
			    // The flag stays false until a child's onLoadFinished gets a non-null model. A tab
			    // whose load failed therefore starts a first load again on its next selection.
			    if(!isChildInitialed[arg0]){
			    	mTopListFragmets.get(arg0).onRefresh(RefreshType.FIRST_LOAD);
			    }
			    // Cases follow the child order built in onCreate, so case 0 is female new and case
			    // 3 is male all.
			    switch (arg0) {
				case 0:
					//统计：点击切换tab人数
					AnchorUtil.report(getActivity(), "toplist", "toplist_femaletodaylist");
					break;
				case 1:
					AnchorUtil.report(getActivity(), "toplist", "toplist_femalealllist");
					break;
				case 2:
					AnchorUtil.report(getActivity(), "toplist", "toplist_maletodaylist");
					break;
				case 3:
					AnchorUtil.report(getActivity(), "toplist", "toplist_malealllist");
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				L.debug(this, "xie page scroll"+arg0+"arg1"+arg1+"arg2"+arg2);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				L.debug(this, "xie page change"+arg0);
			}
		});

		RelativeLayout.LayoutParams indLp = (RelativeLayout.LayoutParams) mPageIndicator.getLayoutParams();
		indLp.topMargin = Utils.dipToPx(getActivity(), 0);

		setActionBar();
	}

	/**
	 * Shows the back button and sets the screen title on the action bar.
	 */
	public void setActionBar() {
		getActionBarHelper().showBackButton(true);
		getActionBarHelper().setTitle("排行榜");
	}

}
