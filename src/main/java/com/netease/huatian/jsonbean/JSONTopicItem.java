/*
 * Describes a discussion topic: its text and photos, author and latest replier, counters, section,
 * flags and optional vote results. Gson reads two fields from JSON keys that differ from the field
 * names, and the helper methods read the deletion state and compare the author's id.
 */
package com.netease.huatian.jsonbean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONTopicItem implements Serializable {

    private static final long serialVersionUID = 4436503467602763655L;
    public String id;
    public long time;
    public String title;
    public String[] photoList;
    public String txtContent;
    public JSONUser user;
    public JSONUser lastDiscussUser;
    public String context;
    public String contextType;
    /**
     * 2:已删除
     */
    public int state;
    public ArrayList<JSONTopicItem.PhotoListItem> photoListInfo;
    public int praiseCount;
    public int visitCount;
    public int discussCount;
    public boolean isPraised;
    public long pubTime;
    public long lastDiscussTime;
    public JSONTopicSection sectionInfo;
    public int shareCount;
    public boolean top;
    public boolean essence;
    public boolean hasGetShareWelfare;
    public VoteResult voteResult;
    public boolean shouldShowVote = false;//是否显示投票


    public static class PhotoListItem implements Serializable {
        public String url;
        public int width;
        public int height;
        public String key;
    }

    /**
     * Boxed types let a missing vote field stay null instead of becoming 0 or false, so callers
     * can tell an absent value from zero.
     */
    public static class VoteResult implements Serializable {
        public Boolean loginUserVoted;
        public Integer totalVoteNum;
        public Integer loginUserVotedItem;
        public ArrayList<com.netease.huatian.jsonbean.JSONTopicItem.VoteItem> items;
        /**
         * Gson fills this field from the JSON key votedUsers2.
         */
        @SerializedName("votedUsers2")
        public ArrayList<com.netease.huatian.jsonbean.JSONTopicItem.VotedUsers> votedUsers;
    }

    public static class VotedUsers implements Serializable {
        public String avatar;
        /**
         * Gson fills sex from the JSON key sex2.
         */
        @SerializedName("sex2")
        public Integer sex;
        public String id;
    }

    public static class VoteItem implements Serializable {
        public String name;
        public Integer percent;
        public Integer num;
        public String itemId;
    }

    /**
     * True only for state 2, the deleted value noted on the field.
     */
    public boolean isDeleted() {
        return state == 2;
    }

    /**
     * Returns false when there is no author; otherwise compares the given id with the author's id
     * through TextUtils.equals, so a null id matches an author whose id is also null.
     */
    public boolean isTopicMaster(String id) {
        if (user == null) {
            return false;
        }
        if (user != null) {
            return TextUtils.equals(id, user.id);
        }
        return false;
    }
}
