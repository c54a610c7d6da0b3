/*
 * Builds state-dependent colors and drawables for views. The color helpers derive a variant color,
 * and the two factories map pressed, selected and focused states to one look and all other states
 * to another. applyTextColorSelector joins them to fade a TextView's text while it is touched.
 */
package com.netease.huatian.common.utils.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.widget.TextView;

public class SelectorUtil {

    public static int withAlpha(@ColorInt int color, float alpha) {
        // Scales the color's existing alpha rather than replacing it: alpha 255 with factor 0.5
        // gives round(127.5) = 128, and red, green and blue stay unchanged.
        final int originalAlpha = Color.alpha(color);
        return Color.argb(Math.round(originalAlpha * alpha), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    public static int darken(int color, float factor) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only brightness (HSV value) is scaled, so a factor of 0.8 turns value 1.0 into 0.8 and
        // keeps hue and saturation.
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }

    public static ColorStateList createTextColorStateList(int normal, int pressed) {
        int[] colors = new int[] {
                pressed, pressed, pressed, normal
        };
        // The list picks the first entry whose states match, so the empty state set must stay
        // last; it matches any state and acts as the fallback.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_selected },
                new int[] { android.R.attr.state_focused }, new int[] {}
        };

        return new ColorStateList(states, colors);
    }

    public static Drawable createSelector(Drawable normal, Drawable active) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { android.R.attr.state_pressed }, active);
        selector.addState(new int[] { android.R.attr.state_selected }, active);
        selector.addState(new int[] { android.R.attr.state_focused }, active);
        // States are checked in the order added, so the catch-all normal entry has to be added
        // after the active ones.
        selector.addState(new int[] {}, normal);
        return selector;
    }

    public static void applyTextColorSelector(TextView textView) {
        // Pressed, selected and focused show the current text color at half its alpha.
        textView.setTextColor(createTextColorStateList(
                textView.getCurrentTextColor(),
                withAlpha(textView.getCurrentTextColor(), .5f)));
    }

}
