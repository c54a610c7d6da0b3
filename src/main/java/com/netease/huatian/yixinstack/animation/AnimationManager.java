package com.netease.huatian.yixinstack.animation;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Drives a list of animations from one clock read per tick and notifies listeners when they
 * finish. Finished animations are gathered into a separate list and removed after the loop. The
 * loop never changes the list it is iterating over, and listeners are called only after removal.
 */
public class AnimationManager {
    ArrayList<Animation> animations = new ArrayList<Animation>();
    ArrayList<Animation> finished = new ArrayList<Animation>();

    public boolean hasAnimations() {
        return animations.size() > 0;
    }

    public void add(final Animation animation) {
        animations.add(animation);
    }

    /**
     * Calls listeners only when sendListener is true. The animations are removed either way.
     */
    public void finishAll(final boolean sendListener) {
        finished.addAll(animations);
        animations.clear();
        if (sendListener) {
            for (final Animation animation : finished) {
                if (animation.listener != null) {
                    animation.listener.onFinished(animation);
                }
            }
        }
        finished.clear();
    }

    public void tick() {
        final long time = SystemClock.uptimeMillis();
        boolean removed = false;

        for (final Animation animation : animations) {
            animation.update(time);
            // Stopped animations are removed after the loop, because removing inside this for-each
            // would throw a ConcurrentModificationException.
            if (false == animation.running) {
                finished.add(animation);
                removed = true;
            }
        }

        if (removed) {
            animations.removeAll(finished);
            for (final Animation animation : finished) {
                if (animation.listener != null) {
                    animation.listener.onFinished(animation);
                }
            }
            finished.clear();
        }
    }
}
