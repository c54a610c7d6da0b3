/*
 * Frame layout hosting a ViewPager that auto-advances through a looping page list, with an
 * optional page indicator at its bottom. Subclasses build page views in createItemView.
 * setupAdapter wires a LoopPageAdapter to them, and setData feeds the items, toggling visibility,
 * the auto-advance timer and the indicator. A LoopRunnable posted on this view moves to the next
 * page every five seconds, and each page selection resets its timer. Virtual pager positions are
 * folded back to real indexes before reaching the ICursor. setupAdapter must run first, since
 * setData only changes visibility while adapter is null.
 */
package com.netease.huatian.widget.looppager;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @param <V> 页面View类型
 * @param <D> 数据类型
 */
public abstract class LoopViewPager<V extends View, D> extends FrameLayout {

    public ViewPager viewPager;

    public LoopPageAdapter adapter;

    /**
     * Optional page indicator; while null, all indicator updates are skipped.
     */
    private ICursor cursor;

    /**
     * Receives onPageChanged on each page selection and onAutoScroll from nextPage.
     */
    private PageListenerExtraProcess pageListener;

    //循环Runnable
    private LoopRunnable loopRunnable;

    //当前页码
    private int currentPosition = 0;

    //循环滚动的时间发射源
    class LoopRunnable implements Runnable {

        //上次切换时间
        private long lastSwitchTime = 0;
        /**
         * Held weakly; once the view is collected, scheduleNext stops reposting and the loop ends.
         */
        private final WeakReference<View> viewRef; // 弱引用

        // 传递进去，方便操作View
        public LoopRunnable(View view) {
            viewRef = new WeakReference<>(view);
        }

        // 发送轮播消息
        private void scheduleNext(long delayMillis) {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().postDelayed(this, delayMillis);
            }
        }

