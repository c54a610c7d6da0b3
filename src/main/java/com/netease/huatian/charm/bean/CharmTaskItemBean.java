package com.netease.huatian.charm.bean;

import java.io.Serializable;

/**
 * One charm task: what to do, its limit and the score it gives. As a list row, type 0 is a
 * module header and type 1 a task.
 */
public class CharmTaskItemBean implements Serializable {
    private String info;
    private String limit;
    private int score;
    private int type;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
