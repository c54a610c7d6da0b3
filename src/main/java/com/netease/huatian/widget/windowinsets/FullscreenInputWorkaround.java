/*
 * On every global layout of the given view, compares the visible window height with the root view
 * height and sets the view's layout height to match. The constructor registers the listener and
 * keeps the view's LayoutParams object, which adjustLayoutForInput then changes in place. The view
 * must therefore already have layout params when create is called. Each detected change also
 * reports show or hide to the optional listener.
 */
package com.netease.huatian.widget.windowinsets;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Resizes a view to the visible window area when the soft keyboard shows or hides,
 * for full screen windows that do not resize by themselves.
 */
public class FullscreenInputWorkaround {
    private Activity activity;
    private View view;
    /**
     * Starts at 0, so the first global layout with a nonzero visible height always runs an
     * adjustment and a listener call.
     */
    private int lastVisibleHeight;
    private ViewGroup.LayoutParams layoutParams;
    private InputShowListener listener;

    public interface InputShowListener{
        void inputShow(boolean show);
    }

    public static FullscreenInputWorkaround create(Activity activity, View view, InputShowListener listener){
        return new FullscreenInputWorkaround(activity, view, listener);
    }

    private FullscreenInputWorkaround(Activity activity, View view, InputShowListener listener){
        this.activity = activity;
        this.listener = listener;
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustLayoutForInput();
                    }
                });
        layoutParams = this.view.getLayoutParams();
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // 从API 19起加上顶部偏移（状态栏高度）
        int top = r.top;
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        if (Build.VERSION.SDK_INT >= 19) {
            return rect.bottom - rect.top + top;
        } else {
            return rect.bottom - rect.top;
        }
    }

    private void adjustLayoutForInput() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int heightDiff = view.getRootView().getHeight() - visibleHeight;
            // A gap larger than a quarter of the root height counts as the keyboard shown. With a
            // 2000 px root and 1200 px visible, the gap of 800 exceeds 500, so the height becomes
            // 1200; a 50 px gap restores the full 2000.
            if (heightDiff > view.getRootView().getHeight() / 4) {
                // keyboard probably just became visible
                layoutParams.height = view.getRootView().getHeight() - heightDiff;
                if(listener != null){
                    listener.inputShow(true);
                }
            } else {
                // keyboard probably just became hidden
                layoutParams.height = view.getRootView().getHeight();
                if(listener != null){
                    listener.inputShow(false);
                }
            }
            view.requestLayout();
            // Stored only after adjusting, so the global layouts caused by requestLayout itself
            // see an unchanged height and do nothing.
            lastVisibleHeight = visibleHeight;
        }
    }
}
