/*
 * Lays out three icon-over-text tabs in one evenly spaced row as wide as the screen, and draws a
 * red dot on any tab whose tag is Boolean true. reloadChildren builds the tabs. onMeasure measures
 * each child with unbounded width, keeps the widest and tallest sizes, and derives the gap between
 * tabs. onLayout then places each child centered in a slot as wide as the widest child.
 * setChildMarked stores the mark in the child's tag, and drawChild reads it back after drawing the
 * child, so the dot sits on top of the tab. onViewAdded throws for any child that is not a
 * TextView.
 */
package com.netease.huatian.module.loveclass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.utils.Utils;

/**
 * 恋爱课堂 Header View
 */

public class ClassMainHeaderLayout extends ViewGroup {
    /**
     * Used as the top and bottom padding, and also as the left and right screen margin when
     * itemSpacing is computed in onMeasure.
     */
    private final int edgePadding = Utils.dipToPxSystem(19);
    /**
     * Gap between neighbouring slots; onMeasure recomputes it on each pass and onLayout reads it.
     */
    private int itemSpacing;
    /**
     * These maxima are taken against their previous values and never reset, so a tab that later
     * measures smaller keeps the earlier, larger slot size.
     */
    private int maxChildWidth;
    private int maxChildHeight;
    /**
     * Square bounds given to each tab's top icon, whatever the drawable's intrinsic size.
     */
    private int iconSize = Utils.dipToPxSystem(60);
    private Drawable redPointDrawable;
    /**
     * Public references that reloadChildren replaces on each call; the third tab is not kept in a
     * field.
     */
    public View labEntry;
    public View courseEntry;


    public ClassMainHeaderLayout(Context context) {
        super(context);
        init();
    }

    public ClassMainHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private TextView createTabView(int idRes, int strIdRes) {
        String text = getResources().getString(strIdRes);
        return buildTabView(idRes, text);
    }

    // the drawable id doubles as the view id
    private TextView buildTabView(int idRes, String text) {
        TextView tv = new TextView(getContext());
        tv.setId(idRes);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(getResources().getColor(R.color.color333333));
        tv.setCompoundDrawablePadding(Utils.dipToPxSystem(12));
        Drawable drawable = getResources().getDrawable(idRes);
        tv.setText(text);
        if (drawable != null) {
            // Compound drawables need explicit bounds before setCompoundDrawables, and these
            // bounds scale the icon to iconSize on each side.
            drawable.setBounds(0, 0, iconSize, iconSize);
            tv.setCompoundDrawables(null, drawable, null, null);
        }
        return tv;
    }

    /**
     * Loaded lazily once, then reused for every marked child on every draw.
     */
    private Drawable getRedPointDrawable() {
        if (redPointDrawable == null) {
            redPointDrawable = getResources().getDrawable(R.drawable.btn_welfare_red_point);
        }
        return redPointDrawable;
    }

    private void init() {
        // Only vertical padding is set; onLayout does the horizontal centering, and the side
        // margin enters only through itemSpacing.
        setPadding(0, edgePadding, 0, edgePadding);
        reloadChildren();
    }

    public void reloadChildren() {
        // Clears the old tabs without requesting a layout; the addView calls below request one.
        removeAllViewsInLayout();
        labEntry = createTabView(R.drawable.class_main_love_lab, R.string.love_class_string_lab);
        courseEntry = createTabView(R.drawable.class_main_love_course, R.string.love_class_string_room_main);
        // Insertion order fixes the indexes that setChildMarked uses: 0 is labEntry, 1 is
        // courseEntry, 2 is the third tab.
        addView(labEntry, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(courseEntry, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView happy = createTabView(R.drawable.class_main_love_happy, R.string.love_class_string_happy);
        addView(happy, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The dot is drawn after super so it paints over the child's own content.
        boolean rc = super.drawChild(canvas, child, drawingTime);
        if (child.getTag() instanceof Boolean && ((Boolean) child.getTag())) {
            getRedPointDrawable();
            // Pins the dot to the child's top-right corner at its intrinsic size; for example, a
            // child with right edge 300 and a dot 16 wide gives bounds from 284 to 300.
            redPointDrawable.setBounds(child.getRight() - redPointDrawable.getIntrinsicWidth(), child.getTop(),
                    child.getRight(), child.getTop() + redPointDrawable.getIntrinsicHeight());
            redPointDrawable.draw(canvas);
        }
        return rc;
    }

    public void setChildMarked(int childIndex, boolean marked) {
        // An index past the end is ignored; a negative index also returns here because getChildAt
        // gives null outside the child range.
        if (getChildCount() <= childIndex || getChildAt(childIndex) == null) {
            return;
        }
        View child = getChildAt(childIndex);
        boolean oldMarked = child.getTag() instanceof Boolean && ((Boolean) child.getTag());
        // Unchanged marks return early to skip a needless redraw.
        if (oldMarked == marked) {
            return;
        }
        // The Boolean replaces any other tag on the child; invalidate is needed because this
        // parent draws the dot in drawChild, not the child itself.
        child.setTag(marked);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int contentWidth = getPaddingLeft() + getPaddingRight();
        // Total row width is the padding plus count slots plus count-1 gaps; for example, at 3x
        // density edgePadding is 57, and with maxChildWidth 180 onMeasure gives itemSpacing
        // (1080-114-540)/2 = 213, so contentWidth = 426 + 540 = 966.
        contentWidth = itemSpacing * (count - 1) + (contentWidth + maxChildWidth * count);

        // Centers the row; in the example, (1080-966)/2 = 57, so the first slot starts exactly at
        // the edge margin.
        int initialX = ((r - l) - contentWidth) / 2 + getPaddingLeft();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Centers a narrower child inside its maxChildWidth slot.
            int x = (maxChildWidth - child.getMeasuredWidth()) / 2 + initialX;
            int y = ((b - t) - getPaddingTop() - getPaddingBottom() - child.getMeasuredHeight()) / 2;
            // Every child is top-aligned at the top padding, not vertically centered.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            initialX += maxChildWidth + itemSpacing;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int childIndex = 0; childIndex < count; childIndex++) {
            View child = getChildAt(childIndex);
            //计算单个Child大小
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    heightMeasureSpec);
            // Width is measured unbounded so each tab reports its natural width, which sets the
            // common slot width.
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }

        // The divisor is the child count minus one, so this needs at least two children;
        // reloadChildren supplies three.
        itemSpacing = (SystemUtils.getScreenWidthSafe(getContext()) - edgePadding * 2 - maxChildWidth * getChildCount()) / (getChildCount() - 1);
        // Width is always the screen width, whatever the parent's spec; height is the tallest
        // child plus the vertical padding.
        setMeasuredDimension(SystemUtils.getScreenWidthSafe(getContext()), getPaddingBottom() + maxChildHeight + getPaddingTop());
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The child is already attached when this runs, so any non-TextView fails here with an
        // exception.
        if (!(child instanceof TextView)) {
            throw new IllegalArgumentException("view is not allowed here");
        }
    }

    /**
     * Only the current children get the listener; tabs created by a later reloadChildren call do
     * not.
     */
    public void setOnChildClickListener(@Nullable OnClickListener listener) {
        int count = getChildCount();
        if (count <= 0)
            return;
        for (int i = 0; i < count; i++)
            getChildAt(i).setOnClickListener(listener);
    }
}
