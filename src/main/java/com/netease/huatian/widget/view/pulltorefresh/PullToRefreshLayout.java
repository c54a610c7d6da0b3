/*
 * Wraps a RecyclerView child in a pull-to-refresh layout and adds scroll-triggered load-more with
 * a footer that shows the load status. A pull or setRefreshing(true) sets refreshInProgress and
 * calls the refresh listener. A downward scroll near the end calls startLoading, which sets
 * loading, calls the load listener and attaches the footer in its loading state. The host ends
 * either task with setTaskComplete, which clears the refresh and, if a load is running, records
 * whether more data exists. The footer appears only when the RecyclerView's adapter is a
 * HeaderAdapter, and a load cannot start while a refresh is in progress.
 */
package com.netease.huatian.widget.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.netease.huatian.widget.recyclerview.HeaderAdapter;
import com.netease.huatian.widget.view.pulltorefresh.swipe.SwipeRefreshLayout;
import com.netease.huatian.widget.view.state.FooterLoadStateView;

public class PullToRefreshLayout extends ScrollChildSwipeRefreshLayout implements SwipeRefreshLayout
        .OnRefreshListener {

    private boolean refreshEnabled = true;
    private boolean loadEnabled = false;
    /**
     * True from onRefresh until setRefreshing(false); while set, canLoadMore is false and
     * setLoadingState refuses to start a load.
     */
    private boolean refreshInProgress = false;
    private boolean loading = false;
    /**
     * Set when a load ends with hasMore false, and cleared only when a new load starts; while set,
     * scrolling cannot start a load.
     */
    private boolean loadFinished = false;
    /**
     * Tracks whether the footer view is currently in the adapter, so it is added and removed once
     * each.
     */
    private boolean footerAttached = false;
    private RecyclerView recyclerView;
    private HeaderAdapter headerAdapter;
    private FooterLoadStateView footerLoadStateView;
    private SwipeListener.OnLoadListener loadListener;
    private SwipeListener.OnRefreshListener refreshListener;
    private View recyclerChild;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }

        setupColors();
        // This class's own overload of setOnRefreshListener throws, so the layout registers itself
        // through super, and hosts use the SwipeListener overload.
        super.setOnRefreshListener(this);
        // Only finds a RecyclerView among the children present at this point; if none is found,
        // the method can be called again later.
        setupRecyclerView();
    }

    /**
     * Returns true only when a HeaderAdapter is available. The adapter is cached on first success,
     * is not looked up again, and its footer is made full-span. Every footer method returns early
     * on false, so with any other adapter the footer is never shown.
     */
    private boolean initHeaderAdapter() {
        if (recyclerView == null) return false;
        if (headerAdapter != null) return true;

        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof HeaderAdapter) {
            headerAdapter = (HeaderAdapter) recyclerView.getAdapter();
            headerAdapter.setFooterFullSpan(true);
            return true;
        }
        return false;
    }

    /**
     * With more than six items, near the end means the last visible position is within the last
     * six; with 20 items, position 14 or later counts. With six or fewer items, or a non-linear
     * layout manager, it means the list cannot scroll further down.
     */
    private boolean isScrolledNearEnd(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) (recyclerView.getLayoutManager());

            int itemCount = linearLayoutManager.getItemCount();
            if (itemCount > 6) {
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                return linearLayoutManager.getChildCount() > 0 && lastVisibleItem >= itemCount - 6;
            } else {
                return !ViewCompat.canScrollVertically(recyclerView, 1);
            }
        }
        return !ViewCompat.canScrollVertically(recyclerView, 1);
    }

    private void setupColors() {
        setProgressBackgroundColorSchemeColor(Color.WHITE);
        setColorSchemeColors(Color.parseColor("#FF8278"),Color.BLACK);
    }

    private void notifyLoadMore() {
        if (loadListener != null) {
            loadListener.onLoad();
        }
    }

    /**
     * Puts the footer in its load-more state and attaches it; used when loading is enabled and not
     * finished.
     */
    private void showLoadState() {
        if (!initHeaderAdapter()) return;
        if (headerAdapter != null) {
            getFooterLoadStateView().showLoadMore();
            setFooterAttached(true);
        }
    }

    /**
     * Puts the footer in its loading state and attaches it; called when a load starts.
     */
    private void hideLoadState() {
        if (!initHeaderAdapter()) return;
        if (headerAdapter != null) {
            getFooterLoadStateView().showLoading();
            setFooterAttached(true);
        }
    }

    /**
     * Trace: startLoading while idle, enabled and not refreshing sets loading, clears
     * loadFinished, calls the load listener and shows the loading footer. Stopping with hasMore
     * false sets loadFinished and shows the finished footer; with hasMore true the footer is left
     * as it is.
     */
    private void setLoadingState(boolean loading, boolean hasMore) {
        // Acts only on a change. Starting needs loadEnabled and no refresh running; stopping is
        // always accepted.
        if (this.loading != loading && (!loading || (loadEnabled && !refreshInProgress))) {
            this.loading = loading;
            if (this.loading && !refreshInProgress) {
                loadFinished = false;
                notifyLoadMore();
                hideLoadState();
            } else {
                loadFinished = !hasMore;
                if (loadFinished) {
                    showLoadFinished();
                }
            }
        }
    }

    /**
     * Gate used by the scroll listener; all four conditions must hold. startLoading does not check
     * loadFinished, so a footer click can still start a load after the list is finished.
     */
    public boolean canLoadMore() {
        return !isLoadFinished() && isLoadEnabled() && !isRefreshInProgress() && !isLoading();
    }

    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public boolean isRefreshInProgress() {
        return refreshInProgress;
    }

    /**
     * With data in the adapter, the footer stays but shows the disabled state; with zero data
     * items it is removed.
     */
    public void resetFooter() {
        if (!initHeaderAdapter()) return;
        if (headerAdapter != null) {
            if (headerAdapter.getDataCount() != 0) {
                getFooterLoadStateView().showLoadDisabled();
                setFooterAttached(true);
            } else {
                setFooterAttached(false);
            }

        }
    }

    public void showLoadFinished() {
        if (!initHeaderAdapter()) return;
        if (headerAdapter != null) {
            getFooterLoadStateView().showLoadFinished();
            setFooterAttached(true);
        }
    }

    public void startLoading() {
        setLoadingState(true, false);
    }

    /**
     * Returns without change when the state already matches, so the same footer view is never
     * added twice.
     */
    public void setFooterAttached(boolean attached) {
        if (!initHeaderAdapter()) return;
        if (headerAdapter != null) {
            if (footerAttached == attached) return;
            footerAttached = attached;
            if (footerAttached) {
                headerAdapter.addFooterView(getFooterLoadStateView());
            } else {
                headerAdapter.removeFooterView(getFooterLoadStateView());
            }
        }
    }

    /**
     * Created lazily once and reused for every state change. A click whose type is 3 or 1 starts a
     * load through the same gate as scrolling.
     */
    public FooterLoadStateView getFooterLoadStateView() {
        if (footerLoadStateView == null) {
            footerLoadStateView = new FooterLoadStateView(getContext());
            footerLoadStateView.setOnLoadStateClickListener(new FooterLoadStateView.onLoadStateClickListener() {
                @Override
                public void onLoadStateClick(View view, int type) {
                    if (type == 3 || type == 1) {
                        startLoading();
                    }
                }
            });
        }
        return footerLoadStateView;
    }

    public SwipeListener.OnLoadListener getOnLoadListener() {
        return loadListener;
    }

    public SwipeListener.OnRefreshListener getOnRefreshListener() {
        return refreshListener;
    }

    /**
     * Only the first RecyclerView child is used, and once one is found, later calls return at
     * once. The listener requires dy > 0, so only a downward scroll near the end starts a load.
     */
    public void setupRecyclerView() {
        if (recyclerChild != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                recyclerChild = child;
                recyclerView = (RecyclerView) child;
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (canLoadMore() && isScrolledNearEnd(recyclerView) && dy > 0) {
                            startLoading();
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshInProgress = true;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setFooterLoadState(int state) {
        if (!initHeaderAdapter()) return;
        if (headerAdapter != null) {
            getFooterLoadStateView().setLoadState(state);
            setFooterAttached(true);
        }
    }

    /**
     * When the value is unchanged and enabled, the load-more footer is shown again. Enabling after
     * a finished load shows the finished footer instead, and disabling resets the footer.
     */
    public void setLoadEnable(boolean enabled) {
        if (loadEnabled == enabled) {
            if (enabled) {
                showLoadState();
            }
            return;
        }
        loadEnabled = enabled;
        if (loadEnabled) {
            if (loadFinished) {
                showLoadFinished();
            } else {
                showLoadState();
            }
        } else {
            resetFooter();
        }
    }

    public void setOnLoadListener(SwipeListener.OnLoadListener listener) {
        loadListener = listener;
    }

    public void setOnRefreshListener(SwipeListener.OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * refreshEnabled is stored even when the view's enabled state already matches; in that case
     * only the flag changes.
     */
    public void setRefreshEnable(boolean enabled) {
        refreshEnabled = enabled;
        if (enabled == isEnabled()) {
            return;
        }
        setEnabled(enabled);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The guard makes repeated calls harmless and keeps refreshInProgress in step with the
        // spinner. Starting also runs onRefresh, so the listener fires just as it does on a pull.
        if (this.refreshInProgress == refreshing) return;
        super.setRefreshing(refreshing);
        this.refreshInProgress = refreshing;
        if (refreshing) {
            onRefresh();
        }
    }

    /**
     * Ends whichever task is running: the refresh is always cleared, and a running load is
     * stopped, with hasMore deciding whether the list is marked finished.
     */
    public void setTaskComplete(boolean hasMore) {
        setRefreshing(false);
        if (isLoading()) {
            setLoadingState(false, hasMore);
        }
    }

    @Deprecated
    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Replacing the base listener would stop onRefresh from setting refreshInProgress, so
        // listeners must go through the SwipeListener overload.
        throw new RuntimeException("Don't use this method");
    }
}
