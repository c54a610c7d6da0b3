/*
 * Response after scoring an avatar: the numeric score and a result message.
 */
package com.netease.huatian.jsonbean;

/**
 * 为用户头像打分
 *
 */
public class JSONRateAvatarResult extends JSONBase {

	public float score;  	// 对头像的分数
	public String scoreMessage;  // 对头像打分的结果

}
