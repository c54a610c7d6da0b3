/*
 * Bundles the parts of one square screen: banners, one xunren card, activities, a wedding card,
 * topics, recommended tags and paging text. The nested static classes hold those parts. The four
 * classes at the end hold no response fields and act as item markers for the adapter.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JSONNewSquareTopic extends JSONBase implements Serializable {
    private static final long serialVersionUID = -1654300369863845928L;

    public ArrayList<AdBanner> bannerList;
    public XunRenData xunrenData;

    public ArrayList<TopicActivity> activities;
    public WeddingInfoData weddingInfoData;
    public ArrayList<JSONTopicItem> topicList;
    /**
     * timestamp and pullRefreshCount are text, so any numeric use needs parsing first.
     */
    public String timestamp;
    public String pullRefreshCount;

    public List<RecommendTag> recommendTags;

    public static class AdBanner implements Serializable {
        private static final long serialVersionUID = 43633998058945044L;
        public String id;
        public String targetUrl;
        public String title;
        public String picUrl;
        public int tag;
    }
    public static class XunRenData implements Serializable {
        private static final long serialVersionUID = 7752250040397205841L;
        public String id;
        public String nickName;
        public String title;
        public String sex;
        public String age;
        public String constellation;
        public String avatar;
    };
    public static class TopicActivity implements Serializable {
        private static final long serialVersionUID = 8088656585687464020L;
        public String id;
        public String bannerUrl;
        public String activityUrl;
        public String title;
        public String iconUrl;
    }

    public static class WeddingInfoData implements Serializable {
        private static final long serialVersionUID = -1407117351088709545L;
        public String id;
        public String nickname;
        public String spouseNickname;
        public String title;
        public String processStatus;
        public ArrayList<HappyEventShowBean.WeddingPicture> coverList;
    }

    public static class RecommendTag implements Serializable {
    	public String name;
    	public String backgroundUrl;
    	public String bannerUrl;
    	
    	
    }
    
    //for ui adapter item data cache
    public static class LoadingTopics {}
    /**
     * Carries the channel it was created with; channel is final and set only by the constructor.
     * Like the other marker classes it has no equals override, so two instances are equal only
     * when they are the same object, and callers match items by type with instanceof.
     */
    public static class EmptyTopics {
        public final String channel;
        public EmptyTopics(String channel) {
            this.channel = channel;
        }

    }
    /**
     * Field-less marker; instances are told apart only by their class.
     */
    public static class SquareHead {}
    public static class BannerPosition {}
}
