/*
 * Interpolates between two PathPoints for an animator, choosing the formula by the end point's
 * type. BEZIER uses a cubic curve with the end point's two control points, LINE uses a straight
 * line, and MOVE jumps to the end. The result is always a new move point.
 */
package com.netease.huatian.module.profile.tag;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator<PathPoint> {
	@Override
	public PathPoint evaluate(float t, PathPoint startValue,
			PathPoint endValue) {
		float x, y;
		if (endValue.type == PathPoint.BEZIER) {
			float oneMinusT = 1 - t;

			x = oneMinusT * oneMinusT * oneMinusT * startValue.x + 3
					* oneMinusT * oneMinusT * t * endValue.control1X + 3
					* oneMinusT * t * t * endValue.control2X + t * t * t
					* endValue.x;
			y = oneMinusT * oneMinusT * oneMinusT * startValue.y + 3
					* oneMinusT * oneMinusT * t * endValue.control1Y + 3
					* oneMinusT * t * t * endValue.control2Y + t * t * t
					* endValue.y;
		} else if (endValue.type == PathPoint.LINE) {
			// For example, at t = 0.25 from (0, 0) to (100, 40) the line gives (25, 10).
			x = startValue.x + t * (endValue.x - startValue.x);
			y = startValue.y + t * (endValue.y - startValue.y);
		} else {
			x = endValue.x;
			y = endValue.y;
		}

		return PathPoint.createMove(x, y);
	}
}
