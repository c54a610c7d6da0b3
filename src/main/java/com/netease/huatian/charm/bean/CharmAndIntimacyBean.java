package com.netease.huatian.charm.bean;

/**
 * One row of the charm or intimacy history: what earned the points and the signed score shown
 * beside it, e.g. "+5".
 */
public class CharmAndIntimacyBean {
    private String desc;
    private String score;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
