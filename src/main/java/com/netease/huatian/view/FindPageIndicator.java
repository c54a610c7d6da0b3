package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.ViewPageIndicator.IconProvider;
import com.netease.huatian.view.ViewPageIndicator.TabPageIndicator;

/**
 * Tab strip bound to one ViewPager, with one TabView per page. It keeps the selected index in
 * currentItem and forwards page events to mListener.
 */
public class FindPageIndicator extends TabPageIndicator {

	/**
	 * Pages with a null title get an empty tab label.
	 */
	private static final CharSequence emptyText = "";
	private Runnable mTabSelector;

	private int indicatorImgRes = R.drawable.vpi__tab_indicator_new;
	private int tabViewColor = 0xFF373D48;
	private int tabViewWidth = -1;
	private int tabViewMargin = 0;
	private float tabViewTextSize = -1;
	private boolean isMainPage = false;
	private OnTabReselectedListener reselectedListener;
	private int currentItem;
	private final String logTag = getClass().getName();
	private ViewPager mViewPager;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			L.log(this, "tab onclick");
			TabView tabView = (TabView) view;
			// The old page is read before setCurrentItem, so a click on the already-selected tab
			// can be reported as a reselect.
			final int oldSelected = mViewPager.getCurrentItem();
			final int newSelected = tabView.getIndex();
			mViewPager.setCurrentItem(newSelected);
			if (oldSelected == newSelected && reselectedListener != null) {

				reselectedListener.onTabReselected(newSelected);
			}
		}
	};

	private ViewPager.OnPageChangeListener mListener;

	public FindPageIndicator(Context context) {
		this(context, null);
		L.log(logTag, "one TabPageIndicator");
	}

	public FindPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Style fields are read here, so style setters affect only tabs built afterwards, at the next
	 * notifyDataSetChanged. The margin is in dp. -2 and -1 are WRAP_CONTENT width and MATCH_PARENT
	 * height. An icon id of 0 means no icon.
	 */
	private void addTab(final int index, CharSequence text, int iconResId) {
		final TabView tabView = new TabView(getContext());
		TextView textView = (TextView) tabView.findViewById(R.id.tab_text);
		tabView.index = index;
		textView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(tabViewColor);
		textView.setHighlightColor(tabViewColor);
		textView.setHintTextColor(tabViewColor);
		tabView.setDrawingCacheBackgroundColor(tabViewColor);
		textView.setLines(1);
		if (tabViewTextSize > 0) {
			textView.setTextSize(tabViewTextSize);
		}
		if (isMainPage) {
			tabView.setBackgroundResource(R.drawable.vpi__main_tab_indicator_select);
		} else {
			tabView.setBackgroundResource(indicatorImgRes);
		}
		if (iconResId != 0) {
			textView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -1);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(Utils.dipToPx(getContext(), tabViewMargin), 0, Utils.dipToPx(getContext(), tabViewMargin), 0);
		mTabContainer.addView(tabView, layoutParams);
	}

	/**
	 * Returns 0 while no pager is bound.
	 */
	public int getCurrentIndex() {
		if (mViewPager != null) {
			return mViewPager.getCurrentItem();
		}

		return 0;
	}

	@Override
	public int getTabViewColor() {
		return tabViewColor;
	}

	@Override
	public int getTabViewMargin() {
		return tabViewMargin;
	}

	@Override
	public float getTabViewTextSize() {
		return tabViewTextSize;
	}

	@Override
	public int getTabViewWidth() {
		return tabViewWidth;
	}

	@Override
	public ViewPager getViewPager() {
		return mViewPager;
	}

	@Override
	public View getTabView(int index) {
		return mTabContainer.getChildAt(index);
	}

	@Override
	public void notifyDataSetChanged() {
		// Requires a bound pager whose adapter is set. All tabs are rebuilt, then currentItem is
		// reapplied so the selection and scroll reach the new tabs.
		mTabContainer.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconProvider iconAdapter = null;
		if (adapter instanceof IconProvider) {
			iconAdapter = (IconProvider) adapter;
		}
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = emptyText;
			}
			int iconResId = 0;
			if (iconAdapter != null) {
				iconResId = iconAdapter.getIconRes(i);
			}
			addTab(i, title, iconResId);
		}
		if (currentItem > count) {
			currentItem = count - 1;
		}
		setCurrentItem(currentItem);
		requestLayout();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The pending scroll is re-posted on attach and removed on detach, so it never runs while
		// detached.
		if (mTabSelector != null) {
			// Re-post the selector we saved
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

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// The tabs stretch to fill the width only when that width is exact.
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		final int childCount = mTabContainer.getChildCount();
		if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				MeasureSpec.getSize(widthMeasureSpec);
			} else {
				int halfWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		}

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		// Recentres the selected tab after an exact-width resize.
		if (lockedExpanded && oldWidth != newWidth) {
			// Recenter the tab display if we're at a new (scrollable) size.
			if (getViewPager() != null) {
				setCurrentItem(currentItem);
			}
		}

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
		L.log("select", "select:" + position);
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
		L.log(logTag, "onPageSelected arg0 " + position + " mListener: " + mListener + " this: " + this);
	}

	/**
	 * currentItem is stored even when this then throws for an unbound pager. Exactly one tab is
	 * marked selected and scrolled into view.
	 */
	@Override
	public void setCurrentItem(int item) {
		this.currentItem = item;
		if (getViewPager() == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);

		final int tabCount = mTabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabContainer.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				animateToTab(item);
			}
		}
	}

	/**
	 * Keeps at most one pending scroll, replacing any earlier one. It is posted so tab positions
	 * are read after layout. For example, a 100px tab at left 400 in a 300px strip scrolls to 300.
	 */
	private void animateToTab(final int position) {
		final View tabView = mTabContainer.getChildAt(position);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	private int dpToPx(final float dp) {
		// Rounds to nearest: 7dp at density 1.5 gives 10.5+0.5, which is 11px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setIndicatorImgRes(int indicatorImgRes) {
		this.indicatorImgRes = indicatorImgRes;
	}

	@Override
	public void setIsMainPange(boolean isMainPage) {
		this.isMainPage = isMainPage;
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
		L.log(logTag, "setOnPageChangeListener mListener " + mListener + " this: " + this);
	}

	@Override
	public void setTabViewColor(int tabViewColor) {
		this.tabViewColor = tabViewColor;
	}

	@Override
	public void setTabViewMargin(int tabViewMargin) {
		this.tabViewMargin = tabViewMargin;
	}

	@Override
	public void setTabViewTextSize(float tabViewTextSize) {
		this.tabViewTextSize = tabViewTextSize;
	}

	@Override
	public void setTabViewWidth(int tabViewWidth) {
		this.tabViewWidth = tabViewWidth;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing. The old pager's listener is cleared first. A
		// pager without an adapter throws before mViewPager changes.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		mViewPager = view;
		// This replaces any listener already on the pager. Other listeners must go through
		// setOnPageChangeListener, which this class forwards to.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public class TabView extends LinearLayout {
		private int index;
		private TextView textView;
		private TextView unreadCount;
		private boolean redVisible = false;
		private Paint redPaint;
		/**
		 * Uses the outer indicator's density conversion, so TabView exists only inside an
		 * indicator.
		 */
		private int redDotSize = dpToPx(7);

		public TabView(Context context) {
			super(context, null);
			LayoutInflater.from(context).inflate(R.layout.tab_find_layout, this);
			textView = (TextView) findViewById(R.id.tab_text);
			unreadCount = (TextView) findViewById(R.id.unread_count);
		}

		public int getIndex() {
			return index;
		}

		public TextView getTextView() {
			return textView;
		}

		public TextView getUnReadCount() {
			return unreadCount;
		}

		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (redVisible) {
				int width = getWidth();
				if (redPaint == null) {
					redPaint = new Paint();
				}

				redPaint.setColor(getResources().getColor(R.color.indicator_red_point_color));
				redPaint.setAntiAlias(true);
				redPaint.setDither(true);
				redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				// The dot sits at the right edge, one dot size above the vertical centre. Integer
				// division gives an 11px dot a radius of 5.
				canvas.drawCircle(width - redDotSize / 2, getHeight() / 2 - redDotSize, redDotSize / 2, redPaint);
			}
		}

		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		public void setRedVisible(boolean visible) {
			redVisible = visible;
			invalidate();

		}
	}

	/**
	 * Called when the already-selected tab is clicked again.
	 */
	public interface OnTabReselectedListener {
		public void onTabReselected(int position);
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		this.reselectedListener = listener;
	}
}
