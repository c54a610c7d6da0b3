/*
 * Builds GradientDrawable rectangles in code in place of XML shape resources. Each public method
 * fills in defaults and passes them to createShape or createShapeWithRadii. Both of these call
 * createGradientDrawable for fill and stroke and then set the corners, one radius for all corners
 * or a separate radius for each.
 */
package com.netease.huatian.common.utils.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Package: com.netease.huatian.common.utils.view
 */

public class ShapeUtil {

    /**
     * Shared fill and stroke setup; the callers apply the corner shape afterward.
     */
    private static GradientDrawable createGradientDrawable(
            int fillColor,
            int strokeWidth,
            int strokeColor,
            float dashWidth,
            float dashGap){
        GradientDrawable shape = new GradientDrawable();

        shape.setColor(fillColor);
        // A dashWidth of 0 gives a solid stroke; otherwise the stroke alternates dashWidth-long
        // dashes with dashGap-long gaps.
        shape.setStroke(strokeWidth, strokeColor,
                dashWidth, dashGap);
        return shape;
    }

    /**
     * 返回圆角度为radius的矩形Shape。
     * @param color
     * @param radius
     * @return
     */
    public static Drawable createRounded(int color, float radius){
        // Stroke width is 0 and the stroke color equals the fill, so any stroke drawn blends into
        // the fill and only the rounded fill shows.
        return createShape(color, 0, color, radius, 0, 0);
    }

    /**
     * 返回圆角度为radius[]的矩形Shape。
     * @param color
     * @param radius
     * @return
     */
    public static Drawable createRoundedRadii(int color, float[] radius){
        return createShapeWithRadii(color, 0, color, radius, 0, 0);
    }

    /**
     * 返回带有边框、圆角度为radius的矩形Shape。
     * @param fillColor
     * @param strokeWidth
     * @param strokeColor
     * @param radius
     * @return
     */
    public static Drawable createRoundedStroked(int fillColor, int strokeWidth,
                                                int strokeColor,
                                                float radius){
        // Solid border, since the dash width and gap are both 0.
        return createShape(fillColor, strokeWidth, strokeColor, radius, 0, 0);
    }

    /**
     * 生成矩形Shape。
     * @param fillColor
     * @param strokeWidth
     * @param strokeColor
     * @param radius
     * @param dashWidth
     * @param dashGap
     * @return
     */
    public static Drawable createShape(int fillColor, int strokeWidth,
                                       int strokeColor,
                                       float radius,
                                       float dashWidth,
                                       float dashGap){
        GradientDrawable shape = createGradientDrawable(fillColor, strokeWidth,
                strokeColor, dashWidth, dashGap);
        // One radius for all four corners; 0 gives square corners.
        shape.setCornerRadius(radius);
        return shape;
    }

    /**
     * 生成矩形Shape。支持单独控制四个角。
     * @param fillColor
     * @param strokeWidth
     * @param strokeColor
     * @param radii 大小必须为8。
     * @param dashWidth
     * @param dashGap
     * @return
     */
    public static Drawable createShapeWithRadii(int fillColor, int strokeWidth,
                                                int strokeColor,
                                                float[] radii,
                                                float dashWidth,
                                                float dashGap) {
        GradientDrawable shape = createGradientDrawable(fillColor, strokeWidth,
                strokeColor, dashWidth, dashGap);
        // The eight values are x and y radius pairs for top-left, top-right, bottom-right and
        // bottom-left in that order; {8,8,8,8,0,0,0,0} rounds just the top two corners.
        shape.setCornerRadii(radii);
        return shape;
    }

}
