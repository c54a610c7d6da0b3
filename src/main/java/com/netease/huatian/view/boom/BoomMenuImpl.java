/*
 * Pops a set of item views out of an anchor along parabolic paths over a dimmed overlay, and pulls
 * them back on dismiss. The state starts at DidReboom, becomes WillBoom on boom and DidBoom when
 * the overlay fade ends. Dismiss sets WillReboom, and the state returns to DidReboom once the last
 * collapse animation ends and resetState removes the overlay. animatingCount counts the item
 * animations in flight, and a non-zero count blocks any new transition. Item offsets are measured
 * from screen locations; when the anchor or creator has changed, measuring waits for the next
 * pre-draw, because views must be laid out first.
 */
package com.netease.huatian.view.boom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import java.util.List;

public class BoomMenuImpl implements IMenu{

	private BoomStateEnum state = BoomStateEnum.DidReboom ;

	private Context context;

	/**
	 * One entry per menu view, in list order; the index sets each item's stagger.
	 */
	private AnimViewInfo animInfos[];

	private View anchorView;

	private IBoomViewCreator viewCreator;

	private BackgroundView backgroundView;
	/**
	 * Raised once per item when its animation starts, and lowered when that item's scaleY animator
	 * ends.
	 */
	private int animatingCount = 0;

	/**
	 * ARGB value: black with alpha 0x70.
	 */
	private int backgroundColor = 0x70000000;
	
	private List<? extends View> menuViews;

	/**
	 * Milliseconds: each item runs for duration, and item i starts i*staggerDelay later.
	 */
	private long duration = 300,staggerDelay = 50;

	private View contentView;
	/**
	 * anchorChanged asks for offsets to be re-measured. pendingLayout asks for the items to be
	 * re-queried and for measuring to wait for the next pre-draw.
	 */
	private boolean anchorChanged;
	private boolean pendingLayout;


	class AnimViewInfo {
		View view;

		/**
		 * The anchor's position relative to this item's parent, which is the space setX and setY
		 * use, so the item can start or end on the anchor.
		 */
		PointF anchorOffset;

		/**
		 * The item's laid-out position in its parent, where it rests while shown.
		 */
		PointF originalOffset;

		public AnimViewInfo(View _view) {
			view = _view;
		}

		protected void updateOffsets(View anchorV, View refParent,
				PointF refParentFrameOrigin) {

			// Measures unless refParent is given and is this item's parent. With null, which every
			// call here passes, it always measures.
			if (refParent == null || refParent != getParentView()) {
				anchorOffset = AnimUtil.getOffsetBetween(getParentView(), anchorV);
			} else {
				anchorOffset = refParentFrameOrigin;
			}
			originalOffset = AnimUtil.getOffsetInParent(view);
		}
		protected View getParentView(){
			if (view !=null && view.getParent() instanceof View) {
				return (View) view.getParent();
			}else{
				return null;
			}
		}
		/**
		 * Like updateOffsets, but keeps originalOffset, for when only the anchor has moved.
		 */
		protected void updateTargetOffset(View anchorV, View refParent,
				PointF refParentFrameOrigin) {

			if (refParent == null || refParent != getParentView()) {
				anchorOffset = AnimUtil.getOffsetBetween(getParentView(), anchorV);
			} else {
				anchorOffset = refParentFrameOrigin;
			}
		}
	}

	public BoomMenuImpl(Context context) {
		this.context = context;
	}


