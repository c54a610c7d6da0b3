/*
 * Profile counters: qaCount, trendCount, topicCount and followerCount are strings while the two
 * view counts are ints, so mixing them needs parsing.
 */
package com.netease.huatian.jsonbean;

public class JSONProfileNumber {
    public String   qaCount;
    public String   trendCount;
    public String   topicCount;
    public boolean canSuperLike;//是否能超级喜欢
    public int      publishedViewCount;   //发出喜欢数
    public int      praisedViewCount;     // 收到喜欢数
    public String   followerCount;//被喜欢数字
}
