package com.netease.huatian.view.interceptor;

/**
 * A point of a curve, in the unit square of an interpolator (x is time, y is progress).
 */
public class Point {

    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(Point other) {
        x = other.x;
        y = other.y;
    }
}
