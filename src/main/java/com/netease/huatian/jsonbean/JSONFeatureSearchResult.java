/*
 * A search result holding an InfoList of users with tokens and algorithm data, a more flag, a
 * message and an ad flag that starts as true.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JSONFeatureSearchResult extends JSONBase{

    public InfoList infos;

    /**
     * A boxed Boolean, so it is null when unset, and unboxing it without a check throws.
     */
    public Boolean hasMore;//是否还有更多，布尔值
    
    public String message;
    
    public boolean showBoboAd = true;//是否展示天使广告啵啵的广告


    public static class InfoList implements Serializable {

        public ArrayList<JSONUser> recList;
        public String list_token;
        public String recom_token;
        
        public List algo_list; //当前用户在每个算法效果中的组内分组id
        public int flow_id; //当前用户在service里联动流id
    }


    /**
     * Returns infos.recList, or null when infos is null.
     */
    public ArrayList<JSONUser> getUserList() {
        if (null != infos) {
            return infos.recList;
        }
        return null;
    }

}
