/*
 * A round avatar view that only re-exposes the three standard view constructors of the circular
 * image view library and adds no behaviour of its own.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
