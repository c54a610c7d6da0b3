/*
 * Draws a non-negative count as a row of up to five rounded red squares, each holding one white
 * digit. setNumber stores the value and a digit count capped at five, then requests layout.
 * onMeasure recomputes that count and drops digits until the width spec accepts the content width,
 * and onDraw draws exactly that many boxes. If the number has more digits than boxes, every box
 * shows 9. number starts at -1, which counts as zero digits, so the view measures 0x0 until a
 * value is set.
 */
package com.netease.huatian.module.loveclass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.huatian.common.utils.DpAndPxUtils;

/**
 * 爱心传递 头部人数数字view
 */
public class LoveHelpPeopleNumberView extends View {

    /**
     * -1 means no value yet.
     */
    private int number = -1;
    private Paint paint;
    private RectF rect;
    /**
     * Shared by setNumber, onMeasure and onDraw; onMeasure may lower it below the real digit
     * count.
     */
    private int digitCount = 0;

    /**
     * Counts decimal digits by repeated division, e.g. 4096 gives 4; zero gives 1 and any negative
     * gives 0.
     */
    private int countDigits(int n) {

        int ret = 0;
        if (n > 0) {
            int r = n;
            while (r > 0) {
                r /= 10;
                ret += 1;
            }
        } else if (n == 0) {
            ret = 1;
        }

        return ret;
    }

    /**
     * Boxes are 19dp wide with 5dp gaps, so 3 digits give 3*19 + 2*5 = 67dp; each dp value is
     * converted separately before multiplying.
     */
    private int calcContentWidth(int digitCount) {
        if (digitCount <= 0) {
            return 0;
        }

        int w = DpAndPxUtils.dpToPx(19f) * digitCount;
        if (digitCount > 1) {
            w += DpAndPxUtils.dpToPx(5f) * (digitCount - 1);
        }
        return w;
    }


    private void init() {

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(DpAndPxUtils.dpToPx(15f));
        paint.setTextAlign(Paint.Align.CENTER);

        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // Set when the number has more digits than there are boxes, e.g. 123456 with five boxes,
        // so every box then shows 9.
        boolean isOverstep = false;
        int total = countDigits(number);
        if (total > digitCount) {
            isOverstep = true;
        }

        int digitW = DpAndPxUtils.dpToPx(19f);
        int rr = DpAndPxUtils.dpToPx(3f);
        for (int i = 0; i < digitCount; ++i) {
            int left = 0;
            if (i == 0) {
                left = 0;
            } else {
                // Each box starts one box width plus one gap after the previous, e.g. the third
                // box at 2*(19+5) = 48dp.
                left = (digitW + DpAndPxUtils.dpToPx(5f)) * i;
            }
            rect.left = left;
            rect.right = left + digitW;
            rect.top = 0;
            // Boxes are square, so the height equals the width.
            rect.bottom = digitW;
            paint.setColor(Color.parseColor("#ff8278"));
            canvas.drawRoundRect(rect, rr, rr, paint);

            String ch = "9";
            if (isOverstep == false) {
                // Picks digit i from the left, e.g. 305 with three boxes: 305/100%10 = 3,
                // 305/10%10 = 0, 305/1%10 = 5.
                int n = (int) Math.pow(10, digitCount - i - 1);
                ch = String.valueOf(number / n % 10);
            }
            paint.setColor(Color.WHITE);
            // With center alignment the x is the box middle; the baseline sits 4dp above the box
            // bottom.
            canvas.drawText(ch, rect.left + digitW / 2, digitW - DpAndPxUtils.dpToPx(4f), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = 0;
        int height = 0;
        // Five boxes at most, 5*19 + 4*5 = 115dp.
        digitCount = Math.min(countDigits(number), 5);

        if (digitCount > 0) {
            width = calcContentWidth(digitCount);
            height = DpAndPxUtils.dpToPx(19f);

            // drop digits until the content fits the width spec
            for (; digitCount > 0; --digitCount) {
                // Each pass keeps the digits only if resolveSize leaves the content width
                // unchanged, otherwise removes one digit; e.g. 115dp under an AT_MOST 100dp spec
                // fails, then 4 digits at 91dp pass.
                int wSize = View.resolveSize(width, widthMeasureSpec);
                if (width == wSize) {
                    break;
                }
                width = calcContentWidth(digitCount - 1);
            }

        }

        // Covers both no value and every digit dropped by the loop.
        if (digitCount == 0) {
            width = 0;
            height = 0;
        }

        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec),
                View.resolveSize(height, heightMeasureSpec));
    }

    public void setNumber(int number) {

        // Negatives are ignored and the previous value stays.
        if (number < 0) {
            return;
        }

        this.number = number;

        int digitCount = countDigits(number);

        this.digitCount = Math.min(digitCount, 5);

        // The box count can change the width, so a new measure pass is needed, not only a redraw.
        this.requestLayout();
    }

    public LoveHelpPeopleNumberView(Context context) {
        super(context);
        // Each constructor creates the paint and rect here, before any draw can use them.
        init();
    }

    public LoveHelpPeopleNumberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoveHelpPeopleNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
