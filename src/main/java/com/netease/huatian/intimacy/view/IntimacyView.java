/*
 * Shows an intimacy level and number inside a single inflated layout. Setting the level can play
 * an animation: the main image pulses, a second image grows and fades, and the level text bobs up
 * while its label switches mid-animation. Setting the number shows it directly the first time.
 * After that, the view diffs the old and new digits and passes the changes to
 * JumpUpdateTextView.playUpdates.
 */
package com.netease.huatian.intimacy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.List;

public class IntimacyView extends FrameLayout {

    private ImageView firstImage;
    private ImageView secondImage;
    private TextView levelText;
    private JumpUpdateTextView numberText;
    /**
     * -1 marks that no number has been shown yet. Passing -1 again makes the next call set the
     * text directly.
     */
    private int number = -1;
    /**
     * Guards against overlapping animations. While it is true, new levels only update level.
     */
    private boolean animating = false;
    private int level;

    public IntimacyView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public IntimacyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IntimacyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Stores the target level first. A call made during an animation does not restart it, but the
     * end listener still shows the latest level.
     */
    private void playLevelAnimation(int targetLevel) {
        this.level = targetLevel;
        if (animating) return;
        animating = true;
        // The main image holds its scale, swells to 1.65 at 45% of the animated fraction, and is
        // back to 1.0 by 60%.
        Keyframe imageFrame0 = Keyframe.ofFloat(0, 1.0f);
        Keyframe imageFrame1 = Keyframe.ofFloat(0.25f, 1.0f);
        Keyframe imageFrame2 = Keyframe.ofFloat(0.45f, 1.65f);
        Keyframe imageFrame3 = Keyframe.ofFloat(0.6f, 1.0f);
        Keyframe imageFrame4 = Keyframe.ofFloat(1, 1.0f);
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofKeyframe("firstIv", imageFrame0, imageFrame1, imageFrame2, imageFrame3, imageFrame4);

        // The second image holds still until 60%, then grows to 1.5 while its alpha falls from 255
        // to 0.
        Keyframe secondImageFrame0 = Keyframe.ofFloat(0, 1.0f);
        Keyframe secondImageFrame1 = Keyframe.ofFloat(0.6f, 1.0f);
        Keyframe secondImageFrame2 = Keyframe.ofFloat(1, 1.5f);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofKeyframe("secondIvSize", secondImageFrame0, secondImageFrame1, secondImageFrame2);

        Keyframe alphaFrame0 = Keyframe.ofInt(0, 255);
        Keyframe alphaFrame1 = Keyframe.ofInt(0.6f, 255);
        Keyframe alphaFrame2 = Keyframe.ofInt(1.0f, 0);
        PropertyValuesHolder holder3 = PropertyValuesHolder.ofKeyframe("secondIvAlpha", alphaFrame0, alphaFrame1, alphaFrame2);

        // The level text rises up to 3dp at the midpoint and returns to 0, since translationY is
        // set to -offset.
        PropertyValuesHolder holder4 = PropertyValuesHolder.ofFloat("offset", 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()), 0);

