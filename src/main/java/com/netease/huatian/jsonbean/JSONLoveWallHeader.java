/*
 * Love-wall header response: data carries counters, one new-or-random topic and a list of god
 * views. The getters read through data and fall back to 0 when data is absent, or to null for the
 * list.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: json bean for love wall header part
 **/
public class JSONLoveWallHeader extends JSONBase {

    public Data data;

    /**
     * Mixed list with the topic first, then all god views, hence List<Object>, so callers must
     * check element types. E.g. a topic and two views give three items; having neither gives an
     * empty list, whereas missing data gives null.
     */
    public List<Object> getLoveWallList() {
        if (data == null) {
            return null;
        }
        List<Object> aloneViewList = new ArrayList<>();
        if (data.newOrRandomTopic != null) {
            aloneViewList.add(data.newOrRandomTopic);
        }
        if (data.godViews != null) {
            aloneViewList.addAll(data.godViews);
        }
        return aloneViewList;
    }

    /**
     * Total unread from data, or 0 when data is missing; getUnreadCommentCount and
     * getNewTopicCount follow the same pattern.
     */
    public int getUnreadCount() {
        if (data != null) {
            return data.totalUnread;
        }
        return 0;
    }

    public int getUnreadCommentCount() {
        if (data != null) {
            return data.commentCount;
        }
        return 0;
    }

    public int getNewTopicCount() {
        if (data != null) {
            return data.newCount;
        }
        return 0;
    }

    public static class Data implements Serializable {
        public int praiseCount;
        public int commentCount;
        public int totalUnread;
        public int newCount;
        public NewOrHotTopic newOrRandomTopic;
        public List<GodViewsItem> godViews;
    }

    public static class NewOrHotTopic implements Serializable {
        public static final int NEWEST = 0;
        public static final int HOT = 1;

        public int type;
        public int viewCount;
        public int topicId;
        public String title;
        public List<String> randomAvatars;
    }

    public static class GodViewsItem implements Serializable {
        public long viewId;
        public JSONUser user;
        public String content;
        public int praiseCount;
        public int commendCount;
        public WallTopic topic;
        public long userId;
        public long topicId;
    }

    public static class WallTopic implements Serializable {
        public int topicId;
        public String title;
    }
}
