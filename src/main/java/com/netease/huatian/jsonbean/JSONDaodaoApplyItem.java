/*
 * A page of join requests, each DaoDaoRequest wrapping one Requester, plus an earliest sent time;
 * RawData sees the requests list.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONDaodaoApplyItem extends JSONBase implements RawData<JSONDaodaoApplyItem.DaoDaoRequest>{
    private static final long serialVersionUID = -6835318939632254620L;
    public String earliestSentTime;
    public ArrayList<DaoDaoRequest> requests;
	@Override
	public ArrayList<DaoDaoRequest> getData() {
		// Returns the field itself, so the result is null when no requests were set.
		return requests;
	}
	@Override
	public int getPageMode() {
		return 2;
	}
	
	public static class DaoDaoRequest implements Serializable {
        private static final long serialVersionUID = -1799669906245541649L;
		public Requester requester;
	}
	
	/**
	 * Every field is a string, age and sex included, so parse them before comparing as numbers.
	 */
	public static class Requester implements Serializable{

        public String userId;
		public String nickName;
		public String sentTime;
		public String sex;
		public String age;
		public String province;
		public String city;
		public String avatar;
		public String vipType;
	}

}
