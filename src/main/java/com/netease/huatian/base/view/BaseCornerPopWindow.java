package com.netease.huatian.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup dropped below an anchor (the toolbar, a button): a subclass gives its content view and
 * may change the window's settings or width; it is built on first show and kept.
 */
public abstract class BaseCornerPopWindow {

    private final Context context;
    private PopupWindow popupWindow;
    private View contentView;

    /**
     * Told by the subclass when the user closes the popup (a tap on its backdrop).
     */
    protected PopupWindow.OnDismissListener dismissListener;

    protected BaseCornerPopWindow(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected abstract View createContentView(LayoutInflater inflater);

    /**
     * Focusable and closed by a touch outside, on a transparent background.
     */
    protected void configureWindow(PopupWindow popupWindow) {
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The width of the popup for an anchor: the width of the screen.
     */
    protected int calculateWidth(View anchor) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public View getContentView() {
        return contentView;
    }

    public void showWithAnimation(View parent, int xOffset, int yOffset) {
        if (popupWindow == null) {
            contentView = createContentView(LayoutInflater.from(context));
            popupWindow = new PopupWindow(contentView, calculateWidth(parent),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            configureWindow(popupWindow);
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(parent, xOffset, yOffset);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
