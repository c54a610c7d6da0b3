/*
 * Holds a list of trends with a total size and a user, and exposes the trends as RawData items
 * that extend JSONBaseTrend with photos and a video.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONTrendList extends JSONBase implements RawData<JSONTrendList.JSONDynamicTrendInfo> {

    private static final long serialVersionUID = -2964295751175715958L;
    public int totalSize;
    public ArrayList<JSONDynamicTrendInfo> trends;
    public JSONUser user;


    @Override
    public ArrayList<JSONDynamicTrendInfo> getData() {
        return this.trends;
    }

    /**
     * Prints user through its toString; JSONUser does not override toString, so only the default
     * class name and hash appear.
     */
    @Override
    public String toString() {
        return "JSONTrendList{" +
                "totalSize=" + totalSize +
                ", trends=" + trends +
                ", user=" + user +
                '}';
    }

    /**
     * Fixed page mode 2.
     */
    @Override
    public int getPageMode() {
        return 2;
    }

    public static class JSONDynamicTrendInfo extends JSONBaseTrend implements Serializable {
        public ArrayList<PhotoInfo> photoList;
        public VideoInfo videoInfo;
    }
}
