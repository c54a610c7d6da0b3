/*
 * A horizontal pager that shows one adapter item per page and keeps only a sliding window of
 * attached child views, at most preloadCount on each side of the selected one. setSelection,
 * resetViews and shiftPage build or slide that window. Views that leave the window are detached
 * into a pool, and obtainView hands them back to the adapter as convert views. Touch handling
 * drags scrollX, then smoothScrollToPage animates the Scroller. When computeScroll sees the
 * animation end, it posts shiftPage, which moves the selection one step and jumps the scroll to
 * the new selected child. Child i of the window sits at scrollX = i * getChildWidth().
 */
package com.netease.huatian.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;

import java.util.EnumSet;
import java.util.LinkedList;

public class SlideOnePageGallery extends AdapterView<Adapter> {

	private static final int DEFAULT_PAGE_MARGIN = 20;

	/**
	 * Number of neighbours kept attached on each side of the selected page. Both constructors set
	 * it to 3, so the window holds up to 7 views.
	 */
	private int preloadCount = 2;

	private Adapter adapter;
	/**
	 * Pool of detached views used last-in first-out: recycleView pushes at the head and
	 * getRecycledView takes from the head.
	 */
	private LinkedList<View> recycledViews;
	/**
	 * Attached page views in adapter order. List order matches child order because attachView
	 * appends or prepends exactly where this list does.
	 */
	private LinkedList<View> pageViews;

	private OnScrollFinished scrollFinishedListener;
	private ViewSwitchListener viewSwitchListener;
	private ViewLazyInitializeListener lazyInitializeListener;
	private onPageChangeListener pageChangeListener;
	/**
	 * Inset on each side of every page. init overwrites the default with the pager_margin
	 * dimension.
	 */
	private int pageMargin = DEFAULT_PAGE_MARGIN;

	private AdapterDataSetObserver dataSetObserver;

	/** Scroller used when animating selection */
	private Scroller scroller;

	/**
	 * 0 while idle, 1 while a horizontal drag is in progress.
	 */
	private int touchState = 0;
	private int touchSlop;
	private int maxFlingVelocity;
	private float lastTouchX;
	/**
	 * Child index that the last scrollToPage targeted or the last finished animation ended on.
	 * Fling decisions step from it.
	 */
	private int currentPage;
	/**
	 * Adapter position of the selected item.
	 */
	private int selectedPosition;
	/**
	 * Child index the running smooth scroll ends on, or -1 when no animation result is waiting for
	 * computeScroll.
	 */
	private int pendingSelection = -1;

	/**
	 * Pages moved by the last smoothScrollToPage call. shiftPage uses only its sign, so one step
	 * is taken per finished animation.
	 */
	private int pendingPageDelta;

	/**
	 * Index of the selected view in pageViews, which is also its child index.
	 */
	private int selectedViewIndex;

	/**
	 * Cleared by the first onSizeChanged, which applies the scroll for currentPage once a real
	 * width exists.
	 */
	private boolean firstLayout = true;

	enum LazyInit {
		LEFT, RIGHT;
	}

	/**
	 * Sides whose neighbour still needs onLazyInitialize. Each side fires at most once until
	 * shiftPage or resetViews re-arms it.
	 */
	private EnumSet<LazyInit> pendingLazyInits = EnumSet
			.allOf(LazyInit.class);

	private VelocityTracker velocityTracker;

