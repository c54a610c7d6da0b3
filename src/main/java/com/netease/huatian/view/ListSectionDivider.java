/*
 * Section separator for lists: fills its whole area with one fixed color and draws a line in a
 * second color along its bottom.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用于列表中的分隔栏：填充背景色，并在底部画一条线
 */
public class ListSectionDivider extends View {

	private Paint paint = new Paint();
	
	public ListSectionDivider(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setColor(0xffd6d6d6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(0xffedeef2);

		// Using height - 1 puts the line on the last pixel row inside the view.
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
	}

}
