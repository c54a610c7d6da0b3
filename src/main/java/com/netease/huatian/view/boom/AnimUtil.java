/*
 * Helpers for view animation and touch handling. animate builds and starts a float ValueAnimator,
 * and the scale and position wrappers feed its values straight into one view property. The two
 * parabolic-path fillers sample a parabola into x and y arrays. Callers pass these arrays as
 * keyframes to animateX and animateY, so the curve is followed with a linear interpolator. Offsets
 * are differences of screen locations, and the touch-area helpers defer their work to the parent's
 * message queue.
 */
package com.netease.huatian.view.boom;

import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class AnimUtil {
	public static void animate(long delay, long duration,TypeEvaluator evaluator,
			TimeInterpolator interpolator,
			AnimatorUpdateListener animationUpdateListener,
			AnimatorListenerAdapter listener,float...values){

		// The values are keyframes spread evenly over the duration. The animator starts at once,
		// after the given start delay.
		ValueAnimator anim = ValueAnimator.ofFloat(values);
		anim.setStartDelay(delay);
		anim.setDuration(duration);
		if (evaluator != null) {
			anim.setEvaluator(evaluator);
		}
		if (interpolator != null) {
			anim.setInterpolator(interpolator);
		}
		if (animationUpdateListener != null) {
			anim.addUpdateListener(animationUpdateListener);
		}
		if (listener != null) {
			anim.addListener(listener);
		}
		anim.start();
	}

	public static final void animateScaleX(final View view, long delay,
			long duration, TimeInterpolator interpolator,float...values) {
		animate(delay, duration, null, interpolator, new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setScaleX((Float) animation.getAnimatedValue());
				
			}
		}, null, values);
	}

	public static final void animateScaleY(final View view, long delay,
			long duration, TimeInterpolator interpolator,AnimatorListenerAdapter listener,float...values) {
		animate(delay, duration, null,interpolator, new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setScaleY((Float) animation.getAnimatedValue());
			}
		}, listener, values);
	}

	public static final void animateX(final View view, long delay, long duration,
			TimeInterpolator interpolator,float...values) {
		animate(delay, duration,null, interpolator, new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setX((Float) animation.getAnimatedValue());
			}
		}, null, values);
	}

	public static final void animateY(final View view, long delay, long duration,
			TimeInterpolator interpolator,float...values) {
		animate(delay, duration,null, interpolator,  new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setY((Float) animation.getAnimatedValue());
				
			}
		}, null, values);
	}


	// Parabola symmetric about pB.x; x follows the interpolator from pA to pB
	public static void fillParabolicPath(TimeInterpolator interpolator, int n, PointF pA, PointF pB, float[] x, float[] y) {
		float x1 = pA.x;
	    float y1 = pA.y;
	    float x2 = pB.x;
	    float y2 = pB.y;
	    // Fills n+1 samples, so x and y need at least n+1 slots; s steps by 1/n from 0 towards 1.
	    float i = 1/(float)n;
	    float s = 0;
	    // The third point mirrors pA across pB.x at pA's height, so the parabola through all three
	    // points has its vertex at pB. Example: pA=(0,0) and pB=(10,-5) give x3=20, den=2000,
	    // A=0.05, B=-1, C=0, so y(10)=-5 and y(0)=0. den is zero when pA.x equals pB.x, and the
	    // float division then gives infinity or NaN.
	    float x3 = 2*x2 - x1;
	    float y3 = y1;
	    float den = x1*x1*(x3-x2)+x3*x3*(x2-x1)+x2*x2*(x1-x3);
	    float A = (y1*(x3 - x2) + y3*(x2 - x1) + y2*(x1 - x3)) / den;
	    float B = (y1 - y3) / (x1 - x3) - (x3 + x1)*A;
	    float C = y1 - x1*x1*A - x1*B;
	    float p;

	    for (int ix = 0;ix<=n;ix++) {
	        // The interpolator shapes only the x spacing; y is read from the curve at that x.
	        x[ix] = p = interpolator.getInterpolation(s) * (x2-x1) + x1;
	        y[ix] = A*p*p + p*B + C;
	        s+=i;
	    }

	}

	public static PointF getOffsetInParent(View view) {
		// Returns null when the view is null or its parent is not a View.
		if (view != null && view.getParent() instanceof View) {
            View parentV  = (View)view.getParent();
            return getOffsetBetween(parentV, view);
        }
		return null;
	}

	public static PointF getOffsetBetween(View parentV,View childV){
		if (parentV != null && childV != null) {
            int[] location = new int[2];
            parentV.getLocationOnScreen(location);
            PointF pt = new PointF();

            int[] location1 = new int[2];
            childV.getLocationOnScreen(location1);

            // This is the difference of the two screen locations, so it gives the child's position
            // relative to the parent's top-left in pixels, however deeply the child is nested.
            pt.x = location1[0] - location[0];
            pt.y = location1[1] - location[1];
            return pt;
        }
		return null;
	}
	// Parabola symmetric about pA.x; x follows the interpolator from pA to pB
	public static void fillParabolicPathAlt(TimeInterpolator interpolator, int n, PointF pA, PointF pB, float x[], float y[]){
		float x1 = pA.x;
		float x3 = pB.x;
		float i = 1/(float)n;
		float s = 0;
		float dx = x3 - x1;

		float y1 = pA.y;
		float y3 = pB.y;

		// Mirrors pB across pA.x. The curve passes through pB, that mirror and pA, which puts the
		// vertex at pA. Example: pA=(0,0) and pB=(10,5) give x2=-10, den=-2000, A=0.05, B=0, C=0,
		// so y=0.05x² and y(10)=5.
		float x2 = 2*x1 - x3;
		float den = x3*x3*(x2-x1) + x2*x2*(x1-x3) + x1*x1*(x3-x2);
		float A = (y3*(x2 - x1) + y3*(x1 - x3) + y1*(x3 - x2))/den;
		float B = (y3 - y3)/(x3 - x2) - (x2 + x3)*A;
		float C = y3 - x3*x3*A - x3*B;

		for (int ix = 0;ix<=n;ix++) {
	        // The arrays need n+1 slots, as in fillParabolicPath.
	        x[ix] = x1 + interpolator.getInterpolation(s) * dx;
	        y[ix] = A*x[ix]*x[ix] + x[ix]*B + C;
	        s += i;
	    }
	}
	public static int dpToPx(float dp) {
        // densityDpi/160 is the dp scale, so at 480 dpi, 7 dp gives 21 px. It reads the system
        // display metrics, not those of any given context.
        int px = Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));

        return px;
	}
	public static void expandTouchArea(final View view,final int size){
		expandTouchAreaBy(view,size,size,size,size);

	}
	/**
	 * The view must already have a View parent, because that parent is cast and posted to before
	 * the runnable runs. Posting lets the hit rect be read after any pending layout. The rect
	 * grows by the given pixel amounts and becomes the parent's single touch delegate, replacing
	 * any earlier one; the view is also enabled.
	 */
	public static void expandTouchAreaBy(final View view,final int top,final int bottom,final int left,final int right){
		((View) view.getParent()).post(new Runnable() {

			@Override
			public void run() {
				Rect r = new Rect();
				view.setEnabled(true);

				view.getHitRect(r);
				r.top -= top;
				r.bottom += bottom;
				r.left -= left;
				r.right += right;
				TouchDelegate tc = new TouchDelegate(r, view);
				if (View.class.isInstance(view.getParent())) {
					((View) view.getParent()).setTouchDelegate(tc);
				}
			}
		});

	}
	static void setViewsVisibility(int visibility, View... views) {
		// Null entries are skipped.
		for (View view : views) {
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}

}
