/*
 * Draws a horizontal progress bar along the bottom edge of the view, with a caption centred above
 * it. setProgress stores the bar fraction and the caption text, then invalidates. onDraw reads
 * them together with the size saved by onSizeChanged. The track is a round-capped line across the
 * full width. The filled part is a round-capped line once it is longer than half the stroke, and a
 * segment of the left cap circle below that.
 */
package com.netease.huatian.module.index.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.huatian.common.utils.DpAndPxUtils;

public class MatchProgressView extends View {
    //线条宽度
    private int strokeWidth = DpAndPxUtils.dpToPx(8);
    private Paint trackPaint,progressPaint,textPaint;
    private int viewWidth,viewHeight;
    //轨道颜色
    private  int trackColor = Color.parseColor("#ffc7c2");

    private int progressColor = Color.parseColor("#ff8278");

    private int textColor = Color.parseColor("#747474");

    private int textSize = DpAndPxUtils.dpToPx(11);


    /**
     * Fraction of the view width to fill, 0.5 until setProgress is called; onDraw multiplies it by
     * the width, so 1 ends where the track ends.
     */
    private float progress = 0.5f;
    private String progressText = "";
    private RectF arcRect = new RectF();

    public MatchProgressView(Context context) {
        super(context);
        initPaints();
    }

    public MatchProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MatchProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
    private int measureTextHeight(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    private void initPaints() {
        //初始化底色画笔
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);

        //进度画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * targeProgress sets the bar fraction; realProgress is only shown as text through
     * String.valueOf, so 0.75f appears as "0.75". Both take effect on the next draw.
     */
    public void setProgress(float targeProgress, float realProgress) {
        progress = targeProgress;
        progressText = String.valueOf(realProgress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Height is measured on the fixed sample "0.8" rather than on progressText, so the
        // baseline (that height plus 3dp from the top) stays put whatever the caption, even an
        // empty one.
        int textHeight = measureTextHeight("0.8",textPaint);
        canvas.drawText(progressText, viewWidth / 2, textHeight + DpAndPxUtils.dpToPx(3), textPaint);
        //底部的线
        canvas.drawLine(strokeWidth/2, viewHeight - strokeWidth/2, viewWidth - strokeWidth/2, viewHeight - strokeWidth/2, trackPaint);

        // Compared with the cap radius strokeWidth/2, which uses integer division: longer bars are
        // drawn as a line, shorter ones as part of the left cap circle.
        float targetMatchProgress = viewWidth*progress;
        if(targetMatchProgress>strokeWidth /2){
            progressPaint.setStrokeWidth(strokeWidth);
            //直线进度条
            canvas.drawLine(strokeWidth / 2, viewHeight - strokeWidth / 2,  progress*(viewWidth - strokeWidth / 2), viewHeight - strokeWidth / 2, progressPaint);
        }else {
            // Bounding box of the left cap circle, a strokeWidth square in the bottom-left corner.
            arcRect.set(0,viewHeight - strokeWidth,strokeWidth,viewHeight);
            //圆弧进度条
            double arc = Math.asin((double) (strokeWidth/2 - (viewWidth*progress))/(strokeWidth/2));
            canvas.drawArc(arcRect,(float)Math.toDegrees(arc)-270,((float)(90.0- Math.toDegrees(arc)))*2, false, progressPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for onDraw; both stay 0 until the first size change.
        viewWidth = w;
        viewHeight = h;
    }
}
