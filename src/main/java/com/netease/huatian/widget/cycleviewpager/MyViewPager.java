/*
 * Implements a horizontal pager over this package's PagerAdapter. populate keeps mItems matching
 * the pages from mCurItem minus mOffscreenPageLimit to mCurItem plus it, creating and destroying
 * pages through the adapter. onLayout places each page's view at its position times the client
 * width, so a scrollX of width × mCurItem shows the current page. A mostly horizontal move past
 * the touch slop is claimed in onInterceptTouchEvent and followed by performDrag. On release,
 * determineTargetPage picks a page that setCurrentItemInternal settles on with the Scroller, which
 * computeScroll steps frame by frame. Scroll positions, state changes and selections go to every
 * registered OnPageChangeListener.
 */
package com.netease.huatian.widget.cycleviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging view for this package's {@link PagerAdapter}: one full-width page at a time, the pages
 * within the offscreen limit of the current one kept alive, swiped by the finger and settled by a
 * Scroller. Only the pages around the current one are ever asked of the adapter, so an adapter
 * with a huge count (an endless banner) works.
 */
public class MyViewPager extends ViewGroup {

    /**
     * Values passed to onPageScrollStateChanged; mScrollState always holds one of them.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * getItemPosition results that dataSetChanged understands: unchanged keeps a page in range,
     * and none destroys it.
     */
    private static final int POSITION_UNCHANGED = -1;
    private static final int POSITION_NONE = -2;
    /**
     * MAX_SETTLE_DURATION caps a settle in ms. The fling distance and velocity are in dp and dp
     * per second, and init converts them with the screen density.
     */
    private static final int MAX_SETTLE_DURATION = 600;
    private static final int MIN_DISTANCE_FOR_FLING = 25;
    private static final int MIN_FLING_VELOCITY = 400;
    private static final int INVALID_POINTER = -1;

    /**
     * Quintic ease-out: t becomes t - 1, so the result is (t-1)^5 + 1, which is 0 at t = 0 and 1
     * at t = 1. At t = 0.5 it is already 0.96875, so most of the motion happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * One live page: the object the adapter returned for it and its page position.
     */
    static class ItemInfo {
        Object object;
        int position;
    }

