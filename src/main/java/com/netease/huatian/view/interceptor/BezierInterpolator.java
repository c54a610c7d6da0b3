/*
 * Builds a cubic Bezier easing curve from (0,0) to (1,1) with two caller-given inner control
 * points. It attaches a DisplacementSampler, so that getInterpolation returns the curve's y for an
 * input x.
 */
package com.netease.huatian.view.interceptor;

import java.util.ArrayList;
import java.util.List;

public class BezierInterpolator extends CurveInterpolator {
    public BezierInterpolator(float p1x, float p1y, float p2x, float p2y) {
        // buid bezier curve
        List<Point> controlPoints = new ArrayList<>();
        controlPoints.add(new Point(0, 0));
        controlPoints.add(new Point(p1x, p1y));
        controlPoints.add(new Point(p2x, p2y));
        controlPoints.add(new Point(1, 1));
        initCurve(controlPoints);
    }

    private void initCurve(List<Point> controlPoints) {
        Curve curve = new BezierCurve(controlPoints);
        setCurve(curve);

        CurveSampler sampler = new DisplacementSampler();
        setSampler(sampler);

        // Must follow setCurve, because buildSampler throws when no curve is set.
        buildSampler();
    }
}
