/*
 * Custom view that draws a horizontal progress bar from a total score and a still-lacking score. A
 * translucent white track is drawn across the full width at half the bar height. Then an opaque
 * white fill is drawn from the left edge over the earned share of the width, at full bar height.
 * Scores come from XML attributes or from the setters, and each setter requests a redraw.
 */
package com.netease.vshow.android.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.netease.vshow.android.sdk.R;

public class AnchorUpgradeView extends View {

    private static final int OVERLAY_COLOR = Color.parseColor("#33ffffff");

    /* 总分数 */
    private int totalScore;
    /* 尚缺分数 */
    private int lackScore;

    private float barHeight;

    private Paint fillPaint;
    private Paint clearPaint;


    public AnchorUpgradeView(Context context) {
        super(context);
        initPaints();
    }

    public AnchorUpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 is the total score (default 10000), 1 the lacking score
        // (default 1000) and 2 the bar height (default 30 px). The one-argument constructor skips
        // this, so both scores and the height stay 0.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.anchorUpgradeView);
        totalScore  = arr.getInt(0, 10000);
        lackScore = arr.getInt(1, 1000);
        barHeight = arr.getDimension(2, 30F);
        arr.recycle();
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @SuppressLint("DrawAllocation")
	@Override
    public void onDraw(Canvas canvas) {
        // Reset clears the shader left on the paint by the previous draw, so the track is painted
        // with a plain colour.
        fillPaint.reset();
        
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setAlpha(0x33);
        canvas.drawRect(0, 0, getWidth(), barHeight/2, fillPaint);
        
        // The earned share of the bar: with the defaults, (10000 - 1000) / 10000 = 0.9, so the
        // fill spans 90% of the width. The float cast avoids integer division, which would give 0.
        float widthProportion = (totalScore - lackScore) / (float) totalScore;
        
        // Both gradient stops are the same white, so the fill looks like solid opaque white.
        LinearGradient linearGradient = new LinearGradient(
                0, 0,
                getWidth() * widthProportion, barHeight,
                0xFFFFFFFF,0xFFFFFFFF, Shader.TileMode.MIRROR);
        fillPaint.setAlpha(0xFF);
        fillPaint.setShader(linearGradient);
        canvas.drawRect(0,  0, getWidth() * widthProportion, barHeight, fillPaint);

    }

    /**
     * postInvalidate schedules a redraw and may be called from a non-UI thread.
     */
    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
        postInvalidate();
    }

    public void setLackScore(int lackScore) {
        this.lackScore = lackScore;
        postInvalidate();
    }

}
