/*
 * Response bean wrapping one vote result from the topic model.
 */
package com.netease.huatian.jsonbean;

public class JSONVoteResult extends JSONBase {
    public JSONTopicItem.VoteResult voteResult;
}
