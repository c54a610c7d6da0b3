/*
 * Plain public-field holder for a user pair's level and score changes, with no methods and, unlike
 * its siblings, not Serializable.
 */
package com.netease.huatian.intimacy.bean;

public class IntimacyAddPush {
    public long userId;
    public long relationUserId;
    public int level;
    public int score;
    public int addScore;
    public int nextLevelScore;
    public boolean levelUp;
    public int hasShowLevel;
}
