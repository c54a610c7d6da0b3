/*
 * Holds call history records with its own code and reason fields instead of a JSONBase parent. It
 * exposes the history list through RawData with page mode 2.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONPhoneRecordList implements RawData<JSONPhoneRecordList.PhoneRecord>,
                                            Serializable {
    public int               code;
    public String            reason;
    public ArrayList<PhoneRecord> history;

    @Override
    public ArrayList<PhoneRecord> getData() {
        return history;
    }

    @Override
    public int getPageMode() {
        return 2;
    }

    /**
     * One call record; uid is a long, duration an int, and every isCheck flag defaults to false
     * when unset.
     */
    public static class PhoneRecord implements Serializable {
        public String begintime;
        public String avatar;
        public String name;
        public String location;
        public int    vip;
        public int    duration;
        public long   uid;
        public int    creditRating;
        public boolean isCheckVehicle;
        public boolean isCheckOccupation;
        public boolean isCheckZmcredit;
        public boolean isCheckHouse;
        public boolean isCheckEducation;
    }
}
