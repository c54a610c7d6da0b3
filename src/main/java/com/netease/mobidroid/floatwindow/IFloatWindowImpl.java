/*
 * Implements a floating window that wraps the configured view in a FloatView and shows or hides it
 * as the observed lifecycle starts and stops. For move types other than 0 and 1, it also lets the
 * user drag the window. During a drag, touch input moves the window through FloatView.updateXY. On
 * release, type 4 animates back to the configured offsets and type 3 slides to the nearer
 * horizontal edge. The touch listener, the animator helpers and show/hide share the fields
 * visible, firstShow, animator and the drag bounds, and they report each change to the optional
 * viewStateListener.
 */
package com.netease.mobidroid.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

public class IFloatWindowImpl extends IFloatWindow {

  /**
   * Lets show and hide ignore repeated calls; dismiss also clears it.
   */
  private boolean visible;
  private ValueAnimator animator;
  private FloatWindow.Builder config;
  private FloatView floatView;
  /**
   * Drag bounds in raw screen pixels, plus the system touch slop. getContentView recomputes all
   * three on every call, so they hold values once initTouchListener has run.
   */
  private int minY, maxY, touchSlop;
  private TimeInterpolator interpolator;
  /**
   * Stays true until the first show, which must initialize the FloatView instead of toggling
   * visibility. hide does nothing while it is set.
   */
  private boolean firstShow = true;
  /**
   * Set only on ACTION_UP; it records whether that gesture moved farther than touchSlop, and
   * onTouch returns it.
   */
  private boolean moved = false;
  private float downRawX, downRawY, upRawX, upRawY;

