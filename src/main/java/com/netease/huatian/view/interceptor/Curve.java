/*
 * Base for parametric curves: it stores the control points as an array, plus a scratch array of
 * the same length that pointAt implementations may fill.
 */
package com.netease.huatian.view.interceptor;

import java.util.List;

/**
 * Base curve class
 */
public abstract class Curve {
    protected Point[] controlPoints;
    protected Point[] workPoints;

    public Curve(List<Point> controlPoints) {
        setPoints(controlPoints);
    }

    /**
     * Set control points of curve.
     */
    public void setPoints(List<Point> controlPoints) {
        this.controlPoints = new Point[controlPoints.size()];
        workPoints = new Point[controlPoints.size()];
        // List.toArray copies references, so the array holds the caller's Point objects
        // themselves.
        controlPoints.toArray(this.controlPoints);
    }

    public abstract Point pointAt(float t);
}
