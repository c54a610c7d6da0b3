/*
 * Shows an eight-slot row of sign-in days and animates the day-7 and day-14 reward slots.
 * updateSignDays relabels every slot, picks its icon and colour, and records which slots hold the
 * day-7 and day-14 rewards. It then starts a looping overlay animation on those slots through
 * resumeRewardAnimations and startRewardAnimation. The flag animationStopped, the runningAnimators
 * list and the two remembered slots are shared by all of these methods. stopAllAnimations cancels
 * the loops and removes their overlays before any restart.
 */
package com.netease.huatian.module.profile.welfare.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;

import java.util.ArrayList;

public class WelfareSignDaysView extends ConstraintLayout {
    private ArrayList<TextView> dayViews;
    private TextView day7View;
    private TextView day14View;
    private boolean animationStopped = false;
    private ArrayList<Animator> runningAnimators = new ArrayList<>();

    public WelfareSignDaysView(Context context) {
        this(context, null);
    }

    public WelfareSignDaysView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelfareSignDaysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.welfare_sign_days_layout, this);
        dayViews = new ArrayList<>();
        // Looks up the slots by resource name "day_1" to "day_8", so dayViews always has eight
        // entries in layout order.
        for (int i = 1; i <= 8; i++) {
            dayViews.add((TextView) findViewById(getResources().getIdentifier("day_" + i, "id", getContext().getPackageName())));
        }
    }

    /**
     * With signedCount 3 and today unsigned, the slots read 1 to 7 and then 14, and slot 4 says
     * today. Slots 4 and later get bag icons, while slots 7 and 14 get coins and are remembered.
     * With signedCount 9 and today signed, the slots read 7 to 14 and slot 9 says today. Only slot
     * 14 is remembered, because 7 is not above 9.
     */
    public void updateSignDays(boolean currentDaySigned, int signedCount) {
        stopAllAnimations();
        // Clears the slots from any earlier call so a reward that is now claimed is not animated
        // again.
        day7View = day14View = null;
        boolean isSecondWeek = signedCount >= 7;
        for (int i = 0; i < dayViews.size(); i++) {
            TextView view = dayViews.get(i);
            // In the first week the eighth slot would be 8, so it is remapped to 14 as the next
            // reward.
            int n = (isSecondWeek ? 7 : 1) + i;
            if (!isSecondWeek && n > 7) {
                n = 14;
            }
            //是否显示今天
            boolean showToday = true;
            if (currentDaySigned) {
                showToday = (n == signedCount);
            } else {
                showToday = (n == (signedCount + 1));
            }
            view.setText(showToday ? "今天" : n + "天");

            int iconResId = R.drawable.welfare_signed_icon;
            int colorId = R.color.color_FFE1A8;
            if (n > signedCount) {
                iconResId = R.drawable.welfare_sign_fudai;
                if (n == 7) {
                    iconResId = R.drawable.welfare_sign_days_coin;
                    day7View = view;
                } else if(n == 14) {
                    iconResId = R.drawable.welfare_sign_days_coin;
                    day14View = view;
                }
                colorId = showToday ? R.color.color_FFE1A8 : R.color.white;
                // Runs once for every unsigned slot and restarts the loops each time. The call for
                // the last unsigned slot therefore sees both remembered slots. If every slot is
                // signed, the stop on entry leaves nothing animating.
                resumeRewardAnimations();
            }
            view.setTextColor(ResUtil.getColor(colorId));
            view.setCompoundDrawables(null, ResUtil.getDrawableWithBounds(iconResId), null, null);
        }
        // The second week draws a solid white connector, and the first week draws a dashed one.
        int lineResId = isSecondWeek ? R.drawable.shape_welfare_sign_whiteline : R.drawable.shape_welfare_sign_dashline;
        findViewById(R.id.welfare_sign_line).setBackground(ResUtil.getDrawable(lineResId));
    }

    /**
     * Pins an ImageView over the slot's top icon and loops it: wait 1500 ms, rotate to 60 degrees,
     * then rotate back while fading out. The overlay's id is the slot id plus 100, and an existing
     * overlay is reused.
     */
    public void startRewardAnimation(final TextView textView) {
        if (textView == null) {
            return;
        }
        // A slot without a top drawable has no icon to animate.
        if (textView.getCompoundDrawables()[1] == null) {
            return;
        }
        // The day-7 slot gets its own reward image, and any other slot gets the second one.
        int rewardResId = textView == day7View ? R.drawable.welfare_sign_reward_20 : R.drawable.welfare_sign_reward_50;
        final Drawable coinDrawable = ResUtil.getDrawableWithBounds(R.drawable.welfare_sign_days_coin);
        final Drawable rewardDrawable = ResUtil.getDrawableWithBounds(rewardResId);
        int viewId = textView.getId() + 100;
        ImageView iconImage = (ImageView) findViewById(viewId);
        if (iconImage == null) {
            iconImage = new ImageView(getContext());
            addView(iconImage);
        }
        final ImageView icon = iconImage;
        icon.setAlpha(1.0f);
        icon.setId(viewId);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = textView.getId();
        layoutParams.leftToLeft = textView.getId();
        layoutParams.rightToRight = textView.getId();
        icon.setLayoutParams(layoutParams);

        textView.setCompoundDrawables(null, coinDrawable, null, null);
        icon.setImageDrawable(coinDrawable);

        // after a 1500ms delay rotate the icon from 0f to 60f over 1000ms,
        // then rotate it back from 60f to 0f while fading it out; the listener repeats this cycle
        final ObjectAnimator rotateAnim1 = ObjectAnimator.ofFloat(icon, "rotation", 0f, 60f).setDuration(1000L);
        rotateAnim1.setStartDelay(1500L);
        final ObjectAnimator rotateAnim2 = ObjectAnimator.ofFloat(icon, "rotation", 60f, 0f).setDuration(1000L);
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(icon, "alpha", 1.0f, 0.0f).setDuration(1000L);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotateAnim2, alphaAnim);
        // Each rotateAnim1 start swaps the slot's icon between reward and coin, beginning with the
        // reward. When alphaAnim ends, the overlay takes the slot's current icon and the cycle
        // restarts. The overlay thus fades the old image away on top of the new one.
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            private boolean isCancel;
            private boolean isShowReward = false;
            @Override
            public void onAnimationCancel(Animator animation) {
                // Android calls onAnimationEnd after a cancel, so this flag makes that end
                // callback do nothing.
                isCancel = true;
                if (animationStopped) {
                    textView.setCompoundDrawables(null, coinDrawable, null, null);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isCancel = false;
                if (animation == rotateAnim1) {
                    if (textView == day7View || textView == day14View) {
                        //没领取时才需要显示奖励icon
                        textView.setCompoundDrawables(null, isShowReward ? coinDrawable : rewardDrawable, null, null);
                        isShowReward = !isShowReward;
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCancel) {
                    return;
                }
                // Ends the loop once an update has made this slot something other than the
                // remembered day-7 or day-14 slot.
                if (textView != day7View && textView != day14View) {
                    return;
                }
                if (animationStopped) {
                    textView.setCompoundDrawables(null, coinDrawable, null, null);
                } else if (animation == rotateAnim1) {
                    animatorSet.start();
                } else if (animation == alphaAnim) {
                    Drawable icon2 = textView.getCompoundDrawables()[1];
                    if (icon2 != null) {
                        icon.setImageDrawable(icon2);
                        icon.setAlpha(1.0f);
                        rotateAnim1.start();
                    }
                }
            }
        };
        rotateAnim1.addListener(listener);
        alphaAnim.addListener(listener);
        // alphaAnim is cancelled through its AnimatorSet, so only the set and rotateAnim1 need to
        // be kept for stopAllAnimations.
        runningAnimators.add(rotateAnim1);
        runningAnimators.add(animatorSet);
        if (!rotateAnim1.isRunning() && !rotateAnim1.isStarted()) {
            rotateAnim1.start();
        }
    }

    /**
     * Clears the flag after stopping. If it stayed set, each new loop would restore the coin at
     * its first end and stop.
     */
    public void resumeRewardAnimations() {
        stopAllAnimations();
        animationStopped = false;
        startRewardAnimation(day7View);
        startRewardAnimation(day14View);
    }

    /**
     * Removes the overlay found at the slot id plus 100, so the next startRewardAnimation builds a
     * fresh ImageView.
     */
    public void clearDayAnimation(TextView view) {
        if (view != null && getContext() != null) {
            view.clearAnimation();
            ImageView iconImage = (ImageView) findViewById(view.getId() + 100);
            if (iconImage != null) {
                iconImage.clearAnimation();
                removeView(iconImage);
            }
        }
    }

    public void stopAllAnimations() {
        // The flag makes a stopped loop put the coin image back when it is cancelled.
        animationStopped = true;
        for (Animator animator : runningAnimators) {
            animator.cancel();
        }
        // The list is emptied so later stops do not cancel animators that have already been
        // cancelled.
        runningAnimators.clear();
        clearDayAnimation(day7View);
        clearDayAnimation(day14View);
    }
}
