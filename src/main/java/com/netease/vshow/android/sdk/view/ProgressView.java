/*
 * Draws a circular progress ring with an optional image in its centre and a small filled badge at
 * the lower right showing a number. Values come from styled attributes read by index, or from the
 * setters, each of which stores its value and requests a redraw. onDraw derives all geometry from
 * the current width and height. Progress counts tenths of a full circle.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.utils.DensityUtils;

public class ProgressView extends View {
	private Paint ringPaint, bitmapPaint;
	private int progress; // 进度
	private int count; // 数字
	private int progressColor;//圆环progress显示颜色
	private int countColor,circleBackgroundColor;
	private Paint textPaint;
	private float textSize;
	private int textColor;
	private BitmapDrawable imageDrawable;

	public ProgressView(Context context) {
		super(context);
		this.initPaints();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
		// Defaults: progress 0, count 10, a red ring on a gray track, a red badge, and white text
		// of size 18 px.
		this.progress = typedArray.getInt(0, 0);
		this.count = typedArray.getInt(1, 10);
		this.progressColor = typedArray.getColor(3,
				Color.RED);
		this.circleBackgroundColor = typedArray.getColor(2,Color.GRAY);
		this.countColor = typedArray.getColor(5, Color.RED);
		this.textSize = typedArray.getDimension(6, 18);
		this.textColor = typedArray.getColor(7, Color.WHITE);
		// Without the attribute, the drawable is null and no centre image is drawn.
		this.imageDrawable = ((BitmapDrawable) typedArray.getDrawable(4));
		typedArray.recycle();
		this.initPaints();
	}

	/**
	 * The text paint copies textColor and textSize once here; the attribute constructor sets both
	 * before calling.
	 */
	private void initPaints() {
		this.ringPaint = new Paint();
		this.ringPaint.setAntiAlias(true);
		this.bitmapPaint = new Paint();
		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setColor(this.textColor);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setTextSize(this.textSize);
	}

	public void setCircleBackground(int color) {
		this.circleBackgroundColor = color;
		this.postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		// The radius is half the smaller side; for example, a 100×80 view gives a radius of 40
		// centred at (50, 40).
		int radius = (getWidth() < getHeight() ? getWidth() : getHeight()) / 2;
		if (this.imageDrawable != null) {
			// The bitmap is scaled to a square of side radius·√2, the largest square inside the
			// circle. Its top-left corner sits radius/√2 from the centre, so it is centred. With
			// radius 40, that is a 56 px square offset about 28 px.
			canvas.drawBitmap(
					Bitmap.createScaledBitmap(this.imageDrawable.getBitmap(), (int) (radius * Math.sqrt(2)),
							(int) (radius * Math.sqrt(2)), false),
					(float) (centerX - radius / Math.sqrt(2)),
					(float) (centerY - radius / Math.sqrt(2)), bitmapPaint);
		}

		int margin = 5;
		int strokeWidth = 2;
		// The ring is inset 5 px from the circle on every side.
		RectF oval = new RectF(centerX - (radius - margin), centerY - (radius - margin),
				centerX + (radius - margin), centerY + (radius - margin));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(circleBackgroundColor);
		ringPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), strokeWidth));
		canvas.drawOval(oval, ringPaint);
		// Progress wraps into tenths; for example, 13 becomes 3 and draws a 108° arc clockwise
		// from the top (−90°). 10 becomes 0 and draws no arc.
		progress = progress % 10;
		if (progress != 0) {
			ringPaint.setColor(progressColor);
			canvas.drawArc(oval, -90, 360 * progress / 10, false, ringPaint); // 根据进度画圆弧
		}

		// 画数字
		ringPaint.setStyle(Paint.Style.FILL);
		ringPaint.setColor(countColor);
		// This alignment is set on ringPaint, but the number is drawn with textPaint, which keeps
		// its default left alignment. That is why the text is shifted left by hand below.
		ringPaint.setTextAlign(Paint.Align.CENTER);
		int circleRadius = 6;
		// The badge centre is the ring's 45° point toward the lower right: centre plus (radius −
		// 5)/√2 on both axes, plus 1 px.
		canvas.drawCircle((float) (centerX + (radius - margin) / Math.sqrt(2)) + 1,
				(float) (centerY + (radius - margin) / Math.sqrt(2)) + 1,
				DensityUtils.dpToPx(getContext(), circleRadius), ringPaint); // 数字的清圆圈
		// Two-digit numbers are shifted left 5 dp and single digits 2 dp, so the text roughly
		// covers the badge; the baseline sits 4 dp below the badge centre.
		if (count > 9) {
			int countOffset = 5;
			canvas.drawText(count + "", (float) (centerX + (radius - margin) / Math.sqrt(2)
					- DensityUtils.dpToPx(getContext(), countOffset)), (float) (centerY
					+ (radius - margin) / Math.sqrt(2) + DensityUtils.dpToPx(getContext(), 4)), textPaint);
		} else {
			int countOffset = 2;
			canvas.drawText(count + "", (float) (centerX + (radius - margin) / Math.sqrt(2)
					- DensityUtils.dpToPx(getContext(), countOffset)), (float) (centerY
					+ (radius - margin) / Math.sqrt(2) + DensityUtils.dpToPx(getContext(), 4)), textPaint);
		}
		super.onDraw(canvas);

	}

	public void setProgress(int progress) {
		this.progress = progress;
		this.postInvalidate();
	}

	public void setCount(int count) {
		this.count = count;
		this.postInvalidate();
	}

	public void setImageResource(int imageSrc) {
		this.imageDrawable = (BitmapDrawable) getResources().getDrawable(imageSrc);
		this.postInvalidate();
	}
	
	public BitmapDrawable getImageResource(){
		return this.imageDrawable;
	}
}
