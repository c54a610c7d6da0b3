package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image with rounded corners (or an oval), from the served roundedimageview library, under
 * the name that the layouts and screens use.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
