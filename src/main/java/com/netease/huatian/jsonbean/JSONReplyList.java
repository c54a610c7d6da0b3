/*
 * Holds a page of topic replies and hands it to list screens through RawData.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.util.ArrayList;

public class JSONReplyList extends JSONBase implements RawData<JSONTopicComment> {
	private static final long serialVersionUID = 374873465902006670L;

	public int dataSize;
	public ArrayList<JSONTopicComment> dataList;

    @Override
    public int getPageMode() {
        // Fixed page mode 2, the same value JSONSectionTopicList returns.
        return 2;
    }

    /**
     * Returns the stored list itself, not a copy, and null if it was never set.
     */
    @Override
    public ArrayList<JSONTopicComment> getData() {
        return dataList;
    }
}
