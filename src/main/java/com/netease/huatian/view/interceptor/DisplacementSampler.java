/*
 * Samples a parametric curve as a function of x. It evaluates the curve at 4 * sampleCount evenly
 * spaced parameters. Then, for each of sampleCount evenly spaced x values in [0,1], it finds
 * neighbouring evaluated points and interpolates y between them. sample clamps t into [0,1] before
 * looking it up in that table.
 */
package com.netease.huatian.view.interceptor;

import com.netease.huatian.common.utils.base.NumberUtils;

/**
 * Sample curve after displacement of t.
 */
public class DisplacementSampler extends CurveSampler {
    @Override
    protected float[] buildSamples(Curve curve, int sampleCount) {
        float[] result = new float[sampleCount];
        // 100 samples give 400 evaluated points.
        int resampleCount = sampleCount * 4; // point count.

        //calibration
        Point[] calibratedPoints = new Point[resampleCount];
        float time;
        Point calibratedPoint;
        for (int i = 0; i < resampleCount; i++) {
            // Parameters run from 0 to 1 in steps of 1/399 for 400 points.
            time = i / (float) (resampleCount - 1);
            calibratedPoint = curve.pointAt(time);
            // Copied because BezierCurve.pointAt returns an element of its reused work array,
            // which the next call overwrites.
            calibratedPoints[i] = new Point(calibratedPoint.x, calibratedPoint.y);
        }

        // Carried across iterations, so each search starts where the previous one ended.
        int searchIndex = 0;
        int leftIndex;
        int rightIndex;
        float leftX;
        float rightX;
        float leftY;
        float rightY;
        float sampleX;
        float sampleY;
        for (int i = 0; i < sampleCount; i++) {
            // For example, entry 50 of 100 is at x 50/99, about 0.505.
            sampleX = i / (float) (sampleCount - 1);
            // search from left of approximate index, to guarantee monotonicity.
            searchIndex = searchIndex(calibratedPoints, searchIndex, sampleX);
            leftIndex = searchIndex;
            rightIndex = Math.min(searchIndex + 1, resampleCount - 1);
            leftX = calibratedPoints[leftIndex].x;
            rightX = calibratedPoints[rightIndex].x;
            leftY = calibratedPoints[leftIndex].y;
            rightY = calibratedPoints[rightIndex].y;
            // Uses the left y when there is no right neighbour or when NumberUtils.isFloatEqual
            // treats both x values as equal, which keeps lerp from dividing by zero.
            if (leftIndex == rightIndex || (NumberUtils.isFloatEqual(leftX, rightX))) {
                sampleY = leftY;
            } else {
                sampleY = lerp(sampleX, leftX, leftY, rightX, rightY);
            }
            result[i] = sampleY;
        }
        return result;
    }

    @Override
    protected float sample(float t) {
        // Clamping keeps the index that interpolateSample computes inside the table.
        if (t < 0) {
            t = 0;
        }

        if (t > 1) {
            t = 1;
        }
        return interpolateSample(this.samples, t);
    }
}
