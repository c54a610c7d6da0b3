/*
 * An ImageView that measures itself as a square sized by its width.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The height spec and the drawable are ignored: an exact width of 300 gives 300 by 300,
        // while wrap_content with no minimum width resolves to 0 by 0.
        int size = resolveSize(getSuggestedMinimumWidth(), widthSpec);
        setMeasuredDimension(size, size);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
