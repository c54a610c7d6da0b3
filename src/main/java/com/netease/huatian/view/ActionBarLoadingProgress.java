/*
 * Draws an endless loading bar. Four filled segments are spaced a quarter of the screen width
 * apart, each 90% of that spacing. They slide right together once per second and wrap at the
 * view's right edge. onDraw computes every position from the uptime clock and asks for another
 * frame while the view is visible, so no timer is needed.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.netease.huatian.common.utils.app.SystemUtils;

public class ActionBarLoadingProgress extends View {

	private Paint paint;
	private float segmentWidth;

	public ActionBarLoadingProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		segmentWidth = SystemUtils.getScreenWidthSafe(context) * 0.9f / 4;
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff3789ea);
	}

	private void drawSegment(Canvas canvas, float offset) {
		int width = getWidth();
		int height = getHeight();

		// A segment that runs past the right edge is split in two. On a 1080 px screen the spacing
		// is 270 and a segment is 243; at half a second the last offset is 945, so it is drawn as
		// 945–1080 plus 0–108.
		if (offset + segmentWidth > width) {
			// 跨越了边界
			canvas.drawRect(offset, 0, width, height, paint);
			canvas.drawRect(0, 0, offset + segmentWidth - width, height, paint);
		}
		else {
			// 未跨越边界
			canvas.drawRect(offset, 0, offset + segmentWidth, height, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// dis is a quarter of the screen width, and pd grows from 0 toward dis over each second of
		// uptime, so the pattern repeats seamlessly.
		final float dis = segmentWidth / 0.9f;
		long time = SystemClock.uptimeMillis();
		float fm = (time % 1000) / 1000.0f;
		float pd = dis * fm;

		for (int i = 0; i < 4; i++) {
			int preOffset = (int) (i * dis + pd);
			drawSegment(canvas, preOffset);
		}

		if (getVisibility() == View.VISIBLE)
			postInvalidate();
	}

	public void setLoadingColor(int color) {
		paint.setColor(color);
		invalidate();
	}

}
