/*
 * A conversation list page holding paging info, an unread count with its time, a more-sessions
 * flag, blocked user ids and Notice entries. Each Notice may hold a Session, the last message and
 * the other user.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONConversationList extends JSONBase {
	public JSONPageInfo pageinfo;
	public int totalUnreadDirectMessageCount;
	public long getTotalUnreadDirectMessageCountTime;
	public boolean hasMoreSession;
	public long lastTime;
	public ArrayList<Long> blockedUserIds;
	public ArrayList<Notice> notices;

    /**
     * These are boxed Integer fields that stay null when unset, so unboxing one into an int
     * without a check throws.
     */
    public static class JSONPageInfo implements Serializable {
        public Integer pageNo;
        public Integer totalSize;
        public Integer pageSize;
    }

	public static class Session {
		public  String  id;
		
		public  String  unread;
		
		/**
		 * A boxed Long, so it can be null, unlike sortWeight, which defaults to 0.
		 */
		public  Long	lastTime;

		public  String total;

		public String payType;

		public long sortWeight;

		public String prettyTime;
	}
	
	
	public static class Notice {
		public  String  type;
		
		public  String	newItemCount;
		public  Long	lastTime;
		public  JSONMessage lastMessage;
		public  String richContent;
		public  Session  session;
		public  JSONUser withUser;
		public boolean hasPayUnlock;

		public String prettyTime;

		public int affinityScore;

		public int affinityLevel;

		public boolean isExistSuperLike;

        public boolean isShowAffinitySkin;
	}
}
