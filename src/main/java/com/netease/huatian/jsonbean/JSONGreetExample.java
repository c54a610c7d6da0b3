package com.netease.huatian.jsonbean;

import java.util.ArrayList;

/**
 * 获取打招呼范例
 * 
 */
public class JSONGreetExample extends JSONBase {

	/**
	 * 范例数据
	 */
	public ArrayList<String> list;

}
