/*
 * Radio button that draws a divider drawable along its bottom edge after its normal content. The
 * divider rectangle is computed in onMeasure from the measured size and padding, and onDraw only
 * applies it.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.netease.huatian.R;

/**
 * 问答题选项，添加分割线
 */
public class QARadioButton extends RadioButton {

    private Drawable dividerDrawable;
    private Rect dividerBounds = new Rect();

    public QARadioButton(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initDivider(ctx);
    }

    public QARadioButton(Context ctx) {
        super(ctx);
        initDivider(ctx);
    }

    private void initDivider(Context ctx){
        Resources resources = ctx.getResources();
        Drawable drawable = resources.getDrawable(R.drawable.qa_option_divider);
        dividerDrawable = drawable;
    }

    private void updateDividerBounds(){
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The divider is 2 dp high and spans the width between the paddings. For example, density
        // 3 and measured height 150 give top 144 and bottom 150.
        int lineHeight = (int)(2 * getContext().getResources().getDisplayMetrics().density);
        dividerBounds.left = paddingLeft;
        dividerBounds.right = width - paddingRight;
        dividerBounds.top = height - lineHeight;
        dividerBounds.bottom = height;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the line sits on top of the button's own content and background.
        dividerDrawable.setBounds(dividerBounds);
        dividerDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateDividerBounds();
    }
}
