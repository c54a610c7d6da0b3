package com.netease.huatian.jsonbean;

/**
 * 男女聊天时，通过对方that字段唯一标示，获取对方的user_id
 * 
 */
public class JSONGetUserId extends JSONBase {
	// 性别
	public String sex;
	// 性别对应的user_id
	public String uid;
}
