/*
 * Holds two group lists, new and recommended, where each Groups item pairs a Group with its
 * Creator. Groups is an inner class, so each instance belongs to an enclosing
 * JSONChatGroupListItem.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

public class JSONChatGroupListItem extends JSONBase{
	public List<Groups> newGroups;
	public List<Groups> recommendGroups;

	public class Groups{
		public Group group;
		public Creator creator;
	}

	public static class Creator{
		public String name;
		public String age;
		public int sex;
		public String height;
		public String id;
		public String avatar;
		public String vipType;
		public String education;
	}

	public static class Group{
		public String id;
        public String type;
        public String typeName;
        public String name;
        public String city;
        public String province;
        /**
         * Member counts are strings here, so parse them before comparing or adding.
         */
        public String memberCountJoined;
        public String memberCountLimit;
        public String hidden;
	}

}
