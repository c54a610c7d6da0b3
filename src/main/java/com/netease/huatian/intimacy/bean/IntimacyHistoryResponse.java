/*
 * One history entry: a timestamp, the related user, a type with its label, and a score.
 */
package com.netease.huatian.intimacy.bean;

import java.io.Serializable;

public class IntimacyHistoryResponse implements Serializable {
    public long createTime;
    public String relationUserId;
    public String type;
    public String typeLabel;
    public int score;
}
