/*
 * Base for page indicators that show which of totalItems is current and can fade out after a
 * pause. Subclasses render through the updateCurrentItem and updateTotalItems hooks. setTotalItems
 * must come before setCurrentItem: totalItems starts at -1, and an index is accepted only below
 * it. With auto-hide on, each change makes the view visible and posts hideRunnable. hideRunnable
 * plays a fade-out loaded on first use, and FadeOutListener leaves the view INVISIBLE at the end.
 */
package com.netease.huatian.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.netease.huatian.R;

public abstract class Indicator extends LinearLayout {

	@SuppressLint("NewApi")
	public Indicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Indicator(Context context) {
		super(context);
		init(context);
	}

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	/**
	 * Delay in milliseconds that setAutoHide(true) applies.
	 */
	private int defaultHideDelay = 2 * 1000;
	/**
	 * Set to -1 until setTotalItems runs, so every setCurrentItem call before then is rejected.
	 */
	private int totalItems = -1;

	private void init(Context context) {
		setFocusable(false);
	}

	/**
	 * Enabling hides the view at once. Disabling makes it permanently visible, and later changes
	 * post no hide.
	 */
	public void setAutoHide(boolean autoHide) {
		if (autoHide) {
			autoHideDelay = defaultHideDelay;
			setVisibility(View.INVISIBLE);
		} else {
			autoHideDelay = -1;
			setVisibility(View.VISIBLE);
		}
	}

	class FadeOutListener implements AnimationListener {

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// The animation alone does not change visibility; this keeps the view hidden after the
			// fade ends.
			setVisibility(View.INVISIBLE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

	}

	private int currentItem = -1;

	class FadeInListener implements AnimationListener {

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			setVisibility(View.VISIBLE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

	}

	/**
	 * -1 means no auto-hide; positive values are a delay in milliseconds.
	 */
	private int autoHideDelay = -1;
	/**
	 * A value of 0 or less keeps the duration from the animation resources.
	 */
	private long animationDuration = -1;
	private Handler handler = new Handler();
	private Runnable hideRunnable = new Runnable() {

		public void run() {
			// The animation is loaded once and reused, so its duration is fixed from
			// animationDuration at first use.
			if (fadeOutAnimation == null) {
				fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
						R.anim.fade_out_fast);
				fadeOutAnimation.setAnimationListener(new FadeOutListener());
				if (animationDuration > 0) {
					fadeOutAnimation.setDuration(animationDuration);
				}
			}
			startAnimation(fadeOutAnimation);
		}

	};
	private Runnable showRunnable = new Runnable() {

		public void run() {
			if (fadeInAnimation == null) {
				fadeInAnimation = AnimationUtils.loadAnimation(getContext(),
						R.anim.fade_in);
				fadeInAnimation.setAnimationListener(new FadeInListener());
				if (animationDuration > 0) {
					fadeInAnimation.setDuration(animationDuration);
				}
			}
			startAnimation(fadeInAnimation);

		}

	};

	protected abstract void updateCurrentItem();

	protected abstract void updateTotalItems();

	/**
	 * Ignores an index out of range or equal to the current one. Example: totalItems 5 accepts 0
	 * to 4, and 5 is dropped. Each accepted change cancels the pending hide and starts the delay
	 * again, so the view stays visible for autoHideDelay after the last change.
	 */
	public void setCurrentItem(int currentItem) {
		if (currentItem < 0 || currentItem >= totalItems
				|| currentItem == this.currentItem) {
			return;
		}
		this.currentItem = currentItem;
		updateCurrentItem();
		// The view becomes visible at once, after the hook has updated it, with no fade-in.
		setVisibility(View.VISIBLE);
		handler.removeCallbacks(hideRunnable);
		handler.removeCallbacks(showRunnable);
		if (autoHideDelay > 0) {
			handler.postDelayed(hideRunnable, autoHideDelay);
		}
	}

	public void setTotalItems(int totalItems) {
		if (totalItems == this.totalItems) {
			return;
		}
		this.totalItems = totalItems;
		updateTotalItems();
		handler.removeCallbacks(hideRunnable);
		if (autoHideDelay > 0) {
			handler.postDelayed(hideRunnable, autoHideDelay);
		}
		// Reset after the hook runs, so updateTotalItems still sees the old index. The next
		// setCurrentItem with any valid index, even the same one, is accepted.
		this.currentItem = -1;
	}

	public void setAnimationDuration(long animationDuration) {
		this.animationDuration = animationDuration;
	}

	public long getAnimationDuration() {
		return animationDuration;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public int getTotalItems() {
		return totalItems;
	}
}
