/*
 * An image span that centres its drawable on the text line rather than resting it on the baseline.
 * getSize shapes the line's font metrics around the drawable's height and returns the width of the
 * drawable's bounds as the span's advance. draw shifts the drawable so its middle sits midway
 * between the ascent and the descent around the baseline y.
 */
package com.netease.huatian.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * Description: 垂直居中的图片
 */
public class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Context context, int imageResourceId) {
        super(context, imageResourceId);
    }


    public VerticalImageSpan(Drawable b) {
        // Bottom alignment is only the default passed on; draw and getSize compute their own
        // placement.
        this(b, ALIGN_BOTTOM);
    }

    public VerticalImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Example: baseline y 100, ascent -30 and descent 8 give a text middle of (108+70)/2=89; a
        // drawable 40 tall then starts at 89-20=69.
        int transY = (y + fm.descent + y + fm.ascent) / 2
                - b.getBounds().bottom / 2;  //计算y方向的位移
        canvas.save();
        canvas.translate(x, transY);//绘制图片位移一段距离
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int centerY = fontHeight / 2;
            int halfDrHeight = drHeight / 2;

            // The metrics span half the drawable height above and below a point a quarter of the
            // font height above the baseline. Example: font height 40 and drawable height 30 give
            // ascent -25 and descent 5.
            fm.ascent = -(halfDrHeight + centerY/2);
            fm.top = fm.ascent;
            fm.bottom = halfDrHeight - centerY/2;
            fm.descent = fm.bottom;
        }
        return rect.right;
    }
}
