/*
 * Lays out text tags in a single row, left to right with a 5dp gap, and leaves out every tag from
 * the first one that doesn't fit. addTags appends styled TextViews, which LinearLayout still
 * measures. onLayout is replaced, and it places each child itself along the top edge. When even
 * the first tag doesn't fit, it is stretched to the full width and ellipsized.
 */
package com.netease.huatian.module.index.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;

import java.util.List;

public class SingleLineTagLayout extends LinearLayout {

    /**
     * Gap between tags. It is also counted in the fit test for the first tag, even though nothing
     * comes before it.
     */
    private static final int itemSpacing = DpAndPxUtils.dpToPx(5);

    public SingleLineTagLayout(Context context) {
        super(context);
        init();
    }

    public SingleLineTagLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleLineTagLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * type : 0 或 1，决定标签的背景和文字颜色
     * @param type
     * @param tags
     */
    public void addTags(int type, List<String> tags) {
        // Null or empty lists add nothing. The method only appends, so tags from earlier calls
        // stay in place.
        if (tags == null || tags.size() <= 0) {
            return;
        }

        TextView textView;
        for (int i = 0; i < tags.size(); i++) {
            textView = new TextView(getContext());
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            int paddingX = DpAndPxUtils.dpToPx(8);
            int paddingY = DpAndPxUtils.dpToPx(3);
            textView.setPadding(paddingX, paddingY, paddingX, paddingY);
            // Only types 0 and 1 set a background and text colour; any other value leaves the
            // TextView's defaults.
            if (type == 0) {
                textView.setBackgroundResource(R.drawable.shape_solid_ffc7c2_corner_2);
                textView.setTextColor(Color.parseColor("#FF807B"));
            } else if (type == 1) {
                textView.setBackgroundResource(R.drawable.shape_solid_ff8278_corner_2);
                textView.setTextColor(Color.WHITE);
            }
            textView.setText(tags.get(i));
            addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // There is no call to super, so LinearLayout's own placement never runs; positions come
        // from the measured widths here.
        int maxWidth = getWidth();
        int childCount = getChildCount();
        View childView;
        int childWidth = 0, childHeight = 0;
        int totalWidth = 0;
        for (int i = 0; i < childCount; i++) {
            childView = getChildAt(i);
            childWidth = childView.getMeasuredWidth();
            childHeight = childView.getMeasuredHeight();
            // Fit test with the gap counted. With maxWidth 300, a spacing of 10 and widths 120,
            // 100 and 90, the first two go at 0–120 and 130–230. The third stops the loop because
            // 230 + 90 + 10 >= 300.
            if (totalWidth + childWidth + itemSpacing >= maxWidth) {
                if (i != 0) {
                    // This child and every later one get no layout call in this pass.
                    return;
                }
                // 如果不够容纳，则尝试适配到父控件的最大宽度
                childView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY));
                // Re-measured at exactly the full width so the single-line text ellipsizes;
                // totalWidth is still 0 here, so the right edge equals the full width.
                childView.layout(0, 0, totalWidth + childView.getMeasuredWidth(), childView.getMeasuredHeight());
                return;
            } else if (i == 0) {
                childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
                totalWidth = childView.getMeasuredWidth();
            } else {
                childView.layout(totalWidth + itemSpacing, 0, totalWidth + itemSpacing + childView.getMeasuredWidth(), childView.getMeasuredHeight());
                totalWidth += childWidth + itemSpacing;
            }
        }

    }
}
