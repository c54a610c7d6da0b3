package com.netease.huatian.charm.bean;

import java.io.Serializable;

/**
 * One row of the charm help list: a task as the socket sends it (info, limit, score), or, with
 * type 0, a module header built by CharmTaskFragment.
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

    /**
     * 0 for a module header, 1 for a task row.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
