/*
 * Lays out every adapter item at once in one horizontal row where each item overlaps the one
 * before it.
 */
package com.netease.huatian.module.fate;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VisitorLayoutManager extends LinearLayoutManager {
    public VisitorLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Each pass clears the old views and rebuilds the whole row from position 0.
        detachAndScrapAttachedViews(recycler);
        int startX = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            layoutDecorated(view, startX, 0, startX + width, height);
            // The next item starts 78% of this item's width further along. Example: 100px items
            // start at x=0, 78, 156, each overlapping the previous by 22px.
            startX = (int) (startX + (float) width * 0.78f);
        }
    }
}
