/*
 * Chat-up question list returned by both list requests, with a limit value.
 */
package com.netease.huatian.module.ask.bean;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONChatUp;

import java.util.List;

/**
 * 搭讪 问答 列表 请求 数据结构
 */
public class JSONChatUpMine extends JSONBase {

	public List<JSONChatUp> dataList;
	public int limit;
}
