/*
 * Grid decoration for a GridLayoutManager. getItemOffsets reserves a right strip of the divider's
 * intrinsic width and a bottom strip of its intrinsic height for each item, dropping one of them
 * at the grid edges. onDraw paints a horizontal line under every visible child and a vertical line
 * to its right. The drawable is set only through setDividerColor, so that call must come before
 * the decoration measures or draws.
 */
package com.netease.huatian.widget.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * Returns -1 when the layout manager is not a GridLayoutManager.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private boolean isLastColumn(RecyclerView parent, int spanCount,
                                 View childView) {
        // With spanCount 3, positions 2, 5, 8 and so on satisfy (pos + 1) % 3 == 0.
        int pos = parent.getLayoutManager().getPosition(childView);
        if ((pos + 1) % spanCount == 0)// 如果是最后一列，则不需要绘制右边
        {
            return true;
        }
        return false;
    }

    private boolean isLastRow(RecyclerView parent, int spanCount,
                              View childView) {
        // Same (pos + 1) % spanCount test as isLastColumn; getItemOffsets uses it in the vertical
        // case.
        int pos = parent.getLayoutManager().getPosition(childView);
        if ((pos + 1) % spanCount == 0)// 如果是最后一列，则不需要绘制右边
        {
            return true;
        }
        return false;
    }

    private boolean isFirstColumn(RecyclerView parent, int spanCount,
                                  int childCount) {
        int pos = childCount % spanCount;
        return pos == 0 || pos < spanCount;
    }

    private boolean isInLastRow(RecyclerView parent, int spanCount,
                                int childCount, View childView) {
        int pos = parent.getLayoutManager().getPosition(childView);
        // Size of the final row. 7 items in 3 spans give 1, so only position 6 qualifies. 6 items
        // give 0, which is treated as a full row of 3, so positions 3 to 5 qualify.
        int lastRowCount = childCount % spanCount;
        if (lastRowCount == 0) {
            lastRowCount = spanCount;
        }
        return pos >= childCount - lastRowCount;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The line runs from the child's left margin to one divider width past its right
            // margin, so it also covers the corner where the vertical line meets it.
            final int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // Starts at the child's right margin and is one intrinsic width wide, matching the
            // right offset.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 设置分割线颜色属性
     */
    public void setDividerColor(int color) {
        this.divider = new ColorDrawable(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 我们约定：最后一列是不需要右边有分割线的，最后一行不需要绘制底边分割线的
        final RecyclerView.LayoutManager layoutManager = parent
                .getLayoutManager();
        // Other layout managers keep the zero offsets set by the superclass.
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        final int spanCount = getSpanCount(parent);
        final int childCount = parent.getAdapter().getItemCount();
        final int orientation = ((GridLayoutManager) layoutManager)
                .getOrientation();
        if (orientation == GridLayoutManager.HORIZONTAL) {

            //如果是最后一行，则不需要绘制底边

            if (isLastColumn(parent, spanCount, view)) {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(),
                        divider.getIntrinsicHeight());
            }
        } else {
            // Vertical grids: items in the last row keep only the right strip, items passing the
            // (pos + 1) % spanCount test keep only the bottom strip, and all others get both. With
            // 7 items and span 3, item 6 gets right only and items 2 and 5 get bottom only.
            if (isInLastRow(parent, spanCount, childCount, view)) {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            } else if (isLastRow(parent, spanCount, view)) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(),
                        divider.getIntrinsicHeight());
            }
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }
}
