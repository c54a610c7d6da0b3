/*
 * Resizes and moves the floating window to a given rectangle in one step. It rescales the
 * full-size web container so its content fills the new bounds, then writes the bounds into the
 * window's layout params and applies them through the WindowManager. It keeps no state beyond the
 * views it wraps, so callers create one per change.
 */
package com.netease.huatian.music.play;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.WindowManager;

public class FloatViewWrapper {
    private FloatView floatView;
    private WindowManager windowManager;
    private ViewGroup webContainer;
    private Rect floatViewBounds = new Rect();

    public FloatViewWrapper(FloatView floatView, WindowManager wm) {
        this.floatView = floatView;
        this.windowManager = wm;
        webContainer = floatView.getWebViewContainer();
    }

    private void applyScaleToContainer(Rect bounds) {

        ViewGroup.MarginLayoutParams webLayoutParams =
                (ViewGroup.MarginLayoutParams) webContainer.getLayoutParams();

        // The container's layout size stays fixed, so scale is bounds over that size; full-screen
        // bounds give 1, which FloatView.isExpanded reads as expanded.
        float scaleX = (float) (bounds.width() * 1.0 / webLayoutParams.width);
        float scaleY = (float) (bounds.height() * 1.0 / webLayoutParams.height);

        webContainer.setScaleY(scaleY);
        webContainer.setScaleX(scaleX);

        // Same centre-pivot margin correction as when FloatView first builds the container.
        webLayoutParams.leftMargin = - (int) (webLayoutParams.width * 1.0 * (1 - webContainer.getScaleX()) / 2);
        webLayoutParams.topMargin = - (int) (webLayoutParams.height * 1.0 * (1 - webContainer.getScaleY()) / 2);
        webContainer.setLayoutParams(webLayoutParams);
    }

    private WindowManager.LayoutParams getWindowParams() {
        return (WindowManager.LayoutParams) floatView.getLayoutParams();
    }

    private void updateWindowLayout(WindowManager.LayoutParams windowParams) {
        windowManager.updateViewLayout(floatView, windowParams);
    }

    public void setBounds(Rect bounds) {
        applyScaleToContainer(bounds);

        WindowManager.LayoutParams windowParams = getWindowParams();
        windowParams.x = bounds.left;
        windowParams.y = bounds.top;
        windowParams.width = bounds.width();
        windowParams.height = bounds.height();
        updateWindowLayout(windowParams);
    }
}
