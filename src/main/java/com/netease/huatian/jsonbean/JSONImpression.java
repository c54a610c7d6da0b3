/*
 * Holds a list of impression tags, each with an id, its text, a count and an isSelected flag that
 * defaults to false.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 印象标签
 */
public class JSONImpression extends JSONBase implements Serializable {
	private static final long serialVersionUID = -4296715404867074636L;

	public ArrayList<Impression> tags;

	public static class Impression implements Serializable {
		private static final long serialVersionUID = 8001148984385507967L;

		public int count;
		public String id;
		public String tag;
		/**
		 * 是否被选中
		 */
		public boolean isSelected;
	}
}
