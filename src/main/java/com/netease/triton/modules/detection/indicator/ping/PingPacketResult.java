package com.netease.triton.modules.detection.indicator.ping;

public class PingPacketResult {
    /**
     * -1 means no loss rate has been set.
     */
    private float lossRate = -1;

    public float getLossRate() {
        return lossRate;
    }

    public void setLossRate(float lossRate) {
        this.lossRate = lossRate;
    }

    public void setReceived(int received) { }

    public void setSent(int sent) { }
}
