/*
 * Bundles a chat group's avatar list, message list, creator and group record; initial() fills any
 * null part with an empty object, including the two nested lists.
 */
package com.netease.huatian.structbean;

import com.netease.huatian.jsonbean.JSONChatGroupListItem;
import com.netease.huatian.jsonbean.JSONGroupAvatarList;
import com.netease.huatian.jsonbean.JSONGroupMessage;
import com.netease.huatian.jsonbean.JSONGroupUser;

import java.util.ArrayList;

public class StructGroupInfo {

	public JSONGroupAvatarList	mAvatarList;
	public JSONGroupMessage		mGroupMessage;
	public JSONGroupUser		mCreator;
	public JSONChatGroupListItem.Group		mGroup;
	/**
	 * Order matters: each outer object is created before its list field is checked, so the nested
	 * checks never dereference null. Fields that are already set are kept.
	 */
	public void initial()
	{
		if (null == mAvatarList)
		{
			mAvatarList = new JSONGroupAvatarList();
		}
		
		if (null == mAvatarList.groupUsers)
		{
			mAvatarList.groupUsers = new ArrayList<JSONGroupUser>();
		}
	
		if (null == mGroupMessage)
		{
			mGroupMessage  = new JSONGroupMessage();
		}
		
		if (null == mGroupMessage.dataList)
		{
			mGroupMessage.dataList = new ArrayList<JSONGroupMessage.JSONGroupMsgItem>();
		}
		if (null == mCreator)
		{
			mCreator = new JSONGroupUser();
		}
		if (null == mGroup)
		{
			mGroup = new JSONChatGroupListItem.Group();
		}
		
	}
	
}
