/*
 * Response holding the list of newly recommended topics.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

/**
 * 推荐话题列表(新话题)
 *
 */
public class JSONRecommendTopics extends JSONBase {

	public ArrayList<JSONTopicItem> newTopics; 

}
