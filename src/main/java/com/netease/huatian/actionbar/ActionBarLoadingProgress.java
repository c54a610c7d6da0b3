/*
 * Draws four equal bars that slide rightward along the view and wrap past its right edge,
 * repeating once per second. It requests a new frame after every draw while visible. Each bar is
 * 90% of a quarter of the screen width, and bar starts are a quarter of the screen apart.
 */
package com.netease.huatian.actionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.netease.huatian.common.utils.app.SystemUtils;

/**
 * ActionBar上的加载状态进度条
 */
public class ActionBarLoadingProgress extends View {

	private static final float SEGMENT_WIDTH_FULL_FACTOR = 0.1f;
	private static final float SEGMENT_WIDTH_FACTOR = 1.0f - SEGMENT_WIDTH_FULL_FACTOR;

	private float width = 0;
	private Paint paint = new Paint();

	public ActionBarLoadingProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		width = SystemUtils.getScreenWidthSafe(context);
		
		width = (width * SEGMENT_WIDTH_FACTOR) / 4;
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF3789EA);
	}

	private void drawSegment(Canvas canvas, float xstart) {

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		if (xstart + width > (float)viewWidth) {
			float remainedWidth = xstart + width - (float)viewWidth;
			canvas.drawRect(xstart, 0, (float)viewWidth, (float)viewHeight, paint);
			
			canvas.drawRect(0, 0, remainedWidth, (float)viewHeight, paint);
		} else {
			canvas.drawRect(xstart, 0, xstart + width, viewHeight, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// For example, on a 1080px screen the bar width is 243 and the spacing 270. At 500ms the
		// offset is 135, so bars start at 135, 405, 675 and 945. On a 1080px-wide view the last
		// bar wraps, drawing 945..1080 and 0..108.
		float offset = width / SEGMENT_WIDTH_FACTOR;
		int timeMillis = (int)(SystemClock.uptimeMillis() % 1000);
		float percent = (float)timeMillis/1000.0F;
		offset = offset * percent;
		
		for (int seg = 0; seg < 4; seg++) {
			int start = (int) ((seg * width / SEGMENT_WIDTH_FACTOR) + offset);
			drawSegment(canvas, start);
		}

		if (getVisibility() == View.VISIBLE) {
			postInvalidate();
		}
	}

	public void setLoadingColor(int color) {
		paint.setColor(color);
		invalidate();
	}
}
