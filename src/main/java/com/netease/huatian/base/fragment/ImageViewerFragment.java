/*
 * Shows a swipeable, full-screen pager of photos passed in through the fragment arguments.
 * onCreateViewNR inflates the layout, runs initViews on it, and sets a translucent navigation bar
 * flag on the window. addContentView then places that view so it fills the given RelativeLayout.
 * initViews turns the photo argument into a list of maps, binds it to an ImageViewPagerAdapter,
 * and opens the pager at the requested index on a black background. mListener resets zoom on every
 * page except the one settled at the current scroll offset.
 */
package com.netease.huatian.base.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.netease.huatian.R;
import com.netease.huatian.base.adapter.ImageViewPagerAdapter;
import com.netease.huatian.jsonbean.JSONIndexBean;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.view.ImageViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageViewerFragment extends BaseLoaderFragment {

	/**
	 * Argument keys; initViews reads PHOTO_LIST and INDEX.
	 */
	public static final String PHOTO_LIST = "photos";
	public static final String INDEX = "index";
	public static final String NAME = "name";
	public static final String FROM = "from";
	public static final String UID = "uid";

    protected ImageViewPager mViewPager;
    protected PagerAdapter mAdapter;
    protected ArrayList<HashMap<String, Object>> mPhotoList;
    protected String mFrom;

	/**
	 * The view is added so it fills the RelativeLayout in both directions; a null view adds
	 * nothing.
	 */
	@Override
	protected void addContentView(LayoutInflater inflater,
			RelativeLayout content, Bundle savedInstanceState) {
		View v = onCreateViewNR(inflater, content, savedInstanceState);
		if (v != null) {
			content.addView(v, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Accepts either a list of JSONPhotoInfo or a list already in map form, and the first element
	 * decides which. For example, two JSONPhotoInfo items become two maps, each holding only their
	 * "url". Any other non-empty list is returned unchanged under an unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	protected ArrayList<HashMap<String, Object>> getPhotoListFromArg(
			Bundle argument, String key) {
		ArrayList result = (ArrayList) argument.getSerializable(key);

		if (result != null && !result.isEmpty()
				&& result.get(0) instanceof JSONIndexBean.JSONPhotoInfo) {
			ArrayList<HashMap<String, Object>> news = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> info;
			for (int i = 0; i < result.size(); i++) {
				info = new HashMap<String, Object>();
				info.put("url", ((JSONIndexBean.JSONPhotoInfo) result.get(i)).url);
				news.add(info);
			}
			return news;
		}

		// A missing or empty argument becomes a new empty list, so the adapter never receives
		// null.
		if (result == null || result.isEmpty()) {
			result = new ArrayList<HashMap<String, Object>>();
		}

		return result;
	}

	@Override
	public void initViews(View container) {
		mPhotoList = getPhotoListFromArg(getArguments(), PHOTO_LIST);

		mViewPager = (ImageViewPager) container.findViewById(R.id.viewpager);
		mAdapter = new ImageViewPagerAdapter(getActivity(), mPhotoList);

		mViewPager.setAdapter(mAdapter);
		// If INDEX is absent, Bundle.getInt returns 0 and the first photo is shown.
		mViewPager.setCurrentItem(getArguments().getInt(INDEX));
		mViewPager.setBackgroundColor(Color.BLACK);
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass's returned view is discarded; only its side effects are kept.
		super.onCreateViewNR(inflater, container, savedInstanceState);

        AnchorUtil.report(getActivity(), "view_photo", "view_photo");


		View contentView = inflater.inflate(
				R.layout.imageviewer_fragment_layout, container, false);
		// initViews runs on the freshly inflated layout, so the pager and adapter exist before the
		// view is returned.
		initViews(contentView);

		Activity activity = getActivity();
		if (activity != null) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		return contentView;
	}

	/**
	 * Finds the child whose left edge equals the new scroll x and resets every other child's
	 * PhotoView to scale 1. For example, with pages at lefts 0, 1080 and 2160 and l = 1080,
	 * children 0 and 2 are reset. When no child matches, as in the middle of a swipe, nothing is
	 * reset.
	 */
	protected ImageViewPager.OnScrollChangedListener mListener = new ImageViewPager.OnScrollChangedListener() {
		@Override
		public void onPageScrolled(ViewPager sender, int l, int t, int oldl,
				int oldt) {

			int index = -1;
			// Searches from the last child down, so if several children share that left edge, the
			// highest index wins.
			for (int i = sender.getChildCount() - 1; i >= 0; i--) {
				View child = sender.getChildAt(i);
				if (child.getLeft() == l) {
					index = i;
					break;
				}
			}

			if (index >= 0) {
				for (int i = sender.getChildCount() - 1; i >= 0; i--) {
					if (index == i) {
						continue;
					}

					View child = sender.getChildAt(i);
					PhotoView ph = (PhotoView) child
							.findViewById(R.id.imageview);
					if (ph != null) {
						ph.setScale(1.0f);
					}
				}
			}

		}
	};

}
