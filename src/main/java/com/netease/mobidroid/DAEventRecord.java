package com.netease.mobidroid;

import java.util.Map;

/**
 * One event on its way from DATracker to the session thread.
 */
public class DAEventRecord {
    private final String dataType;
    private final String eventId;
    private final int action;
    private final double value;
    private final double duration;
    private final String label;
    private final String abtest;
    private final Map<String, String> attributes;
    private final boolean mustInSession;

    /**
     * @param dataType      "e" for the app's events, "ie" for the tracker's own
     * @param duration      milliseconds the event took, 0 when not measured
     * @param abtest        the A/B version the event belongs to; sent as its category
     * @param mustInSession the event's duration is taken from a timer started for it
     */
    public DAEventRecord(String dataType, String eventId, int action, double value, double duration,
                         String label, String abtest, Map<String, String> attributes, boolean mustInSession) {
        this.dataType = dataType;
        this.eventId = eventId;
        this.action = action;
        this.value = value;
        this.duration = duration;
        this.label = label;
        this.abtest = abtest;
        this.attributes = attributes;
        this.mustInSession = mustInSession;
    }

    public String getDataType() {
        return dataType;
    }

    public String getEventId() {
        return eventId;
    }

    public int getAction() {
        return action;
    }

    public double getValue() {
        return value;
    }

    public Integer getCostTime() {
        return (int) duration;
    }

    /**
     * No position is taken with the event; 0 makes the session use the last known one.
     */
    public Double getLatitude() {
        return 0.0;
    }

    public Double getLongitude() {
        return 0.0;
    }

    public String getCategory() {
        return abtest;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public boolean isMustInSession() {
        return mustInSession;
    }
}
