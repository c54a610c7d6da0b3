/*
 * Draws a seven-digit rolling counter: each digit is an SVGAImageView that an animator scrubs from
 * a start frame to an end frame of one shared SVGA asset. setSuccessCount turns the number into
 * one frame pair per digit and starts the animators together. The asset is parsed asynchronously
 * in initView; if a count arrives first, pendingStart makes the parse callback start the
 * animation. release cancels the animators.
 */
package com.netease.huatian.happyevent.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.netease.huatian.R;
import com.netease.huatian.utils.SVGACustomHelper;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class HappyEventSuccessCountLayout extends FrameLayout {
    /**
     * Start frame for each digit value 0 to 9, spaced 12 frames apart: digit d starts at 1 + 12d,
     * so 3 starts at 37.
     */
    private static final int[] digitFrameOffsets = {1, 13, 25, 37, 49, 61, 73, 85, 97, 109};

    private SVGAVideoEntity svgaEntity = null;
    private List<Pair<Integer, Integer>> framePairs = new ArrayList<>(7);
    private boolean pendingStart = false;
    private List<ValueAnimator> animators = new ArrayList<>();


    public HappyEventSuccessCountLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public HappyEventSuccessCountLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HappyEventSuccessCountLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void cancelAnimators() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }

        animators.clear();
    }

    private void startAnimators() {
        if (svgaEntity == null) {
            pendingStart = true;
            return;
        }

        // Cancelling first stops earlier animators that still drive the same views when counts
        // arrive again.
        cancelAnimators();

        List<Animator> animators = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            // Digit views are looked up by the resource id names happy_event_success_count_0 to
            // _6; after the reversal in setSuccessCount, index 0 is the most significant digit.
            SVGAImageView svgaImageView = (SVGAImageView) findViewById(getResources().getIdentifier("happy_event_success_count_" + i, "id", getContext().getPackageName()));
            Pair<Integer, Integer> framePair = framePairs.get(i);
            ValueAnimator animator = SVGACustomHelper.bindSvgaAnimator(svgaImageView, svgaEntity, framePair.first, framePair.second);

            animator.setInterpolator(new DecelerateInterpolator(0.8f));
            // Duration equals the frame span at the asset's own rate; for example, 60 frames at 20
            // fps run for 3000 ms.
            animator.setDuration((framePair.second - framePair.first) * 1000 / svgaEntity.getFPS());

            animators.add(animator);
            this.animators.add(animator);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.happy_event_success_count_layout_view, this);

        SVGAParser parser = new SVGAParser(getContext());
        parser.decodeFromAssets("happy_event_show_success_count.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                if (getContext() == null) {
                    return;
                }

                svgaEntity = videoItem;
                if (pendingStart) {
                    pendingStart = false;
                    startAnimators();
                }
            }

            @Override public void onError() {}
        });
    }

    public void setSuccessCount(int successCount) {
        // Each digit starts 5 to 8 steps below its target. For example, digit 7 with a step count
        // of 5 animates from frame 25 to 85. Digit 2 with a step count of 6 goes below zero, so
        // the start index wraps to 6 (frame 73) and the end becomes 25 + 121 = 146.
        Random random = new Random(System.currentTimeMillis());
        framePairs.clear();

        // Only the seven lowest decimal digits are used; 1234 yields 4, 3, 2, 1, 0, 0, 0, and
        // higher digits are dropped.
        for (int i = 0; i < 7; i++) {
            int currentValue = successCount % 10;
            int initFramePos, realFramePos;
            int tmp = random.nextInt(4) + 5; // 随出一个 5 ~ 8 的数字。
            int intCount = tmp / 10 ;
            int diffValue = currentValue - tmp % 10;
            if (diffValue < 0) {
                intCount++;
                diffValue += 10;
            }
            initFramePos = digitFrameOffsets[diffValue];
            realFramePos = digitFrameOffsets[currentValue] + 11 * 11 * intCount;

            framePairs.add(new Pair<Integer, Integer>(initFramePos, realFramePos));
            successCount /= 10;
        }

        // Reversing puts the most significant digit first, to match the view indexes.
        Collections.reverse(framePairs);
        startAnimators();
    }

    public void release() {
        cancelAnimators();
    }
}
