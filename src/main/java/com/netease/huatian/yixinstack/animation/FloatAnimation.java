/*
 * Moves one slot of a caller-owned float array from a start value to an end value over a duration
 * in milliseconds. Each frame writes the interpolated value in place. Example with the linear
 * default: 0 to 100 over 200 ms gives 25 at an elapsed time of 50.
 */
package com.netease.huatian.yixinstack.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class FloatAnimation extends Animation {
    private float[] values;
    private int index;
    private float startValue;
    private float endValue;
    private float delta;
    Interpolator interpolator = null;
    

    public FloatAnimation(final int type) {
      super(type);
    }

    @Override
    public void applyFrame() {
      // A duration of 0 or less ends on the first frame after the delay, writing endValue straight
      // away.
      if (elapsed >= duration) {
        running = false;
        values[index] = endValue; // make sure the final value is exactly the end values.
        return;
      }
      final float v = interpolator.getInterpolation(elapsed * 1.0f / duration);
      values[index] = startValue + delta * v;
    }

    public void start(final float[] values, final int index, final float startValue,
        final float endValue, final long duration, final Interpolator interpolator) {
      this.values = values;
      this.index = index;
      this.startValue = startValue;
      this.endValue = endValue;
      this.duration = duration;
      this.interpolator = interpolator;
      if (null == interpolator) {
        this.interpolator = new LinearInterpolator();
      }

      // Writes the start value immediately, so the slot is correct before the first tick.
      this.values[index] = startValue;
      delta = this.endValue - this.startValue;
      // Reset so the next update latches the clock as the new start.
      startTime = -1;
      running = true;
      delay = 0;
    }
  }
