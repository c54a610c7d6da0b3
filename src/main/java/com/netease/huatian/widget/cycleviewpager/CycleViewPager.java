/*
 * Auto-advancing pager. A main-thread Handler runs ScrollRunnable every delayTime ms (3000 by
 * default); the runnable moves one item with a one-shot 1000 ms scroll and then reposts itself.
 * Every path that schedules the runnable first removes pending copies, so at most one is queued. A
 * touch cancels the timer, and it restarts once the last touch action was UP or CANCEL and the
 * scroller has finished. Window visibility and attach/detach start and stop it.
 */
package com.netease.huatian.widget.cycleviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 无限循环轮播控件
 *
 */
public class CycleViewPager extends MyViewPagerCompact
{
    /**
     * getRealCount, not getCount, decides whether auto-scroll runs and offsets the target in
     * setSelectItem.
     */
    public static abstract class CustomPageAdapter extends PagerAdapter {
        public abstract int getRealCount();
    }

    private static final Interpolator scrollInterpolator = new CustomInterpolator();

    private CustomPageAdapter adapter;

    private CustomScroller scroller;

    private int selectedItem = 0;

    private int delayTime = 3000;

    //是否开启自动播放
    private boolean isCycle = true;

    /**
     * Bound to the main looper, so the runnable and its setCurrentItem run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable scrollRunnable = new ScrollRunnable(this);

    // last masked touch action
    private int scrollState;


    public CycleViewPager(Context context)
    {
        this(context, null);
    }

    public CycleViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scroller = new CustomScroller(getContext(), scrollInterpolator);
        setScroller(scroller);
    }

    /**
     * 定时任务
     */
    class ScrollRunnable implements Runnable {

        final CycleViewPager viewPager;

        ScrollRunnable(CycleViewPager viewPager){
            this.viewPager = viewPager;
        }

        @Override
        public void run() {
            // Drops any other queued copy before reposting, so two timers never run side by side.
            viewPager.handler.removeCallbacks(viewPager.scrollRunnable);
            // When canCycle is false the runnable neither scrolls nor reposts, so the loop ends
            // until a start path posts it again.
            if(viewPager.canCycle()) {
                // Set just before the move so that this scroll takes the fixed 1000 ms;
                // CustomScroller clears the flag after one use.
                viewPager.scroller.setUseFixedDuration(true);
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,true);
                viewPager.handler.postDelayed(viewPager.scrollRunnable, viewPager.delayTime);
            }
        }
    }

    public void startAutoScroll(){

        // Clears any leftover fixed-duration flag so the next user-driven scroll keeps its normal
        // duration.
        scroller.setUseFixedDuration(false);
        handler.removeCallbacks(scrollRunnable);

        if(canCycle())
            handler.postDelayed(scrollRunnable, delayTime);
    }

    public void stopAutoScroll()
    {
        scroller.setUseFixedDuration(false);
        handler.removeCallbacks(scrollRunnable);
    }

    private boolean canCycle(){
        // Needs at least two real items. With no adapter or a single real item, it never auto-scrolls.
        return isCycle && adapter != null && adapter.getRealCount() > 1;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Any non-visible state stops the timer, and becoming visible restarts it with a full
        // delay.
        if(visibility == View.VISIBLE)
            startAutoScroll();
        else
            stopAutoScroll();
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScroll runs on scroll frames, so this is where the timer resumes after a settle
        // that outlived the touch finishes.
        resumeAutoScrollIfIdle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Cancels the timer first so an automatic move cannot start during a drag.
        handler.removeCallbacks(scrollRunnable);
        scroller.setUseFixedDuration(false);
        boolean val = super.onTouchEvent(ev);
        // Recorded after super so that resumeAutoScrollIfIdle sees this event's action; a DOWN or
        // MOVE keeps the timer off.
        scrollState = ev.getActionMasked();
        // If the scroller is still settling when UP arrives, this does nothing and computeScroll
        // restarts the timer once the scroller finishes.
        resumeAutoScrollIfIdle();
        return val;
    }

    /**
     * 重新开启自动播放
     */
    private void resumeAutoScrollIfIdle() {
        // scrollState starts at 0 (ACTION_DOWN), so this never fires before the first touch. After
        // that, while it stays UP or CANCEL, each call with a finished scroller reposts and
        // restarts the full delay.
        if ((scrollState == MotionEvent.ACTION_CANCEL || scrollState == MotionEvent.ACTION_UP)
                && scroller.isFinished() && canCycle()) {
            handler.removeCallbacks(scrollRunnable);
            scroller.setUseFixedDuration(false);
            handler.postDelayed(scrollRunnable, delayTime);
        }
    }

    public void setAbstractCircleAdapter(CustomPageAdapter customPageAdapter) {
        // Stored before canCycle runs below, so the new adapter's real count decides whether the
        // timer starts.
        adapter = customPageAdapter;
        setAdapter(customPageAdapter);
        handler.removeCallbacks(scrollRunnable);
        if(canCycle())
            handler.postDelayed(scrollRunnable, delayTime);
    }

    /**
     * Takes effect from the next posting; an already queued runnable keeps its old delay.
     */
    public void setDelayTime(int millSecond) {
        delayTime = millSecond;
    }

    public void setEnableCycle(boolean enable) {
        isCycle = enable;
        // Posts without checking canCycle; the runnable then checks it and stops if the adapter is
        // missing or has a single real item.
        if(enable) {
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, delayTime);
        }
        else {
            scroller.setUseFixedDuration(false);
            handler.removeCallbacks(scrollRunnable);
        }
    }

    public void setSelectItem(int currentItem) {
        // Cancels the timer without reposting it.
        handler.removeCallbacks(scrollRunnable);
        // An adapter must already be set, since it is dereferenced here. The target is offset by
        // the real count: with 5 real items, currentItem 2 targets position 7.
        selectedItem = adapter.getRealCount() + currentItem;
        setCurrentItem(selectedItem, true);
    }

    /**
     * 加入动画效果的Scroller
     */
    public static class CustomScroller extends Scroller {
        /* Fixed duration for scrolling */
        private int fixedDuration = 1000;
        /* Assign this flag for scrolling with fixed duration */
        private boolean useFixedDuration = false;

        public CustomScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setUseFixedDuration(boolean enable) {
            useFixedDuration = enable;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Uses fixedDuration for exactly one scroll and clears the flag, so later scrolls fall
            // back to the requested or default duration.
            if (useFixedDuration) {
                super.startScroll(startX, startY, dx, dy, fixedDuration);
                useFixedDuration = false;
            } else {
                super.startScroll(startX, startY, dx, dy, duration);
            }
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            if (useFixedDuration) {
                super.startScroll(startX, startY, dx, dy, fixedDuration);
                useFixedDuration = false;
            } else {
                super.startScroll(startX, startY, dx, dy);
            }
        }
    }

    //减速效果
    static class CustomInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            // Quintic ease-out, f(t) = (t-1)^5 + 1. This gives f(0) = 0, f(0.5) = 0.96875 and f(1)
            // = 1, so most of the distance is covered early.
            float shifted = t - 1.0F;
            return shifted * shifted * shifted * shifted * shifted + 1.0F;
        }
    }

    public CustomScroller getScroller() {
        return scroller;
    }
}
