package com.netease.huatian.jsonbean;

/**
 * “完成任务”抽奖的奖励
 * 
 */
public class JSONGetCoinByTask extends JSONBase {
	// 是否互相关注
	public boolean followEachOther;
	// 完成任务得来的描述
	public String taskFinishDesc;
	// 完成任务者的userId
	public String userId;
}
