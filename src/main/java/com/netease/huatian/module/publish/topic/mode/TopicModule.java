package com.netease.huatian.module.publish.topic.mode;

import android.util.SparseArray;

import com.netease.huatian.jsonbean.JSONInvolvedTopics;
import com.netease.huatian.jsonbean.JSONSectionTopicList;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONTopicList;
import com.netease.huatian.module.publish.topic.core.FragmentTopicList;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic pages loaded so far, kept across the topic tabs: the latest topics, the user's own
 * topics, and each section's topics keyed by its tab. A later page is appended to what is kept;
 * the last topic kept gives the cursor of the next page.
 */
public class TopicModule {

    private static final TopicModule sInstance = new TopicModule();

    private JSONTopicList mTopicList;
    private JSONInvolvedTopics mInvolvedTopics;
    private final SparseArray<JSONSectionTopicList> mSectionTopics = new SparseArray<>();

    public static TopicModule getInstance() {
        return sInstance;
    }

    public JSONTopicList getTopicList() {
        return mTopicList;
    }

    public int getTopicCount() {
        return mTopicList == null || mTopicList.dataList == null ? 0 : mTopicList.dataList.size();
    }

    public void addTopicList(JSONTopicList topicList) {
        if (topicList == null) {
            return;
        }
        if (mTopicList == null) {
            mTopicList = topicList;
            if (mTopicList.dataList == null) {
                mTopicList.dataList = new ArrayList<>();
            }
        } else if (topicList.dataList != null) {
            mTopicList.dataList.addAll(topicList.dataList);
        }
    }

    public void clearTopicList() {
        mTopicList = null;
    }

    public JSONInvolvedTopics getInvolvedTopics() {
        return mInvolvedTopics;
    }

    /**
     * The user's topics come in one page, so they replace what is kept.
     */
    public void addInvolvedTopics(JSONInvolvedTopics involvedTopics) {
        mInvolvedTopics = involvedTopics;
    }

    public void clearInvolvedTopics() {
        mInvolvedTopics = null;
    }

    public JSONSectionTopicList getSectionTopics(int key) {
        return mSectionTopics.get(key);
    }

    /**
     * The first page of a section gives its header and pinned topics; later pages add topics.
     */
    public void addSectionTopics(int key, JSONSectionTopicList sectionTopics) {
        if (sectionTopics == null) {
            return;
        }
        JSONSectionTopicList kept = mSectionTopics.get(key);
        if (kept == null) {
            if (sectionTopics.topTopics == null) {
                sectionTopics.topTopics = new ArrayList<>();
            }
            if (sectionTopics.notTopTopics == null) {
                sectionTopics.notTopTopics = new ArrayList<>();
            }
            mSectionTopics.put(key, sectionTopics);
        } else if (sectionTopics.notTopTopics != null) {
            kept.notTopTopics.addAll(sectionTopics.notTopTopics);
        }
    }

    public void clearSectionTopics(int key) {
        mSectionTopics.remove(key);
    }

    /**
     * The discuss time of the last topic kept for the tab, or "-1" for a first page.
     */
    public String getLastDiscussTime(FragmentTopicList.TopicType type) {
        List<JSONTopicItem> topics = null;
        if (type == FragmentTopicList.TopicType.LATEST_TOPIC) {
            topics = mTopicList == null ? null : mTopicList.dataList;
        } else if (type != FragmentTopicList.TopicType.MY_TOPIC) {
            JSONSectionTopicList kept = mSectionTopics.get(type.ordinal());
            topics = kept == null ? null : kept.getData();
        }
        if (topics == null || topics.isEmpty()) {
            return "-1";
        }
        return String.valueOf(topics.get(topics.size() - 1).lastDiscussTime);
    }
}
