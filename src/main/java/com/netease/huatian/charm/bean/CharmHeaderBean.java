package com.netease.huatian.charm.bean;

import java.io.Serializable;

/**
 * The charm of a user as the socket sends it: level and score, the scores of the level below and
 * above (for the progress between them), today's gain and the rank text.
 */
public class CharmHeaderBean implements Serializable {

    private int hasInitial;
    private String avatar;
    private Integer sex;
    private String level;
    private int score;
    private int todayScore;
    private String lastLevel;
    private int lastLevelScore;
    private String nextLevel;
    private int nextLevelScore;
    private String percentDesc;

    /**
     * 0 while the user has no charm value yet.
     */
    public int getHasInitial() {
        return hasInitial;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

    public int getTodayScore() {
        return todayScore;
    }

    public String getLastLevel() {
        return lastLevel;
    }

    public int getLastLevelScore() {
        return lastLevelScore;
    }

    public String getNextLevel() {
        return nextLevel;
    }

    public int getNextLevelScore() {
        return nextLevelScore;
    }

    public String getPercentDesc() {
        return percentDesc;
    }
}
