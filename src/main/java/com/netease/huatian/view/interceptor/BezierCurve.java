package com.netease.huatian.view.interceptor;

import java.util.List;

/**
 * General Bezier curve.
 */
public class BezierCurve extends Curve {
    public BezierCurve(List<Point> points) {
        super(points);
    }

    /**
     * De Casteljau polynomial algorithm.
     *
     * @param points temporarily control points
     * @param t      parameter t
     * @return point at parameter t
     */
    public static Point deCasteljau(Point[] points, float t) {
        // Reduces the array in place and leaves the result in points[0]. The passed points are
        // overwritten, so callers must pass a scratch copy.
        int n = points.length;
        for (int r = 1; r <= n; r++) {
            for (int i = 0; i < n - r; i++) {
                points[i].x = points[i].x * (1 - t) + points[i + 1].x * t;
                points[i].y = points[i].y * (1 - t) + points[i + 1].y * t;
            }
        }
        return points[0];
    }

    @Override
    public Point pointAt(float t) {
        int n = controlPoints.length;
        // Fewer than two control points yields (0, 0).
        if (n < 2) {
            return new Point(0, 0);
        }
        // de casteljau algrithom
        for (int i = 0; i < n; i++) {
            if (workPoints[i] == null) {
                workPoints[i] = new Point();
            }
            // Copies into the reused workPoints so controlPoints survive the in-place reduction.
            workPoints[i].set(controlPoints[i]);
        }
        return deCasteljau(workPoints, t);
    }
}
