/*
 * Compares floats by absolute difference; nearlyEquals uses a tolerance of 0.001.
 */
package com.netease.huatian.utils;

public class FloatUtils {

    public static boolean nearlyEquals(float a, float b) {
        return nearlyEqualsWithin(a, b, 0.001f);
    }

    /**
     * Uses strict less-than, so a difference exactly equal to epsilon is not equal. NaN never
     * matches.
     */
    public static boolean nearlyEqualsWithin(float a, float b, float epsilon) {
        return Math.abs(a - b) < epsilon;
    }
}
