/*
 * Pages gift records through RawData with page mode 2; each ListGift pairs a user, a Gift and a
 * send time.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONProfileGift extends JSONBase implements RawData<JSONProfileGift.ListGift> {
    private static final long serialVersionUID = 2604778872918410095L;

    public PageGift page;
    public ArrayList<ListGift> list;

    /**
     * Returns the list field itself; the page info is not part of it.
     */
    @Override
    public ArrayList<ListGift> getData() {
        return list;
    }

    @Override
    public int getPageMode() {
        return 2;
    }

    /**
     * Inner, non-static class, so it needs an enclosing JSONProfileGift instance; its paging
     * values are strings.
     */
    public class PageGift {

        public String pageNo;

        public String pageSize;

        public String totalSize;

    }

    /**
     * price is a string, so any sum needs parsing first.
     */
    public static class Gift implements Serializable {
        private static final long serialVersionUID = 200725729470244301L;
        public String id;
        public String name;
        public String price;
        public String icon;
    }

    public static class ListGift implements Serializable {
        private static final long serialVersionUID = 7200176961107207464L;
        public String id;
        public JSONUser user;
        public Gift gift;
        public String sendTime;
    }
}
