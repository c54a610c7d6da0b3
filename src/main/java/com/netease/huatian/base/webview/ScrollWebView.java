/*
 * WebView that passes each scroll change to one optional listener, giving a scroll callback that
 * does not depend on View.setOnScrollChangeListener, which exists only from API 23. Setting a new
 * listener replaces the old one, and null removes it.
 */
package com.netease.huatian.base.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
    private OnScrollChangeListener scrollListener;

    public interface OnScrollChangeListener {
        void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ScrollWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        OnScrollChangeListener onScrollChangeListener = this.scrollListener;
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChange(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    /**
     * Takes this class's own interface type, so it overloads View's method of the same name
     * instead of overriding it.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.scrollListener = onScrollChangeListener;
    }
}
