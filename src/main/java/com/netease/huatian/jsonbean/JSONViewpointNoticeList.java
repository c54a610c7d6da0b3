/*
 * Wraps a data payload holding the last visit time and the list of viewpoint notices.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONViewpointNoticeList extends JSONBase {
	public Data data;

	public static class Data implements Serializable{
		public long lastVisitTime;
		public ArrayList<JSONViewpointNotice> notices;
	}
}
