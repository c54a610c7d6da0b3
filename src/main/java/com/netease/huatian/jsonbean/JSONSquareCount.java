/*
 * New-notice counts for the square page, plus a second code and error message kept apart from the
 * inherited ones.
 */
package com.netease.huatian.jsonbean;

/**
 * 广场页面消息和数量
 *
 */
public class JSONSquareCount extends JSONBase {
    /**
     * Private, so within this class the two extra fields are reached only through the setters and
     * getters below.
     */
    private String extraCode;
    private String extraApiErrorMessage;

	public boolean hasNewXunrenNotice;
	public boolean hasNewPartyNotice;
    public int newTopicNoticeCount;
    public int newDriftBottleCount;
    public int totalNewNoticeCount;

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    public void setExtraApiErrorMessage(String extraApiErrorMessage) {
        this.extraApiErrorMessage = extraApiErrorMessage;
    }

    public String getExtraApiErrorMessage() {
        return extraApiErrorMessage;
    }

    public String getExtraCode() {
        return extraCode;
    }
}
