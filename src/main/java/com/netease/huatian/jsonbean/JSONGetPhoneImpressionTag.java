package com.netease.huatian.jsonbean;

import java.util.List;

/**
 * 获取通讯录印象标签
 * 
 */
public class JSONGetPhoneImpressionTag extends JSONBase {

	/**
	 * String 请求返回的tag列表
	 */
	public List<String> tags;

}
