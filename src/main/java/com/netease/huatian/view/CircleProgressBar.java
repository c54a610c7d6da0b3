/*
 * Draws a ring progress indicator: a full background circle, then a foreground arc that sweeps
 * progress/maxProgress of 360 degrees from a set start angle, clockwise or counterclockwise. Both
 * passes reuse one Paint and switch its color before each drawArc. The value setters store their
 * input and post an invalidate. maxProgress must be set first, because setProgress accepts only
 * values from 0 up to the current max.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    private Paint paint;
    private RectF arcBounds; 
    private int paintColor;
    private int paintBgColor;
    /**
     * Zero means no max yet, and onDraw draws nothing until a positive max arrives.
     */
    private int maxProgress = 0;
    private int progress = 0;
    
    private float circleProgressStartAngle = 0;
    private boolean clockwise = true;
    
    public CircleProgressBar(Context context) {
        super(context);
        initPaint();
    }
    
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }
    
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        
        paint.setColor(0xFF0000FF);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        
        arcBounds = new RectF();
        paintColor = 0xFF0000FF;
        paintBgColor = Color.TRANSPARENT;
    }
    
    /**
     * Takes effect on the next redraw, because no invalidate is posted here.
     */
    public void setClockwise(boolean clockwise) {
        this.clockwise  = clockwise;
    }
    
    public int getMaxProgress() {
        return maxProgress;
    }
    
    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Guards the division below and leaves the view blank before setMaxProgress is called.
        if(maxProgress == 0) {
            return;
        }
        
        // Example: progress 25 of max 100 gives 90 degrees, negated to -90 when clockwise is false.
        float sweepAngle = (float)(1.0 * this.progress / this.maxProgress * 360) * (clockwise ? 1 : -1);
        
        // The stroke is centred on the arc path, so insetting by half its width keeps it inside
        // the view. A stroke of 10 in a 100x100 view gives bounds from 5 to 95.
        float stroke = paint.getStrokeWidth() / 2;
        arcBounds.left = stroke;
        arcBounds.top = stroke;
        arcBounds.right = getWidth() - stroke;
        arcBounds.bottom = getHeight() - stroke;
        
        // The background ring is drawn first so the progress arc lies on top of it.
        paint.setColor(paintBgColor);
        canvas.drawArc(arcBounds, 0, 360, false, paint);
        
        paint.setColor(paintColor);
        canvas.drawArc(arcBounds, circleProgressStartAngle, sweepAngle, false, paint);
    }
    
    /**
     * Like setClockwise, this is applied on the next redraw only.
     */
    public void setCircleProgressStartAngle(float circleProgressStartAngle) {
		this.circleProgressStartAngle = circleProgressStartAngle;
	}
    
    public void setMaxProgress(int maxProgress) {
        // Non-positive values are ignored and the previous max is kept.
        if(maxProgress > 0) {
            this.maxProgress = maxProgress;
            postInvalidate();
        }
    }
    
    public void setPaintBgColor(int paintBgColor) {
        if(paint != null) {
            this.paintBgColor = paintBgColor;
            postInvalidate();
        }
    }
    
    public void setPaintColor(int paintColor) {
        if(paint != null) {
            this.paintColor = paintColor;
            postInvalidate();
        }
    }
    
    public void setPaintWidth(float width) {
        if(paint != null) {
            paint.setStrokeWidth(width);
            postInvalidate();
        }
    }
    
    public void setProgress(int progress) {
        // Out-of-range values are dropped silently. While max is still 0, only 0 is accepted.
        if(0 <= progress && progress <= maxProgress) {
            this.progress = progress;
            postInvalidate();
        }
    }
}
