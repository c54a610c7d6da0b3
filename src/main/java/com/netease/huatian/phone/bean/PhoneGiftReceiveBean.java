/*
 * Holds one call gift as plain fields, with getters and setters and no logic of its own. It is
 * Serializable, so it can travel in a Bundle as one object. The uids name the giver and the
 * receiver, the nicks are their display names, and attachMsg holds the words sent with the gift.
 */
package com.netease.huatian.phone.bean;

import java.io.Serializable;

/**
 * A gift given during a call, as the socket pushes it and as the sender keeps it: who gave it to
 * whom, the gift, its words, and the charm and intimacy it brings.
 */
public class PhoneGiftReceiveBean implements Serializable {

    private String giftId;
    private String name;
    private String icon;
    private String fromUid;
    private String fromNick;
    private String toUid;
    private String toNick;
    private String attachMsg;
    /**
     * Charm the gift adds; 0 when never set.
     */
    private int glamourScore;
    /**
     * Intimacy the gift adds; like the charm, it is 0 when never set.
     */
    private int affinity;

    public String getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public void setToNick(String toNick) {
        this.toNick = toNick;
    }

    public String getAttachMsg() {
        return attachMsg;
    }

    public void setAttachMsg(String attachMsg) {
        this.attachMsg = attachMsg;
    }

    public int getGlamourScore() {
        return glamourScore;
    }

    public int getAffinity() {
        return affinity;
    }

    public void setGlamourScore(int glamourScore) {
        this.glamourScore = glamourScore;
    }

    public void setAffinity(int affinity) {
        this.affinity = affinity;
    }
}
