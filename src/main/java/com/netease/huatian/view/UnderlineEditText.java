/*
 * An EditText that draws a thin grey underline across its bottom edge, fully opaque while focused
 * and partly transparent otherwise.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class UnderlineEditText extends EditText {
    /**
     * A single Paint is shared by onDraw and onFocusChanged; only its alpha changes after
     * construction.
     */
    private Paint linePaint = new Paint();

    /**
     * This constructor and the two-argument one set the paint's style, colour and starting alpha;
     * the one-argument constructor keeps a default Paint.
     */
    public UnderlineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.rgb(0x88, 0x88, 0x88));
        if (this.hasFocus()) {
            linePaint.setAlpha(255);
        } else {
            linePaint.setAlpha(150);
        }
    }

    public UnderlineEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public UnderlineEditText(Context context) {
        super(context);
    }

    // 重写onDraw函数
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke style with the default zero width draws the hairline outline of a 2 px tall
        // rectangle; for a 300 by 100 view it spans (0,98) to (299,100).
        canvas.drawRect(0, this.getHeight() - 2, this.getWidth() - 1, this.getHeight(), linePaint);
    }

    // 焦点变化时调整下划线透明度
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Alpha 255 is fully opaque and 150 is about 59%; the alpha is updated before super runs.
        if (focused) {
            linePaint.setAlpha(255);
        } else {
            linePaint.setAlpha(150);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
