/*
 * Holds a list of business areas, each with its location, distance, merchant count, nearest flag
 * and description, plus an int code declared on this class.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.List;

public class JSONTryLoveBusinessAreas extends JSONBase {
    private static final long serialVersionUID = -708884584966984990L;
    public int code;
    public List<Areas> areas;



    public static class Areas implements Serializable {

        private static final long serialVersionUID = 6948004046138805861L;
        public String city;
        public String disctrict;
        public double distance;
        public int id;
        public String imgUrl;
        public int merchantCount;
        public String name;
        public int nearestFlag;
        public String province;
        public String description;
    }
}
