/*
 * Text span that applies a fixed paint alpha, 0 to 255, in both the measure and draw passes of the
 * text it covers.
 */
package com.netease.huatian.intimacy.view;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * 改变MetricAffectingSpan的透明度
 */
public class AlphaSpan extends MetricAffectingSpan{
    private int alpha;

    public AlphaSpan(int alpha){
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setAlpha(alpha);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setAlpha(alpha);
    }

}
