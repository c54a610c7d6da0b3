/*
 * One task with a score, a completion flag and two text fields.
 */
package com.netease.huatian.intimacy.bean;

import java.io.Serializable;

public class IntimacyTask implements Serializable {
    public int score;
    public boolean isDone;
    public String info;
    public String tips;

    /**
     * Quotes the text fields so null and empty stay distinguishable in logs.
     */
    @Override
    public String toString() {
        return "IntimacyTask{" +
                "score=" + score +
                ", isDone=" + isDone +
                ", info='" + info + '\'' +
                ", tips='" + tips + '\'' +
                '}';
    }
}
