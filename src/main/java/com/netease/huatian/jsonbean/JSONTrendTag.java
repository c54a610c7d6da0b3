package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.List;

/**
 * The tags offered for a new trend, with the time they were given.
 */
public class JSONTrendTag extends JSONBase {

    private List<Tag> tagList;
    private long timestamp;

    public List<Tag> getTagList() {
        return tagList;
    }

    public void setTagList(List<Tag> tagList) {
        this.tagList = tagList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public static class Tag implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
