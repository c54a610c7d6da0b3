/*
 * Result for a user pair holding level and score numbers plus skin fields. All fields are public
 * and mutable, and toString lists every one of the nine for logging.
 */
package com.netease.huatian.intimacy.bean;

import java.io.Serializable;

public class CheckIntimacyResponse implements Serializable {

    /**
     * Ids are longs here, while the request payloads carry them as strings.
     */
    public long userId;
    public long relationUserId;
    public int level;
    public int levelScore;
    public int score;
    public int nextLevelScore;
    /**
     * 是否触发现象动画
     */
    public int hasShowLevel;
    /**
    * 等级皮肤是否生效
    * */
    public boolean official;
    /**
    * 等级皮肤信息
    * */
    public long officialUid;

    @Override
    public String toString() {
        return "CheckIntimacyResponse{" +
                "userId=" + userId +
                ", relationUserId=" + relationUserId +
                ", level=" + level +
                ", levelScore=" + levelScore +
                ", score=" + score +
                ", nextLevelScore=" + nextLevelScore +
                ", hasShowLevel=" + hasShowLevel +
                ", official=" + official +
                ", officialUid=" + officialUid +
                '}';
    }
}
