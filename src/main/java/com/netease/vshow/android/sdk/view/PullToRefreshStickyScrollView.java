/*
 * Pull-to-refresh wrapper whose refreshable view is a StickyScrollView. After each reset in
 * pull-from-start mode, it smoothly scrolls the inner view to a y equal to the height of the first
 * view whose tag contains "hide_search". Tagged views are found by a depth-first search through
 * this view's tree and cached in stickyViews. The search only runs on a reset while none has been
 * found.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.netease.vshow.android.sdk.pulltorefresh.LoadingLayout;
import com.netease.vshow.android.sdk.pulltorefresh.PullToRefreshBase;
import com.netease.vshow.android.sdk.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;

public class PullToRefreshStickyScrollView extends PullToRefreshScrollView {
	private final ArrayList<View> stickyViews = new ArrayList<View>();
	private final Runnable updateStickyRunnable = new Runnable() {
		@Override
		public void run() {
			refreshLoadingViewsSize();
		}
	};

	public PullToRefreshStickyScrollView(Context context) {
		super(context);
	}

	public PullToRefreshStickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshStickyScrollView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public PullToRefreshStickyScrollView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new StickyScrollView(context, attrs);
		return scrollView;
	}

	public LoadingLayout getFooter() {
		return getFooterLayout();
	}

	public LoadingLayout getHeader() {
		return getHeaderLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onReset() {
		super.onReset();
		if (stickyViews != null) {
			// While no tagged view exists, every reset repeats the search.
			if (stickyViews.size() == 0) {
				findStickyViews(this);
			}
			if (stickyViews.size() > 0 && getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				// Uses the first tagged view in depth-first child order; in other modes no scroll
				// happens.
				getRefreshableView().smoothScrollTo(0, stickyViews.get(0).getHeight());
			}
		}
	}

	private void findStickyViews(View parent) {
		if (parent instanceof ViewGroup) {
			ViewGroup parentViewGroup = (ViewGroup) parent;
			for (int index = 0; index < parentViewGroup.getChildCount(); index++) {
				// A tagged child is collected and its subtree is not searched further; untagged
				// groups are searched recursively.
				String tag = getTagString(parentViewGroup.getChildAt(index));
				if (tag != null && tag.contains("hide_search"))
					stickyViews.add(parentViewGroup.getChildAt(index));
				else if (parentViewGroup.getChildAt(index) instanceof ViewGroup)
					findStickyViews(parentViewGroup.getChildAt(index));
			}
		} else {
			String tag = (String) parent.getTag();
			if (tag != null && tag.contains("hide_search"))
				stickyViews.add(parent);

		}
	}

	private String getTagString(View childAt) {
		// String.valueOf turns a null tag into "null" and any other object into its toString text,
		// so every child tag can be checked with contains.
		String tag = String.valueOf(childAt.getTag());
		return tag;
	}

}
