/*
 * Serializable bean for whether the current user can join a group and has already joined it, along
 * with that group's GroupInfo. Every field starts at its default (0, false, null) until a setter
 * runs.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class JoinGroupEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int openGroupStatus = 0;	//当前用户是否可加入群
	private boolean hasJoinedGroup = false;
	/**
	 * Null until setGroupInfo is called, so callers must check for null before using it.
	 */
	private GroupInfo groupInfo = null;
	
	public JoinGroupEntity(){		
	}

	public int getOpenGroupStatus() {
		return openGroupStatus;
	}

	/**
	 * The parameter name differs from the field name, but it writes openGroupStatus.
	 */
	public void setOpenGroupStatus(int acceptJoinStatus) {
		this.openGroupStatus = acceptJoinStatus;
	}

	public boolean isHasJoinedGroup() {
		return hasJoinedGroup;
	}

	public void setHasJoinedGroup(boolean hasJoinedGroup) {
		this.hasJoinedGroup = hasJoinedGroup;
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}
}
