/*
 * A single-line, centred text view that draws a divider-coloured horizontal line on each side of
 * its text, 10 dp away from it. Every constructor goes through init, which sets the gravity,
 * single-line mode, paint and gap. onDraw draws the text first, then places both lines from the
 * layout's first line.
 */
package com.netease.huatian.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ResUtil;

public class LineTextView extends AppCompatTextView{
    private Paint linePaint;
    private int lineGap;

    public LineTextView(Context context) {
        super(context);
        init();
    }

    void init(){
        setGravity(Gravity.CENTER);
        setSingleLine();
        linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(ResUtil.getColor(R.color.divider_color));
        lineGap= DpAndPxUtils.dpToPx(10);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout=getLayout();
        if(getLayout()!=null){
            // Vertical middle of the first line, shifted by the total top padding (including the
            // gravity offset) into view coordinates.
            int middleY=(layout.getLineTop(0)+layout.getLineBottom(0))/2+getTotalPaddingTop();
            // Width of the first line's text, from its left edge to its right edge.
            float linewidth=layout.getLineLeft(0);
            linewidth=layout.getLineRight(0)-linewidth;
            float linestart=layout.getLineLeft(0)+getPaddingLeft();
            // Each line's length is half the free content width minus the gap. Example: content
            // 300, text 100 and gap 10 give (300-100)/2-10=90, so each line is 90 px long and ends
            // 10 px from the text.
            float spaceWidth=(getWidth()-getPaddingLeft()-
                    getPaddingRight()-linewidth)/2;
            spaceWidth=spaceWidth-lineGap;
            canvas.drawLine(linestart-lineGap-spaceWidth,middleY,linestart-lineGap,
                    middleY,linePaint);
            canvas.drawLine(linestart+linewidth+lineGap,middleY,linestart+linewidth+lineGap+spaceWidth,
                    middleY,linePaint);

        }
    }
}
