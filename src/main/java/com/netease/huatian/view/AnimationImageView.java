/*
 * An image button with a press animation. A touch down plays a short sound and starts a scale-out
 * animation whose start swaps this view, and any inner image, to pressed drawables. A touch up or
 * cancel starts a scale-in animation whose end calls the click listener and then restores the
 * normal drawables, so the click arrives only after the release animation finishes, on cancel as
 * well as on up. The locked flag, set through setNext, stops touches from doing any of this.
 * isLeft picks which of two inner drawables is used.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.base.view.ActionClickListener;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.Utils;

public class AnimationImageView extends ImageView {
    private Context context;
    private Animation scaleOutAnimation;
    private Animation scaleInAnimation;
    /**
     * Set to true when the scale-out starts and back to false only when the scale-in ends, so it
     * is true for the whole press-and-release cycle.
     */
    private boolean animating = false;
    /**
     * When true, onTouchEvent plays no sound and starts no animation, but it still consumes every
     * event.
     */
    private boolean locked = false;
    private View.OnClickListener clickListener;

    public AnimationImageView(Context context) {
        super(context);
        init(context);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private ImageView innerImageView;
    private boolean isLeft = true;
    private AnimationEndListener endListener;

    private void init(Context context) {
        this.context = context;
        scaleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.base_scale_out);
        scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.base_scale_in);
        // The pressed drawables are applied at animation start, not end, so the visual change
        // appears as soon as the finger goes down.
        scaleOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                setImageResource(R.drawable.module_publish_out_circile_press);
                // The inner image is optional; without setInnerImageView only this view's own
                // drawable changes.
                if (innerImageView != null) {
                    if (isLeft) {
                        innerImageView.setImageResource(R.drawable.module_publish_inner_circile_press);
                    } else {
                        innerImageView.setImageResource(R.drawable.module_publish_inner_circile_press_right);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        scaleInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The click is delivered before the drawables are reset, so the listener runs
                // while the view still shows its pressed images.
                if (clickListener != null) {
                    clickListener.onClick(AnimationImageView.this);
                }
                animating = false;
                setImageResource(R.drawable.module_publish_out_circile_normal);
                if (innerImageView != null) {
                    if (isLeft) {
                        innerImageView.setImageResource(R.drawable.module_publish_inner_circile_normal);
                    } else {
                        innerImageView.setImageResource(R.drawable.module_publish_inner_circile_normal_right);
                    }
                }
            }
        });

        // Padding, scale type and the normal outer drawable are fixed here, overriding any layout
        // attributes applied by the super constructor.
        setPadding(0, 0, 0, 0);
        this.setScaleType(ScaleType.CENTER_INSIDE);
        this.setAdjustViewBounds(true);
        this.setImageResource(R.drawable.module_publish_out_circile_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        L.debug(this, "onTouchEvent " + event.getAction());
        // Masking strips the pointer index, so secondary-pointer actions reach none of these
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (!locked) {
                    // A fresh player is created for each press and released in its own completion
                    // callback; a null result skips the sound but the animation still runs.
                    MediaPlayer mp = Utils.createPlayer(context, R.raw.pop_sound);
                    if (mp != null) {
                        final MediaPlayer mediaPlayer = mp;
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mediaPlayer.release();
                            }
                        });
                        mediaPlayer.start();
                    }
                    // startAnimation replaces whatever animation is running, so a quick second
                    // press restarts the scale-out.
                    startAnimation(scaleOutAnimation);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (!locked) {
                    startAnimation(scaleInAnimation);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!locked) {
                    startAnimation(scaleInAnimation);
                }
                break;
        }
        // Always returning true keeps this view as the gesture target, so it receives the matching
        // UP or CANCEL even when locked.
        return true;
    }

    public void setInnerImageView(ImageView innerImageView) {
        this.innerImageView = innerImageView;
    }

    public void setClickListener(View.OnClickListener clickListener) {

        // The listener is stored wrapped in an ActionClickListener built with the view's context;
        // the scale-in end calls the wrapper, not the original.
        this.clickListener = new ActionClickListener(context, clickListener);
    }

    public void setNext(boolean next) {
        this.locked = next;
    }

    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    public void setOnAnimationEndListener(AnimationEndListener endListener) {
        this.endListener = endListener;
    }

    public AnimationEndListener getOnAnimationEndListener() {
        return endListener;
    }

    public interface AnimationEndListener {
    }
}
