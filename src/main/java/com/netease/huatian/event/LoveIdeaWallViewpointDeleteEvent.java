/*
 * Holds one viewpoint id string, set by the constructor and left publicly mutable.
 */
package com.netease.huatian.event;

public class LoveIdeaWallViewpointDeleteEvent {
    public String viewpointId;

    public LoveIdeaWallViewpointDeleteEvent(String viewpointId) {
        this.viewpointId = viewpointId;
    }
}
