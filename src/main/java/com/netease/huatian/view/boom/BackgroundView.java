/*
 * Full-window overlay that a menu adds to its container view, with children left unclipped. fadeIn
 * and fadeOut animate its background between transparent and the target colour. When touchEnabled
 * is set, a gesture that stays within the touch slop until it lifts or is cancelled calls the
 * menu's dismiss. Every event is still passed on to the children.
 */
package com.netease.huatian.view.boom;

import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.huatian.common.utils.app.NavigationBarUtil;

public class BackgroundView extends FrameLayout {

	private int targetColor;

	int touchSlop;

	/**
	 * Starts false, so tap-to-dismiss stays off until it is set.
	 */
	boolean touchEnabled = false;
	
	boolean tapPending;

	private float downX;

	private float downY;

	private IMenu menu;

	protected BackgroundView(Context context,IMenu menu,int targetColor) {
		super(context);
		this.targetColor = targetColor;
		this.menu = menu;
		setClipChildren(false);
		final ViewGroup par = menu.getContainerView();
		// The size is fixed from the container's current width and height, minus the navigation
		// bar. The container must therefore be non-null and already laid out.
		setLayoutParams(new ViewGroup.LayoutParams(par.getWidth(), par.getHeight() - NavigationBarUtil.getNavigationBarHeight()));
		setBackgroundColor(Color.TRANSPARENT);
		setMotionEventSplittingEnabled(false);
        par.addView(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	private void animateBackgroundColor(long delay, AnimatorListenerAdapter listener, final int from, final int to){
		final TypeEvaluator evaluator = new ArgbEvaluator();
	
		
		// The delay argument is used as the animation's duration, with no start delay. Only the
		// animated fraction is read, so from and to serve just as two float keyframes while
		// ArgbEvaluator blends the colours.
		AnimUtil.animate(0, delay,null, null,new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				
	            	int color = (Integer)evaluator.evaluate(animation.getAnimatedFraction(), from, to);
	            	BackgroundView.this.setBackgroundColor(color);
				
			}
		}, listener,from, to);
	}
	protected void fadeIn(long delay,AnimatorListenerAdapter listener){
		this.setVisibility(View.VISIBLE);
		animateBackgroundColor(delay, listener, Color.TRANSPARENT, targetColor);
	}
	protected void fadeOut(long delay,AnimatorListenerAdapter listener){
		animateBackgroundColor(delay, listener, targetColor, Color.TRANSPARENT);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!touchEnabled) {
			return super.dispatchTouchEvent(ev);
		}else{
			boolean res = true;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				 downX = ev.getRawX();
		         downY = ev.getRawY();
		         tapPending = true;
		         res = super.dispatchTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// Once movement exceeds the slop on either axis, the gesture no longer counts as a
				// tap, even if the finger comes back.
				if (tapPending) {
					if (Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop) {
		                tapPending = false;
		            }
		        }
		        res = super.dispatchTouchEvent(ev);
				break;
			case MotionEvent.ACTION_UP :
				case MotionEvent.ACTION_CANCEL:
					// ACTION_UP and ACTION_CANCEL have no break, so after a possible dismiss they
					// fall into default and still dispatch to the children.
					if (tapPending && menu != null) {
						menu.dismiss();
				}
			default:
				res = super.dispatchTouchEvent(ev);
				break;
			}
			
			return res;
		}
	}

}
