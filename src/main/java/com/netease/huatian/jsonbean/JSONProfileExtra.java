/*
 * Groups profile parts: user counts, hobbies, trends, gift data and a test result, held in private
 * fields reached only through getters and setters.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JSONProfileExtra extends JSONBase {

    /**
     * Holds a JSONProfileNumber, whose counts mix strings and ints.
     */
    private JSONProfileNumber profileUserInfo;
    private JsonInterestInfo hobbies;
    private ArrayList<JSONTrendList.JSONDynamicTrendInfo> trends;
    private JSONFriendSumGift giftData;
    private JSONSealTestBean psychTestData;

    /**
     * Getters return the stored objects directly, null for any part never set.
     */
    public JSONFriendSumGift getGiftData() {
        return giftData;
    }

    public JsonInterestInfo getHobbies() {
        return hobbies;
    }

    public JSONProfileNumber getProfileUserInfo() {
        return profileUserInfo;
    }

    public JSONSealTestBean getPsychTestData() {
        return psychTestData;
    }

    public ArrayList<JSONTrendList.JSONDynamicTrendInfo> getTrends() {
        return trends;
    }

    public void setGiftData(JSONFriendSumGift giftData) {
        this.giftData = giftData;
    }

    public void setHobbies(JsonInterestInfo hobbies) {
        this.hobbies = hobbies;
    }

    public void setProfileUserInfo(JSONProfileNumber profileUserInfo) {
        this.profileUserInfo = profileUserInfo;
    }

    public void setPsychTestData(JSONSealTestBean psychTestData) {
        this.psychTestData = psychTestData;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getTrends.
     */
    public void setTrends(ArrayList<JSONTrendList.JSONDynamicTrendInfo> trends) {
        this.trends = trends;
    }
}
