/*
 * Draws a decorative ring in two pieces: a solid stroked half circle on the right and a quarter
 * arc on the lower left whose color fades out through a sweep gradient. The view measures to 60dp
 * per side unless the parent fixes the size or caps it lower. Both arcs are drawn inside the
 * largest centered square that fits the view.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.netease.huatian.common.utils.DpAndPxUtils;

public class DoughnutView extends View {
	private static final int DEFAULT_SIZE = DpAndPxUtils.dpToPx(60f);

	public DoughnutView(Context context) {
		super(context);
	}

	public DoughnutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
	}

	private int measureSize(int measureSpec) {
		int result = DEFAULT_SIZE;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// UNSPECIFIED keeps the 60dp default; AT_MOST 40dp gives 40dp, while AT_MOST 100dp still
		// gives 60dp.
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// Use the minimum value
			result = Math.min(result, specSize);
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint borderPaint = new Paint();
		float strokeWidth = DpAndPxUtils.dpToPx(4f);
		borderPaint.setStrokeWidth(strokeWidth);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.parseColor("#f04b35"));
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeCap(Paint.Cap.ROUND);

		int width = getWidth();
		int height = getHeight();
		// A stroke is centered on its path, so insetting by half its width keeps the whole stroke
		// inside the view.
		float border = strokeWidth / 2;
		// Trims the longer side by half the difference at each end: a 100x60 view gives x from
		// 20+b to 80-b and y from b to 60-b, where b is half the stroke.
		RectF rectTemp = new RectF(border + (width > height ? Math.abs((width - height)) / 2 : 0), border + (height > width ? Math.abs((height - width)) / 2 : 0),
				width - (width > height ? Math.abs((width - height)) / 2 : 0) - border, height - (height > width ? Math.abs((height - width)) / 2 : 0) - border);
		canvas.drawArc(rectTemp, 270, 180, false, borderPaint);

		Paint bgPaint = new Paint();
		bgPaint.setStrokeWidth(strokeWidth);
		bgPaint.setStyle(Paint.Style.STROKE);
		// Gradient stops 0.25 to 0.5 of a turn, measured clockwise from the positive x axis, cover
		// the same 90 to 180 degree span as the second arc, so alpha falls from full to zero along
		// it.
		Shader shader = new SweepGradient(width / 2, height / 2, new int[] { Color.parseColor("#fff04b35"), Color.parseColor("#88f04b35"), Color.parseColor("#66f04b35"), Color.parseColor("#22f04b35"), Color.parseColor("#00f04b35") },
				new float[] { 0.25f, 0.315f, 0.375f, 0.435f, 0.5f });

		bgPaint.setShader(shader);

		canvas.drawArc(rectTemp, 90, 90, false, bgPaint);

	}
}