  IFloatWindowImpl(FloatWindow.Builder config) {
    this.config = config;
    // Move type 0 gets no touch listener. It uses FloatPhone on N_MR1 and above and FloatToast
    // below; every other type always uses FloatPhone.
    if (config.moveType == 0) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        floatView = new FloatPhone(config.context, config.permissionListener);
      } else {
        floatView = new FloatToast(config.context);
      }
    } else {
      floatView = new FloatPhone(config.context, config.permissionListener);
      initTouchListener();
    }
    floatView.setSize(config.width, config.height);
    floatView.setGravity(config.gravity, config.xOffset, config.yOffset);
    floatView.setView(config.view);

    // Start shows the window. Stop hides it unless desktopShow is set and then reports
    // onBackground. Destroy always hides it.
    this.config.lifecycle.observe(config.filterShow, config.filterActivities, new LifecycleListener() {

      @Override
      public void onStart() {
        IFloatWindowImpl.this.show();
      }

      @Override
      public void onStop() {
        if (!IFloatWindowImpl.this.config.desktopShow) IFloatWindowImpl.this.hide();
        if (IFloatWindowImpl.this.config.viewStateListener != null)
          IFloatWindowImpl.this.config.viewStateListener.onBackground();
      }

      @Override
      public void onDestroyed() {
        IFloatWindowImpl.this.hide();
      }
    });
  }

  @Override
  void dismiss() {
    floatView.dismiss();
    visible = false;
    if (config.viewStateListener != null) config.viewStateListener.onDismiss();
  }

  @Override
  public void show() {
    // The first call adds the window through floatView.init. Later calls return early if the
    // window is already shown, and otherwise set the view back to VISIBLE.
    if (firstShow) {
      floatView.init();
      firstShow = false;
      visible = true;
    } else {
      if (visible) {
        return;
      }
      getContentView().setVisibility(View.VISIBLE);
      visible = true;
    }
    if (config.viewStateListener != null) config.viewStateListener.onShow();
  }

  private void initTouchListener() {
    // move type 1 keeps the window in place, so no drag handling is installed
    if (config.moveType == 1) {
      return;
    }

    // Calling getContentView here also fills touchSlop, minY and maxY before any touch event reads
    // them.
    getContentView().setOnTouchListener(new View.OnTouchListener() {
      int newX, newY;
      float deltaX, deltaY, lastRawX, lastRawY, currentRawY;

      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();
            // Cancelling a running snap animation lets the finger take over. The cancel also runs
            // the end listener from startAnimator, which clears the animator field.
            cancelAnimator();
            break;
          case MotionEvent.ACTION_MOVE:
            currentRawY = event.getRawY();
            // A move whose raw Y falls outside [minY, maxY] is consumed without moving the window.
            // lastRawX and lastRawY keep the last in-range point, so the next in-range move
            // applies the whole offset from there. For example, a 1920 px screen with a 126 px
            // navigation bar gives maxY = 1920 - 126 - 100 = 1694.
            if (currentRawY > maxY || currentRawY < minY) {
              return true;
            }
            deltaX = event.getRawX() - lastRawX;
            deltaY = event.getRawY() - lastRawY;
            // The raw-pointer delta since the previous event is added to the window's current
            // position, so the view keeps its offset under the finger.
            newX = (int) (floatView.getX() + deltaX);
            newY = (int) (floatView.getY() + deltaY);
            floatView.updateXY(newX, newY);
            if (config.viewStateListener != null) config.viewStateListener.onPositionUpdate(newX, newY);
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();
            break;
          case MotionEvent.ACTION_UP:
            upRawX = event.getRawX();
            upRawY = event.getRawY();
            // A tap is told apart from a drag by total displacement since ACTION_DOWN. With a slop
            // of 8 px, a 5 px jitter leaves moved false.
            moved = Math.abs(upRawX - downRawX) > touchSlop || Math.abs(upRawY - downRawY) > touchSlop;
            // Only types 3 and 4 animate on release; other draggable types stay where the finger
            // left them.
            switch (config.moveType) {
              // animate back to the configured offsets
              case 4: {
                // Both axes run in one animator, and the update listener reads them back by the
                // property names x and y.
                PropertyValuesHolder xInt = PropertyValuesHolder.ofInt("x", floatView.getX(), config.xOffset);
                PropertyValuesHolder yInt = PropertyValuesHolder.ofInt("y", floatView.getY(), config.yOffset);
                animator = ObjectAnimator.ofPropertyValuesHolder(xInt, yInt);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(ValueAnimator animation) {
                    int x = (int) animation.getAnimatedValue("x");
                    int y = (int) animation.getAnimatedValue("y");
                    floatView.updateXY(x, y);
                    if (config.viewStateListener != null) config.viewStateListener.onPositionUpdate(x, y);
                  }
                });
                startAnimator();
                break;
              }
              // slide horizontally to the nearer screen edge
              case 3: {
                int startX = floatView.getX();
                int endX;
                // Compares the view's centre with the screen's middle, using doubled values to
                // avoid division. Take a 1080 px screen and a 200 px view: startX 500 gives 1200 >
                // 1080, so the view slides right to 880 minus the right margin. startX 300 gives
                // 800, so it slides to the left margin.
                if (startX * 2 + v.getWidth() > Util.getScreenWidth(config.context)) {
                  endX = Util.getScreenWidth(config.context) - v.getWidth() - config.slideRightMargin;
                } else {
                  endX = config.slideLeftMargin;
                }

                animator = ObjectAnimator.ofInt(startX, endX);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(ValueAnimator animation) {
                    int newX = (int) animation.getAnimatedValue();
                    floatView.updateX(newX);
                    // Only x animates. The y passed to the listener is the raw finger Y at
                    // release, not the window's y.
                    if (config.viewStateListener != null) config.viewStateListener.onPositionUpdate(newX, (int) upRawY);
                  }
                });
                startAnimator();
                break;
              }
            }
          default:
            break;
        }
        // Returning true after a drag consumes the event, so the view does not get a click for it.
        return moved;
      }
    });
  }

  /**
   * Falls back to one DecelerateInterpolator and stores it in config, so every later animation
   * reuses it. The end listener strips all listeners and nulls the field, so a finished or
   * cancelled animator is dropped, and then reports onMoveAnimEnd.
   */
  private void startAnimator() {
    if (config.interpolator == null) {
      if (interpolator == null) interpolator = new DecelerateInterpolator();
      config.interpolator = interpolator;
    }
    animator.setInterpolator(config.interpolator);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator = null;
        if (config.viewStateListener != null) config.viewStateListener.onMoveAnimEnd();
      }
    });
    animator.setDuration(config.duration).start();
    if (config.viewStateListener != null) config.viewStateListener.onMoveAnimStart();
  }

  /**
   * Besides returning the configured view, this recomputes the drag limits. minY is a fixed 100 px
   * margin, and maxY is the screen height minus the navigation bar and that same margin.
   */
  public View getContentView() {
    touchSlop = ViewConfiguration.get(config.context).getScaledTouchSlop();
    minY = 100;
    maxY = Util.getScreenHeight(config.context) - Util.getNavigationBarHeight(config.context) - minY;
    return config.view;
  }

  public void hide() {
    // Does nothing before the first show or when already hidden. The view is made INVISIBLE rather
    // than removed, so show can restore it.
    if (firstShow || !visible) {
      return;
    }
    getContentView().setVisibility(View.INVISIBLE);
    visible = false;
    if (config.viewStateListener != null) config.viewStateListener.onHide();
  }

  /**
   * Only a running animator is cancelled; null or finished ones are left alone.
   */
  private void cancelAnimator() {
    if (animator != null && animator.isRunning()) {
      animator.cancel();
    }
  }
}
