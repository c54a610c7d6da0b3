/*
 * Inflates a sized, padded pager layout, attaches a supplied PagerAdapter, keeps an optional page
 * cursor in step with the selected page and drives automatic paging with a Handler. The
 * constructor only inflates and stores settings; createView must run before refresh or any
 * autoplay tick, since those use the viewPager and cursor it looks up. When loop is true the
 * adapter must be an AdPageAdapter, because real positions and counts come from its getPageCount,
 * and refresh starts the pager in the middle of its enlarged virtual range. Every page change, by
 * hand or by timer, records lastPageTime, which the timer uses to hold off switching shortly after
 * a swipe.
 */
package com.netease.huatian.module.index.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.R;
import com.netease.huatian.utils.MatrixPointerDiptoPxLTRB;
import com.netease.huatian.view.ViewPagerCursor;

public class InitAdView {

    public View rootView;
    public ViewPager viewPager;
    private ViewPagerCursor cursor;
    public PagerAdapter adapter;
    private int currentPosition = 0;
    private boolean showCursor;
    private long lastPageTime = 0;
    private boolean loop;

    /**
     * In loop mode a virtual position maps to a banner index, e.g. 152 with 3 banners gives 2;
     * this needs the adapter to be an AdPageAdapter.
     */
    private int toRealPosition(int pos) {
        return loop ? pos % ((AdPageAdapter) adapter).getPageCount() : pos;
    }

    /**
     * Number of distinct banners, used for the cursor size and to decide whether autoplay and the
     * cursor are worth showing.
     */
    private int getRealCount() {
        return loop ? ((AdPageAdapter) adapter).getPageCount() : adapter.getCount();
    }

    public interface pageListenerExtraProcess {
        void onAutoPageChanged();

        void onUserPageSelected();
    }

    /**
     * Message code for autoplay ticks; stopAutoPlay removes only messages with the current value.
     */
    private int autoPlayMessage = 0;

    private pageListenerExtraProcess listener;
    private boolean useWelcomeCursor;

    /**
     * Each tick either re-posts itself for the time left until five seconds after the last page
     * change, or advances one page and schedules the next tick five seconds later; with one banner
     * or none the chain ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getRealCount() > 1) {
                // Postpone the switch while the last page change is less than four seconds old
                long rest = 5000 - (System.currentTimeMillis() - lastPageTime);
                // E.g. a swipe 1.5 s ago gives rest 3500, so the tick is re-posted for 3.5 s; a
                // swipe 4.5 s ago gives 500, below 1000, so the page switches now.
                if (rest >= 1000) {
                    handler.sendEmptyMessageDelayed(autoPlayMessage, rest);
                } else {
                    currentPosition++;
                    // Wraps at the adapter's full count, e.g. 300 for 3 looped banners, so passing
                    // the end jumps back to position 0.
                    currentPosition = currentPosition % adapter.getCount();
                    // Animates only a plain one-step forward move; the wrap to 0 or any larger
                    // jump happens without animation. The single & still yields the boolean and of
                    // both tests.
                    boolean animate = currentPosition != 0 & (currentPosition - viewPager.getCurrentItem() == 1);
                    viewPager.setCurrentItem(currentPosition, animate);
                    if (listener != null) {
                        listener.onAutoPageChanged();
                    }
                    handler.sendEmptyMessageDelayed(autoPlayMessage, 5000);
                }
            }
        }
    };

    /**
     * Clears pending ticks under the old code first so only one chain of ticks runs, then posts
     * the first tick after five seconds.
     */
    public void startAutoPlay(int msg) {
        stopAutoPlay();
        autoPlayMessage = msg;
        handler.sendEmptyMessageDelayed(msg, 5000);
    }

    public void setListener(pageListenerExtraProcess l) {
        listener = l;
    }

    public void stopAutoPlay() {
        handler.removeMessages(autoPlayMessage);
    }

    /**
     * Inflates without attaching to container, sizes the inner wrapper and pads the root by the
     * given margins; no pager is bound until createView.
     */
    public InitAdView(Context context, PagerAdapter adapter, ViewGroup container, int width, int height, MatrixPointerDiptoPxLTRB margin, boolean showCursor, boolean loop, boolean useWelcomeCursor) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.ad_pager_layout, container, false);
        View layout = rootView.findViewById(R.id.ad_wrap_lay);
        layout.getLayoutParams().width = width;
        layout.getLayoutParams().height = height;
        rootView.setPadding(margin.left, margin.top, margin.right, margin.bottom);
        this.adapter = adapter;
        this.showCursor = showCursor;
        this.loop = loop;
        this.useWelcomeCursor = useWelcomeCursor;
    }

    public View createView() {
        viewPager = (ViewPager) rootView.findViewById(R.id.ad_pager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Storing the selected position lets the timer continue from wherever the user
                // swiped to.
                currentPosition = position;
                if (showCursor) {
                    cursor.setCurrentPage(toRealPosition(position));
                }
                // Marks the change so the next tick waits until about five seconds have passed.
                lastPageTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onUserPageSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // cursor stays null when showCursor is false, which refresh checks before touching it.
        if (showCursor) {
            cursor = (ViewPagerCursor) rootView.findViewById(R.id.ad_cursor);
            cursor.setPageCount(getRealCount());
            if (useWelcomeCursor) {
                cursor.setIndicatorResources(R.drawable.welcome_page_cursor_normal, R.drawable.welcome_page_cursor_selected);
            } else {
                cursor.setIndicatorResources(R.drawable.ad_page_unchoose, R.drawable.ad_page_choose);
            }
            cursor.setCurrentPage(0);
        }
        return rootView;
    }

    public void refresh() {
        // Call after the adapter data changes: with two or more banners it shows and resizes the
        // cursor and, in loop mode, jumps to the middle of the virtual range so the user can swipe
        // both ways; otherwise it hides the cursor and stops the timer.
        if (getRealCount() > 1) {
            if (cursor != null) {
                cursor.setVisibility(View.VISIBLE);
                cursor.setPageCount(getRealCount());
            }
            if(showCursor && loop) {
                // Autoplay restarts only when both the cursor and looping are on, reusing whatever
                // message code was last set.
                startAutoPlay(autoPlayMessage);
            }
            if(loop) {
                // The adapter count is 100 times the banner count, so its half is 50 times it and
                // always lands on banner 0; e.g. 3 banners start at 150.
                viewPager.setCurrentItem(((AdPageAdapter) adapter).getCount() / 2);
                currentPosition = ((AdPageAdapter) adapter).getCount() / 2;
            }
        } else {
            if (cursor != null) {
                cursor.setVisibility(View.GONE);
            }
            stopAutoPlay();
        }
    }

}