	/**
	 * -1 never equals a real Configuration orientation, so the first onConfigurationChanged always
	 * schedules a reselection.
	 */
	private int orientation = -1;
	// re-applies the current selection once the layout after a rotation is done
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
			setSelection(selectedPosition);
		}
	};

	/**
	 * Set by obtainView. It is true when the adapter returned the pooled view, which is still
	 * detached and must be re-attached rather than added.
	 */
	private boolean viewReused = false;

	/**
	 * Copy of the last ACTION_DOWN seen by onInterceptTouchEvent, the reference point for
	 * isClickEvent.
	 */
	private MotionEvent downEvent;

	public SlideOnePageGallery(Context context) {
		super(context);
		preloadCount = 3;
		init();
	}

	public SlideOnePageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		preloadCount = 3;
		init();
	}

	/**
	 * Pixels left to scroll before the last attached page is reached, using the child width as the
	 * page step.
	 */
	private int getAvialableToScroll() {
		// Example: child width 300, 7 attached children of 10 items and scrollX 900 give 300 * 6 -
		// 900 = 900 px left to scroll.
		return getChildWidth()
				* Math.min(getViewsCount() - 1, getChildCount() - 1)
				- getScrollX();
	}

	private int getHeightPadding() {
		return getPaddingTop() + getPaddingBottom();
	}

	private int getViewsCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private int getWidthPadding() {
		// Fading edges are reserved on both sides, so pages never sit under the horizontal fade.
		return getPaddingLeft() + getPaddingRight() + getHorizontalFadingEdgeLength() * 2;
	}

	/**
	 * Called by both constructors. It reads the margin, touch slop and maximum fling velocity
	 * once.
	 */
	private void init() {
		pageMargin = getResources().getDimensionPixelOffset(
				R.dimen.pager_margin);
		pageViews = new LinkedList<View>();
		recycledViews = new LinkedList<View>();
		scroller = new Scroller(getContext());
		ViewConfiguration conf = ViewConfiguration.get(getContext());
		touchSlop = conf.getScaledTouchSlop();
		maxFlingVelocity = conf.getScaledMaximumFlingVelocity();
	}

	/**
	 * Fires the neighbour's lazy initialize the first time a drag reveals it. A positive diff
	 * means the finger moved left, uncovering the page to the right. Callers check that
	 * lazyInitializeListener is non-null.
	 */
	private void lazyInitOnDrag(float diff) {
		if (diff > 0) {
			if (pendingLazyInits.contains(LazyInit.RIGHT)) {
				pendingLazyInits.remove(LazyInit.RIGHT);
				// The neighbour may not exist at either end of the window, but the flag is
				// consumed anyway.
				if (selectedViewIndex + 1 < pageViews.size()) {
					lazyInitializeListener.onLazyInitialize(
							pageViews.get(selectedViewIndex + 1),
							selectedPosition + 1);
				}
			}
		} else {
			if (pendingLazyInits.contains(LazyInit.LEFT)) {
				pendingLazyInits.remove(LazyInit.LEFT);
				if (selectedViewIndex > 0) {
					lazyInitializeListener.onLazyInitialize(
							pageViews.get(selectedViewIndex - 1),
							selectedPosition - 1);
				}
			}
		}
		
	}

	/**
	 * Treats a gesture as a tap when it ends within 1500 ms of the recorded down event and within
	 * 20 px of it. The squared distance is compared to 400, so a move of 12 px by 16 px (144 + 256
	 * = 400) still counts.
	 */
	private boolean isClickEvent(MotionEvent motionEvent) {
		if (downEvent == null || motionEvent == null) {
			return false;
		}
		L.error(this,
				"diff time = " + Math.abs(motionEvent.getEventTime() - downEvent.getEventTime()));
		if (Math.abs(motionEvent.getEventTime() - downEvent.getEventTime())>1500) {
			return false;
		}
		float diffX = motionEvent.getRawX() - downEvent.getRawX();
		float diffY = motionEvent.getRawY() - downEvent.getRawY();
		float diff = diffX * diffX + diffY * diffY;
		L.error(this, "diff = " + diff);
		if (diff > 400) {
			return false;
		}
		return true;
	}

	/**
	 * obtainView sets viewReused, which tells attachView whether to re-attach a detached view or
	 * add a new one.
	 */
	private View obtainAttachedView(int pos, boolean append) {
		View v = obtainView(pos);
		attachView(v, append, viewReused);
		return v;
	}

	/**
	 * Offers the pooled view to the adapter as its convert view. If the adapter built a different
	 * view, the pooled one goes back into the pool.
	 */
	private View obtainView(int pos) {
		View recycled = getRecycledView();
		View v = adapter.getView(pos, recycled, this);
		if (v != recycled && recycled != null) {
			recycledViews.add(recycled);
		}
		viewReused = (v == recycled);
		// Missing layout params default to MATCH_PARENT so measureChild and attachView have params
		// to read.
		if (v.getLayoutParams() == null) {
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return v;
	}

	/**
	 * Slides the window one page in the direction of pageDelta's sign after an animation ends. It
	 * updates the selection and index, recycles the view that falls outside preloadCount and
	 * attaches the one entering. It then jumps the scroll to the selected child and notifies the
	 * switch listener.
	 */
	private void shiftPage(int pageDelta) {
		if (pageDelta == 0) {
			return;
		}

		if (pageDelta > 0) {
			selectedPosition++;
			selectedViewIndex++;

			// The left neighbour is the page just left, which is already initialized, so only the
			// new right neighbour stays pending.
			pendingLazyInits.remove(LazyInit.LEFT);
			pendingLazyInits.add(LazyInit.RIGHT);

			// True when more than preloadCount items lie left of the new selection. Example with
			// preloadCount 3: moving from position 3 to 4 over window 0..6 raises the index to 4.
			// View 0 is recycled, so the index drops back to 3, and position 7 is appended.
			if (selectedPosition > preloadCount) {
				recycleView(pageViews.removeFirst());
				selectedViewIndex--;
			}
			int pos = selectedPosition + preloadCount;
			if (pos < getViewsCount()) {
				View last = obtainAttachedView(pos, true);
				pageViews.addLast(last);
			}
		} else {
			selectedPosition--;
			selectedViewIndex--;

			pendingLazyInits.add(LazyInit.LEFT);
			pendingLazyInits.remove(LazyInit.RIGHT);

			// True when more than preloadCount items lie right of the new selection, so that side
			// holds one view too many.
			if ((getViewsCount() - 1 - selectedPosition) > preloadCount) {
				recycleView(pageViews.removeLast());
			}
			int pos = selectedPosition - preloadCount;
			// Prepending shifts every child one slot right, so selectedViewIndex is raised to keep
			// pointing at the selected view.
			if (pos > -1) {
				View first = obtainAttachedView(pos, false);
				pageViews.addFirst(first);
				selectedViewIndex++;
			}
		}
		requestLayout();

		// The window shift changes the selected child's index, so the scroll jumps at once to keep
		// the same page on screen.
		scrollToPage(selectedViewIndex, true);
		if (viewSwitchListener != null && pageViews.size() > selectedViewIndex) {
			// Listener exceptions are logged so the window change still completes and
			// onPagesChanged runs.
			try {
				viewSwitchListener.onSwitched(
						pageViews.get(selectedViewIndex), selectedPosition);
			} catch (Exception e) {
				L.error(e);
			}
		}
		onPagesChanged();
	}

	/**
	 * Rebuilds the window around selectedPosition from scratch: all views go to the pool and both
	 * lazy flags are re-armed. Positions max(0, sel - preloadCount) up to sel + preloadCount are
	 * attached, clipped to the adapter count. Only the selected view is lazy-initialized here.
	 * Example: sel 1, 10 items and preloadCount 3 give positions 0..4 with selectedViewIndex 1.
	 */
	private void resetViews() {
		onPagesChanged();
		recycleAllViews();
		removeAllViewsInLayout();
		pendingLazyInits.addAll(EnumSet.allOf(LazyInit.class));
		int maxRange = selectedPosition + preloadCount + 1;
		for (int pos = Math.max(0, selectedPosition - preloadCount); pos < Math
				.min(getViewsCount(), maxRange); pos++) {
			View v = obtainAttachedView(pos, true);
			pageViews.addLast(v);
			if (pos == selectedPosition) {
				selectedViewIndex = pageViews.size() - 1;
				if (lazyInitializeListener != null) {
					lazyInitializeListener.onLazyInitialize(pageViews.getLast(), selectedPosition);
				}
			}
		}
		onPagesChanged();
		requestLayout();
		invalidate();
	}

	/**
	 * Jumps to a child index without animation; a zero-duration startScroll is applied by the next
	 * computeScroll. The index is clamped to the attached children. When the scroller is already
	 * there, onScrollChanged is called directly because no scroll will happen.
	 */
	private void scrollToPage(int whichPage, boolean immediate) {
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		final Scroller scroller = this.scroller;
		currentPage = whichPage;
		int targetOffset = getChildWidth() * whichPage;
		final int delta = targetOffset - scroller.getCurrX();
		scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), delta, 0,
				0);
		if (delta == 0)
			onScrollChanged(scroller.getCurrX() + delta, scroller.getCurrY(),
					scroller.getCurrX() + delta, scroller.getCurrY());
		if (immediate) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	/**
	 * measure view and add or attach it to gallery
	 */
	private View attachView(View view, boolean append, boolean reuse) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Pages are measured exactly to the page size, ignoring their layout params, so every page
		// step equals getChildWidth.
		view.measure(
				MeasureSpec.makeMeasureSpec(getChildWidth(),
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getChildHeight(),
						MeasureSpec.EXACTLY));
		// -1 appends after the last child and 0 inserts before the first, matching where the
		// caller puts the view in pageViews.
		int flag = append ? -1 : 0;
		// A pooled view was removed with detachViewFromParent, so it is re-attached. A new view is
		// added without requesting another layout.
		if (reuse) {
			attachViewToParent(view, flag, lp);
		} else {
			addViewInLayout(view, flag, lp, true);
		}
		return view;
	}

	/**
	 * Rounds scrollX to the nearest page: with page width 300 and scrollX 460, (460 + 150) / 300 =
	 * 2.
	 */
	private void snapToNearest() {
		final int pageWidth = getChildWidth();
		smoothScrollToPage((getScrollX() + pageWidth / 2) / pageWidth);
	}

	/**
	 * Starts an animation to a child index lasting 2 ms per pixel, so 300 px takes 600 ms. A call
	 * while an animation runs only updates pendingPageDelta. pendingSelection marks the end for
	 * computeScroll.
	 */
	private void smoothScrollToPage(int whichPage) {
		pendingPageDelta = whichPage - currentPage;
		if (!scroller.isFinished()) {
			return;
		}
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		pendingSelection = whichPage;
		final int delta = whichPage * getChildWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0,
				Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs on each draw. It advances a running animation, and once the animation has ended
		// with a pendingSelection it settles currentPage and posts shiftPage, which runs after
		// this draw pass.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (pendingSelection != -1) {
			currentPage = Math
					.max(0, Math.min(pendingSelection, getChildCount() - 1));
			pendingSelection = -1;
			post(new Runnable() {

				@Override
				public void run() {
					shiftPage(pendingPageDelta);
					if (pageChangeListener != null) {
						pageChangeListener.onPageSelected(selectedPosition);
					}
				}
			});
		}
		
		// Fires on every pass where no animation runs and scrollX lies on a page boundary, so one
		// resting position can report repeatedly.
		if (scrollFinishedListener != null && scroller.isFinished()
				&& getScrollX() % getChildWidth() == 0) {
			this.scrollFinishedListener.onScrollFinished(selectedPosition);
		}
		if (pageChangeListener != null) {
			int totalScrollX = getChildWidth();
			int realScrollX = getScrollX();
			// Fraction of the way into the next page: scrollX 450 with page width 300 gives 1.5 -
			// 1 = 0.5. It is reported against selectedPosition, and not at all on exact page
			// boundaries.
			float value = realScrollX * 1.0f / totalScrollX - realScrollX
					/ totalScrollX;
			if (realScrollX % totalScrollX != 0) {
				pageChangeListener.onPageScrolled(selectedPosition, value);
			}
		}
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	public int getChildHeight() {
		return getHeight() - getHeightPadding();
	}

	/**
	 * Page width and scroll step: view width minus padding, both fading edges and pageMargin on
	 * each side. Example: 720 wide with no padding or fade and margin 20 gives 680.
	 */
	public int getChildWidth() {
		return getWidth() - getWidthPadding() - pageMargin * 2;
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0F;
	}

	/**
	 * Takes from the head, where recycleView pushes, so the most recently recycled view comes back
	 * first. Returns null when the pool is empty.
	 */
	protected View getRecycledView() {
		return recycledViews.isEmpty() ? null : recycledViews.remove();
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	@Override
	public View getSelectedView() {
		// Returns null when the window is empty.
		return selectedViewIndex < pageViews.size() ? pageViews
				.get(selectedViewIndex) : null;
	}

	/**
	 * Only the left and right edges fade, at full strength.
	 */
	@Override
	protected float getLeftFadingEdgeStrength() {
		return 1F;
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		return 1F;
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		return 0F;
	}

	/**
	 * Used by onMeasure. It subtracts the same horizontal insets as getWidthPadding, including
	 * fading edges but not pageMargin.
	 */
	@Override
	protected void measureChild(View child, int widthMeasureSpec,
			int heightMeasureSpec) {
		final ViewGroup.LayoutParams lp = child.getLayoutParams();
		int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
				getWidthPadding(), lp.width);
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
				getHeightPadding(), lp.height);
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only an orientation change reselects the current position, after the next layout
		// completes, so the scroll offset is recomputed for the new page width.
		if (newConfig.orientation != this.orientation) {
			this.orientation = newConfig.orientation;
			getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		}
	}
	
	/**
	 * Sees touches before children do. It records the down event for tap detection, and once a
	 * move passes touch slop it starts dragging and returns true, so the rest of the gesture goes
	 * to onTouchEvent. Scrolling and fling rules match onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0)
			return false;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		final int action = ev.getAction();
		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// MotionEvent.obtain copies the event, because the framework recycles the original
			// after dispatch.
			downEvent = MotionEvent.obtain(ev);
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastTouchX = x;
			touchState = scroller.isFinished() == true ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved left, which scrolls toward higher pages.
			int moveX = (int) (lastTouchX - x);
			final boolean xMoved = Math.abs(moveX) > touchSlop;
			if (xMoved) {
				touchState = 1;
				if (lazyInitializeListener != null) {
					lazyInitOnDrag(moveX);
				}
			}
			if (touchState == 1) {
				lastTouchX = x;
				int scrollX = getScrollX();
				// Leftward scrolling stops at 0 and rightward scrolling at the last attached page,
				// so a drag never shows space past either end.
				if (moveX < 0) {
					if (scrollX > 0) {
						scrollBy(Math.max(-scrollX, moveX), 0);
					}
				} else if (moveX > 0) {
					int availableToScroll = getAvialableToScroll();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, moveX), 0);
					}
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				// Velocity is in px per second. A rightward fling faster than 1000 px/s goes to
				// the previous page and a leftward one to the next; otherwise the scroll snaps to
				// the nearest page.
				if (velocityX > 1000 && currentPage > 0) {
					smoothScrollToPage(currentPage - 1);
				} else if (velocityX < -1000
						&& currentPage < (getChildCount() - 1)) {
					smoothScrollToPage(currentPage + 1);
				} else {
					snapToNearest();
				}
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			touchState = 0;
			break;
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Visible children are placed side by side from the left inset. Each is measured at
		// getChildWidth, so child i starts i * getChildWidth past the first, matching scrollToPage
		// offsets. GONE children take no slot.
		int paddingLeft = getPaddingLeft();
		int childLeft = paddingLeft + this.getHorizontalFadingEdgeLength() + pageMargin;

		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			int wc = child.getMeasuredWidth();
			child.layout(childLeft, getPaddingTop(), childLeft + wc,
					getPaddingTop() + child.getMeasuredHeight());
			childLeft += wc;
		}
	}

	@Override
	@TargetApi(11)
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizes the gallery from the first adapter item. Its size plus padding is used for AT_MOST
		// and UNSPECIFIED modes. EXACTLY keeps the given size, flagged too small when the item
		// would not fit. An empty adapter gives just the padding.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		final int widthPadding = getWidthPadding();
		final int heightPadding = getHeightPadding();

		int widthCap = 0;
		int heightCap = 0;
		int state = 0;
		int count = adapter == null ? 0 : getViewsCount();
		if (count > 0) {
			View v = obtainView(0);
			measureChild(v, widthMeasureSpec, heightMeasureSpec);
			int width = v.getMeasuredWidth();
			int height = v.getMeasuredHeight();
			// getMeasuredState exists from API 11, hence the version check. Older devices keep
			// state 0.
			if (Build.VERSION.SDK_INT >= 11) {
				state = v.getMeasuredState();
			}
			widthCap = width;
			heightCap = height;
			// A measured view that came from the pool goes back into it, so the next obtainView can
			// hand it back.
			if (viewReused) {
				recycledViews.add(v);
			}
		}

		int widthSpec = widthSize;
		switch (widthMode) {
		case MeasureSpec.AT_MOST:
			widthSpec = widthCap + widthPadding | state;
			break;
		case MeasureSpec.UNSPECIFIED:
			widthSpec = widthCap + widthPadding;
			break;
		case MeasureSpec.EXACTLY:
			if (widthSize < widthCap + widthPadding) {
				widthSpec = widthSize | 0x01000000; // MEASURED_STATE_TOO_SMALL
			}
			break;
		}

		int heightSpec = heightSize;
		switch (heightMode) {
		case MeasureSpec.AT_MOST:
			heightSpec = heightCap + heightPadding | (state >> 16);
			break;
		case MeasureSpec.UNSPECIFIED:
			heightSpec = heightCap + heightPadding;
			break;
		case MeasureSpec.EXACTLY:
			if (heightSize < heightCap + heightPadding) {
				heightSpec = heightSize | 0x01000000; // MEASURED_STATE_TOO_SMALL
			}
			break;
		}
		setMeasuredDimension(widthSpec, heightMode == MeasureSpec.UNSPECIFIED
				? heightPadding + heightCap
				: heightSpec | (state & ~0xffffff));

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Remeasures attached pages to the new page size. On the first size change it also queues
		// a zero-duration scroll to currentPage, because offsets computed before then used a zero
		// width.
		super.onSizeChanged(w, h, oldw, oldh);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			v.measure(
					MeasureSpec.makeMeasureSpec(getChildWidth(),
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getChildHeight(),
							MeasureSpec.EXACTLY));
		}
		if (firstLayout) {
			scroller.startScroll(0, 0, currentPage * getChildWidth(), 0, 0);
			firstLayout = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0)
			return false;

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastTouchX = x;
			touchState = scroller.isFinished() == true ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) (lastTouchX - x);
			final boolean xMoved = Math.abs(moveX) > touchSlop;
			if (xMoved) {
				touchState = 1;
				if (lazyInitializeListener != null) {
					lazyInitOnDrag(moveX);
				}
			}
			if (touchState == 1) {
				lastTouchX = x;
				int scrollX = getScrollX();
				if (moveX < 0) {
					if (scrollX > 0) {
						scrollBy(Math.max(-scrollX, moveX), 0);
					}
				} else if (moveX > 0) {
					int availableToScroll = getAvialableToScroll();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, moveX), 0);
					}
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToNearest();
			touchState = 0;
			break;
		case MotionEvent.ACTION_UP:
			// The tap test compares against downEvent, which only onInterceptTouchEvent records.
			if (touchState != 1 && isClickEvent(event)) {// 模拟点击事件
				L.error(this, "click");
				if (getOnItemClickListener() != null && adapter != null) {
					getOnItemClickListener().onItemClick(this,
							getSelectedView(), getSelectedItemPosition(),
							adapter.getItemId(getSelectedItemPosition()));
				}
				return false;
			}
			if (touchState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				if (velocityX > 1000 && currentPage > 0) {
					smoothScrollToPage(currentPage - 1);
				} else if (velocityX < -1000
						&& currentPage < (getChildCount() - 1)) {
					smoothScrollToPage(currentPage + 1);
				} else {
					snapToNearest();
				}
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			touchState = 0;
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}

	private void onPagesChanged() {
		// nothing to do here
	}

	/**
	 * Detaches without removing, so the view can return through attachViewToParent, and pushes it
	 * at the pool head.
	 */
	protected void recycleView(View view) {
		if (view == null) {
			return;
		}
		recycledViews.addFirst(view);
		detachViewFromParent(view);
	}

	/**
	 * Empties pageViews into the pool from first to last.
	 */
	protected void recycleAllViews() {
		View view;
		while (!pageViews.isEmpty()) {
			view = pageViews.remove();
			recycleView(view);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Equivalent to selecting position 0.
		setAdapter(adapter, 0);
	}

	public void setOnPageChangeListener(onPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public void setOnScrollFinishedListener(OnScrollFinished scrollFinishedListener) {
		this.scrollFinishedListener = scrollFinishedListener;
	}

	public void setOnScrollStart(OnScrollStart scrollStart) {
	}

	public void setOnViewLazyInitializeListener(
			ViewLazyInitializeListener viewLazyInitializeListener) {
		this.lazyInitializeListener = viewLazyInitializeListener;
	}

	public void setOnViewSwitchListener(ViewSwitchListener viewSwitchListener) {
		this.viewSwitchListener = viewSwitchListener;
	}

	@Override
	public void setSelection(int position) {
		// Clearing pendingSelection and forcing the scroller to finish keep an unfinished
		// animation from posting shiftPage against the rebuilt window.
		pendingSelection = -1;
		scroller.forceFinished(true);
		if (adapter == null || getViewsCount() == 0) {
			return;
		}
		position = Math.max(position, 0);
		position = Math.min(position, getViewsCount() - 1);
		recycleAllViews();
		View first = obtainAttachedView(position, true);
		pageViews.addLast(first);
		if (lazyInitializeListener != null) {
			lazyInitializeListener.onLazyInitialize(first, position);
		}
		for (int i = 1; (preloadCount - i) >= 0; i++) {
			int left = position - i;
			int right = position + i;
			if (left >= 0) {
				pageViews.addFirst(obtainAttachedView(left, false));
			}
			if (right < getViewsCount()) {
				pageViews.addLast(obtainAttachedView(right, true));
			}
		}
		selectedViewIndex = pageViews.indexOf(first);
		selectedPosition = position;
		requestLayout();
		scrollToPage(selectedViewIndex, false);
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(first, selectedPosition);
		}
	}

	public void setSlidePadding(int pageMarginId) {
		// Takes a dimension resource id. getChildWidth reads the margin live, while attached pages
		// keep their measured size until remeasured.
		this.pageMargin = getResources().getDimensionPixelOffset(pageMarginId);
	}

	public void setAdapter(Adapter adapter, int selected) {
		// Moves the data observer from the old adapter to the new one. The initial selection is
		// applied only when the new adapter has items.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;

		if (this.adapter != null) {
			dataSetObserver = new AdapterDataSetObserver();
			this.adapter.registerDataSetObserver(dataSetObserver);
		}
		if (this.adapter != null && getViewsCount() != 0) {
			setSelection(selected);
		}
	}

	class AdapterDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			// selectedPosition follows the selected child view if an adapter item equals it, and is
			// kept within the adapter range. The window is then rebuilt around it.
			View oldSelection = getChildAt(selectedViewIndex);
			if (oldSelection != null) {
				final int count = getViewsCount();
				for (int i = 0; i < count; i++) {
					if (oldSelection.equals(adapter.getItem(i))) {
						selectedPosition = i;
						break;
					}
				}
			}
			selectedPosition = Math.max(0, Math.min(selectedPosition, getViewsCount() - 1));
			resetViews();
		}

		@Override
		public void onInvalidated() {
		}

	}

	/**
	 * Receives selectedPosition whenever computeScroll finds the scroll at rest on a page
	 * boundary.
	 */
	public interface OnScrollFinished {
		public void onScrollFinished(int position);
	}
	
	public interface OnScrollStart {
	}

	/**
	 * Called for the selected view by setSelection and resetViews, and for a neighbour the first
	 * time a drag uncovers it.
	 */
	public interface ViewLazyInitializeListener {
		public void onLazyInitialize(View view, int position);
	}

	/**
	 * Called by setSelection and by each shiftPage with the new selected view and its adapter
	 * position.
	 */
	public interface ViewSwitchListener {
		public void onSwitched(View view, int position);
	}

	public interface onPageChangeListener {
		/**
		 * This method will be invoked when the current page is scrolled, either
		 * as part of a programmatically initiated smooth scroll or a user
		 * initiated touch scroll.
		 */
		public void onPageScrolled(int index, float offset);

		/**
		 * This method will be invoked when a new page becomes selected.
		 * 
		 * @param index
		 *            Position index of the new selected page.
		 */
		public void onPageSelected(int index);
	}

}
