package com.netease.huatian.jsonbean;

//{"link":"www.baidu.com","action":"2"}
public class JSONAction extends JSONBase {
	/**如果点击行为是打开web页面，则此数据是web页面的链接地址*/
	public String link;
}
