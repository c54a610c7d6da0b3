package com.netease.huatian.base.webview;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Decides how a web page is shown, from its address and from the hosting fragment:
 * "style" in the query turns on the themed bar; "fullscreen=1" (or bindStyle with needFill) lays
 * the page under the bar, whose title fades in as the page scrolls; "finishOnBack=1" closes the
 * page on back instead of going back through its history; an address with "wrapper=1" opens as a
 * new page through the router, and "finishAfterOpen=1" closes this one afterwards.
 */
public class WebFragmentStyleProxy {

    /**
     * The web page's bar.
     */
    public interface IActionBar {
        void applyTheme(boolean themed);

        void setupActions();

        /**
         * Colors the bar; the value is used as a color.
         */
        void setTitleRes(int color);

        void applyAlpha(float alpha);
    }

    private final Activity activity;
    private IActionBar actionBar;
    private boolean themed;
    private boolean fill;
    private boolean finishOnBack;
    private boolean actionbarBg = true;

    public WebFragmentStyleProxy(Activity activity) {
        this.activity = activity;
    }

    private static Uri parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.isHierarchical() ? uri : null;
    }

    private static boolean isFlagSet(Uri uri, String key) {
        return uri != null && "1".equals(uri.getQueryParameter(key));
    }

    public void parseStyle(String url) {
        Uri uri = parse(url);
        if (uri == null) {
            return;
        }
        themed = !TextUtils.isEmpty(uri.getQueryParameter("style"));
        fill = isFlagSet(uri, "fullscreen");
        finishOnBack = isFlagSet(uri, "finishOnBack");
    }

    /**
     * Sets the bar up for this page. Returns the web view to use for a page laid under the bar,
     * or null for a plain web view.
     */
    public WebView createWebView(IActionBar bar) {
        this.actionBar = bar;
        if (bar == null) {
            return null;
        }
        bar.setupActions();
        bar.applyTheme(themed);
        bar.setTitleRes(actionbarBg ? Color.WHITE : Color.TRANSPARENT);
        if (!fill || activity == null) {
            return null;
        }
        ScrollWebView webView = new ScrollWebView(activity);
        bar.applyAlpha(0f);
        AnimateScroller.attachWithDefault(webView, new AnimateScroller.OnScrollProgressChangedListener() {
            @Override
            public void onProgressChanged(float progress) {
                if (actionBar != null) {
                    actionBar.applyAlpha(progress);
                }
            }
        });
        return webView;
    }

    /**
     * isActionbarBg: whether the bar has its own background; needFill: whether the page fills
     * the space under the bar.
     */
    public void bindStyle(boolean isActionbarBg, boolean needFill) {
        actionbarBg = isActionbarBg;
        fill = fill || needFill;
        if (actionBar != null) {
            actionBar.setTitleRes(isActionbarBg ? Color.WHITE : Color.TRANSPARENT);
        }
    }

    public boolean hasCustomLayout() {
        return fill;
    }

    /**
     * Lays the page over the whole parent and keeps the bar above it.
     */
    public void addContentView(RelativeLayout parent, View contentView, View actionbar) {
        if (contentView != null) {
            parent.addView(contentView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (actionbar != null) {
            actionbar.bringToFront();
        }
    }

    public boolean isWrapperUrl(String url) {
        Uri uri = parse(url);
        return isFlagSet(uri, "wrapper") && !isFlagSet(uri, "isOverride");
    }

    public boolean shouldFinishAfterOpen(String url) {
        return isFlagSet(parse(url), "finishAfterOpen");
    }

    public boolean isFinishOnBack() {
        return finishOnBack;
    }
}
