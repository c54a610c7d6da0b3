/*
 * Plays a gift animation on a plain View. Attaching to a window records the start time, tells the
 * listener the animation started and schedules nextFrame. Every 100 ms nextFrame advances the
 * frame index and redraws, and after 3000 ms it reports the end. onDraw cycles the frame index
 * over the bitmaps and writes the nick below the image. Detaching cancels the pending frame
 * without reporting the end.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import com.netease.vshow.android.sdk.f.AnimationListener;

/**
 * 播放礼物动画：依次画出各帧（每帧100毫秒，共播放约3秒），下方写主播昵称，播完通知监听
 */
public class GiftSurfaceView extends View {

	private static final int FRAME_INTERVAL = 100;
	private static final int DURATION = 3000;

	private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
	private AnimationListener listener;
	private int left;
	private int top;
	private int width;
	private int height;
	private int giftId;
	private String anchorNick = "";
	private int frame = 0;
	private long startTime = 0;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect dst = new Rect();

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			// Elapsed time is checked before the frame advances, so at 100 ms steps about 30
			// frames are shown; the chain ends simply by not posting again.
			if (System.currentTimeMillis() - startTime >= DURATION) {
				if (listener != null) {
					listener.onAnimationEnd(GiftSurfaceView.this);
				}
				return;
			}
			frame++;
			invalidate();
			postDelayed(this, FRAME_INTERVAL);
		}
	};

	public GiftSurfaceView(Context context) {
		super(context);
		textPaint.setColor(Color.WHITE);
		// 14 sp is turned into pixels with the scaled density, so the nick follows the user's
		// font-size setting.
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setBitmapSet(SparseArray<Bitmap> bitmaps) {
		this.bitmaps = bitmaps;
	}

	public void setPosition(int left, int top) {
		this.left = left;
		this.top = top;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		if (listener != null) {
			listener.onSurfaceSizeChanged(width, height);
		}
	}

	public void setAnimationListener(AnimationListener listener) {
		this.listener = listener;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public int getGiftId() {
		return giftId;
	}

	public void setAnchorNick(String anchorNick) {
		this.anchorNick = anchorNick == null ? "" : anchorNick;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTime = System.currentTimeMillis();
		frame = 0;
		if (listener != null) {
			listener.onAnimationStart(this);
		}
		postDelayed(nextFrame, FRAME_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextFrame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmaps == null || bitmaps.size() == 0) {
			return;
		}
		// valueAt goes by index in key order, whatever the keys are; the modulo loops the frames,
		// e.g. frame 7 over 3 bitmaps shows index 1.
		Bitmap bitmap = bitmaps.valueAt(frame % bitmaps.size());
		dst.set(left, top, left + width, top + height);
		canvas.drawBitmap(bitmap, null, dst, null);
		// The baseline sits one text size below the bitmap's bottom edge, 10 px in from its left.
		canvas.drawText(anchorNick, left + 10, top + height + textPaint.getTextSize(), textPaint);
	}
}
