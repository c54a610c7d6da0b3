// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not on Maven Central. Its .svga files are
// protobuf animations this stand-in cannot decode, so parsing answers onError and the views stay
// as they are.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops;
    private SVGACallback callback;
    private boolean cancelAnimatorWhenDetach = true;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setCancelAnimatorWhenDetach(boolean cancel) {
        cancelAnimatorWhenDetach = cancel;
    }

    /** Plays the drawable's animation; without frames it finishes at once. */
    public void startAnimation() {
        Drawable d = getDrawable();
        int frames = d instanceof SVGADrawable && ((SVGADrawable) d).getVideoItem() != null ? ((SVGADrawable) d).getVideoItem().getFrames() : 0;
        if (frames <= 0) {
            animating = false;
            if (callback != null) callback.onFinished();
            return;
        }
        animating = true;
        // Only frame 0 is set, with a single onStep; unlike SVGAPlayer, which plays every frame
        // over time and repeats for the loops set, nothing advances after this and onFinished
        // never follows.
        stepToFrame(0, true);
    }

    public void stopAnimation(boolean clear) {
        animating = false;
        if (clear) setImageDrawable(null);
        if (callback != null) callback.onFinished();
    }

    public void stepToFrame(int frame, boolean andPlay) {
        Drawable d = getDrawable();
        if (d instanceof SVGADrawable) {
            ((SVGADrawable) d).setCurrentFrame(frame);
            SVGAVideoEntity e = ((SVGADrawable) d).getVideoItem();
            if (callback != null && e != null && e.getFrames() > 0) callback.onStep(frame, (frame + 1) / (double) e.getFrames());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cancelAnimatorWhenDetach) animating = false;
    }
}
