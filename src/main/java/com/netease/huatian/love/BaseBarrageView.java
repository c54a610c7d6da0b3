package com.netease.huatian.love;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Vertical list of rows that scrolls one row at a time. Every 3000 ms the first row leaves, the
 * rest move up, and the hidden last row comes in.
 */
public class BaseBarrageView extends LinearLayout {


    //是否在滚动
    private boolean running;
    private OnScrollToEndListener scrollListener;
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            animateChildren();
        }
    };
    private Handler handler = new Handler();
    public BaseBarrageView(Context context) {
        this(context,null);
    }

    public BaseBarrageView(Context context,@Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BaseBarrageView(Context context, @Nullable AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setOrientation(VERTICAL);
    }

    private void animateChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // The last row is GONE while idle, so every child is made visible before the step
            // animates.
            child.setVisibility(View.VISIBLE);
            if (i == 0) {
                child.setAlpha(1f);
                ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(child);
                animatorCompat.translationY(-child.getHeight());
                animatorCompat.alpha(0f);
                animatorCompat.setDuration(400);
                animatorCompat.setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {}

                    // Only the first row's end callback drives the loop, so each step is scheduled
                    // once.
                    @Override
                    public void onAnimationEnd(View view) {
                        // The row that left is hidden and moved to the end, where it becomes the
                        // next incoming row. Its translation is reset so it lays out normally
                        // there.
                        view.setVisibility(GONE);
                        removeView(view);
                        addView(view);
                        view.setTranslationY(0f);
                        if (scrollListener != null) {
                            // The listener gets the recycled row to rebind and decides whether
                            // another step is posted. Without a listener no further step is
                            // posted.
                            boolean more = scrollListener.onScrolledToEnd(view);
                            if (more && running) {
                                handler.postDelayed(scrollRunnable,3000);
                            } else {
                                stopScroll();
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(View view) {}
                });
                animatorCompat.start();
            } else if (i == count - 1) {
                child.setAlpha(0f);
                ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(child);
                animatorCompat.translationY(-child.getHeight());
                animatorCompat.alpha(1f);
                animatorCompat.setDuration(400);
                animatorCompat.setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {}

                    @Override
                    public void onAnimationEnd(View view) {
                        view.setTranslationY(0f);
                    }

                    @Override
                    public void onAnimationCancel(View view) {}
                });
                animatorCompat.start();
            } else {
                child.setAlpha(1f);
                ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(child);
                animatorCompat.translationY(-child.getHeight());
                animatorCompat.setDuration(400);
                animatorCompat.setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {}

                    @Override
                    public void onAnimationEnd(View view) {
                        view.setTranslationY(0f);
                    }

                    @Override
                    public void onAnimationCancel(View view) {}
                });
                animatorCompat.start();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void startScroll() {
        // With one row or none there is nothing to rotate, so scrolling never starts.
        if (getChildCount() > 1) {
            this.running = true;
            handler.postDelayed(scrollRunnable,3000);
        } else {
            this.running = false;
        }
    }

    public void stopScroll() {
        handler.removeCallbacks(scrollRunnable);
        running = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending step so nothing is posted after the view leaves the window.
        stopScroll();
    }

    /**
     * Replaces all rows. The last one starts GONE and is the first to come in.
     */
    public void setBarrageViews(List<View> views) {
        removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            addView(view);
            if (i == views.size() - 1) {
                view.setVisibility(GONE);
            }
        }
    }

    public void setOnScrollToEndListener(OnScrollToEndListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollToEndListener {

        /**
         * @return true : keep scrolling after the next delay
         *         false : stop scrolling
         */
        boolean onScrolledToEnd(View view);

    }

}
