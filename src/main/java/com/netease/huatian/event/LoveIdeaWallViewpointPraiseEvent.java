/*
 * Pairs a viewpoint id string with a praised flag; the constructor sets both, and both stay
 * publicly mutable.
 */
package com.netease.huatian.event;

public class LoveIdeaWallViewpointPraiseEvent {
    public String viewpointId;
    public boolean praised;

    public LoveIdeaWallViewpointPraiseEvent(String viewpointId, boolean praised) {
        this.viewpointId = viewpointId;
        this.praised = praised;
    }
}
