/*
 * Pages JSONDateHomeList.JSONDating entries through RawData with page mode 2, plus a visitOthers
 * flag that getData does not expose.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.util.ArrayList;

public class JSONProfileDating extends JSONBase implements
		RawData<JSONDateHomeList.JSONDating> {
    private static final long serialVersionUID = 8891295003807317379L;

    public boolean visitOthers;
    public ArrayList<JSONDateHomeList.JSONDating> dataList;

	@Override
	public ArrayList<JSONDateHomeList.JSONDating> getData() {
		return dataList;
	}
	
	@Override
	public int getPageMode() {
		return 2;
	}
}
