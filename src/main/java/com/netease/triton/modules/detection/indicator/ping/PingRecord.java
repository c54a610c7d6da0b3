package com.netease.triton.modules.detection.indicator.ping;

/**
 * Holds one reply line of a ping run.
 */
public class PingRecord {
    public void setAddress(String address) { }

    public void setSequence(int sequence) { }

    public void setTime(double time) { }

    public void setTtl(int ttl) { }
}
