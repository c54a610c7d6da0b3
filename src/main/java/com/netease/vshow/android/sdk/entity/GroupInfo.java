/*
 * Serializable holder for a group: id, name, room id and owner id, all kept as strings with
 * getters and setters.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class GroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String groupId;
	private String groupName;
	/**
	 * A String here, unlike the int roomId in Anchor or Follow, so convert before comparing the
	 * two.
	 */
	private String roomId;
	private String ownerId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
}
