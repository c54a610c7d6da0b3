/*
 * App recommendation list, each Info holding icon, name, package, download URL, weight and
 * description.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

public class JSONApp extends JSONBase {

	public List<Info> infos;

	public static class Info {
		public String iconUrl;
		public String appName;
		public String packageName;
		public String downUrl;
		public String weight;
		public String appDesc;
	}
}
