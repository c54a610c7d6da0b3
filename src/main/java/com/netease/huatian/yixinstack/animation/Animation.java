/*
 * Base for frame-driven animations that turn absolute clock times into elapsed time after an
 * optional delay. update calls applyFrame only while running and once the delay has passed.
 * Subclasses finish by clearing running, which AnimationManager checks after each update.
 */
package com.netease.huatian.yixinstack.animation;

public abstract  class Animation {
    public interface AnimationListener {
        public void onFinished(Animation animation);
    }

    public AnimationListener listener;
    public boolean running = false;
    protected long startTime;
    protected float duration;
    protected long elapsed;
    protected long delay = 0;
    public final int type ;
    
    public Animation(final int type) {
        this.type = type;
    }
    
    public void reset() {
        running = false;
        startTime = -1;
        delay = 0;     
    }
    
    public void update(final long time) {
        if (!running) {
            return;
        }
        
        // A startTime of 0 or less means not yet started, so the first update latches the current
        // time.
        if (startTime <= 0) {
            startTime = time;
        }
        elapsed = time - startTime;
        
        if (elapsed < delay) {            
            return;
        }
        
        elapsed -= delay;        
        applyFrame();
    }
    
    public abstract void applyFrame();
}
