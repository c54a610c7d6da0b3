/*
 * Holds one address's result during a scoring. Domain, address and delay are fixed at
 * construction, and the time is filled in later through setTime. The copy constructor carries over
 * all four fields, so a result list can be copied before it is reordered or handed on.
 */
package com.netease.httpdns.score.socketScore;

/**
 * One address of a host being scored: the connect time found (-1 failed) plus a handicap delay.
 */
public class IpDetectModel {
    private String domain;
    private String ip;
    private int delay;
    /**
     * Stays -1 until setTime records a measured time, so an address not yet tried reads the same
     * as one whose connect failed.
     */
    private int time = -1;

    public IpDetectModel() {
    }

    public IpDetectModel(String domain, String ip, int delay) {
        this.domain = domain;
        this.ip = ip;
        this.delay = delay;
    }

    public IpDetectModel(IpDetectModel other) {
        this(other.domain, other.ip, other.delay);
        this.time = other.time;
    }

    public String getDomain() {
        return domain;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getDelay() {
        return delay;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return ip + ":" + time + "ms";
    }
}
