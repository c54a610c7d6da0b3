/*
 * View that draws a single 2px line along its longer side: across the top when it is wider than
 * tall, otherwise down the left edge. The paint is created lazily and shared by drawing and
 * setColor.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画线
 */
public class LineView extends View {
    private Paint paint;
    private int height;
    private int width;

    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Paint getPaint() {
        // Built on first use, so setColor works even before the first draw.
        if(paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(0x1c);
            paint.setStrokeWidth(2f);
        }

        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        width = getWidth();
        height = getHeight();
        // A square view takes the else branch and gets a vertical line.
        if(width > height) {
            canvas.drawLine(0, 0, width, 0, getPaint());
        }else {
            canvas.drawLine(0, 0, 0, height, getPaint());
        }

        super.onDraw(canvas);
    }

    public void setColor(int color) {
        // Paint.setColor sets all four ARGB channels, so the color's own alpha replaces the 0x1c
        // alpha set in getPaint; invalidate schedules a redraw.
        getPaint().setColor(color);
        invalidate();
    }
}
