/*
 * Draws a horizontal axis drawable with a cursor drawable placed along it in proportion to
 * currentPos out of progressLength. onMeasure computes the axis rectangle from the measured width
 * and the screen density. onDraw recomputes only the cursor rectangle before drawing both, so
 * position changes show on the next redraw while axis changes wait for the next measure. The XML
 * constructor reads the drawables and the two numbers from styled attributes; the plain
 * constructor starts at 0 of 10.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.netease.huatian.R;

/**
 * 回答问题的进度条
 */
public class QAProgressLine extends View {

    private Drawable axisLineDrawable;
    private Drawable cursorDrawable;

    /**
     * 坐标轴的位置 范围是 0~progressLength
     */
    private int currentPos;
    private Rect axisBounds = new Rect();
    private Rect cursorBounds = new Rect();

    /**
     * 进度条的有效长度
     */
    private int progressLength;

    public QAProgressLine(Context ctx, AttributeSet attrs) {
        super(ctx,attrs);
        final TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.attrSetK);
        final int N = a.length();
        for (int i = 0; i < N; i++) {
            int index = a.getIndex(i);
            // Attribute indices as read here: 0 is the axis drawable, 1 the current position
            // (default 0), 2 the cursor drawable and 3 the progress length (default 10). A zero
            // resource id leaves that drawable unset.
            if (index == 0) {
                int drawableResId = a.getResourceId(index, 0);
                if (drawableResId != 0) {
                    setAxisLineDrawable(drawableResId);
                }

            }else if(2 == index){
                int drawableResId = a.getResourceId(index, 0);
                if (drawableResId != 0) {
                    setCursorDrawable(drawableResId);
                }
            }else if (index == 3) {
                int length = a.getInt(index, 10);
                setProgressLength(length);
            }else if(1 == index){
                int length = a.getInt(index, 0);
                setCurrentPos(length);
            }
        }
        a.recycle();
    }

    public QAProgressLine(Context ctx) {
        super(ctx);
        resetProgress();
    }

    private int computeCursorX() {
        // Fraction of the axis width that the cursor has covered. For example, position 3 of
        // length 10 on an 880-pixel axis gives 0.3 × 880 = 264 pixels from the axis left.
        float v = 1.0f * currentPos / progressLength;
        return (int)(v * (axisBounds.right - axisBounds.left));
    }

    private void resetProgress() {
       setProgressLength(10);
       setCurrentPos(0);
    }

    private void layoutBounds() {
        Resources resources = getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final float ratio = displayMetrics.density;
        int width = getMeasuredWidth();

        /**
         * 先根据分辨率计算坐标轴的实际大小
         */
        int sideLRMargin = (int) (50 * ratio);
        int top = (int) (10 *ratio);

        
        Rect bounds1 = axisBounds;
        bounds1.left = sideLRMargin ;
        bounds1.top = top;
        // The right edge works out to width minus one margin, so the axis is inset by 50 dp on
        // each side. For example, density 2 and width 1080 give left 100, right 980, top 20 and
        // bottom 26.
        bounds1.right = width - sideLRMargin*2 + sideLRMargin;
        bounds1.bottom = (int)(3 * ratio) + top;

        /**
         * cursor的位置
         */
        int cursorX = computeCursorX();
        // The cursor box is offset from the cursor x by a fixed raw-pixel amount and sized 21 by
        // 31 pixels, none of it scaled by density. Its top lines up with the axis top.
        cursorBounds.left = sideLRMargin + cursorX - 7;
        cursorBounds.top  = axisBounds.top;
        cursorBounds.right  = cursorBounds.left + 21;
        cursorBounds.bottom  = cursorBounds.top + 31;
    }

    private void updateCursorBounds() {
        int cursorX = computeCursorX();

        Resources resources = getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final float ratio = displayMetrics.density;

        int sideLRMargin = (int) (50 * ratio);
        cursorBounds.left = sideLRMargin + cursorX - 7;
        cursorBounds.top  = axisBounds.top;
        cursorBounds.right  = cursorBounds.left + 21;
        cursorBounds.bottom  = cursorBounds.top + 31;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Recomputed on each draw so that setCurrentPos, which only invalidates, moves the cursor
        // without waiting for a new measure.
        updateCursorBounds();
        if (axisLineDrawable != null) {
            axisLineDrawable.setBounds(axisBounds);
            axisLineDrawable.draw(canvas);
        }
        if (cursorDrawable != null) {
            cursorDrawable.setBounds(cursorBounds);
            cursorDrawable.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutBounds();
    }

    public void setAxisLineDrawable(int id){
        Resources resources = getContext().getResources();
        // This does not invalidate, so a new drawable appears only on the next redraw triggered
        // elsewhere.
        axisLineDrawable = resources.getDrawable(id);
    }

    
    public void setCurrentPos(int pos){
        currentPos = pos;
        invalidate();
    }
    
    public void setCursorDrawable(int id){
        Resources resources = getContext().getResources();
        cursorDrawable = resources.getDrawable(id);
    }
    
    /**
     * 总行程的长度
     */
    public void setProgressLength(int max){
        progressLength = max;
        invalidate();
    }
}
