/*
 * Plain holder of the agent's location settings. Location starts off, with a minimum of one minute
 * and 100 between updates.
 */
package com.netease.mam.agent;

/**
 * Settings of the monitoring agent; LocationUtils reads whether and how often to ask for fixes.
 */
public class AgentConfig {
    private boolean locationEnable;
    /**
     * 60 * 1000 milliseconds, which is one minute.
     */
    private long locationMinTime = 60 * 1000;
    private float locationMinDistance = 100;

    public boolean isLocationEnable() {
        return locationEnable;
    }

    public void setLocationEnable(boolean locationEnable) {
        this.locationEnable = locationEnable;
    }

    public long getLocationMinTime() {
        return locationMinTime;
    }

    public void setLocationMinTime(long locationMinTime) {
        this.locationMinTime = locationMinTime;
    }

    public float getLocationMinDistance() {
        return locationMinDistance;
    }

    public void setLocationMinDistance(float locationMinDistance) {
        this.locationMinDistance = locationMinDistance;
    }
}
