package com.netease.huatian.module.divination.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.huatian.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerticalTextView extends View {
    private Paint paint;
    private String text = "[坑爹PS垂gggfffppp直1234567890文本控件]";   //默认显示的文字
    private float textSize;
    private int textColor;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    private int measureTextWidth(String text) {
        if (text == null) return 0;
        return (int) paint.measureText(text);
    }

    /**
     * matches() tests the whole string, so only a single character in the range returns true;
     * callers pass one character at a time.
     */
    public static boolean isChinese(String str) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern pat = Pattern.compile(regEx);
        Matcher matcher = pat.matcher(str);
        return matcher.matches();
    }

    /**
     * Outside EXACTLY mode this sums the advances onDraw uses: an upright character adds
     * ceil(descent − ascent) minus the space above ascent and below descent, any other adds its
     * width; AT_MOST caps the sum at the given size, UNSPECIFIED takes it as is.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            String text = getText();
            int result = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isChinese(String.valueOf(c))) {
                    result += getTextHeight() - getTopToAccent() - getBottomToDescent(); //用于偏移重绘制(onDraw)时
                } else {
                    result += measureTextWidth(String.valueOf(c));
                }
            }
            if (specMode == MeasureSpec.AT_MOST) {  //wrap_content
                specSize = Math.min(result, specSize);
            } else {
                specSize = result;
            }
        }
        return specSize;
    }


    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            int result;
            // One column is a trimmed character height plus ceil(descent).
            result = getTextHeight() - getBottomToDescent()-getTopToAccent() + getBaseLineToDescent() ;  //toAccent包含“字体阴影”或“导致的最高处偏移”
            if (specMode == MeasureSpec.AT_MOST) {      //wrap_content
                specSize = Math.min(result, specSize);
            } else {
                specSize = result;
            }
        }
        return specSize;
    }

    /**
     * 一行文字基线到文字底部(包括下加层)的距离
     */
    @SuppressWarnings("unused")
    private int getBaseLineToBottom() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.bottom);
    }

    private int getBaseLineToDescent() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent);
    }

    private int getBottomToDescent() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.descent);
    }

    private int getTextHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil((fm.descent - fm.ascent));
    }

    private int getTopToAccent() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent and top are negative offsets from the baseline, so this gives the gap above
        // ascent as a positive number.
        return (int) Math.ceil(fm.ascent - fm.top);
    }

    public String getText() {
        return text == null ? "" : text;
    }

    public VerticalTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextView);
        // Index 1 holds the text and index 0 the size; a missing text leaves null, which getText
        // turns into an empty string, so the measured height is 0 and nothing is drawn.
        text = array.getString(1);
        textSize = array.getDimension(0, getResources().getDimension(R.dimen.fortune_layout_user_text_size));
        array.recycle();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getText();
        int baseLineToDescent = getBaseLineToDescent();
        int height = getTextHeight();
        int offsetHeight = 0;
        int length = text.length();
        while (length > 0) {
            // length counts down from text.length(), so the index runs from the first character to
            // the last.
            char c = text.charAt(text.length() - (length--));
            if (isChinese(String.valueOf(c))) {
                //每个汉字占用的高度为 getTextHeight() - getTopToAccent() - getBottomToDescent()
                offsetHeight = height - getTopToAccent() - getBottomToDescent() + offsetHeight;
                canvas.drawText(String.valueOf(c), baseLineToDescent / 3, offsetHeight - baseLineToDescent / 2, paint);
            } else {
                String cStr = String.valueOf(c);
                // After rotate(90) the rotated x axis points down the view, so offsetHeight is
                // where the glyph starts; restore undoes the turn for later upright characters.
                canvas.save();
                canvas.rotate(90);
                canvas.drawText(cStr, offsetHeight, -baseLineToDescent, paint);//因为旋转后的坐标规则，需要向上移动一个文字下沉距离变为中间
                canvas.restore();
                // Advancing after drawing by the width matches the non-upright branch of
                // measureHeight.
                offsetHeight = offsetHeight + measureTextWidth(cStr);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * 传入要设置的文字内容
     */
    public void setText(String text) {
        this.text = text;
        // Text length changes the measured height, so layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        paint.setColor(color);
        // Color does not affect size, so a redraw is enough.
        invalidate();
    }

    public void setTextSize(float size) {
        textSize = size;
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }
}
