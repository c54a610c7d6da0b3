/*
 * Paged list of special topics. Its data field holds an offset, a banner URL and activityList,
 * which getData hands to the RawData list framework.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class SpecialTopicList extends JSONBase implements RawData<SpecialTopicList.SpecialTopic>, Serializable{

    public SpecialTopicData data;

    @Override
    public ArrayList<SpecialTopic> getData() {
        // Returns null when data is missing, instead of throwing.
        return data == null ? null : data.activityList;
    }

    @Override
    public int getPageMode() {
        // Fixed value 2, the same as JSONVoteMessage.
        return 2;
    }

    public static class SpecialTopicData implements Serializable {

        public int offset;

        public String bannerUrl;

        public ArrayList<SpecialTopic> activityList;
    }

    public static class SpecialTopic implements Serializable {
        public int id;

        public String title;

        public String bannerUrl;

        public String activityUrl;

        public String iconUrl;

        public long updateTime;
    }
}
