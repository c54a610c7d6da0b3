/*
 * A RelativeLayout that replaces parts of its text with a short jump animation. A bottom-aligned
 * real TextView holds the full text, and a second TextView, baseline-aligned over it, shows each
 * new piece. playUpdates turns a batch of replacements into animators that play one after another.
 * Each animator places the overlay at the pixel offset of its range and fades that range out in
 * the real text while the overlay shrinks from double size and fades in. It then splices the new
 * text in and hides the overlay. Batches that arrive during an animation wait in a FIFO queue.
 */
package com.netease.huatian.intimacy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class JumpUpdateTextView extends RelativeLayout {
    private TextView realTextView;
    private TextView jumpTextView;
    /**
     * One replacement: characters [start, end) of the current text become text, and start == end
     * inserts without removing anything.
     */
    static class UpdateTextParam {
        private String text;
        private int start;
        private int end;

        UpdateTextParam(String txt, int start, int end) {
            this.text = txt;
            this.start = start;
            this.end = end;
        }


    }
    /**
     * True from the start of a batch until its AnimatorSet ends; while it is set, new batches go
     * to pendingUpdates instead of starting.
     */
    private boolean isAnimating = false;
    private Queue<List<UpdateTextParam>> pendingUpdates = new LinkedList<>();
    /**
     * Accepts 0 <= start <= end <= current length; for a 5-character text, (2, 5) passes while (3,
     * 2) and (0, 6) fail. playUpdates drops failing params without notice.
     */
    private boolean isValidParam(UpdateTextParam param){
        int sourseStringLength = realTextView.length();
        return param.start >= 0 && param.start <= sourseStringLength && // start valid
               param.end >= 0 && param.end <= sourseStringLength && //end valid
               param.end >= param.start;
    }
    /**
     * Reads size and alpha from the real view's paint when built, so a later size change reaches
     * only animators built afterwards. With 40 px and alpha 255, the overlay goes 80 to 40 px
     * while the range fades 255 to 0 and the overlay fades 0 to 255.
     */
    private ValueAnimator createJumpAnimator(final UpdateTextParam param){
        final TextPaint paint = realTextView.getPaint();
        final ValueAnimator jumpAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("size",2* paint.getTextSize(),paint.getTextSize()),
                PropertyValuesHolder.ofInt("real_text_alpha",paint.getAlpha(),0),
                PropertyValuesHolder.ofInt("jump_text_alpha",0,paint.getAlpha())
                );
        jumpAnimator.setDuration(300);
        jumpAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Position and text are set at start rather than at build time, so the offset is
                // measured on the text left by earlier animators in the same batch.
                updateJumpMargin(param.start);
                jumpTextView.setText(param.text);
                jumpTextView.setVisibility(VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The offsets apply to the text after earlier replacements in the batch, while
                // isValidParam checked them against the text at batch start, so later entries must
                // allow for length changes.
                String originString = realTextView.getText().toString();
                String newString = originString.substring(0,param.start)
                        + param.text
                        + originString.substring(param.end);
                realTextView.setText(newString);
                jumpTextView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        jumpAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float size = (float) valueAnimator.getAnimatedValue("size");
                        int realAlpha = (int) valueAnimator.getAnimatedValue("real_text_alpha");
                        int jumpAlpha = (int) valueAnimator.getAnimatedValue("jump_text_alpha");
                        // Each frame rebuilds a plain copy of the text and applies a single
                        // AlphaSpan, so spans from earlier frames never pile up.
                        SpannableString alphaText = new SpannableString(realTextView.getText().toString());
                        alphaText.setSpan(new AlphaSpan(realAlpha)
                                ,param.start,
                                param.end,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        realTextView.setText(alphaText);

                        // Size and alpha are written straight onto the overlay's paint instead of
                        // through the TextView setters.
                        TextPaint jumpTextViewPaint = jumpTextView.getPaint();
                        jumpTextViewPaint.setTextSize(size);
                        jumpTextViewPaint.setAlpha(jumpAlpha);
                        invalidate();
                    }
                }
        );
        return jumpAnimator;
    }
    private void initViews(Context context){
        realTextView = new TextView(context);
        // The id lets the overlay's ALIGN_BASELINE rule point at this view, so the enlarged
        // overlay text sits on the real text's baseline.
        realTextView.setId(R.id.real_text);
        realTextView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        // A 4.5 dp bottom margin, converted to pixels with the display density.
        layoutParams.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4.5f,getResources().getDisplayMetrics());
        realTextView.setLayoutParams(layoutParams);
        addView(realTextView);

        jumpTextView = new TextView(context);
        jumpTextView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams jumpTextViewParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        jumpTextViewParams.addRule(ALIGN_PARENT_LEFT);
        jumpTextViewParams.addRule(ALIGN_BASELINE,R.id.real_text);
        jumpTextView.setLayoutParams(jumpTextViewParams);
        addView(jumpTextView);
    }

    /**
     * The left margin is the measured width of the first start characters in the real view's
     * paint; if they measure 37.8 px, the int cast gives 37.
     */
    private void updateJumpMargin(int start) {

        CharSequence sub = realTextView.getText().subSequence(0,start);
        int leftMargin = (int)realTextView.getPaint().measureText(sub.toString());
        MarginLayoutParams jumpLayoutParams = (MarginLayoutParams) jumpTextView.getLayoutParams();
        jumpLayoutParams.leftMargin = leftMargin;

        invalidate();
    }

    public JumpUpdateTextView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public JumpUpdateTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public JumpUpdateTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

    }
    
    /**
     * Replaces the whole text at once; calling it mid-animation changes the text that running
     * animators measure and splice into.
     */
    public void setRealText(String txt){
        realTextView.setText(txt);
    }
    
    /**
     * Null or empty batches are ignored. While a batch runs, the list is queued as it is.
     * Otherwise its valid params become sequential animators, and when the set ends the flag
     * clears and the oldest queued batch starts, so batches play in arrival order.
     */
    public void playUpdates(List<UpdateTextParam> updateTextParams){

        if (updateTextParams == null || updateTextParams.isEmpty())
            return;

        if (isAnimating) {
            pendingUpdates.add(updateTextParams);
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();

        List<Animator> animators = new ArrayList<>();
        for (UpdateTextParam param : updateTextParams){
            if (isValidParam(param)){
                animators.add(createJumpAnimator(param));
            }
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                if (!pendingUpdates.isEmpty()){
                    playUpdates(pendingUpdates.poll());
                }
            }
        });

        isAnimating = true;
        animatorSet.playSequentially(animators);
        animatorSet.start();
    }

    /**
     * Both views get the same colour so the overlay text matches the real text.
     */
    public void setTextColor(final int textColor){
        realTextView.setTextColor(textColor);
        jumpTextView.setTextColor(textColor);
    }

    /**
     * Size is in dp; animators built afterwards read the new size from the real view's paint.
     */
    public void setTextSize(float dp){
        realTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,dp);
        jumpTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,dp);
    }
}
