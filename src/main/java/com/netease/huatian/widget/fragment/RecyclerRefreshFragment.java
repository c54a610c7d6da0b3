/*
 * Adds pull-to-refresh and load-more to a RecyclerView list fragment through a
 * PullToRefreshLayout. The layout's refresh and load gestures call the overridable onRefresh and
 * onLoadMore. Task results mark the layout complete, and paging-config changes switch load-more on
 * or off. Load-more is also suppressed while the list is short. A toolbar double tap either starts
 * a refresh or scrolls the list.
 */
package com.netease.huatian.widget.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.huatian.widget.R;
import com.netease.huatian.widget.base.PagingConfig;
import com.netease.huatian.widget.base.TaskState;
import com.netease.huatian.widget.listener.OnDoubleTapListener;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;

import java.util.List;

public abstract class RecyclerRefreshFragment<T> extends RecyclerFragment<T> implements OnDoubleTapListener {
    PullToRefreshLayout refreshLayout;
    public PullToRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @IdRes
    public int getRefreshLayoutId() {
        return R.id.f;
    }

    /**
     * Short means every item is already laid out as a child, or there are fewer than 8 items. For
     * example, 20 items with 6 children is not short, while 7 items always is. Without a layout
     * manager it reports false.
     */
    protected boolean isContentShort() {
        if (getRecyclerView().getLayoutManager() != null) {
            RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
            return layoutManager.getChildCount() >= layoutManager.getItemCount() || layoutManager.getItemCount() < 8;
        }
        return false;
    }

    public void onLoadMore() {

    }

    /**
     * The null check matters because applyPagingConfig runs during the ListDataFragment view
     * setup, before refreshLayout is assigned in onFragmentViewCreated, so the first call finds no
     * layout.
     */
    public void setLoadEnable2(boolean isEnable) {
        PullToRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setLoadEnable(isEnable);
        }
    }

    public void onRefresh() {

    }


    public void setRefreshEnable2(boolean isEnable) {
        PullToRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setRefreshEnable(isEnable);
        }
    }

    public void setRefreshing2(boolean refreshing) {
        PullToRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    public void setTaskComplete(boolean isComplete) {
        PullToRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setTaskComplete(isComplete);
        }
    }

    /**
     * Shows the loading state before asking the subclass to reload. onRetry uses this, so the
     * retry buttons on the empty, no-network and error views restart loading.
     */
    public void startRefresh() {
        showLoading();
        onRefresh();
    }

    @Override
    public int getContentLayout() {
        return isCompactLayout() ? R.layout.i : R.layout.h;
    }

    @Override
    public void onRetry() {
        startRefresh();
    }

    @Override
    public void onDoubleTap(View view) {
        // Refreshes only when refresh is enabled and a LinearLayoutManager reports the first
        // visible item at 0. Any other layout manager, or a scrolled list, takes the scroll branch
        // instead.
        if ((getRefreshLayout() != null && getRefreshLayout().isRefreshEnabled() &&
                getRecyclerView().getLayoutManager() != null &&
                (getRecyclerView().getLayoutManager() instanceof LinearLayoutManager) &&
                ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition() == 0)
                && refreshLayout.isRefreshEnabled()) {
            setRefreshing2(true);
        } else {
            onScrollToTopAndBottom(false);
        }
    }

    @Override
    public boolean shouldEnableLoad(List<T> list, int dataType) {
        return !isContentShort() && super.shouldEnableLoad(list, dataType);
    }

    @Override
    public void onTaskResult(boolean append, int taskState) {
        // The layout is told whether the task succeeded before the parent picks which state view
        // to show.
        setTaskComplete(TaskState.isSuccess(taskState));
        super.onTaskResult(append, taskState);
    }

    @Override
    public void onPagingConfigChanged(PagingConfig pagingConfig) {
        // Only the load switch is forwarded; the refresh flag in the config does not reach the
        // layout here.
        setLoadEnable2(pagingConfig.isLoadEnable());
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Parent setup runs first, so the RecyclerView has already been found and configured when
        // the refresh layout is wired and set up below.
        super.onFragmentViewCreated(view, savedInstanceState);
        refreshLayout = (PullToRefreshLayout) findView(getRefreshLayoutId());

        refreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RecyclerRefreshFragment.this.onRefresh();
            }
        });

        refreshLayout.setOnLoadListener(new SwipeListener.OnLoadListener() {
            @Override
            public void onLoad() {
                RecyclerRefreshFragment.this.onLoadMore();
            }
        });
        refreshLayout.setupRecyclerView();

        if (getToolbar() != null) {
            getToolbar().addDoubleTapListener(this);
        }
    }
}
