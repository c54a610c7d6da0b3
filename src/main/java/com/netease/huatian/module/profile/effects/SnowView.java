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
	private List<Snow> flakes = new ArrayList<Snow>();

	private int count;
	private Bitmap bitmap;
	private final Paint paint = new Paint();
	private boolean snowing = false;

	static {
		new Random();
	}

	public SnowView(Context context, AttributeSet paramAttributeSet,
			int paramInt) {
		super(context, paramAttributeSet, paramInt);
	}

	public SnowView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}

	/**
	 * Position comes from elapsed time: x = startX + speedX * ms, y = speedY * ms. Speeds are
	 * therefore in pixels per millisecond.
	 */
	@Override
	public void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		if (snowing) {
			long l = System.currentTimeMillis();
			// count must not exceed the size of flakes, or get throws.
			for (int i = 0; i < this.count; i++) {
				Snow flake = this.flakes.get(i);
				// Flakes whose startTime has not arrived are not drawn yet.
				if (l >= flake.startTime) {
					float f1 = flake.startX;
					float f2 = flake.speedX;
					float f3 = l - flake.startTime;
					float openType = f1 + f2 * f3;
					float f4 = flake.speedY * f3;
					if (this.bitmap != null)
						paramCanvas.drawBitmap(this.bitmap, openType, f4,
								this.paint);
				}
			}
		}
	}

	public void setSnowing(boolean paramBoolean) {
		this.snowing = paramBoolean;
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
