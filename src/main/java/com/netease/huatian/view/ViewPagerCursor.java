/*
 * A row of dot ImageViews that serves as the page indicator for a LoopViewPager. setPageCount
 * rebuilds one dot per page with the first dot selected. setCurrentPage then swaps images so only
 * the dot at the given index uses the selected resource, and the horizontal gap around each dot
 * comes from styled attributes. setIndicatorResources must run before setPageCount, because dots
 * take their images when they are created.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.huatian.R;
import com.netease.huatian.widget.looppager.LoopViewPager;

public class ViewPagerCursor extends LinearLayout implements LoopViewPager.ICursor {
    private int unselectedResId;
    private int selectedResId;
    /**
     * Every constructor reaches the three-argument one, which overwrites these with the attribute
     * value or a 10 px default.
     */
    private float dotLeftMargin = 10.0f;
    private float dotRightMargin = 10.0f;

    public ViewPagerCursor(Context context) {
        this(context, null);
    }

    public ViewPagerCursor(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    public View getCursorView() {
        return this;
    }

    public void setIndicatorResources(int unselectedResId, int selectedResId) {
        this.unselectedResId = unselectedResId;
        this.selectedResId = selectedResId;
    }

    @Override
    public void setCurrentPage(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is cast to ImageView; an index outside 0 to count-1 leaves every dot
            // unselected.
            ImageView imageView = (ImageView) this.getChildAt(i);
            if (i == index) {
                imageView.setImageResource(this.selectedResId);
            } else {
                imageView.setImageResource(this.unselectedResId);
            }
        }
    }

    @Override
    public void setPageCount(int count) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) dotLeftMargin;
        params.rightMargin = (int) dotRightMargin;
        // Removing the old dots first makes repeated calls replace the row; a count of 0 leaves it
        // empty.
        this.removeAllViews();

        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            if (i == 0)
                imageView.setImageResource(this.selectedResId);
            else
                imageView.setImageResource(unselectedResId);
            addView(imageView, params);
        }
    }

    public ViewPagerCursor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerCursor, defStyleAttr, 0);
        // 0: 左边距, 1: 右边距
        dotLeftMargin = a.getDimension(0, 10);
        dotRightMargin = a.getDimension(1, 10);
        a.recycle();
    }
}
