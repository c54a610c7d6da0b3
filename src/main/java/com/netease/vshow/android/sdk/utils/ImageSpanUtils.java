/*
 * Wraps a drawable resource in an ImageSpan over a single space, giving a SpannableString that can
 * be appended after text as an inline icon.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * 把图片资源做成可追加到文字后的图标
 */
public class ImageSpanUtils {

	public static SpannableString getImageSpan(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// Bounds at the intrinsic size keep the icon at its resource size; with empty bounds the
		// span would draw nothing.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// The space is a one-character placeholder that the image replaces when drawn.
		SpannableString span = new SpannableString(" ");
		span.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
