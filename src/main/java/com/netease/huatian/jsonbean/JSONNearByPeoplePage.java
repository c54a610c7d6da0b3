/*
 * Wraps a page of JSONNearByPeople entries and exposes them through the RawData contract with a
 * fixed page mode.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.util.ArrayList;

/**
 *@see JSONNearByPeople
 *
 */
public class JSONNearByPeoplePage extends JSONBase implements RawData<JSONNearByPeople> {
    private static final long serialVersionUID = -4538071376279547422L;

    public ArrayList<JSONNearByPeople> dataList;

    /**
     * Returns the list field itself, not a copy, so the result is null when dataList was never
     * set.
     */
    @Override
    public ArrayList<JSONNearByPeople> getData() {
        return dataList;
    }

    @Override
    public int getPageMode() {
        return 4;
    }

}
