/*
 * Character span that overwrites the paint color of the text it covers with one color fixed at
 * construction.
 */
package com.netease.huatian.common.utils.view.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * 自定义颜色的span
 *
 */
public class CustomColorSpan extends CharacterStyle {

    int color;

    public CustomColorSpan(int color){
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) { tp.setColor(color); }
}
