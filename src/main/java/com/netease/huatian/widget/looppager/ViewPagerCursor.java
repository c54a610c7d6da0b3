/*
 * Row of dot images serving as the LoopViewPager indicator, one ImageView per page. setPageCount
 * rebuilds the row with the first dot selected, and setCurrentPage repaints the dots to mark one
 * index. Horizontal dot margins come from the ViewPagerCursor styled attributes.
 */
package com.netease.huatian.widget.looppager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.huatian.ui.R;

/**
 *@desc LoopViewPager Cursor overridden
 */
public class ViewPagerCursor extends LinearLayout implements LoopViewPager.ICursor {

    private int selectedRes = R.drawable.welcome_page_cursor_selected;
    private int unselectedRes = R.drawable.welcome_page_cursor_normal;

    private float dotMarginLeft = 10f;
    private float dotMarginRight = 10f;

    public ViewPagerCursor(Context context) {
        this(context, null);
    }

    public ViewPagerCursor(Context context, AttributeSet attrs) {
        this(context, attrs, NO_ID);
    }

    public ViewPagerCursor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerCursor, defStyleAttr, 0);

        // getDimension returns pixels, so the 10f default is in pixels too.
        dotMarginLeft = a.getDimension(R.styleable.ViewPagerCursor_dotMarginLeft, 10f);
        dotMarginRight = a.getDimension(R.styleable.ViewPagerCursor_dotMarginRight, 10f);

        a.recycle();
    }

    @Override
    public View getCursorView() {
        return this;
    }

    @Override
    public void setCurrentPage(int position) {
        // Each child is cast to ImageView, which holds while only setPageCount adds children; an
        // out-of-range position leaves every dot unselected.
        for (int i = 0; i < getChildCount(); i++) {
            ImageView child = (ImageView) getChildAt(i);
            if (i == position) {
                child.setImageResource(selectedRes);
            } else {
                child.setImageResource(unselectedRes);
            }
        }
    }

    @Override
    public void setPageCount(int count) {
        // One LayoutParams instance, with margins truncated to whole pixels, is applied to all
        // dots.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) dotMarginLeft;
        params.rightMargin = (int) dotMarginRight;
        // Old dots are cleared first, so a new count replaces the row instead of appending; a
        // count of 0 leaves it empty.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            if (i == 0) {
                imageView.setImageResource(selectedRes);
            } else {
                imageView.setImageResource(unselectedRes);
            }
            addView(imageView, params);
        }
    }
}
