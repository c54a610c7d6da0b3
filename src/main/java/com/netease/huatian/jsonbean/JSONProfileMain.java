/*
 * Holds main profile data: user page info, a photo list with its total, impression tags in two
 * forms and a scoring permission value. All of it sits in private fields behind getters and
 * setters.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JSONProfileMain extends JSONBase {
    private JSONUserPageInfo profileUserInfo;
    private ArrayList<JSONPhotoBean> photoList;
    private ArrayList<JSONImpression.Impression> tags;
    /**
     * Kept apart from photoList, so it need not equal photoList.size().
     */
    private int photoTotal;
    /**
     * An int, not a boolean; it defaults to 0 when never set, and no getter interprets it.
     */
    private int hasScoringPermission;
    private JSONImpression tagData;

    public int getHasScoringPermission() {
        return hasScoringPermission;
    }

    public ArrayList<JSONPhotoBean> getPhotoList() {
        return photoList;
    }

    public int getPhotoTotal() {
        return photoTotal;
    }

    public JSONUserPageInfo getProfileUserInfo() {
        return profileUserInfo;
    }

    public JSONImpression getTagData() {
        return tagData;
    }

    public ArrayList<JSONImpression.Impression> getTags() {
        return tags;
    }

    public void setHasScoringPermission(int hasScoringPermission) {
        this.hasScoringPermission = hasScoringPermission;
    }

    public void setPhotoList(ArrayList<JSONPhotoBean> photoList) {
        this.photoList = photoList;
    }

    public void setPhotoTotal(int photoTotal) {
        this.photoTotal = photoTotal;
    }

    public void setProfileUserInfo(JSONUserPageInfo profileUserInfo) {
        this.profileUserInfo = profileUserInfo;
    }

    public void setTagData(JSONImpression tagData) {
        this.tagData = tagData;
    }

    /**
     * Stores the given list reference without copying, as the other setters do.
     */
    public void setTags(ArrayList<JSONImpression.Impression> tags) {
        this.tags = tags;
    }
}
