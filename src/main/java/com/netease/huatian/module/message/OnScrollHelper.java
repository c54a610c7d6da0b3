/*
 * Watches a list's scroll events to ask for the next page once when the user nears the end, to
 * tell a direction listener when the first row is visible, and then to pass every event on to an
 * optional extra listener. Loading is a one-shot gate: onScroll clears canLoadMore before calling
 * loadMoreData, so the owner must call setCanLoadMore(true) again once another page may be
 * requested.
 */
package com.netease.huatian.module.message;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.AbsListView;

import com.netease.huatian.base.view.BaseOnTouchListener;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;

public class OnScrollHelper implements AbsListView.OnScrollListener {
    private BaseOnTouchListener.ScrollDirectionListener scrollDirectionListener;
    private AbsListView.OnScrollListener scrollListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Starts false, so nothing loads until setCanLoadMore(true) is called.
     */
    private boolean canLoadMore;

    public OnScrollHelper(@Nullable Context context, LoadMoreListener loadMoreListener) {
        Context appContext = context == null ? AppUtil.getApplication() : context
                .getApplicationContext();
        this.loadMoreListener = loadMoreListener;
    }

    public void setCanLoadMore(Boolean aBoolean) {
        // A null argument counts as false.
        this.canLoadMore = aBoolean == null ? false : aBoolean;
    }

    public void setScrollDirectionListener(BaseOnTouchListener.ScrollDirectionListener scrollDirectionListener) {
        this.scrollDirectionListener = scrollDirectionListener;
    }

    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Needs at least 5 items and the last visible row within two of the end; e.g. 20 items,
        // first 12 and 6 visible gives 18 >= 18, so it loads.
        boolean loadMore = canLoadMore && totalItemCount >= 5 && (firstVisibleItem + visibleItemCount >= totalItemCount -2) && NetworkUtils.isNetworkAvailable();
        if (loadMore) {
            // Cleared before the callback so later scroll events cannot ask for the same page
            // again before the owner re-enables loading.
            canLoadMore = false;
            loadMoreListener.loadMoreData();
        }
        // Each event with the first row visible posts a 100 ms delayed report of true; the
        // listener is checked again inside because the setter may clear it during the delay.
        if (firstVisibleItem == 0 && scrollDirectionListener != null){
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scrollDirectionListener != null){
                        scrollDirectionListener.onScrollDirection(true);
                    }
                }
            },100);
        }

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public interface LoadMoreListener {
        void loadMoreData();
    }
}
