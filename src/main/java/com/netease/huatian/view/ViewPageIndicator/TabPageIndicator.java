/*
 * Shows one selectable tab per page of a bound ViewPager inside a horizontal scroll view and keeps
 * the selected tab and the pager's current page in step. setViewPager takes the pager's page
 * change listener and rebuilds the tabs through notifyDataSetChanged, which calls addTab for each
 * adapter page and then setCurrentItem. Tab clicks move the pager; page selections from the pager
 * come back through onPageSelected into setCurrentItem, which marks the matching tab selected and
 * posts a scroll that centers it. The style setters only affect tabs built afterwards, so call
 * them before setViewPager or follow them with notifyDataSetChanged.
 */
package com.netease.huatian.view.ViewPageIndicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.Utils;

/**
 * Horizontally scrollable row of tabs that is bound to a {@link ViewPager}.
 */

public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	/** Title text used when no title is provided by the adapter. */
    private static final CharSequence emptyTitle = "";

	/**
	 * Interface for a callback when a tab that is already selected is chosen.
	 */
	public static interface OnTabReselectedListener {
		/**
		 * Callback when a tab that is already selected is chosen.
		 * 
		 * @param position
		 *            Position of the reselected tab.
		 */
		void onTabReselected(int position);
	}

	private final String logTag = getClass().getName();
	/**
	 * Shared by every tab, since each TabView carries its own index. Reading the pager's item
	 * before moving it lets a click on the tab that is already shown be reported to the reselect
	 * listener.
	 */
	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			L.debug(this, "tab onclick");
			TabView tabView = (TabView) view;
			final int oldSelected = mViewPager.getCurrentItem();
			final int newSelected = tabView.getIndex();
			mViewPager.setCurrentItem(newSelected);
			if (oldSelected == newSelected && mTabReselectedListener != null) {
				mTabReselectedListener.onTabReselected(newSelected);
			}
		}
	};

	protected TabContainerLayout mTabContainer;
	private int mTabIndicatorRes = R.drawable.vpi__tab_indicator_new;
	private int mTabSelectedRes = R.drawable.vpi__tab_selected_holo_new;
	private int mTabUnselectedRes = R.drawable.vpi__tab_unselected_holo_new;
	private int mTabTextColor = 0xFF373D48;
	/**
	 * Width in dp, converted with Utils.dipToPx in addTab; zero or below leaves the width to
	 * layout.
	 */
	private int mTabWidth = -1;
	/**
	 * Margin in dp, applied to both the left and the right side of every tab.
	 */
	private int mTabMargin = 0;
	/**
	 * Passed to setTextSize only when above zero, so -1 keeps the size from the tab style.
	 */
	private float mTabTextSize = -1;
	/**
	 * When true, addTab uses the fixed main-page background and ignores mTabIndicatorRes.
	 */
	private boolean isMainPage = false;

	public void setIsMainPange(boolean isMainPage) {
		this.isMainPage = isMainPage;
	}

	public float getTabViewTextSize() {
		return mTabTextSize;
	}

	public void setTabViewTextSize(float textsize) {
		this.mTabTextSize = textsize;
	}

	public int getTabViewMargin() {
		return mTabMargin;
	}

	public void setTabViewMargin(int margin) {
		this.mTabMargin = margin;
	}

	public int getTabViewColor() {
		return mTabTextColor;
	}

	public void setTabViewColor(int color) {
		this.mTabTextColor = color;
	}

	public int getTabViewWidth() {
		return mTabWidth;
	}

	/**
	 * When false, TabView never re-measures against mMaxTabWidth.
	 */
	private boolean limitedMaxWidth = true;

	public void setLimitedMaxWidth(boolean limited) {
		limitedMaxWidth = limited;
	}

	public void setTabViewWidth(int width) {
		this.mTabWidth = width;
	}

	public View getTabView(int position) {
		return mTabContainer.getChildAt(position);
	}


	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private OnTabReselectedListener mTabReselectedListener;

	/**
	 * Cap on one tab's width, recomputed on every measure of the bar; -1 means no cap.
	 */
	private int mMaxTabWidth;
	/**
	 * Last index passed to setCurrentItem, kept so a resize or a rebuild can restore the
	 * selection.
	 */
	private int mSelectedTabIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
		L.debug(logTag, "one TabPageIndicator");
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		L.debug(logTag, "two TabPageIndicator this: " + this);

		// The only child of the scroll view; it holds one TabView per page in adapter order, so
		// child index equals page index.
		mTabContainer = new TabContainerLayout(context, R.attr.vpiTabPageIndicatorStyle);
		addView(mTabContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an exact width the viewport is filled, so the weighted tabs stretch to the bar's
		// width when their content is narrower.
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		final int childCount = mTabContainer.getChildCount();
		// Example: with a 1000 px spec, three or more tabs are capped at 400 px each and two tabs
		// at 500 px each; a single tab or an unspecified width leaves the tabs uncapped.
		if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			mMaxTabWidth = -1;
		}

		// Read before measuring so a change of width can be detected afterwards.
		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		if (lockedExpanded && oldWidth != newWidth && getViewPager() != null) {
			// Recenter the tab display if we're at a new (scrollable) size.
			setCurrentItem(mSelectedTabIndex);
		}
	}

	/**
	 * Pending centering scroll; set only from being posted until it runs, which lets attach repost
	 * it and detach cancel it.
	 */
	private Runnable mTabSelector;

	/**
	 * Centers the given tab. The position is worked out inside a posted Runnable because the tab's
	 * left edge and width are only valid after layout, and any earlier pending scroll is cancelled
	 * so only the newest selection is scrolled to.
	 */
	private void scrollToTab(int tabIndex) {
		final View tabView = mTabContainer.getChildAt(tabIndex);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// Example: a tab at left 600 and 200 wide in a 1000 px bar gives 600 - (1000 -
				// 200) / 2 = 200, which puts the tab's center at the bar's center.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reposts a scroll that detach cancelled, so the selected tab is still centered when the
		// view comes back.
		if (mTabSelector != null) {
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	/**
	 * Builds one tab from the current style fields. Width 0 with weight 1 shares the spare width
	 * equally among the tabs when the container is stretched to fill the viewport.
	 */
	private void addTab(int index, CharSequence text, int iconResId) {
		final TabView tabView = new TabView(getContext());
		// Matches the adapter position, which the shared click listener passes to the pager.
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		tabView.setGravity(Gravity.CENTER);
		tabView.setTextColor(mTabTextColor);
		tabView.setHighlightColor(mTabTextColor);
		tabView.setHintTextColor(mTabTextColor);
		tabView.setDrawingCacheBackgroundColor(mTabTextColor);
		tabView.setLines(1);
		if (mTabWidth > 0) {
			tabView.setWidth(Utils.dipToPx(getContext(), mTabWidth));
		}
		if (mTabTextSize > 0) {
			tabView.setTextSize(mTabTextSize);
		}
		if (isMainPage) {
			tabView.setBackgroundResource(R.drawable.vpi__main_tab_indicator_select);
		} else {
			tabView.setBackgroundResource(mTabIndicatorRes);
		}
		// An id of 0 means no icon; otherwise the drawable is placed left of the text.
		if (iconResId != 0) {
			tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(Utils.dipToPx(getContext(), mTabMargin), 0,
				Utils.dipToPx(getContext(), mTabMargin), 0);
		mTabContainer.addView(tabView, layoutParams);
	}

	public void setIndicatorImgRes(int indicatorRes) {
		this.mTabIndicatorRes = indicatorRes;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		L.debug("select", "select:" + position);
		// Updates the tab highlight and scroll for swipes before the client's listener is told.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
		L.debug(logTag, "onPageSelected arg0 " + position + " mListener: "
				+ mListener + " this: " + this);
	}

	/**
	 * Binding the same pager again does nothing. The old pager's listener is cleared before the
	 * new adapter is checked, so a pager without an adapter throws and leaves the old pager
	 * unbound.
	 */
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}

		mViewPager = view;
		// Takes the pager's single page change listener; clients get page events by calling
		// setOnPageChangeListener on this indicator, which forwards them.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();

	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * A {@link TextView} with compound drawables that can also track an
	 * associated tab index. This lets generic click handling for tabs be
	 * centralized and avoid per-tab click listener instances.
	 */
	public class TabView extends TextView {
		private int mIndex;

		public TabView(Context context) {
			super(context, null, R.attr.vpiTabPageIndicatorStyle);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// Re-measure if we went beyond our maximum size.
			if (limitedMaxWidth && mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
				super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY),
						heightMeasureSpec);
			}
		}

		public int getIndex() {
			return mIndex;
		}
	}

	/**
	 * Rebuilds every tab from the adapter and needs a bound pager, because mViewPager is read
	 * without a check. A null page title becomes an empty title, and icons come from the adapter
	 * only when it implements IconProvider.
	 */
	public void notifyDataSetChanged() {
		mTabContainer.removeAllViews();

		final PagerAdapter adapter = mViewPager.getAdapter();
		final IconProvider iconAdapter = (adapter instanceof IconProvider) ? (IconProvider) adapter
				: null;
		final int N = adapter.getCount();
		for (int i = 0; i < N; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = emptyTitle;
			}
			int iconResId = 0;
			if (iconAdapter != null) {
				iconResId = iconAdapter.getIconRes(i);
			}
			addTab(i, title, iconResId);
		}
		// Clamps a selection left from a larger adapter, e.g. index 5 with 3 pages becomes 2; with
		// no pages the index is kept as it is.
		if (N > 0 && mSelectedTabIndex >= N) {
			mSelectedTabIndex = N - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	public void setCurrentItem(int item) {
		// Stored before the check below, so the index is kept even when no pager is bound and the
		// call throws.
		mSelectedTabIndex = item;
		final ViewPager viewPager = getViewPager();

		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}

		viewPager.setCurrentItem(item);
		final int tabCount = mTabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabContainer.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				scrollToTab(item);
			}
		}
	}

	/**
	 * Receives the pager's events as forwarded by this indicator, which itself holds the pager's
	 * listener.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
		L.debug(logTag, "setOnPageChangeListener mListener " + mListener
				+ " this: " + this);
	}
}
