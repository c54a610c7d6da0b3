/*
 * Holds a page of users with an offset and hands the users to RawData callers.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONTopList extends JSONBase implements RawData<JSONUser> ,Serializable {

	private static final long serialVersionUID = -3359661572113789880L;

	public int offset;
	public ArrayList<JSONUser> data;
	
	@Override
	public ArrayList<JSONUser> getData() {
		return data;
	}
	
	@Override
	public int getPageMode() {
		return 2;
	}
}
