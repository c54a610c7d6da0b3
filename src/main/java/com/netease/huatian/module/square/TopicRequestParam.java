/*
 * Mutable set of values for one topic list request: section, page number, timestamp, type and a
 * pull-to-refresh flag. Callers fill it through setters, and toString prints all five fields.
 */
package com.netease.huatian.module.square;

public class TopicRequestParam {
    private String sectionId;
    /**
     * Starts at 0; the string fields stay null and pullRefresh stays false until they are set.
     */
    private int pageNum;
    private String timestamp;
    private String type;
    private boolean pullRefresh;

    public int getPageNum() {
        return pageNum;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public boolean isPullRefresh() {
        return pullRefresh;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPullRefresh(boolean pullRefresh) {
        this.pullRefresh = pullRefresh;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TopicRequestParam{" +
            "sectionId='" + sectionId + '\'' +
            ", pageNum=" + pageNum +
            ", timestamp='" + timestamp + '\'' +
            ", type='" + type + '\'' +
            ", pullRefresh=" + pullRefresh +
            '}';
    }
}
