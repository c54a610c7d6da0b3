/*
 * Draws its own code cells in place of the default background and cursor: each cell has an
 * underline, and the next cell to fill has a highlighted one. onMeasure computes the cell width
 * that onDraw then lays the digits and lines out with. Text is capped at mFigures digits by a
 * LengthFilter. Each text change redraws the view and notifies the listener, which also hears a
 * completion once the length reaches mFigures.
 */
package com.netease.huatian.module.sso.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * 验证码输入框：每位数字占一格，格下画一条线，当前要输入的那格的线高亮；输满后回调 onInputCompleted。
 */
public class VerificationCodeEditText extends EditText {

    private static final int DEFAULT_FIGURES = 6;

    /**
     * Number of cells; setFigures changes it, and the measure, draw, filter and completion check
     * all read it.
     */
    private int mFigures = DEFAULT_FIGURES;
    private int mCodeMargin;
    private int mBottomLineHeight;
    private int mBottomNormalColor = Color.parseColor("#DDDDDD");
    private int mBottomSelectedColor = Color.parseColor("#FF6B5F");
    /**
     * Computed in onMeasure and read in onDraw, so it stays 0 until the first measure pass.
     */
    private int mCellWidth;

    private Paint mLinePaint;
    private Paint mTextPaint;

    private OnVerificationCodeChangedListener mListener;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gap between cells and underline thickness, converted from dp to pixels for this display.
        mCodeMargin = dpToPx(10);
        mBottomLineHeight = dpToPx(2);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.FILL);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Removes the default underline and cursor, since the highlighted cell line marks the
        // input position; long-press and selection are off so text is only typed.
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        setTextIsSelectable(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps typed input at mFigures characters, which matters for the completion check in
        // onTextChanged.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mFigures)});
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        mListener = listener;
    }

    public void setFigures(int figures) {
        mFigures = figures;
        // Replaces the filter array with a new cap, and requests layout so the cell width is
        // recomputed for the new count.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mFigures)});
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Unless the parent fixes the width, the width is computed from the cell count: for six
        // cells, 6 × 44dp + 5 × 10dp = 314dp, capped at the AT_MOST size.
        if (widthMode != MeasureSpec.EXACTLY) {
            // Without a set width each cell is a square of 44dp.
            width = dpToPx(44) * mFigures + mCodeMargin * (mFigures - 1);
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        // The gaps are subtracted before dividing: (314dp − 50dp) / 6 = 44dp. Integer division
        // leaves any remainder unused at the right edge, and max(0) guards against gaps wider than
        // the view.
        mCellWidth = Math.max(0, (width - mCodeMargin * (mFigures - 1)) / mFigures);
        int height = getMeasuredHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Without an exact height, the height is at least one cell width, so the cells come
            // out square unless AT_MOST caps them.
            height = Math.max(height, mCellWidth);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        int height = getHeight();
        mTextPaint.setColor(getCurrentTextColor());
        mTextPaint.setTextSize(getTextSize());
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Centers the text in the area above the underline: the midpoint of that area, shifted
        // down by half of ascent + descent, since ascent is negative.
        float baseline = (height - mBottomLineHeight) / 2f - (metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < mFigures; i++) {
            // Cell i starts after i cells and i gaps; for example, i = 2 with a 44px cell and a
            // 10px gap gives 108.
            int left = i * (mCellWidth + mCodeMargin);
            // The cell at index length is the next to fill; when all mFigures are filled, no index
            // equals length, and no line is highlighted.
            mLinePaint.setColor(i == length ? mBottomSelectedColor : mBottomNormalColor);
            canvas.drawRect(left, height - mBottomLineHeight, left + mCellWidth, height, mLinePaint);
            // Only cells that already hold a digit get text, centered at the cell's midpoint.
            if (i < length) {
                canvas.drawText(String.valueOf(text.charAt(i)), left + mCellWidth / 2f, baseline, mTextPaint);
            }
        }
    }

    /**
     * TextView calls this on every change, also while it is being built (no listener yet then).
     */
    @Override
    protected void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // Redraws so the digits and the highlighted line follow the new text.
        invalidate();
        if (mListener != null) {
            mListener.onVerCodeChanged(s, start, before, count);
            // Fires on any change that leaves the length equal to mFigures, such as replacing a
            // digit in a full field, not only on the first time it fills.
            if (s.length() == mFigures) {
                mListener.onInputCompleted(s);
            }
        }
    }

    public interface OnVerificationCodeChangedListener {

        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        void onInputCompleted(CharSequence s);
    }
}
