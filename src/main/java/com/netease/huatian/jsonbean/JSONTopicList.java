/*
 * Holds one page of topics plus banners and exposes the topics through RawData. It adds an extra
 * code and error message that are private and reached only through their getters and setters.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.util.ArrayList;

public class JSONTopicList extends JSONBase implements RawData<JSONTopicItem> {
    private static final long serialVersionUID = -2714378147469095815L;
    public int dataSize;
    public ArrayList<JSONTopicItem> dataList;
    public ArrayList<JSONDateHomeList.JSONBanner> banners;
    private String extraCode;
    private String extraApiErrorMessage;

    public String getExtraApiErrorMessage() {
        return extraApiErrorMessage;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public void setExtraApiErrorMessage(String extraApiErrorMessage) {
        this.extraApiErrorMessage = extraApiErrorMessage;
    }

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    /**
     * Returns dataList itself; dataSize is a separate field and is not checked against the list's
     * size.
     */
    @Override
    public ArrayList<JSONTopicItem> getData() {
        return dataList;
    }

    /**
     * Fixed page mode 2.
     */
    @Override
    public int getPageMode() {
        return 2;
    }
}
