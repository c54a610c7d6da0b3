/*
 * Topic list of one section, split into pinned and ordinary topics, which getData joins into one
 * list for the list screen.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.util.ArrayList;

/**
 * 版块内的话题列表
 * 
 *
 */
public class JSONSectionTopicList extends JSONBase implements RawData<JSONTopicItem> {

	private static final long serialVersionUID = 1646910576211527699L;
	public JSONTopicSection section;
	public ArrayList<JSONTopicItem> topTopics; 
	public ArrayList<JSONTopicItem> notTopTopics; 
	public int essenceTopicSize;

    /**
     * Builds a new list on each call, with pinned topics first. Null or empty parts are skipped,
     * so 2 pinned and 3 ordinary topics give 5 items, and two nulls give an empty list, never
     * null.
     */
    @Override
    public ArrayList<JSONTopicItem> getData() {
        ArrayList<JSONTopicItem> dataList = new ArrayList<JSONTopicItem>();
        if(topTopics != null && !topTopics.isEmpty()) {
            dataList.addAll(topTopics);
        }
        if(notTopTopics != null && !notTopTopics.isEmpty()) {
            dataList.addAll(notTopTopics);
        }
        return dataList;
    }

    @Override
    public int getPageMode() {
        return 2;
    }
}
