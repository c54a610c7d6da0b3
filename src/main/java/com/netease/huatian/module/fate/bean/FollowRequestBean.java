/*
 * Carries one follow toggle: the target user, whether that user is followed now, and the list row
 * to update afterwards.
 */
package com.netease.huatian.module.fate.bean;

public class FollowRequestBean {

    public FollowRequestBean(String userId, boolean following, boolean follower) {
        this.userId=userId;
        this.following=following;
    }
    public final String userId;
    public final boolean following;

    /**
     * Index into the presenter's list of the row that flips when the request succeeds.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
