/*
 * Page of involved-topic items exposed to the paging layer through RawData; getData passes out the
 * raw dataList and getPageMode reports a fixed mode.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONInvovledTopicList extends JSONBase implements RawData<JSONInvovledTopicList.JSONInvolvedItem> {

    private static final long serialVersionUID = -1934365897416822136L;

    public ArrayList<JSONInvolvedItem> dataList;

    @Override
    public ArrayList<JSONInvolvedItem> getData() {
        // Returns the list itself, so it is null when the response lacked it, and callers see any
        // later edits.
        return dataList;
    }

    @Override
    public int getPageMode() {
        // Constant 2 for every instance, independent of the list contents.
        return 2;
    }

    public static class JSONInvolvedItem implements Serializable{

        private static final long serialVersionUID = 8849846527521378791L;

        public String type;

        public String prettyTime;

        /**
         * 评论时间，长整型
         */
        public Long time;

        public JSONUser user;

        public JSONTopicItem topic;

        public JSONTopicComment comment;

        public String richContent;
        public String voteRichContent;

        public int praiseCount;

        /**
         * 是否已点赞，请求之前
         */
        public boolean performPraise;
        /**
         * 针对discuss有效
         */
        public boolean praised;

        public int discussCount;

        /**
         * 请求结果的回调
         */
        public boolean isPraising;
    }
}
