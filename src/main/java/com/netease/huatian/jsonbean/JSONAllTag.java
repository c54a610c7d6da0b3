/*
 * Serializable tag response holding the selected tags and three source lists that together form
 * all tags.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONAllTag extends JSONBase implements Serializable { 

	/**
	 * A fixed UID keeps serialized instances readable across class changes as long as this value
	 * stays the same.
	 */
	private static final long serialVersionUID = -3312368372761353868L;
	
	/**selectedTag代表已选择的标签*/
	public ArrayList<String> selectedTag;
	
	/**以下3个标签的并集，为所有标签*/
	/**fixedTag  固有标签，必有，后台下发*/
	public ArrayList<String> fixedTag;
	/**optionalOldTag  前端自带可选执行，当后台没下发可选标签时使用*/
	public  ArrayList<String> optionalOldTag;
	/**optionalNewTag 后台下发的可选标签*/
	public  ArrayList<String> optionalNewTag;
}
