/*
 * Task entry with a type, score, title, tips and a completion flag that defaults to false.
 */
package com.netease.huatian.intimacy.bean;

import java.io.Serializable;

public class IntimacyTaskItem implements Serializable {
    public int type; // 0-线上 1-线下
    public int score;
    public String title;
    public boolean isDone = false;
    public String tips;
}
