/*
 * Draws light grey 2-pixel divider lines between RecyclerView items: below each item in vertical
 * mode, or to its right in horizontal mode. getItemOffsets reserves the gap and onDraw paints into
 * it, so both rely on getDividerSize. In vertical mode, startInset indents the lines from the
 * left, and firstItemOffset adds a full-width band above the first item.
 */
package com.netease.huatian.module.loveclass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 分割线装饰器
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * In vertical mode, a left indent for the lines; in horizontal mode, a top indent; any
     * positive value also drops the divider under the last attached child in vertical mode.
     */
    private int startInset = 0;
    private int firstItemOffset = 0;

    private Drawable divider;
    private int orientation;

    /**
     * @param orientation {@link LinearLayout#VERTICAL} or {@link LinearLayout#HORIZONTAL}
     */
    public DividerItemDecoration(Context context, int orientation, int startInset, int firstItemOffset) {
        this.startInset = startInset;
        this.firstItemOffset = firstItemOffset;
        // Opaque color, so the divider fully covers the reserved gap.
        divider = new ColorDrawable(0xfff3f3f3);
        setOrientation(orientation);
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Lines run from the top padding plus startInset down to the bottom padding edge.
        final int top = parent.getPaddingTop() + startInset;
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, a child with right edge 200 and right margin 10 gets a line from x 210
            // to 212.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + getDividerSize();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft() + startInset;
        final int right = parent.getWidth() - parent.getPaddingRight();
        // With a positive startInset, the last attached child is left out of the loop and gets no
        // divider below it.
        final int childCount = parent.getChildCount() - (startInset > 0 ? 1 : 0);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, a child with bottom edge 300 and bottom margin 0 gets a line from y 300
            // to 302.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + getDividerSize();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            // The band above child index 0 starts at the left padding, ignoring startInset, and
            // fills the firstItemOffset-high space above that child.
            if (i == 0 && firstItemOffset > 0) {
                int offsetTop = child.getTop() - params.topMargin;
                divider.setBounds(parent.getPaddingLeft(), offsetTop - firstItemOffset, right, offsetTop);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Vertical mode reserves the divider height below every item, plus firstItemOffset above
        // the item at adapter position 0.
        if (orientation == LinearLayout.VERTICAL) {
            //第一项顶部额外留出firstItemOffset高度的分割线
            outRect.set(0, itemPosition == 0 ? firstItemOffset : 0, 0, getDividerSize());
        } else {
            // Horizontal mode reserves the divider width to the right of every item.
            outRect.set(0, 0, getDividerSize(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayout.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void setOrientation(int orientation) {
        // The constructor calls this, so an invalid orientation makes construction fail.
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    private int getDividerSize() {
        // A fixed size in raw pixels, not dp, so the line gets thinner on denser screens.
        return 2;
    }
}
