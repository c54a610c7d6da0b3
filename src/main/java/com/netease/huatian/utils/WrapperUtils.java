/*
 * Sets up RecyclerView grid span sizing. One helper notifies the adapter of attachment, then swaps
 * a GridLayoutManager's span lookup for one that asks a callback and hands it the previous lookup.
 * The other marks an item as spanning every column in a staggered grid.
 */
package com.netease.huatian.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class WrapperUtils {

    /**
     * Receives the grid's earlier lookup, so an implementation can delegate positions it does not
     * handle.
     */
    public interface SpanSizeCallback {
        int resolveSpanSize(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup oldSpanSizeLookup, int position);
    }

    /**
     * The adapter is told of the attachment first; with any other layout manager, that
     * notification is all that happens.
     */
    public static void attachGridSpanSize(RecyclerView.Adapter adapter, RecyclerView recyclerView, SpanSizeCallback callback) {
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The old lookup is captured before it is replaced, so the callback can fall back to
            // it instead of reaching the new lookup and recursing.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return callback.resolveSpanSize(gridLayoutManager, spanSizeLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Only staggered-grid layout params carry a full-span flag; other params are left
        // unchanged.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }

}
