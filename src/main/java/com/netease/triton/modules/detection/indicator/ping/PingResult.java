package com.netease.triton.modules.detection.indicator.ping;

import java.util.List;

public class PingResult {
    /**
     * Shared instance returned when a ping gives no result; its address and packet result stay
     * null, and any change would reach every holder.
     */
    public static final PingResult EMPTY = new PingResult();

    private String address;
    private PingPacketResult packetResult;

    public String getAddress() {
        return address;
    }

    public PingPacketResult getPacketResult() {
        return packetResult;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPacketResult(PingPacketResult packetResult) {
        this.packetResult = packetResult;
    }

    public void setIp(String ip) { }

    public void setHostName(String hostName) { }

    public void setError(String error) { }

    public void setRttResult(PingRttResult rttResult) { }

    public void setRecords(List<PingRecord> records) { }
}
