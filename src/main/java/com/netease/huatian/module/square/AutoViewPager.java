/*
 * Turns a ViewPager into a carousel that advances one page every three seconds and wraps from the
 * last page back to the first. Setting an adapter starts the cycle. A touch that goes down or
 * moves pauses it, and lifting or cancelling the touch restarts the full delay. Detaching from the
 * window stops it for good until the next setAdapter. A Handler subclass posts itself as its own
 * Runnable, so the timer has a single pending entry that can be removed by identity.
 */
package com.netease.huatian.module.square;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.netease.huatian.common.log.L;

public class AutoViewPager extends ViewPager implements View.OnTouchListener {

    @SuppressWarnings("unused")
    public AutoViewPager(Context context) {
        super(context, null);
        setOnTouchListener(this);
    }

    /**
     * Created lazily by startAutoScroll and nulled on detach; while null, touch events cannot
     * reschedule anything.
     */
    private SwitchPagerTask switchTask;
    /**
     * Delay in milliseconds before each page switch.
     */
    private final long SWITCH_TIME=3000;

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    private void startAutoScroll() {
        if(switchTask==null){
            switchTask=new SwitchPagerTask();
        }
        // schedule first removes any pending run, so calling setAdapter several times still leaves
        // only one timer.
        switchTask.schedule();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(switchTask!=null){
            switchTask.cancel();
        }
        // With the task gone, a later ACTION_UP finds null and does not restart scrolling; only
        // another setAdapter call does.
        switchTask=null;
        L.info("AutoViewPager", "method->onDetachedFromWindow addr: " + this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("AutoViewPager","onTouch: down--");
                if(switchTask!=null){
                    switchTask.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("AutoViewPager","onTouch: move--");
                if(switchTask!=null){
                    switchTask.cancel();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d("AutoViewPager","onTouch: cancel--");
                if(switchTask!=null){
                    switchTask.schedule();
                }
                break;
            case MotionEvent.ACTION_UP:
                if(switchTask!=null){
                    switchTask.schedule();
                }
                Log.d("AutoViewPager","onTouch: up--");
                break;
        }
        // Returning false leaves the event unconsumed, so the ViewPager's own swipe handling still
        // sees every touch.
        return false;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        startAutoScroll();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that built it; because it posts itself, removeCallbacks(this) clears every pending switch.
     */
    class SwitchPagerTask extends Handler implements Runnable {

        public void schedule() {
            removeCallbacks(this);
            postDelayed(this, SWITCH_TIME);
        }

        public void cancel() {
            removeCallbacks(this);
        }

        @Override
        public void run() {
            if (getAdapter() == null) {
                return;
            }
            L.info("AutoViewPager", "method->run count: " + getAdapter().getCount());
            // Returning here without reposting ends the chain, so a carousel with zero or one page
            // stops until schedule is called again.
            if (getAdapter().getCount() <= 1) {
                return;
            }
            int currentItem = getCurrentItem();
            // With 3 pages, item 2 wraps to 0 and item 0 goes to 1, both animated.
            if (currentItem == getAdapter().getCount() - 1) {
                setCurrentItem(0, true);
            } else {
                setCurrentItem(currentItem + 1, true);
            }
            // Reposting from run keeps the cycle going with no outside call.
            postDelayed(this, SWITCH_TIME);
        }
    }
}
