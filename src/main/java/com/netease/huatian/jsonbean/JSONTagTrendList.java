/*
 * Carries one page of trend entries under a tag, together with the tag's own info, recommended
 * tags, paging data and a timestamp. It exposes the entries through RawData, so generic RawData
 * callers can read them without knowing this type.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONTagTrendList extends JSONBase implements RawData<JSONTagTrendList.TagTrend>, Serializable {

    private static final long serialVersionUID = -3859031084808376934L;
    public ArrayList<TagTrend> infos;
    public int count;
    public int totalCount;
    public JSONConversationList.JSONPageInfo pageinfo;
    public ArrayList<RecommendTagsWithPhoto> recommendTagWithPhotos;
    public String recommendTagContent;
    public TrendTagInfo tagInfo;
    public boolean newFlag;
    public long timestamp;

    /**
     * Adds praise and read flags to the user and trend fields of JSONTrendIndexBase; isPraise is a
     * String, not a boolean.
     */
    public static class TagTrend extends JSONTrendIndexBase implements Serializable {

        private static final long serialVersionUID = -5573269749035134198L;
        public String isPraise;
        public boolean isLastReadType;
        public boolean invalidAvatarMsgReject;
    }

    public static class TrendTagInfo implements Serializable {
        public String name;
        public String introduction;
        public String bannerUrl;
        public int mediaType;
    }

    /**
     * Returns the infos field itself, not a copy, so it is null if infos was never set.
     */
    public ArrayList<TagTrend> getData() {
        return this.infos;
    }

    /**
     * Fixed page mode 2, the same value most RawData lists here return; the merchant list returns
     * 3.
     */
    public int getPageMode() {
        return 2;
    }
}
