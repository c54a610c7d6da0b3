/*
 * Lists vote items, each with a name, a count, an item id and the users who voted.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JSONVotedUserList extends JSONBase {
    public ArrayList<VoteItems> dataList;


    public static class VoteItems {
        public String name;
        /**
         * Boxed Integer, so it is null when the JSON omits it.
         */
        public Integer num;
        /** 投票项id **/
        public String itemId;

        public ArrayList<JSONTopicItem.VotedUsers> votedUsers;
    }


}
