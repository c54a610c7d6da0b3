package com.netease.huatian.jsonbean;

public class JSONHeadStatusPush {
	
	/**
	 * 发送者 type:100 用户完成任务 type:101 用户获得奖励 type:102 用户完成新手任务
	 */
	public String fromUserId;
	/**
	 * The 100, 101 and 102 codes in the comment above fromUserId describe this type field.
	 */
	public String type;
	public int finishedTaskCount;
	/**
	 * 0 无任务 1 有任务 2 任务完成 3 获得奖励
	 */
	public int status;
	
}
