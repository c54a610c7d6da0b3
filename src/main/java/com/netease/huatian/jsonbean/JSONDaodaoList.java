/*
 * A page of chat rooms with an offset string, each JSONDaodaoItem carrying counts, text, avatars,
 * an owner id and manager ids. RawData gets the chatrooms list unchanged.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONDaodaoList extends JSONBase implements RawData<JSONDaodaoList.JSONDaodaoItem>{
    private static final long serialVersionUID = -5396543905558946107L;
    public ArrayList<JSONDaodaoItem> chatrooms;
    public String offset;
    public static class JSONDaodaoItem implements Serializable{
        private static final long serialVersionUID = -5059616973779855377L;
        public String chatroomId;
        /**
         * Counts are strings here, so parse them before arithmetic.
         */
        public String memberSize;
        public String name;
        public String notice;
        public String summary;
        public String messagesCount;
        public String isMember;//		0/1	是否是我的歪歪
        public String unread;

        public ArrayList<String> avatars;
        public String ownerId;
        public ArrayList<String> managerIds;
    }
    @Override
    public ArrayList<JSONDaodaoItem> getData() {
        return chatrooms;
    }
    @Override
    public int getPageMode() {
        return 2;
    }
    
    /**
     * A separate response type holding one status string; it is nested here but has no link to the
     * list.
     */
    public static class JSONDaoCreateSta extends JSONBase{
    	public String status;
    }

	
}
