/*
 * Draws flakes on an ordinary View from each record's start time rather than from stored
 * positions. Each onDraw computes where every record has moved since its startTime and draws the
 * shared bitmap there, while setSnowing turns drawing on or off.
 */
package com.netease.huatian.module.profile.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SnowView extends View {
	/**
	 * Holds the nested Snow records, not the Snow surface view of this package.
	 */
	private List<Snow> flakes = new ArrayList<Snow>();

	private int count;
	private Bitmap bitmap;
	private final Paint paint = new Paint();
	private boolean snowing = false;

	static {
		new Random();
	}

	public SnowView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SnowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (snowing) {
			long now = System.currentTimeMillis();
			// Only the first count records are read, so count must not exceed the list size.
			// Position is linear in elapsed milliseconds, e.g. speedY 0.2 and 1500 ms give y 300;
			// records whose startTime is still ahead are skipped.
			for (int i = 0; i < this.count; i++) {
				Snow flake = this.flakes.get(i);
				if (now >= flake.startTime) {
					float startX = flake.startX;
					float speedX = flake.speedX;
					float elapsed = now - flake.startTime;
					float x = startX + speedX * elapsed;
					float y = flake.speedY * elapsed;
					if (this.bitmap != null)
						canvas.drawBitmap(this.bitmap, x, y,
								this.paint);
				}
			}
		}
	}

	public void setSnowing(boolean snowing) {
		this.snowing = snowing;
	}

	class Snow {
		public long startTime;
		public float startX;
		public float speedX;
		public float speedY;

		Snow() {
		}
	}

}
