/*
 * Turns vertical scrolling of a view into a progress value from 0 to 1 and reports it to a
 * listener; the value reaches 1 once scrolling passes a pixel threshold (200dp by default).
 * attachListener creates a scroller and hooks the scroll callback that fits the view type. Each
 * callback passes a delta and an offset to updateProgress, which sums the deltas, takes the larger
 * of that sum and the offset, and notifies only on change. When a downward scroll ends at the
 * bottom before reaching the threshold, animateProgress animates the rest of the way to 1 over 200
 * ms.
 */
package com.netease.huatian.base.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.huatian.common.utils.DpAndPxUtils;

public class AnimateScroller {
    public static final int DEFAULT_THRESHOLD = DpAndPxUtils.dpToPx(200.0f);
    private ValueAnimator animator;
    private OnScrollProgressChangedListener listener;
    /**
     * -1 lies outside the 0 to 1 range updateProgress produces, so the first call always notifies
     * the listener.
     */
    private float progress = -1.0f;
    /**
     * Running sum of every deltaY received; it is never reset.
     */
    private int scrolled = 0;
    private View scrollView;
    private int threshold = DEFAULT_THRESHOLD;

    public interface OnScrollProgressChangedListener {
        void onProgressChanged(float progress);
    }

    public AnimateScroller(View view, OnScrollProgressChangedListener onScrollProgressChangedListener) {
        this.scrollView = view;
        this.listener = onScrollProgressChangedListener;
    }

    /**
     * Runs only when the view cannot scroll further down and the offset is above 100 px and at
     * most the threshold. Example: threshold 600 and offset 300 animate from 0.5 to 1.0.
     * Cancelling a running animator also fires its end listener, which reports 1.0.
     */
    private void animateProgress(int offset) {
        if (isAtBottom(this.scrollView) && offset > 100 && offset <= this.threshold) {
            ValueAnimator valueAnimator = this.animator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            this.animator = ValueAnimator.ofFloat((((float) offset) * 1.0f) / ((float) this.threshold), 1.0f);
            this.animator.setDuration(200);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (AnimateScroller.this.listener != null) {
                        AnimateScroller.this.listener.onProgressChanged(((Float) valueAnimator.getAnimatedValue()).floatValue());
                    }
                }
            });
            // Runs on normal end and on cancel, in both cases reporting exactly 1.0.
            this.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    if (AnimateScroller.this.listener != null) {
                        AnimateScroller.this.listener.onProgressChanged(1.0f);
                    }
                }
            });
            this.animator.start();
        }
    }

    public static boolean attachWithDefault(View view, OnScrollProgressChangedListener onScrollProgressChangedListener) {
        return attachListener(view, onScrollProgressChangedListener, DEFAULT_THRESHOLD);
    }

    /**
     * Returns false only for a plain View below API 23, where View.setOnScrollChangeListener does
     * not exist. ListView and NestedScrollView listeners replace any already set, whereas
     * RecyclerView adds one. The scroller stays reachable only through the registered listener.
     */
    public static boolean attachListener(View view, OnScrollProgressChangedListener onScrollProgressChangedListener, int threshold) {
        final AnimateScroller animateScroller = new AnimateScroller(view, onScrollProgressChangedListener);
        animateScroller.setThreshold(threshold);
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The RecyclerView callback gives only deltas, so the absolute offset is
                    // computed here.
                    animateScroller.updateProgress(dy, ((RecyclerView) view).computeVerticalScrollOffset());
                }
            });
        } else if (view instanceof ListView) {
            ((ListView) view).setOnScrollListener(new AbsListView.OnScrollListener() {
                private int lastScrollY = 0;

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    View first = absListView.getChildAt(0);
                    // ListView gives no pixel offset, so this estimates it as if every row were as
                    // tall as the first visible one. Example: row 3 of height 100 with top -20
                    // gives 3*100+20 = 320.
                    int scrollY = first == null ? 0 : firstVisibleItem * first.getHeight() - first.getTop();
                    // The offset passed is the previous estimate, so it lags one callback behind
                    // the delta.
                    animateScroller.updateProgress(scrollY - this.lastScrollY, this.lastScrollY);
                    this.lastScrollY = scrollY;
                }
            });
        } else if (view instanceof ScrollWebView) {
            ((ScrollWebView) view).setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    animateScroller.updateProgress(scrollY - oldScrollY, scrollY);
                }
            });
        } else if (view instanceof NestedScrollView) {
            ((NestedScrollView) view).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    animateScroller.updateProgress(scrollY - oldScrollY, scrollY);
                }
            });
        } else if (Build.VERSION.SDK_INT < 23) {
            return false;
        } else {
            view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    animateScroller.updateProgress(scrollY - oldScrollY, scrollY);
                }
            });
        }
        return true;
    }

    /**
     * A ListView or RecyclerView with no adapter or no items counts as not at the bottom, so no
     * animation starts. Any other view is at the bottom when it cannot scroll down; null gives
     * false.
     */
    private boolean isAtBottom(View view) {
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            if (listView.getAdapter() == null || listView.getAdapter().getCount() <= 0 || listView.canScrollVertically(1)) {
                return false;
            }
            return true;
        } else if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 0 || recyclerView.canScrollVertically(1)) {
                return false;
            }
            return true;
        } else if (view == null || view.canScrollVertically(1)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Example with threshold 600: sum 150 and scrollY 240 give max 240 and progress 0.4. A max
     * above 600 gives 1. A max of 0 or less gives 0 and cancels any animation. The animation
     * toward 1 is only attempted when scrolling down.
     */
    public void updateProgress(int deltaY, int scrollY) {
        int scrolled = this.scrolled + deltaY;
        this.scrolled = scrolled;
        int max = Math.max(scrollY, scrolled);
        float progress = 1.0f;
        int threshold = this.threshold;
        if (max <= threshold) {
            if (max > 0) {
                progress = Math.min((((float) max) * 1.0f) / ((float) threshold), 1.0f);
            } else {
                ValueAnimator animator = this.animator;
                if (animator != null) {
                    animator.cancel();
                }
                progress = 0.0f;
            }
        }
        if (progress != this.progress) {
            this.progress = progress;
            OnScrollProgressChangedListener listener = this.listener;
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
        if (deltaY > 0) {
            animateProgress(max);
        }
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
