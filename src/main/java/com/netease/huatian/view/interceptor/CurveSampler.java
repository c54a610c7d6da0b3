/*
 * Turns a Curve into a table of 100 output values at evenly spaced inputs from 0 to 1, and answers
 * queries by linear interpolation between neighbouring entries.
 */
package com.netease.huatian.view.interceptor;

/**
 * base curve sampler. The sampler can convert curve to interpolator.
 */
public abstract class CurveSampler {
    private Curve curve;
    protected float[] samples;

    public void setCurve(Curve curve) {
        this.curve = curve;
        // Rebuilds the whole table on every call.
        this.samples = buildSamples(curve, 100);
    }

    /**
     * Build curve samples.
     */
    protected abstract float[] buildSamples(Curve curve, int sampleCount);

    protected static float lerp(float x, float x0, float y0, float x1, float y1) {
        // For example, x 0.5 between (0, 10) and (1, 20) gives 15; x0 equal to x1 would divide by
        // zero.
        return y0 + (x - x0) / (x1 - x0) * (y1 - y0);
    }

    /**
     * Search index on points, return the left point of sample t.
     */
    protected static int searchIndex(Point[] points, int approximateIndex, float t) {
        int n = points.length;
        int left = approximateIndex;
        int right = n - 1;
        int found = left;
        // Binary search starting at approximateIndex; it ends when the bounds cross, on an exact
        // match, or as soon as the left bound's x already exceeds t, and returns the last midpoint
        // probed, or approximateIndex if no step ran.
        while (left <= right && points[left].x <= t) {
            found = (left + right) >>> 1;
            if (points[found].x < t) {
                left = found + 1;
            } else if (points[found].x > t) {
                right = found - 1;
            } else {
                break;
            }
        }
        return found;
    }

    /**
     * linear interpolate t of input array.
     */
    protected static float interpolateSample(float[] input, float t) {
        int length = input.length;
        float delta = 1.0f / (length - 1);
        // With 100 entries, t 0.505 gives left 49 and right 50, and delta 1/99.
        int left = (int) (t * (length - 1));
        int right = Math.min(left + 1, length - 1);
        // Only t at or past 1 gets here, and it returns the last entry.
        if (left == right) {
            return input[length - 1];
        }
        float leftSample = left * delta;
        return lerp(t, leftSample, input[left], leftSample + delta, input[right]);
    }

    protected abstract float sample(float t);

}
