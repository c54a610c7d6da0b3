package com.netease.huatian.widget.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.huatian.widget.R;
import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.listener.OnItemLongClickListener;
import com.netease.huatian.widget.listener.OnScrollToTopAndBottomListener;
import com.netease.huatian.widget.recyclerview.ListAdapter;

/**
 * List fragment backed by a RecyclerView, with item click, long click and scroll-to-top hooks.
 */
public abstract class RecyclerFragment<T> extends ListDataFragment<T> implements
        OnItemClickListener, OnItemLongClickListener, OnScrollToTopAndBottomListener {
    RecyclerView recyclerView;
    protected ListAdapter adapter;
    
    private ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Set an adapter which extends {@link ListAdapter}
     * without setting the {@link OnItemClickListener}{@link OnItemLongClickListener} listeners.
     * 
     * @param adapter
     */
    public void setAdapter(ListAdapter adapter) {
        setAdapterWithListeners(adapter, false);
    }

    /**
     * recyclerView must already be found in onFragmentViewCreated. With withListeners false,
     * listeners already on the adapter are left as they are, and a null adapter is passed through.
     */
    public void setAdapterWithListeners(ListAdapter adapter, boolean withListeners) {
        RecyclerView recyclerView = this.recyclerView;
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        if (withListeners) {
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
        }
    }

    @Override
    public int getContentLayout() {
        // isCompactLayout defaults to true, so R.layout.j is used unless it is overridden.
        return isCompactLayout() ? R.layout.j : R.layout.g;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @IdRes
    public int getRecyclerViewId() {
        return R.id.g;
    }

    @Override
    public boolean isListEmpty() {
        // No adapter counts as empty, so a successful result then shows the empty page.
        return getAdapter() == null || getAdapter().getDataCount() == 0;
    }

    protected void configureRecyclerView(RecyclerView recyclerView) {
        // isFixedSize defaults to true. Override it when item changes can alter the RecyclerView's
        // own size.
        recyclerView.setHasFixedSize(isFixedSize());
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setItemAnimator(createItemAnimator());
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected RecyclerView.ItemAnimator createItemAnimator() {
        return new DefaultItemAnimator();
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // super runs first and builds the state views and pagingConfig. The cast requires
        // getRecyclerViewId to name a RecyclerView in the content layout.
        recyclerView = (RecyclerView) findView(getRecyclerViewId());
        configureRecyclerView(recyclerView);
    }

    /**
     * Callback method to be invoked when an item in this RecyclerView has been
     * clicked.
     *
     * @param view The ItemView within the RecyclerView that was clicked
     * @param position The position of the view in the list
     */
    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Callback method to be invoked when an item in this RecyclerView has been
     * long clicked.
     *
     * @param view The ItemView within the RecyclerView that was long clicked
     * @param position The position of the view in the list
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onScrollToTopAndBottom(boolean isScrollToTop) {
        if (getAdapter() != null) {
            // Always targets position 0; the flag only picks the scroll mode.
            getAdapter().scrollToPositionWithMode(0, isScrollToTop);
        }
    }

    protected boolean isFixedSize() {
        return true;
    }

    protected boolean isCompactLayout() {
        return true;
    }
}
