/*
 * TextView that cuts its text to a line limit and appends "..." itself instead of using the
 * platform ellipsize. onTextChanged stores the full text and marks a pass as pending. onDraw then
 * runs applyEllipsis once the view has a width: it measures the text with a StaticLayout, trims it
 * and writes it back through setText while settingText is raised, so the trimmed text does not
 * replace the stored original. The listener is told after each pass whether the text was cut.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsizingTextView extends TextView {

    private boolean pendingEllipsize;

    /**
     * Set by setMaxLines; has no initializer so a call from the parent constructor is kept.
     */
    private boolean maxLinesSet;

    /**
     * Field initializers run after the TextView constructor, which may already have called
     * setMaxLines; reading maxLinesSet here keeps that value, and otherwise -1 means no limit.
     */
    private int maxLines = maxLinesSet ? this.maxLines : -1;

    private float spacingMultiplier = 1.0f;

    private float spacingAdd = 0.0f;

    private EllipseListener listener;

    private boolean ellipsized;
    /**
     * Number of characters removed from the end of the last kept line to make room for the dots.
     */
    private int ellipsizingCount = 2;

    private boolean settingText;

    private CharSequence text;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Layout createLayout(CharSequence text) {
        // Wraps at the content width with the same line spacing the view uses, so its line breaks
        // follow the view's own.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, false);
    }

    private void applyEllipsis() {
        ellipsized = false;
        int maxLines = this.maxLines;
        CharSequence workingText = text;
        if (maxLines != -1) {
            Layout layout = createLayout(workingText);

            // With maxLines 2 and text that wraps to 3 lines, the text is cut at the end of line
            // index 1, the last allowed line.
            if (layout.getLineCount() > maxLines) {
                // 最大行下结尾字符索引
                int lastCharIndex = layout.getLineEnd(maxLines - 1);
                workingText = text.subSequence(0, lastCharIndex);
                // For counts up to 2, a probe with one extra character decides whether trimming is
                // needed; if the cut text plus that character still fits, the dots are appended
                // without removing anything, while larger counts always trim.
                if (ellipsizingCount <= 2) {
                    // 如果指定的结尾省略字符超过了2个的话，就不用再判断，省一次measure
                    layout = createLayout(workingText + "-");
                    if (layout.getLineCount() > maxLines) {
                        // 多一个省略号仍超过了指定行数
                        workingText = workingText.subSequence(0, lastCharIndex - ellipsizingCount);
                    }
                } else {
                    workingText = workingText.subSequence(0, lastCharIndex - ellipsizingCount);
                }
                SpannableStringBuilder sb = new SpannableStringBuilder(workingText);
                sb.append("...");
                workingText = sb;
                ellipsized = true;
            }
        }
        // Skipping an unchanged text avoids a setText that would start another layout and draw.
        if (!workingText.equals(getText())) {
            // While this flag is set, onTextChanged ignores the change, so the stored text stays
            // the untrimmed original and no new pass is scheduled.
            settingText = true;
            try {
                setText(workingText);
            } finally {
                settingText = false;
            }
        }
        if(listener != null){
            listener.onEllipsizeChanged(ellipsized);
        }
        pendingEllipsize = false;
    }

    public boolean isEllipsized() {
        return ellipsized;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pendingEllipsize) {
            // called onDraw when text is ready
            super.setEllipsize(null);
            applyEllipsis();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!settingText) {
            this.text = text;
            pendingEllipsize = true;
        }
    }

    public void setEllipseListener(EllipseListener listener) {
        this.listener = listener;
    }

    /**
     * 指定的结尾省略字符
     * @param ellipsizingCount 字符个数
     */
    public void setEllipsizingCount(int ellipsizingCount){
        this.ellipsizingCount = ellipsizingCount;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.spacingAdd = add;
        this.spacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
        this.maxLinesSet = true;
        // Marks a pass as pending so the new limit is applied on the next draw.
        this.pendingEllipsize = true;
    }

    public interface EllipseListener {
        void onEllipsizeChanged(boolean ellipsized);
    }

}
