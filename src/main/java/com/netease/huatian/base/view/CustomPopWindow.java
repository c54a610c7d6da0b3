/*
 * The builder writes straight into the private fields of one CustomPopWindow. create() then calls
 * build(), which makes a new PopupWindow from whatever those fields hold at that moment. Setters
 * called after create() do not reach the window that was built until create() runs again. The show
 * and dismiss calls do nothing while no window has been built.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow put together by a PopupWindowBuilder: the content layout, its size, the
 * animation and focus, and the dismiss listener. create() inflates the content and builds the
 * window once; the caller shows it at an anchor or a location.
 */
public class CustomPopWindow {

    private final Context mContext;
    private PopupWindow mPopupWindow;
    private View mContentView;
    private int mLayoutId;
    /**
     * Both sizes default to wrap_content, so the content's own measured size is used unless size()
     * is called.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * -1 marks that no animation style was chosen, and then the window keeps its default
     * animation.
     */
    private int mAnimationStyle = -1;
    /**
     * Focusable unless the builder turns it off.
     */
    private boolean mFocusable = true;
    private PopupWindow.OnDismissListener mOnDismissListener;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        // Before create() nothing is shown, but this is still returned so that chained calls work.
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        }
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow != null) {
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
        return this;
    }

    public void dismiss() {
        // Does nothing before create().
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private PopupWindow build() {
        // The inflated view is kept between builds. setView clears it, so a new layout id is
        // inflated on the next build.
        if (mContentView == null) {
            mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        }
        // Each build makes a fresh window. A window made by an earlier create() is not dismissed
        // here.
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        // A transparent background lets a touch outside close the window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(mFocusable);
        mPopupWindow.setOutsideTouchable(true);
        // Without a listener, the window's dismiss listener is left unset.
        if (mOnDismissListener != null) {
            mPopupWindow.setOnDismissListener(mOnDismissListener);
        }
        // Measured here so that a wrap_content size is known before the first show.
        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // create() ignores this return value and hands back the CustomPopWindow instead.
        return mPopupWindow;
    }

    /**
     * Each builder owns exactly one CustomPopWindow, made in its constructor. Every create() on
     * the same builder returns that same object.
     */
    public static class PopupWindowBuilder {
        private final CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(@LayoutRes int layoutId) {
            mCustomPopWindow.mLayoutId = layoutId;
            // Dropping the cached view forces the new layout to be inflated at the next build.
            mCustomPopWindow.mContentView = null;
            return this;
        }

        /**
         * Pixel sizes or the ViewGroup.LayoutParams constants, passed as they are to the
         * PopupWindow constructor.
         */
        public PopupWindowBuilder size(int width, int height) {
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(@StyleRes int animationStyle) {
            mCustomPopWindow.mAnimationStyle = animationStyle;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopWindow.mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            mCustomPopWindow.mOnDismissListener = listener;
            return this;
        }

        /**
         * All settings must be made before this call, because build() reads them only here.
         */
        public CustomPopWindow create() {
            mCustomPopWindow.build();
            return mCustomPopWindow;
        }
    }
}
