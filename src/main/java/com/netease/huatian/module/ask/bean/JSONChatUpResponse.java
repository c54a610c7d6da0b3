/*
 * Reply to answering a chat-up question: sender and receiver users, the answer message and a
 * second message named autoMessage.
 */
package com.netease.huatian.module.ask.bean;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JSONUser;

/**
 * answer 问题之后的 消息 接口数据结构
 */
public class JSONChatUpResponse extends JSONBase {

	public JSONUser fromUser;
	public JSONUser toUser;

	public JSONMessage message;

	public JSONMessage autoMessage;
}
