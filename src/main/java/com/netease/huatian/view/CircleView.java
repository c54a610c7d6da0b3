/*
 * Draws a fixed-size match-percentage ring. The view measures itself exactly to a dimension
 * resource. onDraw strokes an arc from 0 degrees that covers the given percent of the circle, or a
 * whole circle at 100 percent. The percent and color setters invalidate. setWidth and setHeight
 * only change the size read by onMeasure and the full-circle branch, while the arc box keeps the
 * bounds set at construction.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.netease.huatian.R;

public class CircleView extends View{
	private int width;
	private int height;
	private int sweepAngle = 0;
	private Rect rect;
	private float matchPercent = 0.0f;
	private int percentColor;
	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBounds(attrs);
	}
	
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBounds(attrs);
	}
	
	public CircleView(Context context) {
		super(context);
		initBounds(null);
	}
	public void setPercentColor(int color){
		percentColor = color;
		invalidate();
	}
	/**
	 * The attrs argument is not read. The box is inset 2 pixels at left and top, and right and
	 * bottom equal the size minus 2, so a 60 pixel dimension gives an arc box spanning 2 to 58.
	 */
	private void initBounds(AttributeSet attrs){
		width = (int) (getResources().getDimension(R.dimen.home_recommend_circle));
		height = (int) (getResources().getDimension(R.dimen.home_recommend_circle));
		rect = new Rect();
		rect.left = 2;
		rect.top = 2;
		rect.right = width+2-4;
		rect.bottom = height+2-4;
	}
	public void setMatchPercent(float percent){
		// Takes a percentage such as 75, stored as 0.75, which gives a sweep of (int)(360 * 0.75)
		// = 270 degrees.
		this.matchPercent = percent/100f;
		this.sweepAngle = (int)(360 * this.matchPercent);
		invalidate();
	}
	
	  
     @Override
     protected void onDraw(android.graphics.Canvas canvas) {
    	 	Paint paint = new Paint();
    	 	paint.setAntiAlias(true); 
            paint.setStyle(Paint.Style.STROKE); 
            
            paint.setColor(percentColor); 
            // Only a sweep of exactly 360 draws a full circle. Its radius of width/2 - 2 matches
            // the 2 pixel inset of the arc box.
            if(sweepAngle == 360){
            		canvas.drawCircle(width/2, height/2, width/2-2, paint);
            }else {
            		
            	 	RectF rectF = new RectF();
            	 	rectF.top = rect.top;
            	 	rectF.left = rect.left;
            	 	rectF.right = rect.right;
            	 	rectF.bottom = rect.bottom;
            	 	canvas.drawArc(rectF, 0 ,sweepAngle, false, paint);
            }
            super.onDraw(canvas);
     }
         
     
     @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Ignores the parent's constraints and forces the view to exactly width by height.
    	super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));  
    }
     

	public void setWidth(int width) {
		this.width = width;
	}
	
	
	public void setHeight(int height) {
		this.height = height;
	}
}
