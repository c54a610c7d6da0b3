/*
 * A page of trend entries with a total size and a last-visit time; RawData gets the trends list
 * itself.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.util.ArrayList;

public class JSONConcernedTrendList extends JSONBase implements RawData<JSONTrendIndexBase>{
    private static final long serialVersionUID = -2964295751175715958L;
    public int totalSize;
    public ArrayList<JSONTrendIndexBase> trends;
    public long lastVisitFolloweeTrendTime;

    @Override
    public ArrayList<JSONTrendIndexBase> getData() {
        return trends;
    }

    @Override
    public int getPageMode() {
        return 2;
    }

    /**
     * Labels its output JSONTrendList and prints only totalSize and trends, leaving out
     * lastVisitFolloweeTrendTime.
     */
    @Override
    public String toString() {
        return "JSONTrendList{" +
                "totalSize=" + totalSize +
                ", trends=" + trends +
                '}';
    }
}