        // The animator has no target. The holder names are only keys, read back with
        // getAnimatedValue in the update listener.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(holder1, holder2, holder3, holder4);
        animator.setDuration(833);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the final label at the end, covering a level that changed after the
                // mid-animation switch.
                animating = false;
                if (levelText != null) {
                    levelText.setText(getContext().getString(R.string.intimacy_view_level, String.valueOf(level)));
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue("firstIv");
                float secondIvSize = (Float) animation.getAnimatedValue("secondIvSize");
                int alpha = (Integer) animation.getAnimatedValue("secondIvAlpha");
                float offset = (Float) animation.getAnimatedValue("offset");
                if (firstImage != null && levelText != null && secondImage != null) {
                    firstImage.setScaleX(scale);
                    firstImage.setScaleY(scale);

                    secondImage.setScaleX(secondIvSize);
                    secondImage.setScaleY(secondIvSize);
                    secondImage.setImageAlpha(alpha);

                    levelText.setTranslationY(-offset);
                    // Switches the label while the fraction is between 0.55 and 0.75, as the main
                    // image finishes its pulse.
                    if (Math.abs(animation.getAnimatedFraction() - 0.65f) < 0.1) {
                        levelText.setText(getContext().getString(R.string.intimacy_view_level, String.valueOf(level)));
                    }
                    invalidate();
                }
            }
        });
        animator.start();
    }

    /**
     * Diffs digits from the right. Example 95 to 105: 5 matches 5; 0 replaces 9 with ("0",0,1);
     * the extra leading 1 becomes ("1",0,0). It returns null when the number is unchanged.
     */
    private List<JumpUpdateTextView.UpdateTextParam> buildUpdateParams(int newNumber) {
        if (number == newNumber) return null;
        String preNumberStr = String.valueOf(number);
        String newNumberStr = String.valueOf(newNumber);
        int lengthPre = preNumberStr.length();
        int lengthNew = newNumberStr.length();
        List<JumpUpdateTextView.UpdateTextParam> updateTextParams = new ArrayList<JumpUpdateTextView.UpdateTextParam>();
        while (lengthPre > 0 && lengthNew > 0) {
            if (preNumberStr.charAt(lengthPre - 1) == newNumberStr.charAt(lengthNew - 1)) {
                lengthPre--;
                lengthNew--;
                continue;
            } else {
                // A differing digit is paired with the old string's index range for that digit.
                updateTextParams.add(new JumpUpdateTextView.UpdateTextParam(newNumberStr.substring(lengthNew - 1, lengthNew), lengthPre - 1, lengthPre));
                lengthPre--;
                lengthNew--;
            }
        }
        // Old digits left over after the new number runs out get empty text. For example, 100 to
        // 99 yields ("9",2,3), ("9",1,2), ("",0,1).
        while (lengthPre > 0) {
            updateTextParams.add(new JumpUpdateTextView.UpdateTextParam("", lengthPre - 1, lengthPre));
            lengthPre--;
        }

        // New digits left over after the old number runs out all get range 0,0.
        while (lengthNew > 0) {
            updateTextParams.add(new JumpUpdateTextView.UpdateTextParam(newNumberStr.substring(lengthNew - 1, lengthNew), 0, 0));
            lengthNew--;
        }

        return updateTextParams;
    }

    private void initViews() {
        // Inflates into this view itself, so the children below are found among its own
        // descendants.
        FrameLayout.inflate(getContext(), R.layout.intimacy_view_layout, this);
        // bindView
        firstImage = (ImageView) findViewById(R.id.intimacy_image);
        secondImage = (ImageView) findViewById(R.id.intimacy_second_image);
        levelText = (TextView) findViewById(R.id.intimacy_level);
        numberText = (JumpUpdateTextView) findViewById(R.id.intimacy_number);

        numberText.setTextSize(11);
        numberText.setTextColor(Color.parseColor("#ff8d7d"));
    }

    // methods to control views
    public void setIntimacyLevel(int newLevel, boolean animation) {
        // An empty label is filled at once, so the animation never starts from blank text.
        if (levelText != null) {
            if (TextUtils.isEmpty(levelText.getText())) {
                levelText.setText(getContext().getString(R.string.intimacy_view_level, String.valueOf(newLevel)));
            }
            if (animation) {
                playLevelAnimation(newLevel);
            } else {
                levelText.setText(getContext().getString(R.string.intimacy_view_level, String.valueOf(newLevel)));
            }
        }
    }

    /**
     * @param newNumber 设置的新值
     */
    public void setIntimacyNumber(int newNumber) {
        if (numberText != null) {
            // The first call has no old number to diff against, so it sets the text directly.
            if (number == -1) {
                numberText.setRealText(String.valueOf(newNumber));
            } else {
                numberText.playUpdates(buildUpdateParams(newNumber));
            }
            number = newNumber;
        }
    }

}
