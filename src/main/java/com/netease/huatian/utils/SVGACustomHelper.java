/*
 * Binds an SVGA animation entity to an image view and returns an unstarted integer ValueAnimator;
 * each animated value is mapped to a frame of the entity, so the caller controls timing and range
 * by setting up and starting the animator.
 */
package com.netease.huatian.utils;

import android.animation.ValueAnimator;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class SVGACustomHelper {
    /**
     * A null argument throws IllegalArgumentException with the given name in the message, before
     * the view or drawable is touched.
     */
    private static void checkNotNull(Object value,String valueName) throws IllegalArgumentException {
        if(value == null)
            throw new IllegalArgumentException(valueName+" can't not be null !");
    }

    public static ValueAnimator bindSvgaAnimator(final SVGAImageView imageView, SVGAVideoEntity svgaVideoEntity, int ... values){
        checkNotNull(imageView,"svgaImageView");
        checkNotNull(svgaVideoEntity,"svgaVideoEntity");

        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
        imageView.setImageDrawable(drawable);

        // The varargs are the animator's keyframe values, so ofInt(0, 59) sweeps from 0 to 59 over
        // the animator's duration.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(values);
        final int totalFrames = svgaVideoEntity.getFrames();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The modulo wraps values past the frame count. With 30 frames, a value of 45
                // shows frame 15, so ranges larger than one cycle loop the animation.
                imageView.stepToFrame(value % totalFrames,false);
            }
        });

        return valueAnimator;
    }
}
