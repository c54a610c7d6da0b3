/*
 * Wraps a comment page with regular and hot comments, a total count and prompt strings.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.util.ArrayList;

public class JSONCommentList extends JSONBase implements RawData<JSONTopicComment>{
    private static final long serialVersionUID = 5931183800445475369L;
    public ArrayList<JSONTopicComment> comments;
    public ArrayList<JSONTopicComment> hotComments;
    public int totalCommentCount;
    public ArrayList<String> prompts;

    @Override
    public ArrayList<JSONTopicComment> getData() {
        // With no hot comments, this returns the comments field itself. Otherwise it builds a new
        // list with the hot comments first, so 2 hot plus 10 regular gives 12 items, and a comment
        // in both lists appears twice.
        if (hotComments == null || hotComments.isEmpty()) {
            return comments;
        } else {
            ArrayList<JSONTopicComment> list = new ArrayList<JSONTopicComment>();
            list.addAll(hotComments);
            list.addAll(comments);
            return list;
        }
    }

    @Override
    public int getPageMode() {
        return 2;
    }
}
