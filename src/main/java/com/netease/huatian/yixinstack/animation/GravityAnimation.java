/*
 * Integrates a constant acceleration into one slot of a caller-owned float array on every update.
 * It ignores running, delay and applyFrame, and nothing in it ever clears running.
 */
package com.netease.huatian.yixinstack.animation;

public class GravityAnimation extends Animation {
    private float[] values;
    private int index;
    private float acceleration;
    private float velocity;
    private float friction = 1.0f;
    
    public GravityAnimation(int type) {
        super(type);
    }

    @Override
    public void applyFrame() {
    }
    
    @Override
    public void update(long time) {
        if (startTime < 0) {
            startTime = time;
        }
        long delta = time - startTime;
        startTime = time;
        // Constant-acceleration step over the time since the previous update. Example:
        // acceleration 0.001, velocity 0 and 10 ms give da=0.01, a slot increase of 0.05 and a new
        // velocity of 0.01.
        float da = delta * friction * acceleration;
        float delta1 = velocity + da * 0.5f;
        velocity += da;
        values[index] += delta1 * delta * friction;
    }
    
    public void start(final float[] values, final int index, final float acceration, final float velocity) {
        this.index = index;
        this.values = values;
        this.acceleration = acceration;
        this.velocity = velocity;
        
        // reset sets startTime to -1, so the first update latches the time and moves nothing.
        reset();
        running = true;
    }
}
