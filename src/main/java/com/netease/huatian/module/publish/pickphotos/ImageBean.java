/*
 * Serializable record of one picked media file: its path, whether it is a video, and a duration.
 * Equality and hashing use only the path, so two beans with the same path count as one in sets and
 * list lookups.
 */
package com.netease.huatian.module.publish.pickphotos;

import java.io.Serializable;

public class ImageBean implements Serializable{

    private static final long serialVersionUID = 7788070669895370135L;
    private String mPath = "";
    private boolean mIsVideo;
    public boolean isVideo() {
        return mIsVideo;
    }

    public void setIsVideo(boolean isVideo) {
        this.mIsVideo = isVideo;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    private long mDuration;

    public String getPath() {
        return mPath;
    }

    public void setPath(final String path) {
        mPath = path;
    }

    @Override
    public String toString() {
        return "ImageBean{" +
                "mPath='" + mPath + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Video flag and duration are not compared, so a video and a photo at the same path are
        // equal.
        if (o instanceof ImageBean) {
            // A null path never equals anything, not even another bean whose path is also null.
            if (mPath != null && mPath.equals(((ImageBean) o).mPath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }
}