    /**
     * Given to the adapter in setAdapter; both a change and an invalidation run the same resync.
     */
    private class PagerObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    }

    /**
     * populate inserts each entry in ascending order of position. performDrag and
     * determineTargetPage use the first and last entries as the lowest and highest live pages.
     */
    private final List<ItemInfo> mItems = new ArrayList<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private final PagerObserver mObserver = new PagerObserver();
    protected Scroller mScroller;
    private PagerAdapter mAdapter;
    private int mCurItem;
    /**
     * Pages kept on each side of the current one; setOffscreenPageLimit raises anything below 1 to
     * 1.
     */
    private int mOffscreenPageLimit = 1;
    private int mScrollState = SCROLL_STATE_IDLE;

    /**
     * mIsBeingDragged is set once this view owns the gesture. mIsUnableToDrag is set once a
     * vertical move rules out a drag until the next down. resetTouch clears both.
     */
    private boolean mIsBeingDragged;
    private boolean mIsUnableToDrag;
    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionX;
    /**
     * The pointer whose X drives the drag; onSecondaryPointerUp hands it to another finger.
     */
    private int mActivePointerId = INVALID_POINTER;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private int mFlingDistance;

    public MyViewPager(Context context) {
        super(context);
        init(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Slop and maximum velocity come from the platform config, already in px. The other two are dp
     * constants times density; at density 2.0 that is 800 px/s and 50 px.
     */
    private void init(Context context) {
        setWillNotDraw(false);
        setFocusable(true);
        mScroller = new Scroller(context, sInterpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
    }

    /**
     * The old adapter's pages are destroyed inside one start/finish update and the view resets to
     * page 0 before the new adapter is observed and populated.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.setViewPagerObserver(null);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.setViewPagerObserver(mObserver);
            // populate creates the first pages at once, and requestLayout then measures and places
            // whatever children this view now holds.
            populate();
            requestLayout();
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    public void clearOnPageChangeListeners() {
        mListeners.clear();
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    /**
     * A changed limit repopulates immediately, creating or destroying pages at the edges of the
     * new range.
     */
    public void setOffscreenPageLimit(int limit) {
        if (limit < 1) {
            limit = 1;
        }
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            populate();
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, true, false, 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false, 0);
    }

    /**
     * The width of one page: measured width minus horizontal padding, which is 0 before the first
     * measure.
     */
    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * always forces the settle even when item is already current; touch release and cancel need
     * this to snap back after a drag.
     */
    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // Targets out of range are clamped; item 7 with 5 pages becomes 4.
        if (item < 0) {
            item = 0;
        } else if (item >= mAdapter.getCount()) {
            item = mAdapter.getCount() - 1;
        }
        // Nothing changes is skipped, except on the first call, when mItems is still empty and the
        // pages must be created.
        if (item == mCurItem && !always && !mItems.isEmpty()) {
            return;
        }
        // Computed before mCurItem is overwritten, so onPageSelected fires only for a real change.
        boolean dispatchSelected = mCurItem != item;
        mCurItem = item;
        // Pages are populated before scrolling so the target exists; destX is the target's left
        // edge, e.g. page 3 at a 1080 px width is 3240.
        populate();
        int destX = getClientWidth() * item;
        // With no measured width there is nothing to animate, so it jumps. Any running settle is
        // finished first so it is reported idle before the jump.
        if (smoothScroll && getClientWidth() > 0) {
            smoothScrollTo(destX, velocity);
        } else {
            completeScroll();
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
        if (dispatchSelected) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onPageSelected(item);
            }
        }
    }

    /**
     * Settles from the current scrollX to x; a zero distance finishes at once and reports idle.
     */
    private void smoothScrollTo(int x, int velocity) {
        int sx = getScrollX();
        int dx = x - sx;
        if (dx == 0) {
            completeScroll();
            populate();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        int width = getClientWidth();
        int duration;
        velocity = Math.abs(velocity);
        // With a velocity, the duration is four times the ms needed at that speed: 540 px at 2700
        // px/s gives 4 × 200 = 800, then capped to 600. Without one, it is 100 ms plus 100 per
        // page of distance, so half a page gives 150.
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs((float) dx / velocity));
        } else {
            duration = (int) (((float) Math.abs(dx) / width + 1) * 100);
        }
        duration = Math.min(duration, MAX_SETTLE_DURATION);
        // Only the Scroller starts here; the invalidate leads to computeScroll on the next frame,
        // which moves the view.
        mScroller.startScroll(sx, 0, dx, 0, duration);
        postInvalidateOnAnimation();
    }

    /**
     * Runs while drawing: each frame applies the Scroller's X and asks for another frame. When the
     * Scroller is done, completeScroll trims pages and reports idle.
     */
    @Override
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            if (getScrollX() != x) {
                scrollTo(x, 0);
                pageScrolled(x);
            }
            postInvalidateOnAnimation();
            return;
        }
        completeScroll();
    }

    /**
     * Acts only while settling, so it does nothing when idle or dragging. The Scroller's final X
     * is applied and reported before populate trims pages around the new current page.
     */
    private void completeScroll() {
        if (mScrollState == SCROLL_STATE_SETTLING) {
            mScroller.abortAnimation();
            int x = mScroller.getFinalX();
            if (getScrollX() != x) {
                scrollTo(x, 0);
                pageScrolled(x);
            }
            populate();
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /**
     * Repeated states are dropped, so listeners see each transition once.
     */
    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageScrollStateChanged(state);
        }
    }

    /**
     * Splits a scroll X into a page and a fraction: width 1000 and xpos 2350 give position 2, 350
     * px, offset 0.35.
     */
    private void pageScrolled(int xpos) {
        int width = getClientWidth();
        if (width <= 0 || mListeners.isEmpty()) {
            return;
        }
        int position = (int) Math.floor((float) xpos / width);
        int offsetPixels = xpos - position * width;
        float offset = (float) offsetPixels / width;
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageScrolled(position, offset, offsetPixels);
        }
    }

    /**
     * These are linear scans; after populate, mItems holds at most 2 × limit + 1 entries.
     */
    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * The adapter's isViewFromObject matches a child to its page; a child matching no live page
     * gets null and is not laid out.
     */
    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (ii.object != null && mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Makes the adapter hold exactly the pages within the offscreen limit of the current one.
     */
    void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        mAdapter.startUpdate(this);
        // Current 5, limit 1 and count 100 give 4..6, while current 0 gives 0..1. The long math
        // keeps mCurItem + limit from overflowing. An empty adapter gives end -1, so the range is
        // empty and every live page is destroyed.
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = count <= 0 ? -1 : (int) Math.min((long) count - 1, (long) mCurItem + mOffscreenPageLimit);
        // Out-of-range pages are destroyed first, walking backwards so a removal does not skip the
        // next entry.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        // Each missing page is then created and inserted before the first entry with a higher
        // position.
        for (int pos = start; pos <= end; pos++) {
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = mAdapter.instantiateItem(this, pos);
                int index = 0;
                while (index < mItems.size() && mItems.get(index).position < pos) {
                    index++;
                }
                mItems.add(index, ii);
            }
        }
        // The current page is reported as primary on every populate, unless it is not live.
        ItemInfo current = infoForPosition(mCurItem);
        if (current != null && current.object != null) {
            mAdapter.setPrimaryItem(this, mCurItem, current.object);
        }
        mAdapter.finishUpdate(this);
    }

    /**
     * Each live page's object is asked for its new position. An unchanged page still below the
     * count is kept; a page marked none, or now at or past the count, is destroyed. Any other new
     * position moves the page, and the current item moves with it.
     */
    private void dataSetChanged() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        boolean changed = false;
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            int newPos = ii.object == null ? POSITION_NONE : mAdapter.getItemPosition(ii.object);
            if (newPos == POSITION_UNCHANGED && ii.position < count) {
                continue;
            }
            if (newPos == POSITION_NONE || newPos == POSITION_UNCHANGED || newPos >= count) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
                changed = true;
            } else if (newPos != ii.position) {
                if (ii.position == mCurItem) {
                    mCurItem = newPos;
                }
                ii.position = newPos;
                changed = true;
            }
        }
        mAdapter.finishUpdate(this);
        // If the data shrank below the current page, the last page becomes current, so current 7
        // with 5 items becomes 4, and an empty adapter gives 0.
        if (mCurItem >= count) {
            mCurItem = Math.max(0, count - 1);
            changed = true;
        }
        // populate fills in pages around the possibly moved current item. The scroll jumps without
        // animation only when a page moved or vanished.
        populate();
        if (changed) {
            scrollTo(getClientWidth() * mCurItem, 0);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers, 0 if unspecified, and measures each visible child to
        // exactly the padded inner size, one client width wide.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            if (mScrollState == SCROLL_STATE_SETTLING) {
                setScrollState(SCROLL_STATE_IDLE);
            }
            scrollTo(getClientWidth() * mCurItem, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mAdapter == null) {
            return;
        }
        // Layout depends only on each child's page, not its child order: page 3 at 1000 px sits at
        // left padding + 3000.
        int width = getClientWidth();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = infoForChild(child);
            if (ii == null) {
                continue;
            }
            int left = getPaddingLeft() + width * ii.position;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // When idle, a scrollX off the current page's edge, as after a data change or the first
        // layout, is corrected; a drag or settle is left alone.
        if (mScrollState == SCROLL_STATE_IDLE && getScrollX() != width * mCurItem) {
            scrollTo(width * mCurItem, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An unfinished settle is stopped so it does not keep running after detach.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Backward works from any page past 0 or while scrolled right of 0; forward works only before
     * the adapter's last page.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mAdapter == null) {
            return false;
        }
        if (direction < 0) {
            return mCurItem > 0 || getScrollX() > 0;
        }
        return mCurItem < mAdapter.getCount() - 1;
    }

    private void requestParentDisallowInterceptTouchEvent(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * The drag starts one slop past the down point in the direction of travel, so the page does
     * not jump by the slop: down at 100, slop 16, moving right sets the last X to 116.
     */
    private void startDrag(float x) {
        mIsBeingDragged = true;
        requestParentDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
        mLastMotionX = x > mInitialMotionX ? mInitialMotionX + mTouchSlop : mInitialMotionX - mTouchSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            resetTouch();
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }
            if (mIsUnableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = mInitialMotionX = ev.getX();
                mLastMotionY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                mIsUnableToDrag = false;
                // Updates the Scroller's position first. A down while the target is still more
                // than the slop away catches the page mid-settle and drags from there; otherwise
                // the settle finishes at once.
                mScroller.computeScrollOffset();
                if (mScrollState == SCROLL_STATE_SETTLING
                        && Math.abs(mScroller.getFinalX() - mScroller.getCurrX()) > mTouchSlop) {
                    mScroller.abortAnimation();
                    populate();
                    mIsBeingDragged = true;
                    requestParentDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    completeScroll();
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                float xDiff = Math.abs(x - mLastMotionX);
                float yDiff = Math.abs(y - mLastMotionY);
                // A drag needs horizontal movement past the slop and more than twice the vertical:
                // 30 px across with 14 down starts one, and 30 across with 16 down does not.
                if (xDiff > mTouchSlop && xDiff * 0.5f > yDiff) {
                    startDrag(x);
                } else if (yDiff > mTouchSlop) {
                    mIsUnableToDrag = true;
                }
                if (mIsBeingDragged) {
                    performDrag(x);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            default:
                break;
        }
        // Every event reaching here feeds the tracker, so the release velocity includes moves seen
        // before the drag was claimed.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        // Returning true takes the rest of the gesture from the children.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without pages the touch is not consumed.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                populate();
                mLastMotionX = mInitialMotionX = ev.getX();
                mLastMotionY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                if (!mIsBeingDragged) {
                    float xDiff = Math.abs(x - mLastMotionX);
                    float yDiff = Math.abs(ev.getY(index) - mLastMotionY);
                    // Here a drag needs only more horizontal than vertical movement past the slop,
                    // a looser rule than in interception.
                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        startDrag(x);
                    }
                }
                if (mIsBeingDragged) {
                    performDrag(x);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // On release, the page under the left edge and the fraction past it are computed,
                // e.g. scrollX 2300 at width 1000 gives page 2 and offset 0.3. Finger travel and
                // velocity in px/s, capped at the maximum, then pick the target. always is true so
                // the snap runs even when the target is mCurItem.
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity(mActivePointerId);
                    int width = getClientWidth();
                    int scrollX = getScrollX();
                    int currentPage = width > 0 ? (int) Math.floor((float) scrollX / width) : mCurItem;
                    float pageOffset = width > 0 ? (float) (scrollX - currentPage * width) / width : 0;
                    int index = ev.findPointerIndex(mActivePointerId);
                    // Falls back to the last X when the active pointer is missing from this event.
                    float x = index >= 0 ? ev.getX(index) : mLastMotionX;
                    int totalDelta = (int) (x - mInitialMotionX);
                    int nextPage = determineTargetPage(currentPage, pageOffset, velocity, totalDelta);
                    setCurrentItemInternal(nextPage, true, true, velocity);
                }
                resetTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag snaps back to the current page.
                if (mIsBeingDragged) {
                    setCurrentItemInternal(mCurItem, true, true, 0);
                }
                resetTouch();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger takes over the drag from its own X.
                int index = ev.getActionIndex();
                mLastMotionX = ev.getX(index);
                mActivePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * When the active finger lifts, the other of the first two pointers continues the drag, and
     * the velocity restarts so the jump between fingers is not read as motion.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = ev.getX(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Ends a gesture and returns the velocity tracker to its pool; the next gesture obtains a new
     * one.
     */
    private void resetTouch() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        mActivePointerId = INVALID_POINTER;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Moves the pages with the finger, never past the first and last pages kept alive.
     */
    private void performDrag(float x) {
        // A finger moving left (x decreasing) increases scrollX.
        float deltaX = mLastMotionX - x;
        mLastMotionX = x;
        int width = getClientWidth();
        float scrollX = getScrollX() + deltaX;
        // Clamped to the lowest and highest live pages, so live pages 4..6 at width 1000 allow
        // 4000..6000.
        if (!mItems.isEmpty()) {
            float leftBound = (float) width * mItems.get(0).position;
            float rightBound = (float) width * mItems.get(mItems.size() - 1).position;
            scrollX = Math.max(leftBound, Math.min(rightBound, scrollX));
        }
        // scrollTo takes ints, so the dropped fraction is carried in the last X into the next
        // move: 4000.7 scrolls to 4000 and keeps 0.7.
        mLastMotionX += scrollX - (int) scrollX;
        scrollTo((int) scrollX, getScrollY());
        pageScrolled((int) scrollX);
    }

    /**
     * A long, fast swipe goes by direction: positive velocity stays on currentPage, the page left
     * of the view, and negative goes one page further. Otherwise the offset is rounded with 0.4
     * added when at or past mCurItem and 0.6 when before it: offset 0.5 stays (0.9 truncates to 0)
     * in the first case and advances (1.1 gives 1) in the second.
     */
    private int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaX) {
        int targetPage;
        if (Math.abs(deltaX) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
            targetPage = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            float truncator = currentPage >= mCurItem ? 0.4f : 0.6f;
            targetPage = currentPage + (int) (pageOffset + truncator);
        }
        // Clamped to the live pages, so a release never targets a page that has not been created.
        if (!mItems.isEmpty()) {
            int first = mItems.get(0).position;
            int last = mItems.get(mItems.size() - 1).position;
            targetPage = Math.max(first, Math.min(targetPage, last));
        }
        return targetPage;
    }
}
