/*
 * Holds the full detail of one place, from location, cost and contact data to descriptive text and
 * a list of attribute groups, each naming an environment, an audience and a style.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONTryLoveDetail extends JSONBase {

    private static final long serialVersionUID = -708884584966984990L;

    public int id;
    public int type;
    public String name;
    public String[] photoList;
    public double latitude;
    public double longtitude;
    public String address;
    public int averageCostume;
    public String telephone;
    public String description;
    public String briefIntro;
    public double distance;
    public String tag;
    public String recommendReason;
    public ArrayList<Attributes> attributes;

    public static class Attributes implements Serializable {

        private static final long serialVersionUID = 6948004046138805861L;
        public String environment;
        public String recommendTo;
        public String style;
    }
}
