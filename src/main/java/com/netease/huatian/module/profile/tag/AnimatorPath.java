/*
 * Builds an ordered list of path points for an animation: moveTo appends a move point, lineTo
 * appends a line point, and getPoints hands back that same list so an animator can step through
 * the points in order.
 */
package com.netease.huatian.module.profile.tag;

import java.util.ArrayList;
import java.util.Collection;

public class AnimatorPath {
    ArrayList<PathPoint> points = new ArrayList<PathPoint>();
    public AnimatorPath() {
    }
    public void moveTo(float x, float y) {
        points.add(PathPoint.createMove(x, y));
    }
    public void lineTo(float x, float y) {
        points.add(PathPoint.createLine(x, y));
    }
    public Collection<PathPoint> getPoints() {
        return points;
    }
}