	private void reboomView(final View view,PointF startPt,PointF endPt,int index,boolean instant){
		animatingCount++;
		// 61 samples give 60 segments along the path.
		float xx[] = new float[61];
		float yy[] = new float[61];

		// Instant runs use 1 ms for both the delay and the duration.
		long delay = instant ? 1 : (index * staggerDelay);
		long dur =  !instant ? (duration) : 1;
		EaseInterpolator interpolator = EaseInterpolator.easeIn();
		// The path runs from the resting offset to the anchor, with its vertex at the anchor.
		// easeIn dips below 0 early (about -0.064 at 0.2), so items first move slightly away from
		// the anchor and grow a little above scale 1 before they shrink. The position keyframes
		// already carry the easing, which is why LinearInterpolator is used.
		AnimUtil.fillParabolicPath(interpolator, 60, startPt, endPt, xx, yy);
		AnimUtil.animateX(view, delay, dur, new LinearInterpolator(), xx);
		AnimUtil.animateY(view, delay, dur, new LinearInterpolator(), yy);
		AnimUtil.animateScaleX(view, delay, dur, interpolator, 1.0f, 0.0f);
		AnimUtil.animateScaleY(view, delay, dur, interpolator, new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Only the end of scaleY is tracked. resetState does nothing until every item has
				// ended, so the last item to finish is the one that removes the overlay.
				AnimUtil.setViewsVisibility(View.INVISIBLE, view);
				animatingCount--;
				resetState();
			}

		}, 1.0f, 0.0f);
	}
	private void reboomAll(boolean instant){
        for (int i = 0; i < animInfos.length; ++i) {
			AnimViewInfo info = animInfos[i];
			reboomView(info.view, info.originalOffset, info.anchorOffset, i, instant);
		}

	}
	private void buildAnimInfos(){
		// With no views the method returns, and any earlier animInfos stay as they were.
		if (getMenuViews() == null || getMenuViews().size() <= 0 || getMenuViews() == null) {
            return;
        }

        animInfos = new AnimViewInfo[getMenuViews().size()];
        int i = 0;
        for (View view:getMenuViews()) {
            animInfos[i++] = new AnimViewInfo(view);
        }
	}

	private void updateAnimPositions(){
		for (AnimViewInfo info:animInfos) {
            View parentV = info.view.getParent() instanceof View ? (View) info.view.getParent() : null;
            if (parentV != null) {
                // 特殊场景优化
                if (!pendingLayout && anchorChanged) {
                    // 优化1. 如果不需要layout，那么就不要去查 originalOffset，因为通常父控件的相对位置是不会变的
                    // 优化2. 如果对应的View没有改变，那就不要重新计算 originalOffset
                	info.updateTargetOffset(anchorView, null, null);
                } else {
                	info.updateOffsets(anchorView, null, null);
                }
            }
        }
		// Cleared after measuring, so a later boom with no anchor change reuses the offsets.
		anchorChanged = false;
	}
	private void fadeInBackground(long delay){
		ensureBackground();
		backgroundView.setVisibility(View.VISIBLE);
		// The fade lasts until the last item lands, and only its end marks the menu as shown.
		backgroundView.fadeIn(delay, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				state = BoomStateEnum.DidBoom;
			}
		});
	}
	private long calculateDelay(boolean instant,int size){
		// Example: 3 items give 300 + 2*50 = 400 ms, the moment the third item, which starts at
		// 100 ms, ends.
		long delay = instant ? 1 : (duration + (size - 1) * staggerDelay);
		return delay;
	}
	private void ensureBackground(){
		 if (backgroundView == null) {
	            // BackgroundView adds itself to the container view when it is constructed.
	            backgroundView = new BackgroundView(anchorView.getContext(),
	            		this,
	                    backgroundColor);

	        }
	}
	private void prepareContent(){
		 // createCenterView is called here for the check and may re-add the centre view. If it
		 // returns the current content view, the items and animInfos are kept.
		 if (contentView != null && contentView == viewCreator.createCenterView(backgroundView)) {
	            return;
	        }
		 if (backgroundView != null && backgroundView.getChildCount() > 0) {
			 // Drops whatever the overlay held before the new centre view is added.
			 backgroundView.removeAllViewsInLayout();
		 }
		contentView = viewCreator.createCenterView(backgroundView);
		buildAnimInfos();
	}
	private void resetState(){
		// Runs after each collapse ends, but acts only once none are left running.
		if (isAnimating()) {
			return;
		}
		state = BoomStateEnum.DidReboom;
		if (backgroundView !=null) {
			backgroundView.setVisibility(View.GONE);
			backgroundView.removeAllViews();
			// Removing and dropping the overlay means the next boom builds a fresh one.
			ViewGroup parent = (ViewGroup) backgroundView.getParent();
			parent.removeView(backgroundView);
			backgroundView = null;
		}
	}
	private List<? extends View> getMenuViews(){
		// Re-queries the creator while layout is pending, so a new anchor or creator picks up a
		// new list.
		if (menuViews == null || pendingLayout) {
            menuViews = viewCreator.getItems(contentView);
        }
        return menuViews;
	}
	private void startBoom(boolean instant){
		if ((anchorView == null) || (viewCreator == null)) {
			return;
		}
		if (isAnimating()) {
			return;
		}
		if (state != BoomStateEnum.DidReboom) {
			return;
		}
		
		// Set before any work, so a second boom during the opening is stopped by the state check.
		state = BoomStateEnum.WillBoom;
		
		ensureBackground();
		prepareContent();
		// The background fade runs for as long as the whole staggered opening.
		long delay1 = calculateDelay(instant, getMenuViews().size());
		fadeInBackground(delay1);

		boomAfterLayout(instant);
	}
	private void startReboom(boolean instant){
		// Dismiss only works from the fully shown state, and not while any item is still
		// animating.
		if (isAnimating() || state != BoomStateEnum.DidBoom) {
			return;
		}
		state = BoomStateEnum.WillReboom;
		long delay1 = calculateDelay(instant, getMenuViews().size());
		fadeOutBackground(delay1);
		reboomAll(instant);
	}
	private void fadeOutBackground(long delay){
		ensureBackground();
		// Passes no listener; the state returns to DidReboom through the item animations, not
		// through this fade.
		backgroundView.fadeOut(delay,null);
	}
	private void boomAll(){
        int index = 0;
		AnimViewInfo infoArray[] = animInfos;
		for (AnimViewInfo info:infoArray) {
			// Items start at the anchor and end at their resting offsets.
			boomView(info.view, info.anchorOffset, info.originalOffset, index, false);
            index += 1;
        }
        
		// The offsets now match the current layout, so later booms skip the pre-draw wait.
		pendingLayout = false;
	}
    private void boomAfterLayout(final boolean instant){
    	if (pendingLayout) {
    		// Waits for the next pre-draw so that screen locations reflect the new layout before
    		// offsets are measured.
    		final View observedView = contentView != null ? contentView : backgroundView;
    		observedView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					// Removed first so it runs only once; returning false skips drawing this
					// frame.
					observedView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (animInfos == null || animInfos.length <= 0) {
                        return false;
                    }
                    
                    updateAnimPositions();
					
                    boomAll();
					return false;
				}
			});
		} else {
			if (anchorChanged) {
				updateAnimPositions();
			}
			boomAll();
		}
    }
	private void boomView(final View view, PointF startPt,PointF endPt,int index,boolean instant){
		animatingCount++;
		float xx[] = new float[61];
		float yy[] = new float[61];
		
		long delay = (instant) ? 1 : (index * staggerDelay);
		long dur =  !instant ? (duration) : 1;

		// Zero scale keeps the item invisible until its staggered start, when it is also made
		// visible.
		view.setScaleX(0.0f);
		view.setScaleY(0.0f);
		
		EaseInterpolator interpolator = EaseInterpolator.easeOut();

		// The path runs from the anchor, its vertex, out to the resting offset. easeOut
		// overshoots, giving about 1.087 at t=0.8, so the scale passes above 1 before it settles
		// at 1.
		AnimUtil.fillParabolicPathAlt(interpolator, 60, startPt, endPt, xx, yy);
		AnimUtil.animateX(view, delay, dur, new LinearInterpolator(), xx);
		AnimUtil.animateY(view, delay, dur, new LinearInterpolator(), yy);
		AnimUtil.animateScaleX(view, delay, dur, interpolator, 0.0f, 1.0f);
		AnimUtil.animateScaleY(view, delay, dur, interpolator, new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				animatingCount--;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				AnimUtil.setViewsVisibility(View.VISIBLE, view);
			}

		}, 0.0f, 1.0f);
	}


	@Override
	public void boom() {
		 startBoom(false);
	}
	@Override
	public ViewGroup getContainerView() {
		// Returns the window's decor view when the context is an Activity, and null otherwise.
		if (context instanceof Activity) {
			return (ViewGroup) ((Activity) context).getWindow().getDecorView();
		}
		return null;
	}
	@Override
	public void setAnchorView(View v) {
		// A new anchor marks layout as pending. The same anchor still sets anchorChanged, so
		// offsets are re-measured at the next boom.
		if (anchorView != v) {
			anchorView = v;
			pendingLayout = true;
		}
		anchorChanged = true;
	}
	@Override
	public void dismiss() {
		startReboom(false);
		
	}
	@Override
	public boolean isShowing() {
		// False during both the opening and the closing animations.
		return state == BoomStateEnum.DidBoom;
	}

	public boolean isAnimating() {
		return animatingCount !=0;
	}
	public void setViewCreator(IBoomViewCreator creator){
		this.viewCreator = creator;
		// Forces the items to be re-queried, and makes measuring wait for the next pre-draw.
		pendingLayout = true;
	}
	/**
	 * getItems receives the current centre view. createCenterView is called on each boom and may
	 * add its view to the overlay.
	 */
	public static interface IBoomViewCreator{
		public List<? extends View> getItems(View contentView);
        public View createCenterView(ViewGroup backgroundView);
	}
	enum BoomStateEnum{
    	 DidBoom, WillBoom,DidReboom, WillReboom
    }
}
