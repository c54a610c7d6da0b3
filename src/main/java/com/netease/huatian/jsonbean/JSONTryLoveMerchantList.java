/*
 * Holds a list of merchants, exposes it as RawData items and offers a single emptiness check.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONTryLoveMerchantList extends JSONBase implements RawData<JSONTryLoveMerchantList.Merchants> {
    private static final long serialVersionUID = -708884584966984990L;
    public ArrayList<Merchants> merchants;

    @Override
    public ArrayList<Merchants> getData() {
        return merchants;
    }

    /**
     * True for a null list or a size of zero, so callers need no null check of their own.
     */
    public boolean isDataEmpty() {
        if (getData() == null || getData().size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns page mode 3, while the other RawData lists in this package return 2.
     */
    @Override
    public int getPageMode() {
        return 3;
    }

    public static class Merchants implements Serializable {

        private static final long serialVersionUID = 6948004046138805861L;
        public double distance;
        public int id;
        public String name;
        public String imgUrl;
        public String recommendReason;
        public String tag;
        public int type;
    }
}