        /**
         * 重置
         */
        public void resetTimer() {
            // Marks now as the last switch, so run waits a full five seconds from here.
            lastSwitchTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // With one page or none it returns without rescheduling, which ends the loop until
            // startLoop posts it again.
            if (getAdapterCount() <= 1) {
                return;
            }
            //如果当前的时间已经超过约定时间重发
            long diff = 5000L - System.currentTimeMillis() + lastSwitchTime;
            // diff is the time left of the 5000 ms interval since the last switch. For example, a
            // swipe 1500 ms ago gives 3500, so the run is pushed back by that much; with under
            // 1000 ms left it advances now.
            if (diff >= 1000) {
                scheduleNext(diff);
                return;
            }

            // Only a LoopViewPager referent can be advanced; the next run is still scheduled five
            // seconds out either way.
            if (viewRef != null && viewRef.get() instanceof LoopViewPager) {
                LoopViewPager loopViewPager = (LoopViewPager) viewRef.get();
                loopViewPager.nextPage();
            }
            scheduleNext(5000L);
        }

    }


    public LoopViewPager(@NonNull Context context) {
        super(context);
        initView();
    }

    public LoopViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoopViewPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 获取真实的页数
     */
    private int getAdapterCount() {
        // With looping, the adapter reports 100 times the items, so the real size comes from
        // lastCount, the size seen at the adapter's last getCount call.
        return loopEnabled ? adapter.getLastCount() : adapter.getCount();
    }

    /**
     * 设置adapter,并且注册监听器
     */
    private void setAdapter(LoopPageAdapter adapter) {
        ViewPager tempViewPager = viewPager;
        this.adapter = adapter;
        tempViewPager.setAdapter(adapter);
        //注册监听器
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps nextPage counting from the page actually shown, including after a swipe.
                currentPosition = position;

                if (cursor != null) {
                    cursor.setCurrentPage(toRealPosition(position));
                }

                // Any selection postpones the next auto-advance by a full interval.
                if (loopRunnable != null) {
                    //重置计时
                    loopRunnable.resetTimer();
                }

                if (pageListener != null) {
                    //手动切换的监听事件
                    pageListener.onPageChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //如果有指示器则更新
        if (cursor != null) {
            // The indicator starts on the first dot; updateCursor may then move the pager to its
            // middle.
            cursor.setPageCount(getAdapterCount());
            cursor.setCurrentPage(0);
            updateCursor();
        }
        startLoop();
    }

    private int dp2px(int dp) {
        // Uses the system display density and rounds half up: 7 dp at density 3.0 gives 21.5,
        // which is cast to 21.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 转为真实位置
     */
    private int toRealPosition(int position) {
        // Folds a virtual position onto an item index, e.g. 152 with 3 items gives 2; needs a
        // positive lastCount.
        if (loopEnabled) {
            position = position % adapter.getLastCount();
        }
        return position;
    }

    /**
     * Only assigned, to true, in initView, so the looping branches are the ones taken.
     */
    private boolean loopEnabled;

    /**
     * 初始化ViewPager
     */
    private void initView() {
        viewPager = new ViewPager(getContext());
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // cursor is still null during construction, so this adds nothing; setCursorState attaches
        // the indicator later.
        attachCursor();
        loopEnabled = true;
    }


    /**
     * 开始循环
     */
    private void startLoop() {
        // Reuses one runnable so that removeCallbacks in stopLoop can find it.
        if (loopRunnable == null) {
            loopRunnable = new LoopRunnable(this);
        }
        postDelayed(loopRunnable, 5000L);
    }

    /**
     * 结束循环
     */
    private void stopLoop() {
        removeCallbacks(loopRunnable);
    }


    /**
     * 创建ItemView
     */
    protected abstract V createItemView(D item);

    /**
     * 设置适配器
     */
    public void setupAdapter() {
        // The anonymous adapter forwards page creation to this view's createItemView.
        setAdapter(new LoopPageAdapter<V, D>() {
            @Override
            protected V createView(D item) {
                return LoopViewPager.this.createItemView(item);
            }
        });
    }


    /**
     * 设置数据
     */
    public void setData(List<D> data) {
        // Without an adapter, only visibility changes below.
        if (adapter != null) {
            adapter.setItems(data);
        }
        if (data == null || data.size() <= 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (adapter != null) {
                // A single item gets no auto-advance; two or more start the timer.
                if (data.size() == 1) {
                    stopLoop();
                } else {
                    startLoop();
                }
                adapter.setItems(data);
                adapter.notifyDataSetChanged();
                // updateCursor shows the dots and recentres the pager when there is more than one
                // item.
                updateCursor();
            }
        }
    }

    /**
     * 切换到下一页
     */
    public void nextPage() {
        // Wraps at the virtual count: with 3 items the count is 300, so 299 wraps to 0.
        currentPosition++;
        currentPosition = currentPosition % adapter.getCount();
        //平滑滚动
        boolean isSmooth = currentPosition == 0 ? false : currentPosition - viewPager.getCurrentItem() == 1;
        // Scrolls smoothly only when the target is exactly one past the pager's current item;
        // wrapping to 0 or any larger gap jumps without animation.
        viewPager.setCurrentItem(currentPosition, isSmooth);

        if (pageListener != null) {
            //自动切换的监听事件
            pageListener.onAutoScroll();
        }

    }

    /**
     * lastcount>1 时启动轮播，反之停止轮播
     */
    public void updateCursor() {
        if (cursor == null) {
            return;
        }
        if (getAdapterCount() > 1) {
            cursor.getCursorView().setVisibility(VISIBLE);
            cursor.setPageCount(getAdapterCount());
            if (loopEnabled) {
                startLoop();
                // Starts mid-range so swipes in both directions have room. With 3 items the count
                // is 300 and the position is 150, which is item 150 % 3 = 0, since the midpoint is
                // always a multiple of the item count.
                viewPager.setCurrentItem(adapter.getCount() / 2);
                currentPosition = adapter.getCount() / 2;
            }
        } else {
            // With one page or none, the dots are hidden and the timer is cancelled.
            cursor.getCursorView().setVisibility(GONE);
            stopLoop();
        }
    }

    /**
     * 关联游标
     */
    public void setCursorState(ICursor cursor) {
        this.cursor = cursor;
        attachCursor();
    }

    /**
     * 将游标关联到ViewPager
     */
    private void attachCursor() {
        if (cursor != null) {
            // Skips adding when the indicator is already a child, so repeated calls don't
            // duplicate it.
            if (indexOfChild(cursor.getCursorView()) < 0) {
                int defaultMargin = dp2px(7);
                // The indicator is 7 dp tall, centred at the bottom with a 7 dp bottom margin.
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, defaultMargin);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.bottomMargin = defaultMargin;
                addView(cursor.getCursorView(), params);
            }
        }
    }

    /**
     * 页码监听,监听器中区分自动轮播和手动切换的事件
     *
     * @param listener
     */
    public void setListerClassName(PageListenerExtraProcess listener) {
        pageListener = listener;
    }

    /**
     * 页码翻页监听器
     */
    public interface PageListenerExtraProcess {
        void onAutoScroll();

        void onPageChanged();
    }

    /**
     * 游标接口,可自定义游标View
     */
    public interface ICursor {
        /**
         * 设置页码总数
         * 当viewPager页码总数发生变化时会立即调用该函数
         *
         * @param count 页码总数
         */
        void setPageCount(int count);

        /**
         * 设置当前页
         * 当viewPager页码变化时会立即调用该函数
         *
         * @param currentPage 当前页
         */
        void setCurrentPage(int currentPage);

        /**
         * 获取游标View
         */
        View getCursorView();
    }
}
