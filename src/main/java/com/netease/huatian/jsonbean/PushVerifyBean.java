package com.netease.huatian.jsonbean;

/**
 * The content of a "pushTrack" message: which push it tracks and whether it came straight from the
 * push channel.
 */
public class PushVerifyBean {
    private String trackId;
    private String bno;
    private int isDirect;

    public String getTrackId() {
        return trackId;
    }

    public String getBno() {
        return bno;
    }

    public int getIsDirect() {
        return isDirect;
    }
}
