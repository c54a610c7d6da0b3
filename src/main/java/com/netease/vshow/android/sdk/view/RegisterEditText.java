/*
 * Edit text that draws a one-pixel gray (136, 136, 136) line along its bottom edge. The line is
 * opaque while the field has focus and at alpha 150 otherwise.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class RegisterEditText extends EditText {
	private Paint paint = new Paint();

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Only the paint alpha changes here; the new value shows on the next draw.
		if (focused) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(150);
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	public RegisterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint.setStyle(Paint.Style.STROKE);
		// The alpha is set after the colour because setColor replaces the paint's alpha with the
		// colour's own opaque value.
		this.paint.setColor(Color.rgb(136, 136, 136));
		if (this.hasFocus()) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(150);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The line runs from x 0 to width − 1 at y height − 1 and is drawn after the text, so it
		// sits on top.
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1, paint);
	}
}
