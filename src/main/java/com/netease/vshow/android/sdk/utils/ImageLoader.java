/*
 * Lazily created singleton that renders a verification code onto a white bitmap, drawing each
 * character in a random dark color at even horizontal steps and then four random lines across it.
 */
package com.netease.vshow.android.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 画图形验证码
 */
public class ImageLoader {

	private static ImageLoader instance;
	/**
	 * Shared across calls, so each bitmap gets different colors and line positions.
	 */
	private final Random random = new Random();

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 把验证码画成图片：width、height 是图片大小，padding 是左边距，baseline 是文字基线
	 */
	public Bitmap createCodeBitmap(String code, int width, int height, int padding, int baseline) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Text size scales with the image, e.g. height 40 gives 24px text.
		paint.setTextSize(height * 0.6f);
		// Spreads characters over the width after padding, e.g. width 120, padding 10 and four
		// characters give step 27, placing them at x 10, 37, 64 and 91; an empty code draws no
		// text and avoids dividing by zero.
		int step = code.length() == 0 ? 0 : (width - padding) / code.length();
		for (int i = 0; i < code.length(); i++) {
			// Each channel is below 160, which keeps the text dark against the white background.
			paint.setColor(Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
			canvas.drawText(String.valueOf(code.charAt(i)), padding + i * step, baseline, paint);
		}
		for (int i = 0; i < 4; i++) {
			paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
			canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width),
					random.nextInt(height), paint);
		}
		return bitmap;
	}
}
