/*
 * Holds recommended chat room names and tag items, each tag an int id with a name.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

public class JSONChatRoomItem extends JSONBase {
	public List<String> recommendNames;
	public List<ChatTagItem> types;

	public List<String> getRecommendNames() {
		return recommendNames;
	}

	/**
	 * The tag accessors read and write the field named types, not a field named after themselves.
	 */
	public List<ChatTagItem> getRecommendTags() {
		return types;
	}

	public void setRecommendNames(List<String> names) {
		recommendNames = names;
	}

	public void setRecommendTags(List<ChatTagItem> tags) {
		types = tags;
	}

	public class ChatTagItem {
		public int id;
		public String name;
	}

}
