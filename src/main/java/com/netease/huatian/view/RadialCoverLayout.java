/*
 * RelativeLayout that paints a radial gradient circle over its whole background, beneath its
 * children. The gradient goes from fully transparent at the center to translucent black toward the
 * corners. It is cached together with the center it was built for, and it is rebuilt only when a
 * change in canvas size moves that center.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 用一个渐变从中心盖住界面
 * 
 */
public class RadialCoverLayout extends RelativeLayout {

	int [] gradientColors;
	RadialGradient gradient;
	Paint paint;
	
	/**
	 * The center the cached gradient was built for. It starts at 0, so the first draw on a canvas
	 * at least 2px wide or tall builds the gradient.
	 */
	int centerX, centerY;
	
	public RadialCoverLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientColors = new int[]{0x00000000, 0x33000000, 0x99000000};
		setupPaint();
	}

	public RadialCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientColors = new int[]{0x00000000, 0x33000000, 0x99000000};
		setupPaint();
	}

	public RadialCoverLayout(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientColors = new int[]{0x00000000, 0x33000000, 0x99000000};
		setupPaint();
	}
	
	private void drawRadialCover(Canvas canvas){
		
		int centerX = canvas.getWidth() / 2;
		int centerY = canvas.getHeight() / 2;
		// The radius is the distance from center to corner, so the circle covers the whole canvas.
		// For example, 1080 x 1920 gives center 540, 960 and radius sqrt(291600 + 921600), which
		// truncates to 1101.
		int radius = (int)Math.pow((centerX * centerX) + (centerY * centerY), 0.5);
		
		boolean needUpdateGradient = false;
		
		if (this.centerX != centerX){
			this.centerX = centerX;
			needUpdateGradient = true;
		}
		
		if (this.centerY != centerY){
			this.centerY = centerY;
			needUpdateGradient = true;
		}
		
		if (needUpdateGradient){
			// The middle color sits at 20% of the radius, with the outer color at the rim.
			float[] stops = {0.0f, 0.2f, 1.0f};
			gradient = new  RadialGradient(centerX, centerY, radius, gradientColors, stops, Shader.TileMode.MIRROR);
			paint.setShader(gradient);
			postInvalidate();
		}
		
		canvas.drawCircle(centerX, centerY, radius, paint);
	}
	
	private void setupPaint(){
		paint.setStyle(Paint.Style.FILL);
		setWillNotDraw(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// onDraw runs before the children are drawn, so the cover sits beneath them. As a
		// ViewGroup, this view would skip onDraw, so setupPaint clears willNotDraw.
		super.onDraw(canvas);
		
		drawRadialCover(canvas);
	}
}
