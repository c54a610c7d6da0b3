/*
 * Holds one page of a tag list decoded from a response: each Tag carries a name, counts, flags and
 * brief trend entries made of an id and a url, while the page adds hasMore, count and pageNo for
 * paging. The toString methods nest, so printing the page prints every Tag and every
 * TrendBriefInfo inside it.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

public class JSONTagList extends JSONBase {
    public List<Tag> dataList;
    public boolean hasMore;
    public int count;
    public int pageNo;
    public List<String> videoAvatarList;

    public static class Tag {
        public String name;
        public int engageCount;
        public List<TrendBriefInfo> trendInfoList;
        public int mediaType;
        public boolean newFlag;

        public static class TrendBriefInfo {
            public long id;
            public String url;

            @Override
            public String toString() {
                return "TrendBriefInfo{" +
                        "id=" + id +
                        ", url='" + url + '\'' +
                        '}';
            }
        }

        /**
         * Leaves out mediaType and newFlag, so two Tags that differ only in those print the same.
         */
        @Override
        public String toString() {
            return "Tag{" +
                    "engageCount=" + engageCount +
                    ", name='" + name + '\'' +
                    ", trendInfoList=" + trendInfoList +
                    '}';
        }
    }

    /**
     * Prints code and apiErrorMessage inherited from JSONBase; hasMore, pageNo and videoAvatarList
     * are not printed.
     */
    @Override
    public String toString() {
        return "JSONTagList{" +
                "count=" + count +
                ", dataList=" + dataList +
                ", code='" + code + '\'' +
                ", apiErrorMessage='" + apiErrorMessage + '\'' +
                '}';
    }
}
