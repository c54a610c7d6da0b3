/*
 * Paged list of vote notifications. Each VoteMessage names the voting user, the related item by id
 * and title, and rich content. The class exposes dataList to the list framework through RawData.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONVoteMessage extends JSONBase implements RawData<JSONVoteMessage.VoteMessage> {
    private static final long serialVersionUID = 6713999945690142879L;

    public ArrayList<VoteMessage> dataList;
    public String unreadCount;

    public static class VoteMessage implements Serializable {
        private static final long serialVersionUID = 2002987938046560790L;
        public String createTime;
        public String unRead;
        public JSONTopicItem.VotedUsers votedUser;
        public RelatedData relatedData;
        public String voteUserId;
        public String richContent;
    }

    public static class RelatedData implements Serializable {
        public String id;
        public String title;
    }
    @Override
    public ArrayList<VoteMessage> getData() {
        // Returns the parsed list itself, which is null when the JSON had no dataList.
        return dataList;
    }

    @Override
    public int getPageMode() {
        // Constant 2, so every instance reports the same page mode.
        return 2;
    }
}
