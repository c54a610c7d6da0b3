/*
 * A list that shows an external floating header, outStickyView, whenever the row that the adapter
 * marks as sticky has scrolled off the top. Each scroll callback first reaches the optional
 * outside listener, then unwraps a header-wrapping adapter. If the first visible position is
 * sticky, the child just after the header views is remembered, and the floating view is shown or
 * hidden according to that child's position.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

public class StickHeadListView extends ScrollDisabledListView {

    public StickHeadListView(Context context) {
        super(context);
    }

    /**
     * Receives every scroll and scroll-state callback after the list's own handling.
     */
    private OnScrollListener scrollListener;
    public void setScrollListener(OnScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (getAdapter() == null) return;
        ListAdapter adapter = getAdapter();
        // Adding header views wraps the adapter, so the inner adapter is the one checked for
        // BaseStickAdapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }

        BaseStickAdapter baseStickAdapter = null;
        if (adapter instanceof BaseStickAdapter) {
            baseStickAdapter = (BaseStickAdapter) adapter;
        }
        if (baseStickAdapter != null && baseStickAdapter.isStickyPosition(firstVisibleItem)) {
            // The row is found among the visible children past the header count, and the reference
            // is kept after it scrolls away.
            stickyHeaderView = view.getChildAt(getHeaderViewsCount());
        }
        if (stickyHeaderView != null) {
            int valueY = (int) stickyHeaderView.getY();
            // Example: a row at y -12, or one detached from the list, shows the floating header;
            // an attached row at y 0 or more hides it. outStickyView must be set before this runs,
            // and the visibility checks skip redundant updates.
            if ((stickyHeaderView.getParent() == null || valueY < 0) && outStickyView.getVisibility() != View.VISIBLE) {
                outStickyView.setVisibility(View.VISIBLE);
            } else if (stickyHeaderView.getParent() != null && valueY >= 0
                    && outStickyView.getVisibility() != View.GONE) {
                outStickyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter){
        super.setAdapter(adapter);
    }

    private View outStickyView;
    public void setOutStickyView(View view) {
        this.outStickyView = view;
    }

    private View stickyHeaderView;
    public static abstract class BaseStickAdapter extends BaseAdapter {
        public abstract boolean isStickyPosition(int position);
    }

    public StickHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickHeadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
