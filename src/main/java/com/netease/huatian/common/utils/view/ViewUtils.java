package com.netease.huatian.common.utils.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Small view operations that tolerate null views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Animates {@code view}'s alpha from {@code from} to {@code to} after {@code delay} ms. */
    public static void alphaAnimate(View view, long duration, long delay, float from, float to) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(from);
        if (duration <= 0 && delay <= 0) {
            view.setAlpha(to);
            return;
        }
        view.animate().alpha(to).setDuration(Math.max(0, duration)).setStartDelay(Math.max(0, delay)).start();
    }

    /** Shows {@code view} and fades it in from transparent. */
    public static void fadeIn(View view, long duration) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        alphaAnimate(view, duration, 0, 0f, 1f);
    }

    /** Takes {@code view} out of its parent, if it has one. */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static void setBackground(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
