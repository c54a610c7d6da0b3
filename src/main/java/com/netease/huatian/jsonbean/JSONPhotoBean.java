/*
 * Holds one album photo for reading; only the praise flag and praise count can change after it is
 * filled, so a like can update it in place.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 * One photo of a profile's album; photoType "2" is a video.
 */
public class JSONPhotoBean implements Serializable {

    private String id;
    private String url;
    /**
     * Kept as a String, so checks compare with "2" rather than the number 2.
     */
    private String photoType;
    private boolean praised;
    private int praiseCount;
    private boolean unlock;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPhotoType() {
        return photoType;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public boolean isUnlock() {
        return unlock;
    }
}
