/*
 * Cubic Bezier easing with control points (0,0), the two given points and (1,1). The input is used
 * directly as the curve parameter, and only the y coordinates shape the output, so values can
 * leave the range 0..1.
 */
package com.netease.huatian.view.boom;

import android.animation.TimeInterpolator;
import android.graphics.PointF;

public class EaseInterpolator implements TimeInterpolator {

	private PointF cubicCoeff = new PointF();
    private PointF quadCoeff = new PointF();
    private PointF linearCoeff = new PointF();
    
    PointF controlPoint1;
    PointF controlPoint2;
    
	public EaseInterpolator(float p1x,float p1y,float p2x,float p2y) {
		this.controlPoint1 = new PointF(p1x, p1y);
		this.controlPoint2 = new PointF(p2x, p2y);
	}
	public static final EaseInterpolator easeIn(){
		return new EaseInterpolator(0.6f, -0.2f, 0.735f, 0.045f);
	}
	public static final EaseInterpolator easeOut(){
		return new EaseInterpolator(0.174f,0.885f, 0.320f,1.275f);
	}
	@Override
	public float getInterpolation(float input) {
		// Control points at (0,0) and (1,1) make the curve a straight line, so the input is
		// returned unchanged.
		if (controlPoint1.x == 0.0f && controlPoint1.y==0.0f &&
                controlPoint2.x == 1.0f && controlPoint2.y==1.0f) {
            return input;
        }
		// Polynomial form of the Bezier y. For easeOut, the coefficients 2.655, -1.485 and -0.17
		// give 1.087 at input 0.8 and exactly 1 at input 1.
		linearCoeff.y = controlPoint1.y*3;
		quadCoeff.y = 3*(controlPoint2.y-controlPoint1.y)-linearCoeff.y;
		cubicCoeff.y = 1-linearCoeff.y-quadCoeff.y;
		float res = input * (linearCoeff.y + input*(quadCoeff.y + input*cubicCoeff.y));
		return res;
	}

}
