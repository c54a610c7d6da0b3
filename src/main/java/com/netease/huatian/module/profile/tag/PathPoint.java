/*
 * Holds one vertex of an animation path: its coordinates, a MOVE, LINE or BEZIER type telling
 * PathEvaluator how to reach it, and two control points.
 */
package com.netease.huatian.module.profile.tag;

public class PathPoint {
	public static final int MOVE = 0;
	public static final int LINE = 1;
	public static final int BEZIER = 2;

	public float x, y;

	int type;

	/**
	 * Read only for BEZIER points; the two factories here leave them at 0.
	 */
	float control1X, control1Y;

	float control2X, control2Y;

	private PathPoint(int type, float x, float y) {
		this.type = type;
		this.x = x;
		this.y = y;
	}

	public static PathPoint createLine(float x, float y) {
		return new PathPoint(LINE, x, y);
	}
	
	public static PathPoint createMove(float x, float y) {
		return new PathPoint(MOVE, x, y);
	}
}
