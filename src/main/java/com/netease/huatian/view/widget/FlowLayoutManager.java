package com.netease.huatian.view.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.netease.huatian.common.utils.DpAndPxUtils;

/**
 * Lays items out left to right and starts a new line when the next item does not fit the width,
 * like words in a paragraph; the lines scroll vertically. Usage:
 * recyclerView.setLayoutManager(new FlowLayoutManager());
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Gap in px between items of a line and between lines.
     */
    private int spacing = 0;
    private int scrollY = 0;
    private int totalHeight = 0;
    private final SparseArray<Rect> itemRects = new SparseArray<>();

    public FlowLayoutManager() {
        setAutoMeasureEnabled(true);
    }

    /**
     * Sets the gap between items and between lines, in dp.
     */
    public void setSpacing(int spacingDp) {
        this.spacing = DpAndPxUtils.dpToPx(spacingDp);
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            scrollY = 0;
            totalHeight = 0;
            return;
        }
        if (state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);
        itemRects.clear();

        int right = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            // An item that does not fit opens the next line, unless it is first on its line.
            if (left + width > right && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += lineHeight + spacing;
                lineHeight = 0;
            }
            itemRects.put(i, new Rect(left, top, left + width, top + height));
            left += width + spacing;
            lineHeight = Math.max(lineHeight, height);
            recycler.recycleView(view);
        }
        totalHeight = top + lineHeight + getPaddingBottom();
        scrollY = Math.min(scrollY, Math.max(0, totalHeight - getHeight()));
        layoutItems(recycler, state);
    }

    /**
     * Attaches the items that intersect the visible area, shifted up by the scroll offset.
     */
    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        Rect visible = new Rect(0, scrollY, getWidth(), scrollY + getHeight());
        for (int i = 0; i < getItemCount(); i++) {
            Rect rect = itemRects.get(i);
            // Before the first measure the height is 0, and every item is laid out.
            if (rect == null || (getHeight() > 0 && !Rect.intersects(visible, rect))) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            layoutDecoratedWithMargins(view, rect.left, rect.top - scrollY, rect.right,
                    rect.bottom - scrollY);
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxScroll = Math.max(0, totalHeight - getHeight());
        int scrolled = dy;
        if (scrollY + dy < 0) {
            scrolled = -scrollY;
        } else if (scrollY + dy > maxScroll) {
            scrolled = maxScroll - scrollY;
        }
        if (scrolled == 0) {
            return 0;
        }
        scrollY += scrolled;
        layoutItems(recycler, state);
        return scrolled;
    }
}
