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
    private float progress = -1.0f;
    private int scrolled = 0;
    private View scrollView;
    private int threshold = DEFAULT_THRESHOLD;

    public interface OnScrollProgressChangedListener {
        void onProgressChanged(float f);
    }

    public AnimateScroller(View view, OnScrollProgressChangedListener onScrollProgressChangedListener) {
        this.scrollView = view;
        this.listener = onScrollProgressChangedListener;
    }

    private void animateProgress(int i) {
        if (isAtBottom(this.scrollView) && i > 100 && i <= this.threshold) {
            ValueAnimator valueAnimator = this.animator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            this.animator = ValueAnimator.ofFloat((((float) i) * 1.0f) / ((float) this.threshold), 1.0f);
            this.animator.setDuration(200);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (AnimateScroller.this.listener != null) {
                        AnimateScroller.this.listener.onProgressChanged(((Float) valueAnimator.getAnimatedValue()).floatValue());
                    }
                }
            });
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

    public static boolean attachListener(View view, OnScrollProgressChangedListener onScrollProgressChangedListener, int i) {
        final AnimateScroller animateScroller = new AnimateScroller(view, onScrollProgressChangedListener);
        animateScroller.setThreshold(i);
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                    super.onScrolled(recyclerView, i, i2);
                    animateScroller.updateProgress(i2, ((RecyclerView) view).computeVerticalScrollOffset());
                }
            });
        } else if (view instanceof ListView) {
            ((ListView) view).setOnScrollListener(new AbsListView.OnScrollListener() {
                private int lastScrollY = 0;

                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                    View first = absListView.getChildAt(0);
                    int scrollY = first == null ? 0 : i * first.getHeight() - first.getTop();
                    animateScroller.updateProgress(scrollY - this.lastScrollY, this.lastScrollY);
                    this.lastScrollY = scrollY;
                }
            });
        } else if (view instanceof ScrollWebView) {
            ((ScrollWebView) view).setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i2, int i3, int i4) {
                    animateScroller.updateProgress(i2 - i4, i2);
                }
            });
        } else if (view instanceof NestedScrollView) {
            ((NestedScrollView) view).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int i, int i2, int i3, int i4) {
                    animateScroller.updateProgress(i2 - i4, i2);
                }
            });
        } else if (Build.VERSION.SDK_INT < 23) {
            return false;
        } else {
            view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i2, int i3, int i4) {
                    animateScroller.updateProgress(i2 - i4, i2);
                }
            });
        }
        return true;
    }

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

    public void updateProgress(int i, int i2) {
        int i3 = this.scrolled + i;
        this.scrolled = i3;
        int max = Math.max(i2, i3);
        float f = 1.0f;
        int i4 = this.threshold;
        if (max <= i4) {
            if (max > 0) {
                f = Math.min((((float) max) * 1.0f) / ((float) i4), 1.0f);
            } else {
                ValueAnimator valueAnimator2 = this.animator;
                if (valueAnimator2 != null) {
                    valueAnimator2.cancel();
                }
                f = 0.0f;
            }
        }
        if (f != this.progress) {
            this.progress = f;
            OnScrollProgressChangedListener onScrollProgressChangedListener = this.listener;
            if (onScrollProgressChangedListener != null) {
                onScrollProgressChangedListener.onProgressChanged(f);
            }
        }
        if (i > 0) {
            animateProgress(max);
        }
    }

    public void setThreshold(int i) {
        this.threshold = i;
    }
}
