package com.netease.triton.modules.detection.indicator.ping;

/**
 * Each setter returns this so calls can be chained.
 */
public class PingRttResult {
    public PingRttResult setMin(double min) {
        return this;
    }

    public PingRttResult setMax(double max) {
        return this;
    }

    public PingRttResult setAvg(double avg) {
        return this;
    }

    public PingRttResult setMdev(double mdev) {
        return this;
    }
}
