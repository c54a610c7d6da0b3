/*
 * Wraps the list of created groups; each entry is a JSONGroupLogin holding a creator, a group and
 * its members.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

/**
 * 群聊列表 “我创建的”
 * 
 */
public class JSONGroup extends JSONBase {

	// 我创建的
	public List<JSONGroupLogin> createdGroups;

	public List<JSONGroupLogin> getCreatedGroups() {
		return createdGroups;
	}

	public void setCreatedGroups(List<JSONGroupLogin> createdGroups) {
		this.createdGroups = createdGroups;
	}

}
