/*
 * Profile card for a recommended user, with tags, score, timing and deal fields. getMyTags and
 * getOtherTags each build at most TAG_SIZE tags. Each takes the shared commtagList first, then
 * fills the rest from tagList1 or tagList2.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JsonZuiJian extends JSONBase {
    public static final int TAG_SIZE = 7;

    public String id;
    public String othersId;
    public String nickName;
    public String age;
    public String province;
    public String city;
    public String birthProvince;
    public String birthCity;
    public String height;
    public String weight;
    public String education;
    public String industry;
    public String salary;
    public String house;
    public String car;
    public String avatar;
    public int sex;
    public String nationality;

    public ArrayList<String> tagList1;
    public ArrayList<String> tagList2;
    public ArrayList<String> commtagList;

    public String score;
    public String secondsLeft;
    public String attitude;
    public String serviceId;
    public String response;
    public boolean needShowDialog;

    public int vipType;


    public ArrayList<String> getMyTags() {
        ArrayList<String> tagList = new ArrayList<String>();
        // For example, 3 common tags and 5 in tagList1 give the 3 common tags then 4 from
        // tagList1, 7 in total; 3 common and 2 own give 5. commtagList and tagList1 must be
        // non-null, or size() throws.
        for (int i = 0; i < TAG_SIZE; i++) {
            if (i < commtagList.size()) {
                tagList.add(commtagList.get(i));
            } else if (i < commtagList.size() + tagList1.size()) {
                tagList.add(tagList1.get(i - commtagList.size()));
            }
        }
        return tagList;
    }

    public ArrayList<String> getOtherTags() {
        ArrayList<String> tagList = new ArrayList<String>();
        // Same merge as getMyTags, with tagList2 in place of tagList1; commtagList and tagList2
        // must be non-null.
        for (int i = 0; i < TAG_SIZE; i++) {
            if (i < commtagList.size()) {
                tagList.add(commtagList.get(i));
            } else if (i < commtagList.size() + tagList2.size()) {
                tagList.add(tagList2.get(i - commtagList.size()));
            }
        }
        return tagList;
    }
}
