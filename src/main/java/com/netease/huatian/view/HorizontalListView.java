/*
 * A horizontally scrolling adapter view that places adapter item views side by side and reuses the
 * ones that scroll out of sight. Touch events reach a GestureDetector, whose scroll and fling
 * callbacks change scrollX or start the Scroller, then call requestLayout. onLayout turns the
 * change into dx = oldScrollX - scrollX, drops children that left the viewport, fills gaps at both
 * ends, and positions children from viewOffset. leftIndex and rightIndex bracket the adapter
 * positions that have child views, and scroll state is shared across threads under a lock on the
 * view. While the Scroller runs, onLayout posts another layout pass so animation keeps stepping.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.netease.huatian.base.view.BaseOnItemClickListener;
import com.netease.huatian.base.view.BaseOnItemLongClickLisener;
import com.netease.huatian.common.log.L;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private static final String TAG = "HListIndicator";

	/**
	 * Adapter position just before the first child, so -1 means item 0 is first; rightIndex is the
	 * position after the last child.
	 */
	public int leftIndex = -1;
	public int rightIndex = 0;

	protected ListAdapter adapter;
	/**
	 * Stays at Integer.MAX_VALUE until the last adapter item is laid out, so there is no
	 * right-hand clamp before that.
	 */
	private int maxScrollX = Integer.MAX_VALUE;
	/**
	 * Left coordinate of the first child; it moves by dx on each layout and by a child's width
	 * when a child is added or removed at the left.
	 */
	private int viewOffset = 0;
	private Queue<View> recycledViews = new LinkedList<View>();

	private GestureDetector gestureDetector;
	protected Scroller scroller;
	protected int scrollX;
	protected int oldScrollX;
	protected boolean scrolling;

	private boolean dataChanged = false;

	private PullToRefreshLayout pullToRefreshLayout;
	private ListView parentListView;

	private AdapterView.OnItemSelectedListener onItemSelectedListener;
	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	private ScrollListener scrollListener;

	public interface ScrollListener {
		public void onReachEnd();
	}

	private DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// Only a flag is set here, so the rebuild happens later in onLayout on the UI thread.
			synchronized (HorizontalListView.this) {
				dataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			resetList();
			invalidate();
			requestLayout();
		}

	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		reset();
	}

	/**
	 * Also recreates the Scroller and GestureDetector, which drops any fling in progress.
	 */
	private synchronized void reset() {
		leftIndex = -1;
		rightIndex = 0;
		viewOffset = 0;
		oldScrollX = 0;
		scrollX = 0;
		maxScrollX = Integer.MAX_VALUE;
		scroller = new Scroller(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	private synchronized void resetList() {
		reset();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataSetObserver);
		}
		resetList();
	}

	@Override
	public void setSelection(int position) {
		L.debug("test", "setSelection:" + position);
	}

	@Override
	public int getFirstVisiblePosition() {
		return leftIndex + 1;
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (adapter == null) {
			return;
		}

		// Rebuilds from item 0 but keeps the scroll position: after reset oldScrollX is 0, so dx
		// becomes -oldCurrentX and fillListRight adds items until the area past that offset is
		// covered; e.g. a saved offset of 300 shifts every child left by 300.
		if (dataChanged) {
			int oldCurrentX = oldScrollX;
			reset();
			removeAllViewsInLayout();
			scrollX = oldCurrentX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) {
			int scrollx = scroller.getCurrX();
			L.debug(TAG, "onLayout scrollx:" + scrollx);
			scrollX = scrollx;
		}
		// Clamps to 0..maxScrollX and stops the fling at either bound so it cannot keep pushing
		// past the content.
		if (scrollX < 0) {
			scrollX = 0;
			scroller.forceFinished(true);
		}
		if (scrollX > maxScrollX) {
			scrollX = maxScrollX;
			scroller.forceFinished(true);
		}
		// A positive scrollX change (content moving left) gives a negative dx, and children shift
		// left by that amount.
		int dx = oldScrollX - scrollX;
		L.debug(TAG, "onLayout dx:" + dx);
		// Removal must run before filling so the recycled views are available to adapter.getView
		// in the same pass.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		oldScrollX = scrollX;

		if (!scroller.isFinished()) {
			post(new Runnable() {

				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every event, even when a child view already handled it, so
		// scrolling still works over clickable items.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			requestLayout();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// During a drag, parents such as the list or pull-to-refresh layout are told not to
			// steal the gesture; on up or cancel they get it back.
			this.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			this.requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			this.requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.onTouchEvent(event);
	}

	protected boolean onDown2(MotionEvent e) {
		scroller.forceFinished(true);
		return true;
	}

	protected boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		synchronized (HorizontalListView.this) {
			// The fling velocity is negated because a leftward swipe (negative velocityX) must
			// increase scrollX; the range is bounded to 0..maxScrollX.
			scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
		}
		requestLayout();
		return true;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		// The given listener is wrapped before storing; onSingleTapConfirmed calls the wrapper.
		onItemClickListener = new BaseOnItemClickListener(getContext(), listener);
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = new BaseOnItemLongClickLisener(getContext(), listener);
	}

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scrolling = false;
			return onDown2(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return onFling2(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			synchronized (HorizontalListView.this) {
				// distanceX is the last move minus the new one, so dragging left by 20 pixels adds
				// 20 to scrollX.
				scrollX += (int) distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (isViewTouched(e, child)) {
					if (onItemClickListener != null) {
						AdapterView.OnItemClickListener clickListener = onItemClickListener;
						// A child index i maps to adapter position leftIndex + 1 + i; with
						// leftIndex 4, the third child (i = 2) is position 7.
						clickListener.onItemClick(HorizontalListView.this,
								child, leftIndex + 1 + i, adapter
										.getItemId(leftIndex + 1 + i));
					}
					if (onItemSelectedListener != null) {
						AdapterView.OnItemSelectedListener selectedListener = onItemSelectedListener;
						selectedListener.onItemSelected(HorizontalListView.this,
								child, leftIndex + 1 + i, adapter
										.getItemId(leftIndex + 1 + i));
					}
					break;
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (isViewTouched(e, child)) {
					if (onItemLongClickListener != null) {
						AdapterView.OnItemLongClickListener longClickListener = onItemLongClickListener;
						longClickListener.onItemLongClick(
								HorizontalListView.this, child, leftIndex + 1
										+ i, adapter.getItemId(leftIndex + 1
										+ i));
					}
					break;
				}
			}
		}

		// Compares raw screen coordinates of the event with the child's on-screen bounds, so
		// parent scrolling or offsets do not affect the hit test.
		private boolean isViewTouched(MotionEvent e, View child) {
			Rect viewRect = new Rect();
			int[] childPosition = new int[2];
			child.getLocationOnScreen(childPosition);
			int left = childPosition[0];
			int right = left + child.getWidth();
			int top = childPosition[1];
			int bottom = top + child.getHeight();
			viewRect.set(left, top, right, bottom);
			return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
		}
	};

	/**
	 * Children without layout params get MATCH_PARENT, and are measured no larger than this view
	 * in either axis.
	 */
	private void addAndMeasureChild(final View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}

		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
				MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
				MeasureSpec.AT_MOST));
	}

	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);

	}

	private void fillListRight(int rightEdge, final int dx) {
		// Adds views at the right while the right edge, shifted by dx, is still inside the
		// viewport.
		while (rightEdge + dx < getWidth()
				&& rightIndex < adapter.getCount()) {

			View child = adapter.getView(rightIndex, recycledViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();

			if (rightIndex == adapter.getCount() - 1) {
				// Set once the last item is added: e.g. oldScrollX 0, width 1000 and content
				// ending at 1500 gives maxScrollX 500; content narrower than the view clamps to 0.
				maxScrollX = oldScrollX + rightEdge - getWidth();
			}

			if (maxScrollX < 0) {
				maxScrollX = 0;
			}

			rightIndex++;

			if (scrollListener != null) {
				// onReachEnd fires for each item added while fewer than 10 items lie beyond
				// rightIndex; with 30 items it fires from rightIndex 21 on.
				int preAheadCount = 10;
				if ((rightIndex + preAheadCount) > adapter.getCount()) {
					scrollListener.onReachEnd();
				}
			}

			L.debug(TAG, "onLayout fillListRight mRightViewIndex:"
					+ rightIndex);
		}

	}

	private void fillListLeft(int leftEdge, final int dx) {
		while (leftEdge + dx > 0 && leftIndex >= 0) {
			View child = adapter.getView(leftIndex, recycledViews.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftIndex--;

			L.debug(TAG, "onLayout fillListLeft mLeftViewIndex:" + leftIndex);

			// The new first child sits one width further left, keeping viewOffset equal to the
			// first child's left edge.
			viewOffset -= child.getMeasuredWidth();
		}

	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			// Children are laid out left to right with no gap except each child's right padding
			// added after its width.
			viewOffset += dx;
			int left = viewOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth,
						child.getMeasuredHeight());
				left += childWidth + child.getPaddingRight();
			}
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		// A child whose right edge would be at or left of 0 after shifting is recycled and
		// leftIndex advances, so tap positions stay correct.
		while (child != null && child.getRight() + dx <= 0) {
			viewOffset += child.getMeasuredWidth();
			recycledViews.offer(child);
			removeViewInLayout(child);
			leftIndex++;
			child = getChildAt(0);

		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			recycledViews.offer(child);
			removeViewInLayout(child);
			// Removed right-hand views lower rightIndex so those positions are fetched again when
			// they scroll back in.
			rightIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops recycled views so none are kept after the view leaves the window.
		recycledViews.clear();
	}

	public void setOnScrollListener(ScrollListener l) {
		this.scrollListener = l;
	}

	public void setParentListView(ListView listView) {
		parentListView = listView;
	}

	public void setPullToRefreshLayout(PullToRefreshLayout pullLayout) {
		pullToRefreshLayout = pullLayout;
	}

	/**
	 * Forwards the request to the pull-to-refresh layout and the parent list as well as the normal
	 * parent chain.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		if (pullToRefreshLayout != null) {
			pullToRefreshLayout
					.setCustomInterceptTouchEvent(disallowIntercept);
		}

		if (parentListView != null) {
			parentListView.requestDisallowInterceptTouchEvent(disallowIntercept);
		}

		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	/**
	 * targetScroll is an absolute scrollX; without animation the Scroller's default duration is
	 * used instead of 1000 ms.
	 */
	public void scrollToPosition(int targetScroll, boolean shouldAnimate) {
		if (shouldAnimate) {
			scroller.startScroll(scrollX, 0, targetScroll - scrollX, 0, 1000);
		} else {
			scroller.startScroll(scrollX, 0, targetScroll - scrollX, 0);
		}
		requestLayout();
	}

	public void scrollToEnd() {
		// Posted so it runs after pending layout; the loop stops when the last visible position
		// stops changing between passes, or when no child exists at that index.
		post(new Runnable() {

			@Override
			public void run() {
				int preLastVisiblePosition = 0;
				while (true) {
					final int lastVisiblePosition = getLastVisiblePosition();
					View lastView = getChildAt(lastVisiblePosition);
					if (lastView == null)
						return;

					scrolling = false;
					int toX = getChildAt(lastVisiblePosition).getRight();
					scroller.startScroll(scrollX, 0, toX, 0, 100);
					requestLayout();

					if (preLastVisiblePosition == lastVisiblePosition) {
						break;
					}

					preLastVisiblePosition = lastVisiblePosition;

				}
			}
		});
	}
}
