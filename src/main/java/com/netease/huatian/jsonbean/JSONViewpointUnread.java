/*
 * Wraps a data payload carrying unread viewpoint comment and praise counts as ints.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONViewpointUnread extends JSONBase {

	public Data data;
	
	public static class Data implements Serializable{

		private static final long serialVersionUID = 4555754613259063913L;

		public int commentCount;
		public int praiseCount;
	}
}
