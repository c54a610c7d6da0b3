/*
 * Helpers that make a view respond only to the bottom system window inset, either by wrapping it
 * in a WindowInsetsBottomFrameLayout or by installing an insets listener directly on it.
 */
package com.netease.huatian.widget.windowinsets;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WindowInsetsUtil {

    public static ViewGroup wrapWithBottomInset(View view) {
        // 非底部inset容器时用WindowInsetsBottomFrameLayout包一层
        FrameLayout fragment;
        // Bottom-inset relative and frame layouts are returned as they are. Any other view,
        // including a WindowInsetsBottomLinearLayout, gets a new frame as parent, so it must not
        // already have one.
        if (view instanceof WindowInsetsBottomRelativeLayout
                || view instanceof WindowInsetsBottomFrameLayout) {
            return (ViewGroup) view;
        } else {
            fragment = new WindowInsetsBottomFrameLayout(view.getContext());
            fragment.addView(view);
        }
        return fragment;
    }

    /**
     * Keeps only the bottom system window inset when insets are applied to the view.
     */
    @TargetApi(20)
    public static void applyBottomInsetListener(final View view) {
        // The narrowed insets go to the view's own onApplyWindowInsets, which keeps its default
        // handling. With fitsSystemWindows set, only the bottom inset takes effect. The layout
        // classes call this only from API 20.
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                return v.onApplyWindowInsets(
                        insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
            }
        });
    }
}
