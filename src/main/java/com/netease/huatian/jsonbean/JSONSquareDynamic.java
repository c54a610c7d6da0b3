/*
 * List of square dynamic entries, each with content, icon, id, title and url.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
* @ClassName JSONSquareDynamic
* @Description 取广场动态
 *
 */
public class JSONSquareDynamic extends JSONBase implements Serializable{

	private static final long serialVersionUID = 4131931870706755238L;
	public ArrayList<DynList> list;
	
	/**
	 * A non-static inner class, so each instance keeps a reference to its enclosing
	 * JSONSquareDynamic.
	 */
	public class DynList implements Serializable{

		private static final long serialVersionUID = -769921859069024161L;
		public String content; 
		public String icon; 
		public String id; 
		public String title; 
		public String url;
	}
}
