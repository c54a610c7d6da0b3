/*
 * Activity configuration response. data wraps a list of Activity, each with one background Item
 * and a list of front Items placed by x, y, width and height. The nested classes are inner, not
 * static, so each instance is tied to an enclosing JSONActivityObject.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONActivityObject extends JSONBase implements Serializable {
	public class JSONActivity implements Serializable{
		public ArrayList<Activity> dataList;
	}

	public class Activity implements Serializable{
		public boolean test;
		public String id;
		public Item backgroundVO;
		public ArrayList<Item> frontVO;
		/** 前端支持的最低客户端版本号 */
		public String androidVersion;
		/** 前端支持的最低客户端版本号 */
		public String iosVersion;
	}
	
	public class Item implements Serializable{
		/** 资源描述 */
		public String resourceUrl;
		public int x;
		public int y;
		public int width;
		public int height;
		public int percentage;
		public String effectType;
		public int effectTimes;
		public String link;
	}
	public JSONActivity data;
	public int resParam;
}
