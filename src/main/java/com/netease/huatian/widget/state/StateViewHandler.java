/*
 * Keeps one view per integer state and shows the view of the current state, hiding the other
 * cached views. Each view is created lazily through a StateViewProvider and cached in a
 * SparseArray. setState records the new state, then switchState fetches or creates the target
 * view, hides every cached view except the old and new ones, and optionally attaches alpha
 * animations. It then hides the old view and shows the new one. Integer.MIN_VALUE means no state
 * has been set yet, so the first switch has nothing to hide or animate from. Handlers are created
 * only through Builder.
 */
package com.netease.huatian.widget.state;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class StateViewHandler {
    /**
     * Must be set before the first setState or refresh, because getOrCreateView calls it without a
     * null check.
     */
    private StateViewProvider provider;
    private OnFindStateViewListener findListener;

    private OnAnimateViewChangeHelper animateHelper;
    private boolean animate = true;

    /**
     * A state's view is created once and reused. A state whose provider returned null is not
     * cached, so the provider is asked again on each later request.
     */
    private SparseArray<View> views = new SparseArray<>();

    /**
     * Integer.MIN_VALUE is the no-state sentinel, which switchState treats as having no view to
     * switch from.
     */
    private int currentState = Integer.MIN_VALUE;

    private long duration;

    private void hideView(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    private void switchState(int from, int to, boolean animate) {
        View toView = getOrCreateView(to);
        if (toView == null) {
            return;
        }

        // Because refresh resets currentState, this check makes refresh do nothing while the
        // current view is still shown. If the view was hidden, it is shown again and every other
        // cached view is hidden.
        if (toView.getVisibility() == View.VISIBLE) {
            // Don't handle it while the target view is VISIBLE.
            return;
        }

        // The old and new views are skipped here: the old one is hidden below, after any animation
        // has been attached to it.
        hideOtherView(from, to);

        View fromView;
        if (from == Integer.MIN_VALUE) {
            fromView = null;
        } else {
            fromView = getOrCreateView(from);
        }

        // The first switch never animates, because fromView is null. The builder creates an
        // animation helper only when the handler-level flag is true, so checking this.animate also
        // keeps animateHelper from being used while null.
        boolean canAnimate = this.animate && (fromView != null) && provider.isStateAvailable(from);

        // Animation needs both the per-call flag and the builder-level flag. setStateAnimated
        // alone is not enough.
        if (animate && canAnimate) {
            Animation showAnimation = animateHelper.getShowAnimation();
            Animation hideAnimation = animateHelper.getHideAnimation();
            // The animations are attached before the visibility changes below so that they apply
            // to this switch.
            fromView.setAnimation(showAnimation);
            toView.setAnimation(hideAnimation);
        }

        hideView(fromView);
        showView(toView);
    }

    private void showView(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    private void hideOtherView(int from, int to) {
        int size = views.size();
        for (int i = 0; i < size; ++i) {
            int key = views.keyAt(i);
            if (key != from && key != to) {
                View view = views.get(key);
                hideView(view);
            }
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Returns null when the provider yields no view for the state. The find listener fires once
     * per state, when that state's view is first created and cached.
     */
    public View getOrCreateView(int state) {
        View view = views.get(state);
        if (view == null) {
            view = provider.createView(state);

            if (view == null) {  // This state view is not available.
                return null;
            }

            // Forced to GONE so a new view does not appear before switchState decides to show it,
            // whatever visibility the provider left it with.
            view.setVisibility(View.GONE);
            views.append(state, view);

            if (findListener != null) {
                findListener.onStateViewFound(view, state);
            }
        }
        return view;
    }

    public void setOnFindStateViewListener(OnFindStateViewListener listener) {
        findListener = listener;
    }

    public void setStateViewProvider(StateViewProvider provider) {
        this.provider = provider;
    }

    public void setStateAnimated(int state) {
        setState(state, true);
    }

    /**
     * Asking for the state that is already current does nothing, even if its view is hidden. Use
     * refresh to show it again.
     */
    public void setState(int state, boolean animate) {
        int from = currentState;
        if (state != from) {
            currentState = state;
            switchState(from, currentState, animate);
        }
    }

    /**
     * Clearing currentState forces a switch back to the same state, without animation and with no
     * old view.
     */
    public void refresh() {
        int state = currentState;
        currentState = Integer.MIN_VALUE;
        setState(state, false);
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private StateViewHandler() {

    }

    /**
     * The built handler's find listener comes from this builder's findListener field. It can also
     * be set afterwards with setOnFindStateViewListener.
     */
    public static class Builder {
        private StateViewProvider provider;
        private OnFindStateViewListener findListener;
        private OnAnimateViewChangeHelper animateHelper;
        private boolean animate = true;
        private long duration;

        public Builder setStateViewProvider(StateViewProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder setAnimate(boolean animate) {
            this.animate = animate;
            return this;
        }

        public Builder setDuration(long mills) {
            this.duration = mills;
            return this;
        }

        public StateViewHandler build() {
            StateViewHandler handler = new StateViewHandler();
            handler.provider = provider;
            handler.findListener = findListener;
            // When animate is false the helper stays null.
            if (this.animate && this.animateHelper == null) {
                this.animateHelper = new DefaultAnimateViewChangeHelper();
            }
            handler.animate = this.animate;
            handler.animateHelper = this.animateHelper;
            handler.duration = duration;
            return handler;
        }
    }

    /**
     * The show animation fades from alpha 1 to 0 over 350 ms. The hide animation holds alpha at 0
     * until the final frame and then jumps to 1.
     */
    public static class DefaultAnimateViewChangeHelper implements OnAnimateViewChangeHelper {
        @Override
        public Animation getShowAnimation() {
            Animation animation = new AlphaAnimation(1f, 0f);
            long defaultDuration = 350;
            animation.setDuration(defaultDuration);
            return animation;
        }

        @Override
        public Animation getHideAnimation() {
            Animation animation = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    // interpolatedTime reaches exactly 1 only at the end, so the view stays
                    // invisible for the whole 350 ms.
                    if (interpolatedTime == 1) {
                        t.setAlpha(1f);
                    } else {
                        t.setAlpha(0f);
                    }
                }
            };
            long defaultDuration = 350;
            animation.setDuration(defaultDuration);
            return animation;
        }
    }

    /**
     * createView may return null for a state with no view. isStateAvailable is consulted only for
     * the old state, when deciding whether to animate.
     */
    public interface StateViewProvider {
        View createView(int state);

        boolean isStateAvailable(int state);
    }

    public interface OnFindStateViewListener {
        void onStateViewFound(View view, int state);
    }

    public interface OnAnimateViewChangeHelper {
        Animation getShowAnimation();

        Animation getHideAnimation();
    }
}
