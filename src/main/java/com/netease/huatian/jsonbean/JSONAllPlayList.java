/*
 * Paged list of play activities exposed through RawData. getData returns activityList itself,
 * which may be null, and offset is kept alongside it.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONAllPlayList extends JSONBase implements RawData<JSONAllPlayList.ALLPlay>, Serializable {

    public ArrayList<ALLPlay> activityList;
    
    public int offset;
    
    @Override
    public ArrayList<ALLPlay> getData() {
        return activityList;
    }
    
    @Override
    public int getPageMode() {
        // Page mode is the fixed value 2 for every instance.
        return 2;
    }

    public static class ALLPlay implements Serializable{
        public int id;
        public String bannerUrl;
        public String title;
        public String activityUrl;

    }

}
