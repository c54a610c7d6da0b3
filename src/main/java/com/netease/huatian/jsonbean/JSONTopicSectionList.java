/*
 * Holds a list of sections with an offset, plus a private extra code and error message that are
 * set and read through accessors, on top of the base response fields.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JSONTopicSectionList extends JSONBase {
    public ArrayList<JSONTopicSection> dataList;
    /**
     * A String here, while the other list types in this package keep offset as an int.
     */
    public String offset;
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
}
